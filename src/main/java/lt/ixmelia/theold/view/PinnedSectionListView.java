package lt.ixmelia.theold.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题可固定在顶部的 ListView：适配器声明哪类条目是标题，
 * 滚动时把当前分组的标题画在列表顶端，下一个标题到来时把它顶上去
 */
public class PinnedSectionListView extends ListView {

    private OnScrollListener delegateScrollListener;
    private View pinnedView;
    private int pinnedPosition = -1;
    private int translateY;

    private final OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedSection(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered through super because the override below only stores the caller's listener,
        // which this one still forwards to.
        super.setOnScrollListener(onScrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        delegateScrollListener = l;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        pinnedView = null;
        pinnedPosition = -1;
        // A new adapter drops the cached header, which came from the old adapter.
        super.setAdapter(adapter);
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        // Makes the header view be rebuilt on the next scroll, since the data behind it may have
        // changed.
        pinnedPosition = -1;
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        // Only called after the adapter has been checked to be a PinnedSectionListAdapter.
        return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinnedSection(int first, int visible) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedSectionListAdapter) || visible == 0) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        int section = -1;
        // The nearest header at or above the first visible row heads the current section.
        for (int i = first; i >= 0; i--) {
            if (isPinned(adapter, i)) {
                section = i;
                break;
            }
        }
        if (section < 0) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        if (section != pinnedPosition) {
            pinnedPosition = section;
            // Built without a recycled view and never added as a child. It is measured to the list
            // width minus padding and laid out here by hand.
            pinnedView = adapter.getView(section, null, this);
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
                    MeasureSpec.EXACTLY);
            pinnedView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
        }
        // 下一个分组标题把固定标题往上推
        translateY = 0;
        for (int i = first + 1; i < first + visible; i++) {
            if (isPinned(adapter, i)) {
                // Child indexes count from the first visible row.
                View next = getChildAt(i - first);
                // Example: a header 40 px high with the next header 25 px below the top padding
                // gives -15, so the pinned header moves up 15 px.
                int overlap = next.getTop() - getPaddingTop() - pinnedView.getHeight();
                if (overlap < 0) {
                    translateY = overlap;
                }
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the pinned header stays on top.
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + translateY);
            pinnedView.draw(canvas);
            canvas.restore();
        }
    }

    public interface PinnedSectionListAdapter extends ListAdapter {
        /** 该类条目是否为可固定的分组标题 */
        boolean isItemViewTypePinned(int viewType);
    }
}
