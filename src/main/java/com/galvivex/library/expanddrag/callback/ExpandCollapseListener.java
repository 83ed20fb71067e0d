package com.galvivex.library.expanddrag.callback;

/**
 * ExpandCollapseListener is a callback method that is triggered in the ExpandableItemAdapter
 * if it is set to be expand and collapse one item at a time
 */
public interface ExpandCollapseListener {

    /**
     * Called when a parent list item within the ExpandableListAdapter has been collapsed.
     * @param parentPosition The index of the item that was collapsed in the range of parent items
     * only.
     */
    void onListItemCollapsed(int parentPosition);

    /**
     * Called when a parent list item within the ExpandableListAdapter has been expanded.
     * @param parentPosition The index of the item that was expanded in the range of parent items
     * only.
     */
    void onListItemExpanded(int parentPosition);
}
