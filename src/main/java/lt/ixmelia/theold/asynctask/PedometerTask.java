/*
 * Fetches step data for one device over a list of dates, merges each date into the local pedometer
 * store and reports through an OnServerInfos listener. The listener must be set before execute,
 * because every callback is made without a null check. onPostExecute reports the HTTP status, then
 * passes a non-empty body to doJson. A body with a "state" key is reported as today's info with an
 * empty Pedometer, and processing stops there. Otherwise each date is inserted when the store
 * returns -1 for it and updated in any other case, then announced, and onGetInfoFinish is called
 * once.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;

import com.zendatro.API.CSSResult;

import java.util.ArrayList;

import lt.ixmelia.theold.bean.Pedometer;
import lt.ixmelia.theold.db.PedometerDBManager;
import lt.ixmelia.theold.interf.CSSResultAsyncTask;
import lt.ixmelia.theold.utils.ConvertUtil;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PedometerTask extends CSSResultAsyncTask<String> {
	private OnServerInfos onServerInfos;
	private ArrayList<String> the7DatesList;
	private String devid;
	public PedometerTask(Context context,String devid, ArrayList<String> the7DatesList) {
		super(context);
		this.the7DatesList=the7DatesList;
		this.devid=devid;
	}
	
	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		String stringDates=getStringDates(the7DatesList);
		return HttpUtils.newInstance(mContext).getStepStateNew(devid, stringDates);
	}
	
	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		int status=result.getStatus();
		String resp=result.getResp();
		// The status is reported before any parsing, so the listener receives it even when the
		// body is empty or is not valid JSON.
		onServerInfos.onGetStatus(status);
		if(resp!=null && !"".equals(resp)){
			doJson(resp);
		}
	}
	
	
	
	private void doJson(final String resp){
		try {
			JSONObject object=new JSONObject(resp);
			if(object.has("state")){
				int state=object.optInt("state");
				onServerInfos.onGetTodayInfo(state, new Pedometer());
			}else{
				int ratio=object.optInt("ratio");
				long tsLong=object.optLong("ts");
				JSONObject savedSteps=object.optJSONObject("saved_steps");
				// A missing saved_steps object becomes an empty one, so optInt then yields 0 for
				// every date instead of failing.
				if(savedSteps==null)savedSteps=new JSONObject();
				// ts is scaled by 1000, which treats it as seconds; for example, ts 1000 becomes
				// 1000000 before it is turned into the date string that each listed date is
				// compared against.
				String todayDate=ConvertUtil.convertToHistory((tsLong*1000));
				
				int size=the7DatesList.size();
				LogUtils.e("today", ""+todayDate);
				LogUtils.e("Pedometer", ""+savedSteps.toString());
				for(int i=0;i<size;i++){
					String dateString=the7DatesList.get(i);
					int server_steps=savedSteps.optInt(dateString);
					int local_steps=PedometerDBManager.getInstance(mContext).getSteps(devid, dateString);
					/**
					 * if dateString equals today
					 * that is todayInfo
					 * else is historyInfo
					 */
					if(dateString.equals(todayDate)){
						/**
						 * get totalSteps & today_switch
						 */
						if(ratio==-1||server_steps==-1){
							// A -1 from either value counts as no data, so today's row is saved
							// with 0 steps and 0 ratio.
							ratio=0;server_steps=0;
						}
						
						Pedometer pedometerToday=new Pedometer(todayDate,server_steps,ratio,0);
						LogUtils.e("today", ""+pedometerToday.toString());
						if(local_steps==-1){
							PedometerDBManager.getInstance(mContext).insert(devid, pedometerToday);
						}else{
							// Today's row takes the server values on every run and passes true as
							// the update flag, while history updates pass false.
							PedometerDBManager.getInstance(mContext).update(devid, pedometerToday, true);
						}
						onServerInfos.onGetTodayInfo(0, pedometerToday);
					}else{
						// A -1 history count is turned into 0 before the record is built, so
						// history records never carry -1.
						if(server_steps==-1)server_steps=0;
						Pedometer pedometer=new Pedometer(dateString,server_steps,0,1);
						LogUtils.e("history", ""+pedometer.toString());
						if(server_steps==-1){
							if(local_steps==-1){
								onServerInfos.onUpdateHistoryInfo(true, dateString, pedometer);
								PedometerDBManager.getInstance(mContext).insert(devid, pedometer);
							}else if(server_steps>local_steps){
								onServerInfos.onUpdateHistoryInfo(false, dateString, pedometer);
								PedometerDBManager.getInstance(mContext).update(devid, pedometer, false);
							}
						}else{
							// -1 != server_steps
							if(local_steps==-1){
								//need to insert the server_stpes
								onServerInfos.onUpdateHistoryInfo(true, dateString, pedometer);
								PedometerDBManager.getInstance(mContext).insert(devid, pedometer);
							}else{
								//need to update the server_steps
								onServerInfos.onUpdateHistoryInfo(false, dateString, pedometer);
								PedometerDBManager.getInstance(mContext).update(devid, pedometer, false);
							}
						}
					}
				}
				
				onServerInfos.onGetInfoFinish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * join the dates with commas
	 */
	private String getStringDates(ArrayList<String> date){
		StringBuffer sb=new StringBuffer();
		//2015-09-01,2015-09-02,2015-09-03
		int size=date.size();
		for(int i=0;i<size;i++){
			sb.append(date.get(i));
			if(i!=size-1){
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	
	public void setOnGetServerInfos(OnServerInfos infos){
		this.onServerInfos=infos;
	}

	public interface OnServerInfos{
		public void onGetTodayInfo(int stateCode,Pedometer pedometer);
		public void onUpdateHistoryInfo(boolean insertIntoDB,String historyDate,Pedometer pedometer);
		public void onGetInfoFinish();
		public void onGetStatus(int status);
	}
	
}
