package lt.ixmelia.theold.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * 滚轮数字选择器（内含系统 NumberPicker），可取当前显示的文字
 */
public class MyNumberPicker extends LinearLayout {

    private final NumberPicker picker;

    public MyNumberPicker(Context context) {
        this(context, null);
    }

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new NumberPicker(context);
        // 只允许滚动选择，不弹输入法
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMinValue(int minValue) {
        picker.setMinValue(minValue);
    }

    public void setMaxValue(int maxValue) {
        picker.setMaxValue(maxValue);
    }

    public void setValue(int value) {
        picker.setValue(value);
    }

    public void setDisplayedValues(String[] displayedValues) {
        picker.setDisplayedValues(displayedValues);
    }

    /**
     * 当前显示的文字（无显示值时为数字本身）
     */
    public String getCurValue() {
        String[] displayed = picker.getDisplayedValues();
        if (displayed == null) {
            return String.valueOf(picker.getValue());
        }
        return displayed[picker.getValue() - picker.getMinValue()];
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        picker.setOnValueChangedListener(listener == null ? null
                : (p, oldVal, newVal) -> listener.onValueChange(this, oldVal, newVal));
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        picker.setOnScrollListener(listener == null ? null
                : (p, scrollState) -> listener.onScrollStateChange(this, scrollState));
    }

    public interface OnValueChangeListener {
        void onValueChange(MyNumberPicker picker, int oldVal, int newVal);
    }

    public interface OnScrollListener {
        /** scrollState: 0 停止, 1 触摸滚动, 2 惯性滚动 */
        void onScrollStateChange(MyNumberPicker view, int scrollState);
    }
}
