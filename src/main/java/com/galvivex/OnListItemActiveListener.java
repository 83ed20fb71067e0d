package com.galvivex;

public interface OnListItemActiveListener {
    void onListItemMoveEnd(int groupPosition, int fromPosition, int toPosition);
}
