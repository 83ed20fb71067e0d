/*
 * Sends a device time format change and reports the outcome to an optional OnCmdResultListener. On
 * a 200 reply, an "arr" of "1" reports no money. An "na" of "0" stores the format on the app's
 * cached device, uploads the device data and reports success, and any other "na" reports failure
 * with status 200. A null result, a non-200 status or a JSON error all reach the failure call at
 * the end, with -1 as the status when there is no result.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.bean.Device;
import lt.ixmelia.theold.interf.OnCmdResultListener;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDeviceTimeModeTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {

	private Context mContext;
	private OnCmdResultListener listener;
	private String currentID;
	private String timemode;

	public SetDeviceTimeModeTask(Context context, String currrntID, String timemode, OnCmdResultListener listener) {
		this.mContext = context;
		this.currentID = currrntID;
		this.timemode = timemode;
		this.listener = listener;
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		return HttpUtils.newInstance(this.mContext).setTimeFormat(currentID, timemode);
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);

		int status = -1;
		if (result != null) {
			status = result.getStatus();
			if (status == 200) {

				String resp = result.getResp();
				LogUtils.e("setTimeFormat=" + resp);
				try {

					JSONObject jsonObject = new JSONObject(resp);
					String na = jsonObject.optString("na");
					String arr = jsonObject.optString("arr");
					if ("1".equals(arr)) {
						if(listener!=null){
							listener.onResultNoMoney();
						}
					} else {
						if ("0".equals(na)) {
							Device device = BearApplication.getInstance().getDevice(currentID);
							device.setTimeFormat(timemode);
							BearApplication.getInstance().updateDevice(device);
							DeviceInfoTask deviceInfoTask = new DeviceInfoTask(mContext);
							deviceInfoTask.uploadDeviceData(currentID, currentID, device, null).execute();
							if (listener != null) {
								listener.onResultSuccess(timemode);
							}
						} else if (listener != null) {
							listener.onResultFailed(status);
						}
					}

					// Returning here stops a parsed reply from also reaching the failure call
					// below, so only the other paths get there.
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if (listener != null) {
			listener.onResultFailed(status);
		}
	}

}
