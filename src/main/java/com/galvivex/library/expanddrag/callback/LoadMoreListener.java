package com.galvivex.library.expanddrag.callback;

/**
 * LoadMoreListener is a callback method
 */
public interface LoadMoreListener {

    /**
     * Called when more items should be loaded for a parent list item.
     * @param parentPosition The index of the parent item in the range of parent items
     * only.
     */
    void loadMore(int parentPosition);
}
