package com.galvivex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.galvivex.library.expanddrag.Adapter.ExpandableRecyclerAdapter;
import com.galvivex.library.expanddrag.Model.ParentListItem;
import com.galvivex.library.expanddrag.callback.DragSelectCallback;

import java.util.List;

import lt.ixmelia.theold.R;

/**
 * 抽屉里的分组设备列表：分组行（group_view）点击展开/收起，设备行（child_view）长按拖到另一个分组。
 * 拖动时设备行中心所在的分组被选中（onListItemSelected），松手时回调
 * onListItemDrop(总位置, 原分组, 组内位置, 目标分组)，刷新后再回调 onListItemMoveEnd(原分组, 组内位置, 目标分组)。
 */
public class GroupDragAdapter extends ExpandableRecyclerAdapter<GroupDragAdapter.GroupHolder, ItemViewHolder> {

    private final Context context;
    private final LayoutInflater mInflater;
    private DragSelectCallback mDragSelectCallback;
    /**
     * One helper per adapter. It is attached and detached together with the RecyclerView.
     */
    private final ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new DragCallback());
    /**
     * Set only while attached. It is null before attach and after detach, which getChildViewHolder
     * checks.
     */
    private RecyclerView mRecyclerView;

    public GroupDragAdapter(Context context, List<GroupDrag> groupDrags) {
        super(groupDrags);
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setDragSelectCallback(DragSelectCallback dragSelectCallback) {
        mDragSelectCallback = dragSelectCallback;
    }

    /**
     * 当前显示的设备行，没有显示时返回 null
     */
    public ItemViewHolder getChildViewHolder(int parentIndex, int childIndex) {
        // -1 when the row is not in the flat list, for example because its group is collapsed.
        int position = getPosition(parentIndex, childIndex);
        if (position < 0 || mRecyclerView == null) {
            return null;
        }
        // Only laid-out rows have a holder, so a row scrolled off screen gives null.
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
        return holder instanceof ItemViewHolder ? (ItemViewHolder) holder : null;
    }

    @Override
    public GroupHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        return new GroupHolder(mInflater.inflate(R.layout.group_view, parentViewGroup, false));
    }

    @Override
    public ItemViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        return new ItemViewHolder(mInflater.inflate(R.layout.child_view, childViewGroup, false), context);
    }

    @Override
    public void onBindParentViewHolder(GroupHolder groupHolder, int position, ParentListItem parentListItem) {
        groupHolder.tvGroup.setText(((GroupDrag) parentListItem).getName());
    }

    @Override
    public void onBindChildViewHolder(ItemViewHolder itemViewHolder, int position, Object childListItem) {
        itemViewHolder.bind((String) childListItem);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Passing null removes the touch listeners, so a detached list keeps no drag handling.
        mItemTouchHelper.attachToRecyclerView(null);
        mRecyclerView = null;
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        final TextView tvGroup;

        GroupHolder(View itemView) {
            super(itemView);
            tvGroup = (TextView) itemView.findViewById(R.id.tv_group);
        }
    }

    /**
     * 长按设备行开始拖动；行不交换位置，松手时把设备移到所选分组
     */
    private class DragCallback extends ItemTouchHelper.Callback {
        private int fromPosition = -1;
        private int fromParent;
        private int fromChild;
        private int toParent = -1;
        private View selectedView;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Group rows, and rows being removed (NO_POSITION), cannot be dragged.
            int position = viewHolder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION || isParent(position)) {
                return 0;
            }
            // Drag only, up and down. No swipe directions are allowed.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
            // 每次移动都重新判断所在分组
            return 0f;
        }

        @Override
        public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selected,
                                                        List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
            // curY is the top of the dragged view, so half its height gives the center. For
            // example, top 300 and height 80 give 340.
            int centerY = curY + selected.itemView.getHeight() / 2;
            int target = -1;
            for (RecyclerView.ViewHolder holder : dropTargets) {
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION
                        && holder.itemView.getTop() <= centerY && centerY < holder.itemView.getBottom()) {
                    // A group row or a device row both map to their group. A later match
                    // overwrites an earlier one.
                    target = getParentIndex(position);
                }
            }
            // Hovering over the source group selects nothing, so dropping there moves nothing.
            selectGroup(target == fromParent ? -1 : target);
            // Returning null means onMove is never called, so rows never swap while dragging.
            return null;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                // The source is captured when the drag starts. The drop reports these pre-move
                // indices.
                fromPosition = viewHolder.getBindingAdapterPosition();
                fromParent = getParentIndex(fromPosition);
                fromChild = getChildIndex(fromPosition);
                toParent = -1;
                if (mDragSelectCallback != null) {
                    mDragSelectCallback.onStartDrag(fromPosition, fromParent, fromChild);
                }
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE && fromPosition >= 0) {
                // Copy the state first, then reset fromPosition, so a second idle call does
                // nothing.
                final int fromTotal = fromPosition;
                final int parentFrom = fromParent;
                final int childFrom = fromChild;
                final int parentTo = toParent;
                fromPosition = -1;
                // Clears the highlight. parentTo already holds the drop target.
                selectGroup(-1);
                final DragSelectCallback callback = mDragSelectCallback;
                if (callback != null) {
                    if (parentTo >= 0) {
                        callback.onListItemDrop(fromTotal, parentFrom, childFrom, parentTo);
                        // Expands the target group so the moved device is visible. This only sets
                        // the flag.
                        setExpanded(parentTo, true);
                        // Rebuilds the rows, so the expansion and the callback's list edits show
                        // together.
                        notifyParentDataChanged();
                        // Posted to a later pass of the UI thread, after the refresh has been
                        // requested.
                        mRecyclerView.post(() -> callback.onListItemMoveEnd(parentFrom, childFrom, parentTo));
                    }
                    // Called after every drag that started, whether or not a group was chosen.
                    callback.onEndDrag();
                }
            }
        }

        /**
         * 选中拖动目标分组（-1 取消选中），分组行高亮由回调处理
         */
        private void selectGroup(int parentIndex) {
            // No change means no callbacks. This runs on every move, since the move threshold is
            // 0.
            if (parentIndex == toParent) {
                return;
            }
            if (selectedView != null && mDragSelectCallback != null) {
                // Unselect reports the old toParent before it is replaced.
                mDragSelectCallback.onListItemUnSelected(selectedView, toParent);
            }
            toParent = parentIndex;
            selectedView = null;
            if (parentIndex >= 0) {
                RecyclerView.ViewHolder holder =
                        mRecyclerView.findViewHolderForAdapterPosition(getPosition(parentIndex, -1));
                // A header off screen has no holder. toParent is still set, so a drop still works,
                // but nothing is highlighted.
                if (holder != null) {
                    selectedView = holder.itemView;
                    if (mDragSelectCallback != null) {
                        mDragSelectCallback.onListItemSelected(selectedView, parentIndex);
                    }
                }
            }
        }
    }
}
