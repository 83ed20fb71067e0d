/*
 * Shows a reorderable list of groups by name, where pressing a row's handle starts a drag through
 * the OnStartDragListener given to the constructor. That listener is also told about each move and
 * dismissal before the adapter changes its own list and notifies the RecyclerView. The list can be
 * replaced with setData, which redraws every row. Rows only report plain clicks.
 */
package lt.ixmelia.theold.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galvivex.GroupDrag;

import java.util.ArrayList;
import java.util.Collections;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.dragview.ItemTouchHelperAdapter;
import lt.ixmelia.theold.dragview.OnStartDragListener;
import lt.ixmelia.theold.viewholder.BaseViewHolder;
import lt.ixmelia.theold.viewholder.GroupManagerItemViewHolder;

public class GroupManagerRecyclerAdapter
        extends RecyclerView.Adapter<GroupManagerItemViewHolder> implements ItemTouchHelperAdapter {
    /**
     * Starts empty so getItemCount is valid before setData; passing null to setData would make
     * getItemCount throw.
     */
    private ArrayList<GroupDrag> list = new ArrayList<GroupDrag>();

    private BaseViewHolder.RecyclerItemClickListener itemClickListener;

    public void setOnItemClickListerner(BaseViewHolder.RecyclerItemClickListener listener) {
        itemClickListener = listener;
    }


    private OnStartDragListener mDragStartListener;

    /**
     * The listener is used on every handle touch, move and dismissal, so it has to be non-null.
     */
    public GroupManagerRecyclerAdapter(OnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
    }

    public void setData(ArrayList<GroupDrag> data) {
        list = data;
        notifyDataSetChanged();
    }

    @Override
    public GroupManagerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_manager_list_item, parent, false);
        // Only the click listener is wired in, and it is read at creation time, so set it before
        // rows are created.
        return new GroupManagerItemViewHolder(view, itemClickListener, null);
    }

    @Override
    public void onBindViewHolder(final GroupManagerItemViewHolder holder, int position) {
        GroupDrag groupDrag = list.get(position);
        holder.textView.setText(groupDrag.getName());
        // The touch listener is reattached on every bind, so a recycled holder always starts a
        // drag for itself rather than for a row it showed earlier.
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                // Returning false leaves the touch unconsumed, so the handle view's own handling
                // still runs after the drag has been requested.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onItemDismiss(int position) {
        // The listener is told first, so it sees the positions as they were before the row is
        // removed.
        mDragStartListener.onItemDismiss(position);
        list.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        mDragStartListener.onItemMove(fromPosition, toPosition);
        // This swaps the two entries rather than shifting those between them: moving from 0 to 2
        // turns [A, B, C] into [C, B, A], which matches a move only when the positions are
        // adjacent.
        Collections.swap(list, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Returning true reports that the move was accepted.
        return true;
    }
}
