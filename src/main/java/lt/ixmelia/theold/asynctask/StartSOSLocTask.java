package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.interf.OnCmdResultListener;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to start SOS location for one device and reports the outcome to the listener on
 * the main thread.
 */
public class StartSOSLocTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private final static String TAG = StartSOSLocTask.class.getSimpleName();
    private String deviceId;

    private OnCmdResultListener onCmdResultListener;
    private Context context;

    public StartSOSLocTask(Context context, String currentId, OnCmdResultListener onCmdResultListener) {
        this.context = context;
        this.deviceId = currentId;
        this.onCmdResultListener = onCmdResultListener;
    }


    @Override
    protected CSSResult<Integer, String> doInBackground(String... strings) {
        return HttpUtils.newInstance(context).startSosLoc(deviceId);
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
            } else {
                if (onCmdResultListener != null) {
                    onCmdResultListener.onResultFailed(responeCode);
                }
            }

        } else {
            if (onCmdResultListener != null) {
                onCmdResultListener.onResultFailed(-1);
            }
        }

    }

    /**
     * The checks run in this order. An "arr" of "1" wins over every other field and means no
     * balance. An empty "na", or an empty "tk" or "op", ends with no callback at all. Any "na"
     * other than "0" is reported as its integer value, so it must be numeric text.
     */
    private void parseJson(String resp) {
        try {
            JSONObject jo = new JSONObject(resp);
            String na = jo.optString("na");
            String tk = jo.optString("tk");
            String op = jo.optString("op");
            String arr = jo.optString("arr");
            if (!TextUtils.isEmpty(arr) && arr.equals("1")) {
                if (onCmdResultListener != null) {
                    onCmdResultListener.onResultNoMoney();
                }
                return;
            }
            if (TextUtils.isEmpty(na)) {
                return;
            }
            if (!TextUtils.equals(na, "0")) {
                if (onCmdResultListener != null) {
                    onCmdResultListener.onResultFailed(Integer.parseInt(na));
                }
                return;
            }
            if (TextUtils.isEmpty(tk) || TextUtils.isEmpty(op)) {
                return;
            }
            if (onCmdResultListener != null) {
                // On success the listener gets the device id and the server token, in that order.
                onCmdResultListener.onResultSuccess(new String[]{deviceId, tk});
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
