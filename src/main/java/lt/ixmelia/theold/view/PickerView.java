package lt.ixmelia.theold.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 循环滚动的文字选择器：上下拖动切换，松手时回调当前选中项
 */
public class PickerView extends View {

    /** 相邻两项的间距与小字号之比 */
    private static final float MARGIN_ALPHA = 2.8f;

    private ArrayList<String> dataList = new ArrayList<>();
    private int currentSelected;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float maxTextSize;
    private float minTextSize;
    private float lastDownY;
    private float moveLen;
    private onSelectListener selectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(ArrayList<String> data) {
        dataList = data;
        // Starts on the middle item, so 5 items select index 2.
        currentSelected = data.size() / 2;
        moveLen = 0;
        invalidate();
    }

    public void setSelected(int selected) {
        currentSelected = selected;
        moveLen = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        selectListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a height of 400 px the centre text is 100 px and the smallest is 50 px, with items
        // 2.8 * 50 = 140 px apart.
        maxTextSize = h / 4f;
        minTextSize = maxTextSize / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // moveLen is how far the drawn list sits from its rest position.
                moveLen += event.getY() - lastDownY;
                lastDownY = event.getY();
                float spacing = MARGIN_ALPHA * minTextSize;
                int size = dataList.size();
                // Skipped before the first size change, when spacing is 0, and for empty data.
                // Each half spacing crossed moves the selection one step and shifts moveLen back
                // by a full spacing, so the text does not jump. The index wraps around the list.
                if (spacing > 0 && size > 0) {
                    // 下拉显示上一项，上拉显示下一项
                    while (moveLen > spacing / 2) {
                        moveLen -= spacing;
                        currentSelected = (currentSelected - 1 + size) % size;
                    }
                    while (moveLen < -spacing / 2) {
                        moveLen += spacing;
                        currentSelected = (currentSelected + 1) % size;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the list snaps back to the centre and the selection is reported.
                moveLen = 0;
                invalidate();
                performSelect();
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private void performSelect() {
        if (selectListener != null && !dataList.isEmpty()) {
            selectListener.onSelect(dataList.get(currentSelected));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = dataList.size();
        if (size == 0) {
            return;
        }
        float spacing = MARGIN_ALPHA * minTextSize;
        // Three items are drawn on each side of the selected one.
        for (int i = -3; i <= 3; i++) {
            float offset = spacing * i + moveLen;
            // 越靠近中间字越大越清晰
            float scale = Math.max(0f, 1f - (float) Math.pow(offset / (getHeight() / 2f), 2));
            // Scale is 1 at the centre and falls to 0 at half the view height away. Size shrinks
            // toward minTextSize and alpha falls from 255 to 80 with it.
            paint.setTextSize((maxTextSize - minTextSize) * scale + minTextSize);
            paint.setColor(i == 0 ? Color.BLACK : 0xff888888);
            paint.setAlpha((int) (175 * scale + 80));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Centres the glyphs vertically on the row instead of placing the baseline there.
            float baseline = getHeight() / 2f + offset - (fm.bottom + fm.top) / 2f;
            // The double modulo wraps negative indexes: with selection 0, i = -3 and size 5, it
            // gives 2.
            canvas.drawText(dataList.get(((currentSelected + i) % size + size) % size), getWidth() / 2f, baseline, paint);
        }
    }

    public interface onSelectListener {
        void onSelect(String text);
    }
}
