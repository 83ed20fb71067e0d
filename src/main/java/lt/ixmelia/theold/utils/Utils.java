/*
 * Helper functions for the app's screens: reading manifest meta-data, turning timestamps and birth
 * dates into display text, picking battery icons, casting untyped lists and maps, and editing a
 * group string. That string packs groups as "-"-separated entries, each a group name followed by
 * "|"-separated pids, as in "A001-A002|A003|A004". getGroupInfoFromList builds it,
 * changePidWithGroupInfo moves a pid by calling removePidWithGroupInfo and then addPidToGroupInfo,
 * and getPidGroupName and getGroupData read names back out of it. The class has no fields.
 */
package lt.ixmelia.theold.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.galvivex.GroupDrag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.bean.SystemMsg;
import lt.ixmelia.theold.db.SystemMsgDBManager;

public class Utils {
	/**
	 * 获取app meta-data数据
	 * @param ctx
	 * @param name
	 * @return
	 */
	public static String getAppMetaData(Context ctx, String name) {
		// Returns null for a null context, an empty name, a missing package or a manifest without
		// meta-data.
		if (ctx == null || TextUtils.isEmpty(name)) {
			return null;
		}
		String resultData = null;
		try {
			PackageManager packageManager = ctx.getPackageManager();
			if (packageManager != null) {
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
				if (applicationInfo.metaData != null) {
					resultData = applicationInfo.metaData.getString(name);
				}

			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return resultData;
	}
	/**
	 * 遍历list 返回分组信息
	 * @param groups
	 * @return
	 */
	public static String getGroupInfoFromList(ArrayList<GroupDrag> groups){
		// Example: group "A" with pids p1 and p2 and group "B" with none give "A|p1|p2-B"; a dash
		// goes only between groups, never after the last.
		StringBuilder groupinfos = new StringBuilder();
		for(int i=0; i<groups.size(); i++){
			GroupDrag  group = groups.get(i);
			String groupName = group.getName();
			groupinfos.append(groupName);

			ArrayList<String> childs = group.getChildItemList();
			for(int j=0; j<childs.size(); j++){
				String child_pid = childs.get(j);
				groupinfos.append("|").append(child_pid);
			}

			if(i!=(groups.size()-1)){
				groupinfos.append("-");
			}
		}

		return groupinfos.toString();
	}

	public static String calcTime(Context context, long startTime, long endTime){

		// The difference is treated as seconds; e.g. 7500 gives day 0, hour 2, minute 5, second 0,
		// so the text is the two-hours-ago form.
		long between = endTime - startTime;
		long day1 = between/(24*3600);
		long hour1 = between/3600-day1*24;
		long minute1 = between/60-day1*24*60-hour1*60;
		long second1 = between-day1*24*3600-hour1*3600-minute1*60;

		System.out.println("between:"+between+"  day:"+day1+"  hour:"+hour1+" min:"+minute1+" sec:"+second1);

		// A negative span or a non-positive start yields an empty string.
		if(between < 0 || startTime <= 0){
			return "";
		}

		if(between < 60){
			return context.getString(R.string.just);
		}else if(between<3600){
			// Under an hour, day1 and hour1 are zero, so this is just the minute count.
			return String.format(context.getString(R.string.minute_ago), day1*24 * 60 + hour1 * 60 + minute1 + "");
		}else if(between < 24*3600){
			return String.format(context.getString(R.string.hour_ago), day1*24 + hour1 + "");
		}else{
			return String.format(context.getString(R.string.day_ago), day1 + "");
		}
	}

	public static String currentTimeformat(long timestamp){
		return "" + ConvertUtil.convertToTimelineDateYear(timestamp);
	}
	public static String currentTimeformatNo(long timestamp){
		return "" + ConvertUtil.convertToTimelineDateYearNo(timestamp);
	}
	/**
	 * 改变group和设备之间的关系
	 * @param groupInfo
	 * @param currentPid
	 * @param groupName
	 * @return
	 */
	public static String changePidWithGroupInfo(String groupInfo, String currentPid, String groupName){

		String changedGroupInfo = removePidWithGroupInfo(groupInfo, currentPid);
		return addPidToGroupInfo(changedGroupInfo, currentPid, groupName);
	}
	/**
	 * 从原来分组里删除pid
	 * @param groupInfo
	 * @param currentPid
	 * @return
	 */
	public static String removePidWithGroupInfo(String groupInfo, String currentPid){
		// Removes the pid together with its trailing "|" when that form is present, otherwise the
		// form with a leading "|"; a pid that is not present leaves the string unchanged.
		if(groupInfo.contains(currentPid)){
			//if contain pid in group info
			if(groupInfo.contains(currentPid+"|")){
				groupInfo = groupInfo.replace(currentPid+"|", "");
			}else{
				groupInfo = groupInfo.replace("|"+currentPid, "");
			}
		}
		
		return groupInfo;
	}
	/**
	 * 分组信息添加pid
	 * @param groupInfo
	 * @param currentPid
	 * @param changedGroupName
	 * @return
	 */
	public static String addPidToGroupInfo(String groupInfo, String currentPid, String changedGroupName){
		//"A001-A002|A003|A004"
		String[] groups = groupInfo.split("-");
		
		StringBuilder newGroupInfo = new StringBuilder();
		
		for(int i=0; i<groups.length; i++){
			String[] names = groups[i].split("\\|");
			
			for(String name: names){
				// Segments include pids as well as the leading name, so a match on either appends
				// the pid; e.g. adding A009 with name "A002" to "A001-A002|A003" gives
				// "A001-A002|A003|A009".
				if(name.equals(changedGroupName)){
					groups[i] += ("|" + currentPid);
					break;
				}
			}
			
			newGroupInfo.append(groups[i]);
			
			if(i<(groups.length-1)){
				newGroupInfo.append("-");
			}
		}
		
		return newGroupInfo.toString();
	}

	/**
	 * 得到设备所在的分组名称
	 * @param context
	 * @param groupInfo
	 * @param pid
	 * @return
	 */
	public static String getPidGroupName(Context context, String groupInfo, String pid){

		// This default name is returned when the string is empty or no group contains the pid.
		String defaultName = context.getString(R.string.defGroup);

		if(!TextUtils.isEmpty(groupInfo)){
			String[] groups = groupInfo.split("-");
			for(String team: groups){
				String[] names = team.split("\\|");
				// Containment is tested on the whole group text, so the first group whose name or
				// pids contain pid wins, and its first segment is returned.
				if(team.contains(pid)){
					defaultName = names[0];
					break;
				}
			}
		}

		return defaultName;
	}

	public static ArrayList<String> getGroupData(Context context, String groupInfo) {
		ArrayList<String> groupData = new ArrayList<String>();
		if (!TextUtils.isEmpty(groupInfo)) {
			String[] groups = groupInfo.split("-");
			for (String group : groups) {
				String[] name = group.split("\\|");
				// Each group contributes its first segment, the name, in string order; an empty
				// string yields an empty list.
				groupData.add(name[0]);
			}
		}
		return groupData;
	}

	public static String howOld(Context context, Date birthDate){
		Calendar cal = Calendar.getInstance();

		// A birth date after now returns the time error text instead of an age.
		if (cal.getTime().before(birthDate)) { // 是否晚于现在
			return  context.getString(R.string.time_error);
		}

		int yearNow = cal.get(Calendar.YEAR);// 目前的年月日
		int monthNow = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

		cal.setTime(birthDate);

		int yearBirth = cal.get(Calendar.YEAR);// 出生的年月日
		int monthBirth = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

		// 周岁计算
		int age = yearNow - yearBirth;

		// Subtracts one year when this year's birthday is still ahead: an earlier month, or the
		// same month with an earlier day, gives one less than the year difference.
		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				if (dayOfMonthNow < dayOfMonthBirth) {
					age--;
				}
			} else {
				age--;
			}
		}

		return age+"";
	}

	/**
	 * 获取当前设备最新一条系统消息的标题
	 * @param context
	 * @return
	 */
	public static String notifications(Context context){
		SystemMsgDBManager systemMsgDBManager = new SystemMsgDBManager(context);
		// Queries messages for the app's current id and returns the title of the first row; null
		// or no rows gives the none text.
		ArrayList<SystemMsg> result = systemMsgDBManager.querySystemMsg(BearApplication.getInstance().getCurrentId());

		if ( result!= null && result.size() > 0){
			return result.get(0).getTitle();
		}else{
			return  context.getString(R.string.none);
		}
	}

	public static boolean isDevShutdown(int battery, long pullTableTime){
		// pullTableTime is compared in seconds; the device counts as shut down only when battery
		// is below 10 and more than 1800 seconds have passed.
		long timestamp = System.currentTimeMillis()/1000;
		long difference = timestamp - pullTableTime;

		boolean shutdown = false;

		if(battery < 10 && difference > 1800){
			shutdown = true;
		}

		return shutdown;
	}

	/**
	 * 强制类型转换
	 * @param obj
	 * @param clazz
	 * @return
     */
	public static <T> List<T> castList(Object obj, Class<T> clazz){
		List<T> result = new ArrayList<T>();

		// Non-list input returns null, not an empty list; an element of the wrong type makes
		// clazz.cast throw ClassCastException.
		if(obj instanceof List<?>){
			for(Object o: (List<?>) obj){
				result.add(clazz.cast(o));
			}
			return result;
		}

		return null;
	}

	/**
	 * 强制类型转换
	 * @param obj
	 * @param keyClass
	 * @param valueClass
	 * @return
     */
	public static <K,V> Map<K,V> castMap(Object obj, Class<K> keyClass, Class<V> valueClass){
		Map<K,V> result = new HashMap<K,V>();

		// Same contract as castList: null for non-maps, and ClassCastException on a key or value
		// of the wrong type.
		if(obj instanceof Map){
			Object k,v;

			Map<?,?> map = (Map<?,?>) obj;
			Iterator<?> ite = map.keySet().iterator();

			while(ite.hasNext()){
				k = ite.next();
				v = map.get(k);

				result.put(keyClass.cast(k), valueClass.cast(v));
			}

			return result;
		}

		return null;
	}


	/**
	 * 给文字设置URL链接
	 * @param tv
	 * @param url
     */
	public static void formatURL(TextView tv, String url) {
		final CharSequence text = tv.getText();
		SpannableString spanText = new SpannableString(text);
		int ends = text.length();
		// Links the whole current text, from 0 to its length, so the text must be set before this
		// call; LinkMovementMethod is what makes the span respond to taps.
		spanText.setSpan(MyURLSpan.get(text.toString(), url), 0, ends,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(spanText);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
	//电池图标
	public static int getBatImgResource(int battery){
		int bat;
		// Thresholds 80, 60, 22 and 10 pick among five icons; e.g. 21 gets the fourth, and
		// anything below 10, negatives included, gets the last.
		if(battery >= 80){
			bat = R.drawable.bat1;
		}else if(battery >= 60){
			bat = R.drawable.bat2;
		}else if(battery >= 22){
			bat = R.drawable.bat3;
		}else if(battery >= 10){
			bat = R.drawable.bat4;
		}else{
			bat = R.drawable.bat5;
		}
		return bat;
	}
	//另一套电池图标
	public static int getBatImgResource(int battery,int type){
		int bat;
		// Same thresholds as the one-argument version, drawn from the second icon set.
		if(battery >= 80){
			bat = R.drawable.bat11;
		}else if(battery >= 60){
			bat = R.drawable.bat12;
		}else if(battery >= 22){
			bat = R.drawable.bat13;
		}else if(battery >= 10){
			bat = R.drawable.bat14;
		}else{
			bat = R.drawable.bat15;
		}
		return bat;
	}
	
	
}
