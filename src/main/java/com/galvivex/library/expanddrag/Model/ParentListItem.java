package com.galvivex.library.expanddrag.Model;

import java.util.List;

/**
 * mLoadMoreStatus is public, so it can be changed without going through setLoadMoreStatus.
 */
public abstract class ParentListItem {

    public LoadMoreStatus mLoadMoreStatus = LoadMoreStatus.INIT;
    /**
     * Returns the List of children Objects associated with this
     * ParentListItem.
     *
     * @return The List of children Objects associated with this
     * ParentListItem.
     */
    public abstract List<?> getChildItemList();
    public abstract boolean isInitiallyExpanded();

    /**
     * Returns false by default. A subclass overrides it to give a parent load-more behaviour.
     */
    public boolean isLoadMore(){
        return false;
    }
    public LoadMoreStatus getLoadingStatus(){
        return mLoadMoreStatus;
    }
    public void setLoadMoreStatus(LoadMoreStatus mLoadMoreStatus){
        this.mLoadMoreStatus = mLoadMoreStatus;
    }
}
