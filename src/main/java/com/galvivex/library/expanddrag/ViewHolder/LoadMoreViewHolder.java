package com.galvivex.library.expanddrag.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galvivex.library.expanddrag.Model.LoadMoreStatus;

/**
 * LoadMoreViewHolder is an extension of RecyclerView.ViewHolder that is a base ViewHolder for
 * the load items within a ParentViewHolder. It simply overrides the constructor of
 * ViewHolder.
 */
public abstract class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    /**
     * Holds only itemView. Subclasses draw each LoadMoreStatus (INIT, LOADING, FINISH) in update.
     */
    public LoadMoreViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * update view
     * @param loadMoreStatus status
     */
    public abstract void update(LoadMoreStatus loadMoreStatus);
}
