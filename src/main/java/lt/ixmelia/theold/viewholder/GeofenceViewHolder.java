/*
 * Holder for a row with two text views, kept as a title and an address and found by generic ids.
 * Taps on the row reach the listeners passed to the base class.
 */
package lt.ixmelia.theold.viewholder;

import android.view.View;
import android.widget.TextView;

import lt.ixmelia.theold.R;

public class GeofenceViewHolder extends BaseViewHolder {
	
    public TextView geoTitle;
    public TextView geoAddr;

	public GeofenceViewHolder(View v, RecyclerItemClickListener clickListener, RecyclerItemLongClickListener longClickListener) {
		super(v, clickListener, longClickListener);
		
		geoTitle = (TextView) v.findViewById(R.id.textView1);
		geoAddr = (TextView) v.findViewById(R.id.textView2);
	}

}
