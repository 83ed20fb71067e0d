/*
 * Formats epoch timestamps with fixed date and time patterns, and converts between a seven-bit
 * weekday mask and a comma-joined list of localized day names. Each pattern is a shared static
 * SimpleDateFormat built with the default locale, so output uses the device's default time zone.
 * The convertTo methods that scale by 1000 take seconds; convertToTimelineDateYearNo and the
 * server and history methods take milliseconds as given. num2day and day2num use the same
 * bit-to-day mapping (Monday 1 up to Sunday 64), so each undoes the other.
 */
package lt.ixmelia.theold.utils;

import android.content.Context;
import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lt.ixmelia.theold.R;

/**
 * 包含所有的 日期格式转换
 */
public class ConvertUtil {
	private static SimpleDateFormat tFormat = new SimpleDateFormat("MM-dd HH:mm:ss",
			Locale.getDefault());
	private static SimpleDateFormat tFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm",
			Locale.getDefault());
	private static SimpleDateFormat hb_time_Format = new SimpleDateFormat("MM-dd HH:mm",
			Locale.getDefault());
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	private static SimpleDateFormat historyfomat = new SimpleDateFormat("yyyy-MM-dd'-'hh:mm:ss",
			Locale.getDefault());
	private static SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.getDefault());
	private static SimpleDateFormat serverTimeFormat = new SimpleDateFormat("HH:mm:ss",
			Locale.getDefault());
	private static SimpleDateFormat interactiveFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());
	private static SimpleDateFormat interactiveFormatByyear = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());
	private static SimpleDateFormat interactiveFormatByyearNo = new SimpleDateFormat("yyyy-MM-dd",
			Locale.getDefault());
    /**
     * Tests bits 1 (Monday) through 64 (Sunday) in that order, so names always come out Monday
     * first, and any bit above 64 is ignored. Example: num 5 has bits 1 and 4 set, giving the
     * Monday name, a comma and the Wednesday name. Zero gives an empty string.
     */
    public static String num2day(Context mContext,int num){
    	LogUtils.e("当前数字", num+"");
         int[] days={1,2,4,8,16,32,64};
    	 StringBuilder stringBuffer=new StringBuilder();
    	Resources resources = mContext.getResources();
    	 for (int i = 0; i < days.length;i++){
		// The masked value equals the bit only when that single bit is set in num.
		if ((num&days[i])==days[i]){
			switch (days[i]){
				case 1:
                    stringBuffer.append(resources.getString(R.string.monday));
                    stringBuffer.append(",");
					break;
				case 2:
                    stringBuffer.append(resources.getString(R.string.tuesday));
					stringBuffer.append(",");

					break;
				case 4:
                    stringBuffer.append(resources.getString(R.string.wednesday));
					stringBuffer.append(",");

					break;
				case 8:
                    stringBuffer.append(resources.getString(R.string.thursday));
					stringBuffer.append(",");

					break;
				case 16:
                    stringBuffer.append(resources.getString(R.string.friday));
					stringBuffer.append(",");

					break;
				case 32:
                    stringBuffer.append(resources.getString(R.string.saturday));
					stringBuffer.append(",");

					break;
				case 64:
                    stringBuffer.append(resources.getString(R.string.sunday));
					stringBuffer.append(",");
					break;
					
				default:
					break;
			}
		}
		
	}
    	 String string = stringBuffer.toString();
    	 int inx=string.length();
    	 // Drops the trailing comma; the length check stops substring(0, -1) from throwing when no
    	 // bit was set.
    	 if (inx!=0){
    		 return string.substring(0, inx-1);
    	 }
    	 
    	return string;
    }
    
    /**
     * Matches each localized day name with contains, so separators, order and repeats in the input
     * do not matter. It builds a seven-digit binary string with Sunday as the most significant
     * digit and Monday as the least. Example: Monday and Wednesday set index 6 and 4, giving
     * "0000101", which parses to 5.
     */
    public static int day2num(Context mContext,String day){
    	LogUtils.e("当前日期", day+"");
    	StringBuilder stringBuffer=new StringBuilder();
    	// Index 6 becomes the lowest bit (value 1) and index 0 the highest (value 64).
    	int  array[]=new int[7]; 
           array[0]=0;
           array[1]=0;
           array[2]=0;
           array[3]=0;
           array[4]=0;
           array[5]=0;
           array[6]=0;
        Resources resources=mContext.getResources();    	
    	if (day.contains(resources.getString(R.string.monday))){
    	array[6]=1;
    	}
    	if (day.contains(resources.getString(R.string.tuesday))){
    	array[5]=1;
    	}
    	if (day.contains(resources.getString(R.string.wednesday))){
    	array[4]=1;
    	}
    	if (day.contains(resources.getString(R.string.thursday))){
        array[3]=1;
    	}
    	if (day.contains(resources.getString(R.string.friday))){
        array[2]=1;
    	}
    	if (day.contains(resources.getString(R.string.saturday))){
        array[1]=1;
    	}
    	if (day.contains(resources.getString(R.string.sunday))){
    	array[0]=1;
    	}
    	    	
    	 for (int i = 0; i <array.length ; i++) {
			stringBuffer.append(array[i]);
		}
    	LogUtils.e("当前二进制", stringBuffer.toString()+"");
    	// The string always has seven digits, so the result is 0 to 127; input with no day name
    	// gives 0.
    	return  Integer.parseInt(stringBuffer.toString(),2);
    }

	public static String convertToDate(long time) {

		return dateFormat.format(new Date(time * 1000L));
	}

	public static String convertToTime(long time) {
		return timeFormat.format(new Date(time * 1000L));
	}

	public static String convertToT(long time) {
		// DateFormat.format(Object) accepts the long millisecond value as a Number, so no Date is
		// built here.
		return tFormat.format(time*1000L);
	}
	
	public static String convertToT2(long time) {
		return tFormat2.format(time*1000L);
	}
	
	public static String hb_time_Format(long time) {
		return hb_time_Format.format(time*1000L);
	}

	public static String convertInfoDate(long time) {
		return dateFormat.format(time * 1000L);
	}

	public static String convertToTimelineDate(long time) {

		return interactiveFormat.format(time * 1000L);
	}
	public static String convertToTimelineDateYear(long time){
		return interactiveFormatByyear.format(time*1000L);
	}
	public static String convertToTimelineDateYearNo(long time){
		// Unlike the two methods above, the value is not scaled, so it is read as milliseconds.
		return interactiveFormatByyearNo.format(time);
	}

	/**
	 * Formats one Date twice and joins date and time with a literal T, giving yyyy-MM-ddTHH:mm:ss
	 * with no zone suffix.
	 */
	public static String convertToServerT(long t) {

		Date date = new Date(t);
		
		return serverDateFormat.format(date) + "T" + serverTimeFormat.format(date);

	}

	public static String convertToHistory(long t) {
		return serverDateFormat.format(new Date(t));
	}
	public static String newHistoryDate(long t) {
		return serverDateFormat.format(t);
	}
	/**
	 * Formats whatever Date it is given as yyyy-MM-dd; it does not add a day.
	 */
	public static String newTomorrow(Date date){
		return  serverDateFormat.format(date);
	}
	public static String convertToSvsHistory(long l) {
		return historyfomat.format(new Date(l));
	}

	/**
	 * Formats now as yyyy-MM-dd and splits on '-', returning {year, month, day} with the month
	 * 1-based as printed.
	 */
	public static int[] getPhoneToday() {
		Date date=new Date();
		String serverStartTime = serverDateFormat.format(date);
		String[] split = serverStartTime.split("-");
		int[] today = new int[split.length];
		for (int i = 0; i < split.length; i++) {
			today[i] = Integer.parseInt(split[i]);
		}
		return today;
	}
}
