package lt.ixmelia.theold.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 联系人列表与字母索引条的容器
 */
public class SlidingLinearLayout extends LinearLayout {

    /**
     * Adds nothing to LinearLayout; only the two constructors are defined.
     */
    public SlidingLinearLayout(Context context) {
        super(context);
    }

    public SlidingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
