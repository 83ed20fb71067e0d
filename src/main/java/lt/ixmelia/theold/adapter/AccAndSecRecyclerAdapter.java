/*
 * Drives the account-and-security list. Position 0 is a header showing the head image, and each
 * later position shows one title from data, shifted down by one. Rows for nickname, email and
 * phone take their values from userInfo. When a bind outside the initial load changes a row's
 * displayed text, the adapter asks the fragment to upload the account info. setData and
 * setHeadImageBitmap store their state and then refresh the whole list.
 */
package lt.ixmelia.theold.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.bean.UserInfo;
import lt.ixmelia.theold.fragment.AccAndSecFragment;
import lt.ixmelia.theold.viewholder.AccAndSecHeadViewHolder;
import lt.ixmelia.theold.viewholder.AccAndSecViewHolder;
import lt.ixmelia.theold.viewholder.BaseViewHolder;

public class AccAndSecRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEAD = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * These indexes point into data after the header offset is removed, and mark rows whose values
     * come from userInfo.
     */
    private static final int ITEM_NICKNAME = 0;
    private static final int ITEM_EMAIL = 1;
    private static final int ITEM_PHONE = 2;

    private BaseViewHolder.RecyclerItemClickListener itemClickListener;
    private String[] data;
    private Bitmap headImageBitmap = null;
    /**
     * Set to the header's ImageView each time the header is bound; it stays null until then.
     */
    private ImageView headImg;
    /**
     * True during the initial load, where it suppresses the uploads that binding would otherwise
     * trigger.
     */
    private boolean initData;
    private UserInfo userInfo;
    private final AccAndSecFragment fragment;

    public AccAndSecRecyclerAdapter(AccAndSecFragment fragment){
        this.fragment = fragment;
    }

    public void setOnItemClickListerner(BaseViewHolder.RecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setData(boolean isInit, String[] data, UserInfo userInfo) {
        this.initData = isInit;
        this.data = data;
        this.userInfo = userInfo;
        // Refreshes every row, so each bind re-runs the change check against the new initData
        // value.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.acc_sec_head_view, parent, false);
            return new AccAndSecHeadViewHolder(v, itemClickListener, null);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.acc_sec_recycler_list_item, parent, false);
            return new AccAndSecViewHolder(v, itemClickListener, null);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof AccAndSecViewHolder) {
            AccAndSecViewHolder holder = (AccAndSecViewHolder) viewHolder;

            // Removes the header offset. For example, position 3 maps to data[2], the phone row.
            int p = getPosition(position);
            holder.title.setText(data[p]);
            holder.modify.setText("");
            // The last data row never shows a value; its name text is always cleared.
            if (p == data.length - 1) {
                holder.name.setText("");
            } else if (userInfo != null) {
                // Text the view showed before this bind, compared below with the new text to
                // detect a change.
                String oldText = holder.name.getText().toString();
                String value = null;
                switch (p) {
                    case ITEM_NICKNAME:
                        value = userInfo.getAccName();
                        break;
                    case ITEM_EMAIL:
                        value = userInfo.getEmail();
                        break;
                    case ITEM_PHONE:
                        value = userInfo.getPhone();
                        break;
                    default:
                        break;
                }

                if (!TextUtils.isEmpty(value)) {
                    holder.name.setText(value);
                    if (p == ITEM_PHONE) {
                        holder.modify.setText(R.string.modify);
                    } else {
                        holder.modify.setText("");
                    }
                } else {
                    // An empty phone value shows nothing, while an empty nickname or email shows
                    // the click_chg prompt.
                    if(p == ITEM_PHONE){
                        holder.name.setText("");
                    }else{
                        holder.name.setText(R.string.click_chg);
                    }
                }
                String newText = holder.name.getText().toString();

                // 非初始化时，显示内容发生变化则上传账户信息
                if (!initData && !oldText.equals(newText)) {
                    fragment.uplaodAccounInfo();
                }
            }
        } else if (viewHolder instanceof AccAndSecHeadViewHolder) {
            AccAndSecHeadViewHolder headViewHolder = (AccAndSecHeadViewHolder) viewHolder;
            headImg = headViewHolder.headImg;
            // Falls back to the default head icon until setHeadImageBitmap supplies a bitmap.
            if (headImageBitmap != null) {
                headViewHolder.headImg.setImageBitmap(headImageBitmap);
            } else {
                headViewHolder.headImg.setImageResource(R.drawable.icon_head_user_default);
            }
        }

    }

    @Override
    public int getItemCount() {
        if (data != null) {
            // Adds one slot for the header; with no data, only the header is shown.
            return data.length + 1;
        }
        return 1;
    }

    /**
     * Gives the caller the header's image view, which is null before the header has been bound.
     */
    public ImageView getHeadImg() {
        return headImg;
    }

    public void setHeadImageBitmap(Bitmap headImageBitmap) {
        this.headImageBitmap = headImageBitmap;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEAD;
        }
        return TYPE_ITEM;
    }

    private int getPosition(int position) {
        return position - 1;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }
}
