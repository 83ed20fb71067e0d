/*
 * Fetches a device's QR code information from the server in the background and passes the "qr"
 * field of the JSON reply to an optional listener.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.interf.OnStringResultListener;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadDeviceQrCodeTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private static final String TAG = DownLoadDeviceQrCodeTask.class.getSimpleName();
    private Context context;
    private OnStringResultListener listener;
    private String deviceID;

    public DownLoadDeviceQrCodeTask(Context context, String deviceId, OnStringResultListener listener) {
        this.context = context;
        this.deviceID = deviceId;
        this.listener = listener;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        HttpUtils httpUtils = HttpUtils.newInstance(context);
        // qr_view runs on the worker thread; its result is handled on the main thread in
        // onPostExecute.
        return httpUtils.qr_view(deviceID);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> integerStringCSSResult) {
        super.onPostExecute(integerStringCSSResult);

        // A null result reports failure with code -1.
        if (integerStringCSSResult != null) {

            int responeCode = integerStringCSSResult.getStatus();
            String resp = integerStringCSSResult.getResp();
            LogUtils.e(TAG, "responeCode:" + responeCode + "   resp:" + resp);
            if (responeCode == 200) {

                try {
                    // A body that is not valid JSON is only logged, and the listener is not
                    // called. A reply without "qr" delivers an empty string.
                    JSONObject jsonObject = new JSONObject(resp);
                    String qyCodeInfo = jsonObject.optString("qr", "");
                    if (listener != null) {
                        listener.onResultSuccess(qyCodeInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (listener != null) {
                listener.onResultFail(-1);
            }
        }
    }
}
