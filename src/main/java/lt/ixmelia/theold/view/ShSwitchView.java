package lt.ixmelia.theold.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * iOS 风格开关：点击切换，状态改变时回调
 */
public class ShSwitchView extends View {

    private static final int TINT_COLOR = 0xff42bb14;
    private static final int OFF_COLOR = 0xffcccccc;

    private boolean isOn;
    private OnSwitchStateChangeListener onSwitchStateChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ShSwitchView(Context context) {
        super(context);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOn() {
        return isOn;
    }

    /**
     * Does nothing when the state is unchanged, so the listener hears only real changes. Setting
     * the state from code fires it as well.
     */
    public void setOn(boolean on) {
        if (isOn == on) {
            return;
        }
        isOn = on;
        invalidate();
        if (onSwitchStateChangeListener != null) {
            onSwitchStateChangeListener.onSwitchStateChange(isOn);
        }
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        onSwitchStateChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, touches are not consumed and pass on.
        if (!isEnabled()) {
            return false;
        }
        // Only UP toggles. Returning true on DOWN is what keeps the rest of the gesture coming
        // here.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // 点击切换开关
        setOn(!isOn);
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;
        // 底色
        paint.setColor(isOn ? TINT_COLOR : OFF_COLOR);
        if (!isEnabled()) {
            // Must follow setColor, which resets alpha. The later setColor(WHITE) makes the knob
            // opaque again even when disabled.
            paint.setAlpha(128);
        }
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        // 滑块
        paint.setColor(Color.WHITE);
        // The knob radius r - 2 leaves a 2 px rim of track. Example: 60x30 gives r 15, with the
        // knob centred at x 45 when on and at x 15 when off.
        canvas.drawCircle(isOn ? w - r : r, r, r - 2, paint);
    }

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }
}
