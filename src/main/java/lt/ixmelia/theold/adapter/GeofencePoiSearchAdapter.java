package lt.ixmelia.theold.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lt.ixmelia.theold.bean.PositonInfo;

/**
 * POI搜索提示列表: 名称 + 区域
 */
public class GeofencePoiSearchAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The list is held, not copied; changes to it show after notifyDataSetChanged.
     */
    private List<PositonInfo> list;

    public GeofencePoiSearchAdapter(Context context, List<PositonInfo> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PositonInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused; only a null convertView inflates a new two-line row.
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        PositonInfo info = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(info.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(info.getDistrict());
        return convertView;
    }
}
