/*
 * Sends sleep schedule settings for one device to the server and reports the outcome through an
 * optional listener. A null result counts as status -1, and every non-200 status goes to
 * onSetSleepModeFail. A 200 body goes to parseState. There, an "arr" containing "1" means no
 * money, an "na" of "0" is success, reported with the mode, times and returned token, and anything
 * else fails with code 1. A JSON error is only printed, and no callback runs.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.interf.OnSetSleepModeResultListener;
import lt.ixmelia.theold.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设定睡眠模式
 * 
 */
public class SetSleepModeAsyncTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {

	private Context context;
	private String devid;
	/**
	 * The mode is not sent to the server; it is only handed back to the success callback.
	 */
	private int mode;
	private String intime;// 睡眠时间
	private String outtime;// 起床时间
	private String stable_ts;// 稳定时长
	private String up_freq;// 频率重复

	private OnSetSleepModeResultListener listener;

	public SetSleepModeAsyncTask(Context context, String devid, int mode, String intime, String outtime,
			String stable_ts, String up_freq, OnSetSleepModeResultListener listener) {
		this.context = context;
		this.devid = devid;
		this.mode=mode;
		this.intime = intime;
		this.outtime = outtime;
		this.stable_ts = stable_ts;
		this.up_freq = up_freq;
		this.listener = listener;
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		// The HTTP helper is built from the application context rather than the context that was
		// passed in.
		HttpUtils http = HttpUtils.newInstance(context.getApplicationContext());
		return http.addSleepMode(devid, intime, outtime, stable_ts, up_freq);
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);

		int status = -1;
		if (result != null) {
			status = result.getStatus();
		}

		if (status == 200) {

			parseState(result.getResp());

		} else {
			if (listener != null) {
				listener.onSetSleepModeFail(status);
			}
		}
	}

	/**
	 * 
	 * state 0：成功 1：失败
	 */
	private void parseState(String jsonStr) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);
			String state = jsonObject.optString("na");
			String token = jsonObject.optString("tk");
			String type = jsonObject.optString("op");
			String notpintereAction = jsonObject.optString("arr");
			if (!TextUtils.isEmpty("arr") && notpintereAction.contains("1")) {
				if (listener != null) {
					listener.onResultNoMoney();
				}
			} else if (!TextUtils.isEmpty(state) && TextUtils.equals(state, "0")) {
				if (listener != null) {
					listener.onSetSleepModeSuccess(mode, intime, outtime, token);
				}

			} else {
				if (listener != null) {
					listener.onSetSleepModeFail(1);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
