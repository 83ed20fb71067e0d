/*
 * Shows a full-screen PopupWindow with a translucent dark backdrop, two caller-set item rows and a
 * cancel row. initUi, run from the constructor, inflates the layout, configures the popup and
 * wires the backdrop and cancel row to dismiss. setOneItem and setTwoItem then supply item text
 * and actions, and show sizes a bottom spacer before displaying the popup at the bottom of the
 * screen.
 */
package lt.ixmelia.theold.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import lt.ixmelia.theold.R;

public class BottomWindow {

    private Context context;
    private PopupWindow popupWindow;
    private TextView tvItemOne;
    private TextView tvItemTwo;
    private View viewBottom;

    public BottomWindow(Context context) {
        this.context = context;
        initUi();
    }

    public void initUi() {
        View popipWindowView = LayoutInflater.from(context)
                .inflate(R.layout.layout_bottom_window, null);
        // Both dimensions are MATCH_PARENT, so the backdrop covers the whole screen and any tap on
        // it can close the popup.
        popupWindow = new PopupWindow(popipWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 半透明背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xac000000));
        // 设置view出现、消失的动画效果
        popupWindow.setAnimationStyle(R.style.window_anim_style_alpha);
        //设置弹框弹出时的获取焦点
        popupWindow.setFocusable(true);
        // With a background drawable set, focusable and outside-touchable let the back key and
        // outside touches close the popup.
        popupWindow.setOutsideTouchable(true);
        //软键盘不会挡着 popupwindow
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //强制刷新状态
        popupWindow.update();

        tvItemOne = (TextView) popipWindowView.findViewById(R.id.tv_item_1);
        tvItemTwo = (TextView) popipWindowView.findViewById(R.id.tv_item_2);
        // A tap on the backdrop closes the popup; once an item row has its own listener, taps on
        // that row are handled there instead.
        popipWindowView.setOnClickListener((view) -> dismiss());
        popipWindowView.findViewById(R.id.tv_cancel)
                .setOnClickListener((view) -> dismiss());
        viewBottom = popipWindowView.findViewById(R.id.viwe_bottom);
    }

    /**
     * The given listener replaces any earlier one and does not close the popup; the caller calls
     * dismiss when it wants it closed.
     */
    public void setOneItem(String item, View.OnClickListener onClickListener) {
        tvItemOne.setText(item);
        tvItemOne.setOnClickListener(onClickListener);
    }

    public void setTwoItem(String item, View.OnClickListener onClickListener) {
        tvItemTwo.setText(item);
        tvItemTwo.setOnClickListener(onClickListener);
    }


    /**
     * height is applied in pixels to the spacer viwe_bottom at the bottom of the layout, and its
     * width is forced to match the parent.
     */
    public void show(View mRootView, int height) {
        ViewGroup.LayoutParams layoutParams = viewBottom.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        viewBottom.setLayoutParams(layoutParams);
        // 根据布局样式计算布局位置
        int[] location = new int[2];
        mRootView.getLocationOnScreen(location);
        // getHeight() returns the MATCH_PARENT value -1 given at construction, so with the root at
        // screen y 300 the y offset passed is 301, counted from the bottom because of
        // Gravity.BOTTOM.
        popupWindow.showAtLocation(mRootView, Gravity.BOTTOM, location[0], location[1] - popupWindow.getHeight());
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
