/*
 * Builds and immediately shows a centered dialog from layout_base_dialog_notitle, with the same
 * title, body and button methods as BaseDialog. The constructor shows the dialog, sets the layout,
 * finds the views by the same ids and installs default OK and cancel buttons that close it through
 * a delayed dismiss. The fields here are not final. The string message overload uses 18 sp text
 * and has no link option, while the resource overload stays at 16 sp.
 */
package lt.ixmelia.theold.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import lt.ixmelia.theold.R;

public class BaseDialogNoTitle {

    private  Context mContext;
    private  Dialog mDialog;
    private  TextView tvTitle;
    private  LinearLayout dialogView;
    private  Button btnPos;
    private  Button btnNeu;
    private  Button btnNag;
    private  View viewMid1;
    private  View viewMid2;
    /**
     * API level parsed once at construction; 0 on a parse failure, which selects the older
     * background and the shorter dismiss delay.
     */
    private  int androidOSVersion;

    public BaseDialogNoTitle(Context cx) {
        mContext = cx;
        androidOSVersion = getAndroidOSVersion();
        mDialog = new Dialog(mContext);
        // Must come before setContentView; the dialog is shown before its content is set and is
        // visible when construction ends.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(false);
        Window window = mDialog.getWindow();
        // Transparent window background, so only the inflated layout's own drawing is visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
        mDialog.setContentView(R.layout.layout_base_dialog_notitle);
        tvTitle = (TextView) window.findViewById(R.id.tv_dialog_title);
        dialogView = (LinearLayout) window.findViewById(R.id.ll_dialog_view);
        btnPos = (Button) window.findViewById(R.id.btn_pos);
        btnNeu = (Button) window.findViewById(R.id.btn_neu);
        btnNag = (Button) window.findViewById(R.id.btn_nag);
        viewMid1 = window.findViewById(R.id.view_mid1);
        viewMid2 = window.findViewById(R.id.view_mid2);

        // Installs the OK and cancel labels, each closing the dialog on click, before any caller
        // customisation.
        setPositiveButton(null, null);
        setNegativeButton(null, null);
    }

    /**
     * 设置确认按钮及事件
     * @param text 按钮文字
     * @param listener 点击事件
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        // Null or empty text becomes the OK string; a null listener becomes the dismissing
        // listener.
        if ("".equals(text) || text == null) {
            text = mContext.getString(R.string.ok);
        }
        btnPos.setText(text);
        // 设置按钮点击事件
        if (listener == null) {
            listener = getDismissListener();
        }
        btnPos.setOnClickListener(listener);
    }
    /**
     * Shows the neutral button and divider view_mid1; null text is set as-is, with no default
     * label.
     */
    public void setNeutralButton(String text, View.OnClickListener listener) {
        btnNeu.setVisibility(View.VISIBLE);
        viewMid1.setVisibility(View.VISIBLE);
        btnNeu.setText(text);
        // 设置按钮点击事件
        if (listener == null) {
            listener = getDismissListener();
        }
        btnNeu.setOnClickListener(listener);
    }

    /**
     * 设置取消按钮及事件
     * @param text 按钮文字
     * @param listener 点击事件
     */
    public void setNegativeButton(String text, View.OnClickListener listener) {
        if ("".equals(text) || text == null) {
            text = mContext.getString(R.string.cancel);
        }
        btnNag.setText(text);
        // 设置按钮点击事件
        if (listener == null) {
            listener = getDismissListener();
        }
        btnNag.setOnClickListener(listener);
    }


    /**
     * 设置确认按钮及事件
     * @param listener 点击事件
     */
    public void setPositiveButton(View.OnClickListener listener) {
        // Always resets the label to OK; only the listener is configurable here.
        String text = mContext.getString(R.string.ok);
        btnPos.setText(text);
        // 设置按钮点击事件
        if (listener == null) {
            listener = getDismissListener();
        }
        btnPos.setOnClickListener(listener);
    }

    /**
     * 设置取消按钮及事件
     * @param listener 点击事件
     */
    public void setNegativeButton(View.OnClickListener listener) {
        String text = mContext.getString(R.string.cancel);
        btnNag.setText(text);
        // 设置按钮点击事件
        if (listener == null) {
            listener = getDismissListener();
        }
        btnNag.setOnClickListener(listener);
    }

    /**
     * Removes divider view_mid2 and the positive button, and restyles the negative button as a
     * lone button, using the ripple drawable on API 21 and later.
     */
    public void hidePositiveButton() {
        viewMid2.setVisibility(View.GONE);
        int resid = R.drawable.bg_btn_base_dialog;
        if (androidOSVersion >= 21) {
            resid = R.drawable.ripple_btn_base_dialog;
        }
        btnNag.setBackgroundResource(resid);
        btnPos.setVisibility(View.GONE);
    }

    /**
     * Same as hidePositiveButton with the roles swapped; after both calls neither main button is
     * visible.
     */
    public void hideNagativeButton() {
        viewMid2.setVisibility(View.GONE);
        int resid = R.drawable.bg_btn_base_dialog;
        if (androidOSVersion >= 21) {
            resid = R.drawable.ripple_btn_base_dialog;
        }
        btnPos.setBackgroundResource(resid);
        btnNag.setVisibility(View.GONE);
    }

    /**
     * 关闭对话框
     */
    public void dismiss() {
        // Dismissal is posted 50 ms later, or 200 ms from API 21, so the dialog still reports
        // showing during that gap.
        int dely = 50;
        if (androidOSVersion >= 21) {
            dely = 200;
        }
        dialogView.postDelayed(() -> mDialog.dismiss(), dely);
    }

    /**
     * 设置对话框标题
     * @param title 标题文字
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * 设置对话框标题
     * @param resId 标题文字资源ID
     */
    public void setTitle(int resId) {
        tvTitle.setText(resId);
    }

    /**
     * 设置对话框内容
     * @param message 内容文字
     */
    public void setMessage(String message) {
        // Clears the body, removing any check box or custom view, before adding the single message
        // view.
        dialogView.removeAllViews();
        TextView tv = new TextView(mContext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setTextColor(0xFF676767);
        // Null and empty strings both display "null." rather than leaving the body blank.
        if(TextUtils.isEmpty(message)){
            tv.setText("null.");
        }else {
            tv.setText(message);
        }
        dialogView.addView(tv);
    }

    /**
     * 设置对话框内容
     * @param resId 内容文字资源ID
     */
    public void setMessage(int resId) {
        // Resource text at 16 sp, smaller than the 18 sp string overload, with no empty-text
        // fallback.
        dialogView.removeAllViews();
        TextView tv = new TextView(mContext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(0xFF676767);
        tv.setText(resId);
        dialogView.addView(tv);
    }

    /**
     * 设置CheckBox
     * @param text 文字
     * @param onCheckedChangeListener 点击事件
     */
    public void setCheckBox(String text,
                                   final CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        // Adds below the current body content without clearing; call it after setMessage or
        // setCustomView, because those remove it.
        final CheckBox checkBox = new CheckBox(mContext);
        checkBox.setText(text);
        checkBox.setPadding(0,0,0,0);
        checkBox.setGravity(Gravity.CENTER_VERTICAL);
        if (onCheckedChangeListener != null) {
            checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
        }
        dialogView.addView(checkBox);
    }

    /**
     * Empties the body, then adds the view only if it is non-null.
     */
    public void setCustomView(View view) {
        dialogView.removeAllViews();
        if (view != null) {
            dialogView.addView(view);
        }
    }
    /**
     * 获取当前的android系统版本号
     * @return 系统版本号，解析失败时为0
     */
    private int getAndroidOSVersion() {
        int osVersion;
        try {
            // Build.VERSION.SDK is a numeric string such as "21"; a NumberFormatException yields
            // 0.
            osVersion = Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            osVersion = 0;
        }
        return osVersion;
    }

    /**
     * Fresh listener per call, routing clicks to the delayed dismiss.
     */
    private View.OnClickListener getDismissListener() {
        return view -> dismiss();
    }


    public void setCanceledOnTouchOutside(boolean boo) {
        mDialog.setCanceledOnTouchOutside(boo);
    }

    public void setCancelable(boolean boo) {
        mDialog.setCancelable(boo);
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * Only re-shows after a dismiss, since construction already shows the dialog.
     */
    public void show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }


}
