package lt.ixmelia.theold.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 只有当列表滚动到顶部时才允许下拉刷新
 */
public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {

    private RecyclerView viewGroup;

    public ScrollSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewGroup(RecyclerView viewGroup) {
        this.viewGroup = viewGroup;
    }

    /**
     * canScrollVertically(-1) is true while the list is not at its top. Returning true there
     * blocks the pull to refresh. With no list set, the default check is used.
     */
    @Override
    public boolean canChildScrollUp() {
        if (viewGroup != null) {
            return viewGroup.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
