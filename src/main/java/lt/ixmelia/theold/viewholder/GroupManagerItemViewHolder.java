/*
 * Holder for a reorderable row with a text label and a handle image. It also answers the touch
 * helper's callbacks by changing its own background while the row is picked up.
 */
package lt.ixmelia.theold.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.dragview.ItemTouchHelperViewHolder;

public class GroupManagerItemViewHolder extends BaseViewHolder implements ItemTouchHelperViewHolder{
    public TextView textView;
    public ImageView handleView;

    public GroupManagerItemViewHolder(View itemView, RecyclerItemClickListener clickListener, RecyclerItemLongClickListener longClickListener) {
        super(itemView, clickListener, longClickListener);
        textView=(TextView)itemView.findViewById(R.id.text);
        handleView=(ImageView)itemView.findViewById(R.id.handle);
    }

    @Override
    public void onItemSelected() {
        // The row turns light gray while the touch helper reports it selected.
        itemView.setBackgroundColor(Color.LTGRAY);
    }

    @Override
    public void onItemClear() {
        // Color 0 is fully transparent, and it replaces any background the layout gave the row
        // rather than restoring it.
        itemView.setBackgroundColor(0);
    }
}
