package com.galvivex;

import com.galvivex.library.expanddrag.Model.ParentListItem;

import java.util.List;

/**
 * GroupAdapter 的分组项
 */
public class Group extends ParentListItem {

    private String mName;
    private List<String> mChildren;

    /**
     * The child list is kept as passed, so later edits to it show after a rebuild.
     */
    public Group(String name, List<String> children) {
        mName = name;
        mChildren = children;
    }

    public String getName() {
        return mName;
    }

    @Override
    public List<String> getChildItemList() {
        return mChildren;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Groups start collapsed, so only their header rows show until one is clicked.
        return false;
    }
}
