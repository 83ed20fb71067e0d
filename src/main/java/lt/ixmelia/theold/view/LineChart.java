package lt.ixmelia.theold.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 计步折线图：每个日期一列，宽度随数据增长，放在横向滚动容器里，设置数据后滚到最右（最新）
 */
public class LineChart extends View {

    /** 显示所有点的数值 */
    private static final int SHOW_POPUPS_ALL = 1;
    /** 只显示最大、最小值 */
    private static final int SHOW_POPUPS_MAXMIN_ONLY = 2;

    private ArrayList<String> bottomTextList = new ArrayList<>();
    /**
     * One series per inner list, and value i of every series sits in column i.
     */
    private ArrayList<ArrayList<Integer>> dataLists = new ArrayList<>();
    private boolean drawDotLine;
    /**
     * The default of 0 shows no values.
     */
    private int showPopupType;
    private HorizontalScrollView scrollView;
    private boolean scrollToEnd;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setColor(0xff2196F3);
        linePaint.setStrokeWidth(2 * density);
        textPaint.setColor(0xff9B9A9B);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dotLinePaint.setColor(0xffdddddd);
        dotLinePaint.setStyle(Paint.Style.STROKE);
        dotLinePaint.setStrokeWidth(density);
        dotLinePaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 4 * density}, 0));
    }

    public void setDrawDotLine(boolean drawDotLine) {
        this.drawDotLine = drawDotLine;
        invalidate();
    }

    public void setShowPopup(int popupType) {
        this.showPopupType = popupType;
        invalidate();
    }

    public void setBottomTextList(ArrayList<String> bottomTextList) {
        this.bottomTextList = bottomTextList;
        requestLayout();
        invalidate();
    }

    /**
     * After the next layout the scroll view jumps to the last column.
     */
    public void setDataList(ArrayList<ArrayList<Integer>> dataLists, ReboundHorizontalScrollView scrollView) {
        this.dataLists = dataLists;
        this.scrollView = scrollView;
        scrollToEnd = true;
        requestLayout();
        invalidate();
    }

    private float columnWidth() {
        return 56 * density;
    }

    /**
     * The widest of the labels and all series, so no point or label falls outside the view.
     */
    private int columnCount() {
        int count = bottomTextList.size();
        for (ArrayList<Integer> list : dataLists) {
            count = Math.max(count, list.size());
        }
        return count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width grows with the data: 7 columns at density 2 give 7 * 112 = 784 px.
        int width = (int) (columnCount() * columnWidth());
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs once per setDataList. The scroll is posted so it uses the new width after the
        // scroll view has laid out.
        if (scrollToEnd && scrollView != null) {
            scrollToEnd = false;
            final HorizontalScrollView sv = scrollView;
            sv.post(() -> sv.fullScroll(View.FOCUS_RIGHT));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float column = columnWidth();
        float textHeight = textPaint.getTextSize();
        // Leaves two text heights above the plot for value labels and two below it for dates.
        float chartTop = textHeight * 2;
        float chartBottom = getHeight() - textHeight * 2;
        // Starting at 1 keeps the divisor non-zero when every value is 0 or all series are empty.
        int max = 1;
        for (ArrayList<Integer> list : dataLists) {
            if (!list.isEmpty()) {
                max = Math.max(max, Collections.max(list));
            }
        }
        // 底部日期与竖虚线
        for (int i = 0; i < columnCount(); i++) {
            float x = column * i + column / 2;
            if (drawDotLine) {
                canvas.drawLine(x, chartTop, x, chartBottom, dotLinePaint);
            }
            if (i < bottomTextList.size()) {
                canvas.drawText(bottomTextList.get(i), x, getHeight() - textHeight / 2, textPaint);
            }
        }
        // 折线、圆点与数值
        for (ArrayList<Integer> list : dataLists) {
            if (list.isEmpty()) {
                continue;
            }
            int maxValue = Collections.max(list);
            int minValue = Collections.min(list);
            float lastX = 0;
            float lastY = 0;
            for (int i = 0; i < list.size(); i++) {
                int value = list.get(i);
                float x = column * i + column / 2;
                // 0 maps to chartBottom and the largest value across all series maps to chartTop,
                // so all series share one scale.
                float y = chartBottom - (chartBottom - chartTop) * value / max;
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, x, y, linePaint);
                }
                canvas.drawCircle(x, y, 3 * density, linePaint);
                // In max/min mode every point equal to its series' max or min gets a label, so
                // ties can show more than two labels.
                if (showPopupType == SHOW_POPUPS_ALL
                        || (showPopupType == SHOW_POPUPS_MAXMIN_ONLY && (value == maxValue || value == minValue))) {
                    canvas.drawText(String.valueOf(value), x, y - textHeight / 2, textPaint);
                }
                lastX = x;
                lastY = y;
            }
        }
    }
}
