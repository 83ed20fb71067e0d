package lt.ixmelia.theold.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 测心率时转动的圆环：startAnim 开始转动，stopAnim 停止并复位
 */
public class RingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Volatile because startAnim and stopAnim post the redraw and may be called off the UI thread,
     * while onDraw reads the flag on it.
     */
    private volatile boolean running;
    private float angle;

    public RingView(Context context) {
        this(context, null);
    }

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startAnim() {
        running = true;
        postInvalidate();
    }

    public void stopAnim() {
        running = false;
        angle = 0;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is 1/20 of the shorter side. The oval is inset by half of it so the stroke is
        // not clipped. Example: 200 px wide gives a 10 px stroke and a 5 px inset.
        float stroke = Math.min(getWidth(), getHeight()) / 20f;
        float half = stroke / 2f;
        paint.setStrokeWidth(stroke);
        oval.set(half, half, getWidth() - half, getHeight() - half);
        // 底环
        paint.setColor(0x332196F3);
        canvas.drawArc(oval, 0, 360, false, paint);
        if (running) {
            // 转动的弧
            paint.setColor(0xff2196F3);
            // Canvas angle 0 points to 3 o'clock, so the -90 makes the arc start at 12 o'clock
            // when angle is 0.
            canvas.drawArc(oval, angle - 90, 90, false, paint);
            // 6 degrees per frame means one full turn every 60 frames.
            angle = (angle + 6) % 360;
            // The next frame is booked only while running, so stopAnim ends the loop at the next
            // draw.
            postInvalidateOnAnimation();
        }
    }
}
