/*
 * Wires a drag-and-drop expandable RecyclerView to a list of GroupDrag groups and moves a child
 * string from one group to another when a drag ends in a drop. Callers get an instance from init,
 * supply the view and data with setRecycleView and setGroup (or setData), then call
 * processUIandLogic to build the GroupDragAdapter and attach both listeners and a
 * LinearLayoutManager. The drop callback edits the shared groupDrags list in place. The move-end
 * callback forwards to the optional OnListItemActiveListener.
 */
package com.galvivex;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvivex.library.expanddrag.callback.DragSelectCallback;
import com.galvivex.library.expanddrag.callback.ExpandCollapseListener;

import java.util.List;

import lt.ixmelia.theold.R;

public class InitDragViewUtils {
    private List<GroupDrag> groupDrags;
    private Context context;
    private GroupDragAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Holds only the latest instance: each init call replaces it with a fresh, unconfigured one.
     */
    private static InitDragViewUtils utils;

    private InitDragViewUtils(){
    }
    public static InitDragViewUtils init(Context context){
        utils = new InitDragViewUtils();
        utils.context = context;
        return utils;
    }
    public void setOnListItemActiveListener(OnListItemActiveListener onListItemActiveListener){
        this.onListItemActiveListener = onListItemActiveListener;
    }
    public boolean  setRecycleView(RecyclerView recyclerView){
        this.recyclerView = recyclerView;
        // The result is true when the given view is null, so true signals a missing view rather
        // than success.
        return (recyclerView ==null);
    }
    public boolean setGroup(List<GroupDrag> groupDrags){
        this.groupDrags = groupDrags;
        return (groupDrags ==null);
    }



    private OnListItemActiveListener onListItemActiveListener ;

    private ExpandCollapseListener collapseListener = new ExpandCollapseListener() {

        @Override
        public void onListItemExpanded(int position) {
            Log.wtf("onListItemExpanded", "position = "+position);

        }

        @Override
        public void onListItemCollapsed(int position) {
            Log.wtf("onListItemCollapsed", "position = "+position);
        }
    };

    DragSelectCallback dragSelectCallback = new DragSelectCallback() {
        @Override
        public void onListItemSelected(View v, int parentPostion) {
            v.setBackgroundColor(context.getResources().getColor(R.color.base_color));
            v.invalidate();
            Log.wtf("onListItemSelected", "parentPostion = "+parentPostion);

        }

        @Override
        public void onListItemUnSelected(View v, int parentPostion) {
            v.setBackgroundColor(Color.TRANSPARENT);
            v.invalidate();
            Log.wtf("onListItemUnSelected", "parentPostion = "+parentPostion);
        }

        @Override
        public void onListItemDrop(int fromTotalPosition, int fromParentPosition, int fromChildPositionOfParent, final int toParentPositon) {

            // Reads the dragged value through the source group and the child index within that
            // group, before anything is removed.
            GroupDrag groupDrag = groupDrags.get(fromParentPosition);
            final String deviceId = ((String)groupDrag.getChildItemList().get(fromChildPositionOfParent));

            //remove the model from data
            groupDrag.getChildItemList().remove(deviceId);
            //add the model to other data group
            if(deviceId !=null && (toParentPositon >=0) && (toParentPositon < groupDrags.size())){
                // The value goes to index 0, so a dropped child becomes the first child of its
                // target group. With 3 groups, a target of 3 fails the range check, and the value
                // stays removed from its source without being added anywhere.
                groupDrags.get(toParentPositon).getChildItemList().add(0, deviceId);
            }
            Log.wtf("onListItemDrop", "fromTotalPosition = "+fromTotalPosition);

        }
        @Override
        public void onListItemMoveEnd(int fromParentIndex, int fromChildIndexOfParent
                , int toParentIndex) {
            super.onListItemMoveEnd(fromParentIndex, fromChildIndexOfParent, toParentIndex);
            // Child 0 of the target group is where onListItemDrop inserted the moved value; when
            // no holder comes back, the drag display step is skipped.
            ItemViewHolder holder = (ItemViewHolder) mAdapter.getChildViewHolder(toParentIndex, 0);
            if (holder != null){
                holder.setDragShow();
            }
            Log.wtf("onListItemMoveEnd", "fromParentIndex = "+fromParentIndex);
            if(onListItemActiveListener != null){
                onListItemActiveListener.onListItemMoveEnd(fromParentIndex,fromChildIndexOfParent,toParentIndex);
            }
        }

        @Override
        public void onStartDrag(int fromPosition, int fromParentPosition, int offsetOfParent) {
            super.onStartDrag(fromPosition, fromParentPosition, offsetOfParent);
        }

        @Override
        public void onEndDrag() {
            super.onEndDrag();
        }
    };

    /**
     * Requires recyclerView and groupDrags to be set first. Each call builds a new adapter, which
     * replaces the previous one.
     */
    public  void processUIandLogic(){
        mAdapter = new GroupDragAdapter(this.context, this.groupDrags);
        mAdapter.setExpandCollapseListener(collapseListener);
        mAdapter.setDragSelectCallback(dragSelectCallback);
        this.recyclerView.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        this.recyclerView.setLayoutManager(layoutManager);
    }
    public void notifyAllChange(){
        // Fails until processUIandLogic has run, because mAdapter is assigned only there.
        this.mAdapter.notifyDataSetChanged();
    }

    public boolean  setData(List<GroupDrag> groupDrags){
        this.groupDrags = groupDrags;
        // Unlike setGroup, this rebuilds the adapter at once, so setRecycleView must already have
        // been called.
        processUIandLogic();
        return (this.groupDrags ==null);
    }
    public List<GroupDrag> getGroup(){
        // Returns the same list object that the drop callback mutates, so callers see moved
        // children in it directly.
        return groupDrags;
    }
}
