/*
 * Two no-argument callbacks a view holder implements for its selected and cleared states.
 */
package lt.ixmelia.theold.dragview;

public interface ItemTouchHelperViewHolder
{

    void onItemSelected();

    void onItemClear();
}
