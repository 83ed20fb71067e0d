package com.galvivex.library.expanddrag.Model;

/**
 * ParentListItem starts every item at INIT, and setLoadMoreStatus changes it.
 */
public enum LoadMoreStatus {
    /**
     * Init state.
     */
    INIT,

    /**
     * True if the RecyclerView should continuously request more data.
     */
    LOADING,

    /**
     * True if the RecyclerView should NOT request more data.
     */
    FINISH
}
