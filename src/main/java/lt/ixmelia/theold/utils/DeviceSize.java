/*
 * Reads the application's display metrics once, when constructed, to report screen size and
 * density and to set a view's width or height to a scaled value.
 */
package lt.ixmelia.theold.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class DeviceSize {
	private DisplayMetrics dm;
	/**
	 * These indices match the order getViewMeasure uses: index 0 is height, index 1 is width.
	 */
	public static final int height = 0, width = 1;
	private Context mContext;

	public DeviceSize(Context contex) {
		mContext = contex;
		this.dm = this.mContext.getApplicationContext().getResources().getDisplayMetrics();
	}

	public int getDeviceWidth() {
		return this.dm.widthPixels;
	}

	public int getDeviceHeight() {
		return this.dm.heightPixels;
	}

	/**
	 * Sets the width to s times d, truncated toward zero, e.g. s 1080 and d 0.5 give 540; the view
	 * must already have layout params.
	 */
	public void setViewWidth(View view, int s, double d) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = (int) (s * d);
		view.setLayoutParams(lp);
	}

	public void setViewHeight(View view, int s, double d) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = (int) (s * d);
		view.setLayoutParams(lp);
	}

	/**
	 * Converts dp to px by multiplying by density and truncating, e.g. 10 at density 2.75 gives
	 * 27.
	 */
	public int getValue(int s) {
		return (int) (s * dm.density);
	}

	public float getDensity() {
		return this.dm.density;
	}

	/**
	 * Measures with UNSPECIFIED specs so the view reports its natural size. The returned array is
	 * {height, width}, height first.
	 */
	public static int[] getViewMeasure(View view) {
		int[] measure = new int[2];
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		measure[0] = view.getMeasuredHeight();
		measure[1] = view.getMeasuredWidth();
		return measure;
	}
}
