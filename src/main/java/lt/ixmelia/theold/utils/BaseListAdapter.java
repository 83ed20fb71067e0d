package lt.ixmelia.theold.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * ListView/GridView 的 ViewHolder 式适配器
 */
public abstract class BaseListAdapter<VH extends BaseListAdapter.ViewHolder> extends BaseAdapter {

    protected Context mContext;

    public BaseListAdapter(Context context) {
        this.mContext = context;
    }

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH vh, int position);

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across data changes.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH vh;
        if (convertView == null) {
            vh = onCreateViewHolder(parent, getItemViewType(position));
            vh.itemView.setTag(vh);
        } else {
            // A recycled view carries the holder that was tagged on it when it was first created
            // above.
            vh = (VH) convertView.getTag();
        }
        onBindViewHolder(vh, position);
        return vh.itemView;
    }

    public static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
