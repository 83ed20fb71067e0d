/*
 * Builds and drives a week-day picker: seven day labels that toggle on tap, plus three radio
 * buttons for weekdays, weekend and every day. The avalidChoice array holds one flag per day,
 * Monday at 0 to Sunday at 6, and each path repaints the labels to match it. Choosing a radio
 * button rewrites all seven flags, while toggling a day recounts the flags to decide which radio,
 * if any, stays checked. getView must run before any other call, since it fills tvDays and the
 * radio fields the rest reads.
 */
package lt.ixmelia.theold.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import lt.ixmelia.theold.R;

public class ValidDatesViewUtil implements View.OnClickListener {
	private Context mContext;
	private final int daysId[] = { R.id.tv_mon, R.id.tv_tue, R.id.tv_wed,
			R.id.tv_thu, R.id.tv_fri, R.id.tv_sat, R.id.tv_sun };
	private boolean avalidChoice[] = { false, false, false, false, false, false, false };
	/**
	 * Indexed the same as daysId and avalidChoice; filled only by getView.
	 */
	private TextView tvDays[] = new TextView[avalidChoice.length];
	
	private RadioButton rb1;// 周一到周五
	private RadioButton rb2;// 周六日
	private RadioButton rb3;// 每天

	public ValidDatesViewUtil(Context context) {
		this.mContext = context;
	}

	public View getView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflates a fresh view on each call and rebinds the fields to it, so later updates reach
		// only the latest view.
		View v = inflater.inflate(R.layout.layout_valid_dates, null);
		// 设置点击事件
		for (int i = 0; i < daysId.length; i++) {
			TextView tv = (TextView) v.findViewById(daysId[i]);
			tv.setOnClickListener(this);
			tvDays[i] = tv;
		}

		// 设置默认星期的点击
		rb1 = (RadioButton) v.findViewById(R.id.radio1);
		rb2 = (RadioButton) v.findViewById(R.id.radio2);
		rb3 = (RadioButton) v.findViewById(R.id.radio3);

		rb1.setOnClickListener(this);
		rb2.setOnClickListener(this);
		rb3.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio1: // 周一到周五
			setValidDates(1);
			break;
		case R.id.radio2:// 周六日
			setValidDates(2);
			break;
		case R.id.radio3:// 每天
			setValidDates(3);
			break;
		case R.id.tv_mon:
			changeValidDays(0);
			break;
		case R.id.tv_tue:
			changeValidDays(1);
			break;
		case R.id.tv_wed:
			changeValidDays(2);
			break;
		case R.id.tv_thu:
			changeValidDays(3);
			break;
		case R.id.tv_fri:
			changeValidDays(4);
			break;
		case R.id.tv_sat:
			changeValidDays(5);
			break;
		case R.id.tv_sun:
			changeValidDays(6);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置有效日期
	 * 
	 * @param index
	 *            1 -周一到周五; 2-周六日; 3-每天
	 */
	private void setValidDates(int index) {
		// Clears the other two radios here, so only the tapped one stays checked.
		if (index == 1) {
			rb2.setChecked(false);
			rb3.setChecked(false);
		} else if (index == 2) {
			rb1.setChecked(false);
			rb3.setChecked(false);
		} else if (index == 3) {
			rb1.setChecked(false);
			rb2.setChecked(false);
		}

		// 更改状态
		for (int i = 0; i < avalidChoice.length; i++) {
			if (index == 1) {
				// Weekdays sets indexes 0 to 4, weekend sets 5 and 6, and every day sets all; an
				// index outside 1 to 3 leaves the flags as they were but still repaints.
				avalidChoice[i] = i < 5;
			} else if (index == 2) {
				avalidChoice[i] = i >= 5;
			} else if (index == 3) {
				avalidChoice[i] = true;
			}
			TextView tv = tvDays[i];
			if (avalidChoice[i]) {
				tv.setBackgroundResource(R.drawable.bg_week_check);
				tv.setTextColor(mContext.getResources().getColor(
						R.color.base_color_press));
			} else {
				tv.setBackgroundResource(R.drawable.bg_week_uncheck);
				tv.setTextColor(mContext.getResources().getColor(
						R.color.grey));
			}
		}
	}

	/**
	 * 改变有效星期
	 * 
	 * @param index
	 *            星期的索引
	 */
	private void changeValidDays(int index) {
		// 更改背景
		TextView tv = tvDays[index];
		if (avalidChoice[index]) {
			tv.setBackgroundResource(R.drawable.bg_week_uncheck);
			tv.setTextColor(mContext.getResources().getColor(R.color.grey));
			avalidChoice[index] = false;
		} else {
			tv.setBackgroundResource(R.drawable.bg_week_check);
			tv.setTextColor(mContext.getResources().getColor(R.color.base_color_press));
			avalidChoice[index] = true;
		}

		// Re-derives the radio state after each toggle; e.g. turning Saturday off from all days
		// unchecks the every-day radio.
		getChoiceValidDates();
	}

	/***
	 * 根据选择情况更新标签状态
	 */
	private void getChoiceValidDates() {
		int weekdays = 0;
		if (avalidChoice[0])
			weekdays++;
		if (avalidChoice[1])
			weekdays++;
		if (avalidChoice[2])
			weekdays++;
		if (avalidChoice[3])
			weekdays++;
		if (avalidChoice[4])
			weekdays++;

		int weekends = 0;
		if (avalidChoice[5])
			weekends++;
		if (avalidChoice[6])
			weekends++;

		// Exactly Monday to Friday checks the weekday radio and exactly Saturday and Sunday the
		// weekend one; all seven checks every day, and any other mix, including none, clears all
		// three.
		if (weekdays == 5 && weekends == 0) {
			setRadioButtonStatus(1);
		} else if (weekdays == 0 && weekends == 2) {
			setRadioButtonStatus(2);
		} else if (weekdays + weekends == 7) {
			setRadioButtonStatus(3);
		} else {// 所有选项都不选中
			setRadioButtonStatus(0);
		}
	}

	/**
	 * 设置标签状态
	 * 
	 * @param index
	 *            0-都不选中 1-选中1 2-选中2 3-选中3
	 */
	private void setRadioButtonStatus(int index) {
		if (index == 0) {
			rb1.setChecked(false);
			rb2.setChecked(false);
			rb3.setChecked(false);
		} else if (index == 1) {
			rb1.setChecked(true);
			rb2.setChecked(false);
			rb3.setChecked(false);
		} else if (index == 2) {
			rb1.setChecked(false);
			rb2.setChecked(true);
			rb3.setChecked(false);
		} else if (index == 3) {
			rb1.setChecked(false);
			rb2.setChecked(false);
			rb3.setChecked(true);
		}
	}

	/***
	 * 被选中的有效日期
	 * 
	 * @param num
	 */
	public void setChecked(int num) {

		// Only these three exact values check a radio; any other value clears them.
		if (num == 127) { // 127 -- All Days
			setRadioButtonStatus(3);
		} else if (num == 96) { // 周六日
			setRadioButtonStatus(2);
		} else if (num == 31) { // 周一到周五
			setRadioButtonStatus(1);
		} else {
			setRadioButtonStatus(0);
		}

		// 获取所有被选中的日期
		String days = ConvertUtil.num2day(mContext, num);

		if (days.contains(mContext.getString(R.string.monday))) {
			avalidChoice[0] = true;
		}
		if (days.contains(mContext.getString(R.string.tuesday))) {
			avalidChoice[1] = true;
		}
		if (days.contains(mContext.getString(R.string.wednesday))) {
			avalidChoice[2] = true;
		}
		if (days.contains(mContext.getString(R.string.thursday))) {
			avalidChoice[3] = true;
		}
		if (days.contains(mContext.getString(R.string.friday))) {
			avalidChoice[4] = true;
		}
		if (days.contains(mContext.getString(R.string.saturday))) {
			avalidChoice[5] = true;
		}
		if (days.contains(mContext.getString(R.string.sunday))) {
			avalidChoice[6] = true;
		}

		// Repaints all seven labels after the flags are set.
		setValidDays();
	}

	/**
	 * 根据选择情况重新设置有效日期的背景
	 */
	private void setValidDays() {
		for (int i = 0; i < avalidChoice.length; i++) {
			TextView tv = tvDays[i];
			if (avalidChoice[i]) {
				tv.setBackgroundResource(R.drawable.bg_week_check);
				tv.setTextColor(mContext.getResources().getColor(R.color.base_color_press));
			} else {
				tv.setBackgroundResource(R.drawable.bg_week_uncheck);
				tv.setTextColor(mContext.getResources().getColor(R.color.grey));
			}
		}
	}

	/***
	 * 获取选中的有效日期
	 * 
	 * @return
	 */
	public boolean[] getValidDate() {
		// Returns the live array, so a caller's writes change this picker's state and later taps
		// show up in the array it already holds.
		return avalidChoice;
	}
}
