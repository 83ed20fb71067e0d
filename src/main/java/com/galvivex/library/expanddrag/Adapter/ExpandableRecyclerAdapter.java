package com.galvivex.library.expanddrag.Adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galvivex.library.expanddrag.Model.ParentListItem;
import com.galvivex.library.expanddrag.ViewHolder.ChildViewHolder;
import com.galvivex.library.expanddrag.callback.ExpandCollapseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView.Adapter that shows a list of {@link ParentListItem}s, each followed by its children
 * while it is expanded. A click on a parent row expands or collapses it.
 * <p>
 * Positions: "position" is the adapter position in the flat list; "parent index" is the index in
 * the parent list; "child index" is the index in the parent's child list.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends RecyclerView.ViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int TYPE_PARENT = 0;
    protected static final int TYPE_CHILD = 1;

    protected List<? extends ParentListItem> mParentItemList;
    /** flat list, one {parentIndex, childIndex} per row; childIndex -1 for a parent row */
    private final List<int[]> mItemList = new ArrayList<>();
    private final List<Boolean> mExpanded = new ArrayList<>();
    private ExpandCollapseListener mExpandCollapseListener;

    /**
     * mExpanded holds one flag per parent, filled only here. The parent list must keep this size.
     */
    public ExpandableRecyclerAdapter(List<? extends ParentListItem> parentItemList) {
        mParentItemList = parentItemList;
        for (ParentListItem item : parentItemList) {
            mExpanded.add(item.isInitiallyExpanded());
        }
        buildItemList();
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    public void setExpandCollapseListener(ExpandCollapseListener expandCollapseListener) {
        mExpandCollapseListener = expandCollapseListener;
    }

    /**
     * Example: A (expanded, 2 children) and B (collapsed) give rows {0,-1}, {0,0}, {0,1}, {1,-1}.
     */
    private void buildItemList() {
        mItemList.clear();
        for (int p = 0; p < mParentItemList.size(); p++) {
            mItemList.add(new int[]{p, -1});
            if (mExpanded.get(p)) {
                int count = mParentItemList.get(p).getChildItemList().size();
                for (int c = 0; c < count; c++) {
                    mItemList.add(new int[]{p, c});
                }
            }
        }
    }

    /**
     * Rebuilds the rows after the parents' child lists changed.
     */
    protected void notifyParentDataChanged() {
        buildItemList();
        // A full refresh, because rows may change anywhere. No item animations run.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isParent(position) ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_PARENT) {
            final PVH holder = onCreateParentViewHolder(viewGroup);
            // The position is read at click time, because the holder may since have been rebound
            // to another row.
            holder.itemView.setOnClickListener(v -> {
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    toggleParent(getParentIndex(position));
                }
            });
            return holder;
        }
        return onCreateChildViewHolder(viewGroup);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A childIndex below 0 marks a header row. Otherwise it indexes the parent's child list.
        int[] item = mItemList.get(position);
        ParentListItem parent = mParentItemList.get(item[0]);
        if (item[1] < 0) {
            onBindParentViewHolder((PVH) holder, position, parent);
        } else {
            onBindChildViewHolder((CVH) holder, position, parent.getChildItemList().get(item[1]));
        }
    }

    private void toggleParent(int parentIndex) {
        // The header position is looked up before the rebuild. It stays the same, since only rows
        // after it change.
        int position = getPosition(parentIndex, -1);
        // The child count is the number of rows inserted or removed below the header.
        int count = mParentItemList.get(parentIndex).getChildItemList().size();
        boolean expand = !mExpanded.get(parentIndex);
        mExpanded.set(parentIndex, expand);
        buildItemList();
        if (expand) {
            // For example, a header at 4 with 3 children inserts positions 5 to 7.
            notifyItemRangeInserted(position + 1, count);
            if (mExpandCollapseListener != null) {
                mExpandCollapseListener.onListItemExpanded(parentIndex);
            }
        } else {
            notifyItemRangeRemoved(position + 1, count);
            if (mExpandCollapseListener != null) {
                mExpandCollapseListener.onListItemCollapsed(parentIndex);
            }
        }
    }

    protected boolean isExpanded(int parentIndex) {
        return mExpanded.get(parentIndex);
    }

    /**
     * Changes only the flag. Rows follow after notifyParentDataChanged.
     */
    protected void setExpanded(int parentIndex, boolean expanded) {
        mExpanded.set(parentIndex, expanded);
    }

    protected boolean isParent(int position) {
        // Throws IndexOutOfBoundsException for a position outside the flat list.
        return mItemList.get(position)[1] < 0;
    }

    protected int getParentIndex(int position) {
        return mItemList.get(position)[0];
    }

    /**
     * @return the child index within its parent, -1 for a parent row
     */
    protected int getChildIndex(int position) {
        return mItemList.get(position)[1];
    }

    /**
     * @return the adapter position of a row (childIndex -1: the parent row), -1 if not shown
     */
    protected int getPosition(int parentIndex, int childIndex) {
        // Linear scan. Returns -1 when the parent is collapsed or the index is not present.
        for (int i = 0; i < mItemList.size(); i++) {
            int[] item = mItemList.get(i);
            if (item[0] == parentIndex && item[1] == childIndex) {
                return i;
            }
        }
        return -1;
    }
}
