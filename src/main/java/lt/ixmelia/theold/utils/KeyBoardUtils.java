/*
 * Shows and hides the soft keyboard and watches layout passes to decide whether it is open. On
 * each global layout a listener subtracts the visible window frame's height from the root view's
 * height. It compares that gap with the last one it saw and treats a large enough growth as the
 * keyboard opening. The outcome goes into the static isKeyBoardShow; while it is true the optional
 * tab view is hidden and the activity's emotion view is closed.
 */
package lt.ixmelia.theold.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import lt.ixmelia.theold.activity.InteractiveActivity;

/**
 * 软键盘工具类
 *
 */
public class KeyBoardUtils {
    /**
     * Shared by every listener registered here; whichever reacted last decides its value.
     */
    public static boolean isKeyBoardShow = false;

    /**
     * Returns without action if the input method is not active, nothing has focus, or the focused
     * view has no window token; otherwise it requests the keyboard through that token.
     */
    public static void showKeybord(Activity activity) {
        InputMethodManager imm;
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = activity.getCurrentFocus();
        if (!imm.isActive() || focusView == null)
            return;
        IBinder token = focusView.getWindowToken();
        if (token == null)
            return;
        imm.showSoftInputFromInputMethod(token, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideKeybord(Activity activity) {
        InputMethodManager imm;
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = activity.getCurrentFocus();
        if (!imm.isActive() || focusView == null)
            return;
        IBinder token = focusView.getWindowToken();
        if (token == null)
            return;
        // HIDE_NOT_ALWAYS hides the keyboard only if the user did not open it explicitly.
        imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Needs no focused view: any view in the window supplies the token, and flag 0 hides
     * regardless of how the keyboard was opened.
     */
    public static void hideKeybord(Context context, View rootView) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }
    /**
     * Each listener keeps the previous gap in its own field and acts only when the gap changes.
     * height is the growth since the last pass minus tabBarHeight. Example: root 1920, visible
     * 1100 gives gap 820; from 0 with a tab bar of 100, height is 720, so the keyboard counts as
     * shown and the placeholder gets 720. When the gap returns to 0, height is -920, so it counts
     * as hidden and the placeholder gets 0.
     */
    public static void changeInputViewPosition(final View viewMain, final View viewBgKeyboard, final View tabs, final InteractiveActivity activity, final int tabBarHeight) {
        viewMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int heightDifference = 0;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                viewMain.getWindowVisibleDisplayFrame(r);
                int screenHeight = viewMain.getRootView().getHeight();
                // This local shadows the field, so the field is reached only through
                // this.heightDifference.
                int heightDifference = screenHeight - (r.bottom - r.top);
                if (this.heightDifference != heightDifference) {
                    ViewGroup.LayoutParams linearParams = viewBgKeyboard.getLayoutParams();
                    // 给上面的布局设置高度  为键盘的高度
                    int height = heightDifference - this.heightDifference - tabBarHeight;
                    LogUtils.wtf("height:" + height, "heightDifference:" + heightDifference + " this.heightDifference:" + this.heightDifference + " tabBarHeight:" + tabBarHeight);
                    // The 200 threshold is in raw pixels, not scaled by density.
                    if (height < 200) {
                        KeyBoardUtils.isKeyBoardShow = false;
                        height = 0;
                    } else {
                        KeyBoardUtils.isKeyBoardShow = true;
                    }
                    if (tabs != null) {
                        if (KeyBoardUtils.isKeyBoardShow) {
                            tabs.setVisibility(View.GONE);
                            if (activity != null)
                                activity.hideEmotionView();
                        } else {
                            tabs.setVisibility(View.VISIBLE);
                        }
                    }
                    // The placeholder is resized only while visible; a hidden one keeps its old
                    // params.
                    if (viewBgKeyboard.getVisibility() == View.VISIBLE) {
                        linearParams.height = height;
                        linearParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        viewBgKeyboard.setLayoutParams(linearParams);
                    }
                    // Storing the new gap makes the next pass measure growth from this layout.
                    this.heightDifference = heightDifference;
                }
            }
        });
    }

    /**
     * Same detection without a placeholder or tab bar offset, using a 280-pixel threshold on the
     * change; scale is used only in the log message. Closing gives a negative change, so it reads
     * as hidden.
     */
    public static void changeInputViewPosition(Context context, final View viewMain, final View tabs, final InteractiveActivity activity) {
        final float scale = new DeviceSize(context).getDensity();
        viewMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at 0, so the first pass compares the whole gap (for example a status bar of
            // 75 px) against the threshold.
            private int heightDifference;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                viewMain.getWindowVisibleDisplayFrame(r);
                int screenHeight = viewMain.getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom - r.top);
                if (this.heightDifference != heightDifference) {
                    int height = heightDifference - this.heightDifference;
                    LogUtils.wtf("height", height + " // " + height / scale);
                    if (height < 280) {
                        KeyBoardUtils.isKeyBoardShow = false;
                    } else {
                        KeyBoardUtils.isKeyBoardShow = true;
                    }
                    if (tabs != null) {
                        if (KeyBoardUtils.isKeyBoardShow) {
                            tabs.setVisibility(View.GONE);
                            if (activity != null)
                                activity.hideEmotionView();
                        } else {
                            tabs.setVisibility(View.VISIBLE);
                        }
                    }

                    this.heightDifference = heightDifference;
                }
            }
        });
    }
}
