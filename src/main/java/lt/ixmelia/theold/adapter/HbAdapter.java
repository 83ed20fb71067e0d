/*
 * Lists heart readings, one row per DevHrBean, with the reading's time formatted as a timeline
 * date next to its value. The list and the Activity used for inflation are supplied through the
 * constructor. The click listener is passed to each holder when it is created, and long clicks go
 * to a listener that does nothing.
 */
package lt.ixmelia.theold.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.bean.DevHrBean;
import lt.ixmelia.theold.utils.ConvertUtil;
import lt.ixmelia.theold.viewholder.BaseViewHolder;
import lt.ixmelia.theold.viewholder.HbViewHoder;

/**
 * 功能描述：心功能数据适配器
 */

public class HbAdapter extends RecyclerView.Adapter<HbViewHoder> {
    /**
     * Held by reference from the constructor; when it is null the list shows no rows.
     */
    private ArrayList<DevHrBean> hblist;
    private BaseViewHolder.RecyclerItemClickListener clickListener;
    private Activity activity;

    /**
     * Holders receive this listener when they are created, so set it before the list first lays
     * out.
     */
    public void setOnRecyclerItemClickListener(BaseViewHolder.RecyclerItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Gives every holder a non-null long-click listener that ignores the event.
     */
    private BaseViewHolder.RecyclerItemLongClickListener longClickListener = new BaseViewHolder.RecyclerItemLongClickListener() {
        @Override
        public void onItemLongClick(View v, int position) {
        }
    };

    public HbAdapter(ArrayList<DevHrBean> hblist, Activity activity) {
        this.hblist = hblist;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        if (hblist == null) {
            return 0;
        } else {
            return hblist.size();
        }
    }

    @Override
    public void onBindViewHolder(HbViewHoder hbvh, int position) {
        DevHrBean hrBean = hblist.get(position);
        // getTime is converted in the same way the chat adapter formats its date headers.
        String time = ConvertUtil.convertToTimelineDate(hrBean.getTime());
        String hb = hrBean.getHb();
        // Concatenating with an empty string turns a null value into the text "null" instead of
        // failing.
        hbvh.getTv_hb().setText(hb + "");
        hbvh.getTv_time().setText(time);
    }

    @Override
    public HbViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates through the stored Activity rather than the parent's context, and leaves
        // attaching the view to the RecyclerView.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_hblist, parent, false);
        return new HbViewHoder(view, clickListener, longClickListener);
    }

}
