package com.galvivex.library.expanddrag.callback;

import android.view.View;

/**
 * Every hook does nothing by default, so a subclass overrides only the events it needs. The
 * parameters mix adapter positions, parent indexes and child offsets within a parent, so check
 * each one's doc before comparing them.
 */
public abstract class DragSelectCallback {
    /**
     * trigger when start drag
     * @param fromPosition adapter pos
     * @param fromParentPosition parent pos
     * @param offsetOfParent child pos in parent
     */
    public void onStartDrag(int fromPosition, int fromParentPosition, int offsetOfParent) {

    }

    /**
     * trigger in moving drag item
     * @param fromParentIndex from parent pos
     * @param fromChildIndexOfParent from child pos
     * @param toParentIndex to parent pos
     */
    public void onListItemMoveEnd(int fromParentIndex, int fromChildIndexOfParent, int toParentIndex) {

    }

    /**
     * trigger when drop drag item
     * @param fromTotalPosition from adapter pos
     * @param fromParentPosition from parent pos
     * @param fromChildPositionOfParent from child pos
     * @param toParentPosition to parent pos
     */
    public void onListItemDrop(int fromTotalPosition, int fromParentPosition, int fromChildPositionOfParent, int toParentPosition) {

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
