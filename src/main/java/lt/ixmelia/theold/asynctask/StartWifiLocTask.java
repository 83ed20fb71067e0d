package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts Wi-Fi location for one device. There is no listener: success only marks the device in
 * BearApplication, and every failure is dropped silently, including a null result or a non-200
 * status.
 */
public class StartWifiLocTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private final static String TAG = StartWifiLocTask.class.getSimpleName();
    private Context context;
    private String deviceId;

    public StartWifiLocTask(Context context, String currentId) {
        this.context = context;
        this.deviceId = currentId;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... strings) {
        return HttpUtils.newInstance(context)
                .startWifiLoc(deviceId);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);

        if (result != null) {
            int responeCode = result.getStatus();
            String resp = result.getResp();
            LogUtils.e(TAG, "responeCode:" + responeCode + "  resp:" + resp);
            if (responeCode == 200) {
                parseJson(resp);
            }

        }
    }

    /**
     * Uses the same field checks, in the same order, as StartSOSLocTask. An "arr" of "1", an empty
     * or non-"0" "na", or an empty "tk" or "op" all return before the device is marked.
     */
    private void parseJson(String resp) {
        try {
            JSONObject jo = new JSONObject(resp);
            String na = jo.optString("na");
            String tk = jo.optString("tk");
            String op = jo.optString("op");
            String arr = jo.optString("arr");
            if (!TextUtils.isEmpty(arr) && arr.equals("1")) {
                return;
            }
            if (TextUtils.isEmpty(na)) {
                return;
            }
            if (!TextUtils.equals(na, "0")) {
                return;
            }
            if (TextUtils.isEmpty(tk) || TextUtils.isEmpty(op)) {
                return;
            }

            BearApplication.getInstance().setIsGetWifiLoc(deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
