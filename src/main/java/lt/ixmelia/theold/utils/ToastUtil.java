/*
 * Shows short toasts with custom layouts. A static style tag picks the layout; setTag changes it
 * and reset returns it to normal. Both show overloads choose the layout and text view for the
 * current tag and pass them to showToast. showToast cancels any toast still held in the shared
 * static field before it builds and shows a new one, so the class tracks one toast at a time, and
 * cancelToast dismisses that one.
 */
package lt.ixmelia.theold.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import lt.ixmelia.theold.R;

public class ToastUtil {

	private static final int Normal = 0;     //正常显示
	private static final int failed = 1;     //显示错误信息

	/**
	 * Any value other than Normal or failed makes both show methods do nothing.
	 */
	private static int tag = Normal;
	
	private static Toast toast;

	/**
	 * 改变显示Toast的样式
	 * @param tag
	 */
	public static void setTag(int tag) {
		ToastUtil.tag = tag;
	}

	/***
	 * 显示Toast 默认的是新Toast显示的时候就取消掉 之前的Toast
	 * 
	 * @param context
	 * @param text
	 */
	public static void show(Context context, String text) {
		if(context == null){
			return;
		}

		if (tag == Normal) {
			showToast(context, text, R.layout.layout_toast, R.id.textView_toast);
		} else if (tag == failed) {
			showToast(context, text, R.layout.layout_toast_failed, R.id.textView_toast_error);
		} 
	}

	/***
	 * 显示Toast 默认的是新Toast显示的时候就取消掉 之前的Toast
	 * 
	 * @param context
	 * @param resId
	 */
	public static void show(Context context, int resId) {
		if(context == null){
			return;
		}
		if (tag == Normal) {
			showToast(context, context.getResources().getText(resId).toString(), R.layout.layout_toast, R.id.textView_toast);
		} else if (tag == failed) {
			showToast(context, context.getResources().getText(resId).toString(), R.layout.layout_toast_failed, R.id.textView_toast_error);
		} 
	}
	
	/**
	 * 设置成默认值
	 */
	public static void reset(){
		tag = Normal;
	}

	/**
	 * 用指定布局显示Toast
	 * @param context
	 * @param str
	 * @param layout
	 * @param textview_id
	 */
	private static void showToast(Context context, String str, int layout, int textview_id){
		// Canceling the previous toast first means a quick run of calls shows only the latest
		// message instead of a queue.
		if(toast!=null){
			toast.cancel();
		}
		
		toast = new Toast(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(layout, null);

		TextView toast_content = (TextView) v.findViewById(textview_id);
		toast_content.setText(str);

		toast.setView(v);

		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
	/**
	 * 关闭toast
	 */
	public static void cancelToast(){
		if(toast!=null){
			toast.cancel();
		}
	}
	private ToastUtil() {
		/** 不能被实例化 **/
	}

}
