/*
 * Shows a grid of emotion icons and, when one is tapped, passes that icon's drawable resource id
 * and its text code to the attached InteractiveActivity. onCreate fills two parallel lists from
 * EmotionUtils: one of drawable ids that the adapter displays, and one pairing each id with its
 * code. The click listener indexes both lists by the same grid position. Taps do nothing until
 * setInteractiveActivity supplies a non-null activity.
 */
package lt.ixmelia.theold.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.InteractiveActivity;
import lt.ixmelia.theold.utils.BaseListAdapter;
import lt.ixmelia.theold.utils.EmotionUtils;

public class EmotionFragment extends Fragment {

    /**
     * initEmoj keeps emoj and emojList the same length and order, so one grid position selects the
     * matching entry in each.
     */
    ArrayList<Integer> emoj = new ArrayList<>();
    ArrayList<BeanEmotion> emojList = new ArrayList<>();

    private InteractiveActivity mInteractiveActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled in onCreate, which runs before onViewCreated attaches the adapter whose getCount
        // reads emoj.size().
        initEmoj();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emotion, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridView gridView = view.findViewById(R.id.gv_emotion);
        gridView.setAdapter(new MyGridViewAdapter(getContext()));
        gridView.setOnItemClickListener((parent, itemView, position, id) -> {
            if (mInteractiveActivity != null) {
                mInteractiveActivity.insertEmotion(emoj.get(position), emojList.get(position).code);
            }
        });
    }

    private void initEmoj() {
        String[] charList = EmotionUtils.getInstance().getCharList();
        int[] drawableList = EmotionUtils.getInstance().getDrawableList();
        // The loop is bounded by the length of charList, so drawableList needs at least as many
        // entries; for example, three codes read drawableList[0] through drawableList[2].
        for (int i = 0; i < charList.length; i++) {
            emoj.add(drawableList[i]);
            emojList.add(new BeanEmotion(drawableList[i], charList[i]));
        }
    }

    public void setInteractiveActivity(InteractiveActivity interactiveActivity) {
        this.mInteractiveActivity = interactiveActivity;
    }

    static
    class BeanEmotion {
        public BeanEmotion(int drawable, String code) {
            this.drawable = drawable;
            this.code = code;
        }

        int drawable;  // resource id
        String code;
    }

    static
    class ItemViewHolder extends BaseListAdapter.ViewHolder {
        ImageView icon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imageView1);
        }
    }

    /**
     * Non-static, so it can read the fragment's emoj list and call getLayoutInflater().
     */
    class MyGridViewAdapter extends BaseListAdapter<ItemViewHolder> {

        MyGridViewAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return emoj.size();
        }

        @Override
        public Integer getItem(int position) {
            return emoj.get(position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_emotion, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder vh, int position) {
            // getItem returns the drawable resource id held in emoj, which is set directly as the
            // image.
            vh.icon.setImageResource(getItem(position));
        }
    }
}
