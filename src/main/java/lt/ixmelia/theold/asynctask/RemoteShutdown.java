/*
 * Sends a shutdown command for one device in the background and shows a toast with the outcome on
 * the main thread. doInBackground reduces the server reply to "nomoney", "succ" or null.
 * onPostExecute maps these to three messages, and null covers a non-200 status, a parse error and
 * an unmatched reply.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteShutdown extends  AsyncTask<Void, Void, String> {
	private String devid;
	private Context context;

	public RemoteShutdown(Context mContext, String devid) {
		context = mContext;
		this.devid = devid;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		CSSResult<Integer, String> cssresult = HttpUtils.newInstance(context)
				.shutdownDevice(devid);
		String resp = cssresult.getResp();
		LogUtils.e("shutdownDevice status", cssresult.getStatus()+"  resp="
				+resp);
		if (cssresult.getStatus() == 200) {
			try {
				JSONObject jsonObject = new JSONObject(resp);
				String na = jsonObject.getString("na");
				String arr = jsonObject.optString("arr");
				// "arr" equal to "1" is checked before "na", so it wins even when "na" is "0". A
				// reply without "na" throws in getString, which leaves the result null.
				if ("1".equals(arr)) {
					result = "nomoney";
				} else {
					if ("0".equals(na)) {
						result = "succ";
					}
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			LogUtils.e("", "end ");
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if("succ".equals(result)){
			ToastUtil.show(context, R.string.command_sent_suc);
		}else if("nomoney".equals(result)){
			ToastUtil.show(context, R.string.nomoney);
		}else{
			ToastUtil.show(context, R.string.shutdown_fail);
		}
	}
 
}
