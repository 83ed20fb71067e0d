package lt.ixmelia.theold.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可越界拉动、松手回弹的 HorizontalScrollView
 */
public class ReboundHorizontalScrollView extends HorizontalScrollView {

    /**
     * The horizontal pull limit past either edge, 60dp in pixels, for example 180 px at density 3.
     */
    private final int maxOverScroll;

    public ReboundHorizontalScrollView(Context context) {
        this(context, null);
    }

    public ReboundHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxOverScroll = (int) (60 * getResources().getDisplayMetrics().density);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Replaces the horizontal limit passed in with maxOverScroll. The vertical limit goes
        // through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScroll, maxOverScrollY, isTouchEvent);
    }
}
