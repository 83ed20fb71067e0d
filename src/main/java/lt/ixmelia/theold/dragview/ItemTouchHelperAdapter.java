/*
 * Adapter callbacks for moving an item between two positions and for dismissing one.
 */
package lt.ixmelia.theold.dragview;

public interface ItemTouchHelperAdapter
{

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
