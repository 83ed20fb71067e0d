/*
 * Host callbacks to begin dragging a view holder and to hear of item moves or dismissals.
 */
package lt.ixmelia.theold.dragview;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener
{

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

    void onItemDismiss(int position);

    void onItemMove(int fromPosition, int toPosition);
}
