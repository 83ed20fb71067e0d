/*
 * Feeds an expandable RecyclerView, inflating parent rows from group_view and child rows from
 * child_view. The base adapter decides which rows are parents and which are children, then calls
 * these create and bind methods. The bind methods cast without checking, so every parent item must
 * be a Group and every child item must be a String, or binding throws ClassCastException.
 */
package com.galvivex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvivex.library.expanddrag.Adapter.ExpandableRecyclerAdapter;
import com.galvivex.library.expanddrag.Model.ParentListItem;

import java.util.List;

import lt.ixmelia.theold.R;

public class GroupAdapter extends ExpandableRecyclerAdapter<GroupViewHolder, ItemViewHolder> {

    private LayoutInflater mInflator;
    private Context context;


    public GroupAdapter(Context context, List<? extends ParentListItem> parentItemList) {
        super(parentItemList);
        this.context = context ;
        mInflator = LayoutInflater.from(context);
    }

    @Override
    public GroupViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        // Passing false leaves attaching the inflated view to the RecyclerView instead of adding
        // it to the parent now.
        View groupView = mInflator.inflate(R.layout.group_view, parentViewGroup, false);
        return new GroupViewHolder(groupView);
    }

    @Override
    public ItemViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View deviceView = mInflator.inflate(R.layout.child_view, childViewGroup, false);
        // Child holders also receive the constructor's Context, which parent holders do not get.
        return new ItemViewHolder(deviceView, context);
    }

    @Override
    public void onBindParentViewHolder(GroupViewHolder groupViewHolder, int position,
                                       ParentListItem parentListItem) {
        groupViewHolder.bind((Group) parentListItem);
    }

    @Override
    public void onBindChildViewHolder(ItemViewHolder itemViewHolder, int position,
                                      Object childListItem) {
        itemViewHolder.bind((String) childListItem);
    }
}
