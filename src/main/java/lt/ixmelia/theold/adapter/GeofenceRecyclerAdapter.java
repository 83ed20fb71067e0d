/*
 * Lists geofences by showing each entry's name and address in a recycled row. The list is handed
 * in through setData, and each change redraws every row. The click and long-click listeners are
 * passed into each view holder when it is created.
 */
package lt.ixmelia.theold.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.bean.GeofenceBean;
import lt.ixmelia.theold.viewholder.BaseViewHolder;
import lt.ixmelia.theold.viewholder.GeofenceViewHolder;

/**
 * 功能描述：围栏列表适配器
 *
 */

public class GeofenceRecyclerAdapter extends RecyclerView.Adapter<GeofenceViewHolder> {

    /**
     * Null until setData is first called; getItemCount then reports zero rows.
     */
    private ArrayList<GeofenceBean> data;
    private BaseViewHolder.RecyclerItemClickListener itemClickListener;
    private BaseViewHolder.RecyclerItemLongClickListener itemLongClickListener;


    public void setOnItemClickListerner(BaseViewHolder.RecyclerItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public void setOnItemLongClickListerner(BaseViewHolder.RecyclerItemLongClickListener longClickListener) {
        this.itemLongClickListener = longClickListener;
    }

    /**
     * Stores the caller's list reference rather than a copy and redraws every row, so later
     * changes to that list only show after another refresh.
     */
    public void setData(ArrayList<GeofenceBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }


    @Override
    public GeofenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.geofence_recycler_list_item, parent, false);
        // The listeners are read here, when the holder is created, so they must be set before the
        // first rows are laid out; holders made earlier keep whatever listener was set then.
        return new GeofenceViewHolder(view, itemClickListener, itemLongClickListener);
    }

    @Override
    public void onBindViewHolder(GeofenceViewHolder holder, int position) {
        GeofenceBean model = data.get(position);
        // A null entry still counts as a row but is left unbound.
        if (model != null) {
            holder.geoTitle.setText(model.getGeofenceName());
            holder.geoAddr.setText(model.getGeofenceAddr());
        }
    }

    @Override
    public int getItemCount() {
        if (data != null) {
            return data.size();
        }
        return 0;
    }

}
