package com.galvivex.library.expanddrag.callback;

import android.view.View;

public abstract class DragSelectCallback {
    /**
     * trigger when start drag
     * @param parentPos parent pos
     * @param childPos child pos
     * @param viewType view type
     */
    public void onStartDrag(int parentPos, int childPos, int viewType) {

    }

    /**
     * trigger in moving drag item
     * @param parentFromPos from parent pos
     * @param childFromPos from child pos
     * @param viewType view type
     */
    public void onListItemMoveEnd(int parentFromPos, int childFromPos, int viewType) {

    }

    /**
     * trigger when drop drag item
     * @param parentFromPos from parent pos
     * @param parentToPos to parent pos
     * @param childFromPos from child pos
     * @param childToPos to child pos
     */
    public void onListItemDrop(int parentFromPos, int parentToPos, int childFromPos, int childToPos) {

    }

    /**
     * trigger when list item selected
     * @param view selected view
     * @param parentPos parent pos
     */
    public void onListItemSelected(View view, int parentPos) {

    }

    /**
     * trigger when list item unselected
     * @param view selected view
     * @param parentPos pos
     */
    public void onListItemUnSelected(View view, int parentPos) {

    }

    /**
     * trigger when end drag
     */
    public void onEndDrag() {
    }
}
