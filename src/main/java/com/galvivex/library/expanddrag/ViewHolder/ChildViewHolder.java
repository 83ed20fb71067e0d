package com.galvivex.library.expanddrag.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ChildViewHolder is an extension of RecyclerView.ViewHolder that is a base ViewHolder for
 * the child list items within a ParentViewHolder. It simply overrides the constructor of
 * ViewHolder.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {

    /**
     * Adds no state. itemView goes straight to RecyclerView.ViewHolder, which rejects null.
     */
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
