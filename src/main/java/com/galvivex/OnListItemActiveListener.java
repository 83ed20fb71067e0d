/*
 * Callback reporting that a child item moved from one parent position to another.
 */
package com.galvivex;

public interface OnListItemActiveListener {
    void onListItemMoveEnd(int fromParentIndex, int fromChildIndexOfParent, int toParentIndex);
}
