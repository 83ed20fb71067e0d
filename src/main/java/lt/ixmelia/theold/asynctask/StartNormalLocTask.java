/*
 * Asks the server to start normal location reporting for one device and reports through an
 * optional OnCmdResultListener. A null result is reported to onResultFailed as -1, and any non-200
 * status is reported with that status. A 200 body goes to parseJson, which checks "arr" first for
 * the no-money case and then checks "na". A non-zero "na" is parsed as an int and reported as the
 * failure code. An "na" of "0" with both a token and an "op" value reports success.
 */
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

public class StartNormalLocTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private static final String TAG = StartNormalLocTask.class.getSimpleName();
    private Context context;
    private String deviceId;
    private OnCmdResultListener onCmdResultListener;

    public StartNormalLocTask(Context context, String currentId, final OnCmdResultListener onCmdResultListener) {
        this.context = context;
        deviceId = currentId;
        this.onCmdResultListener = onCmdResultListener;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        return HttpUtils.newInstance(context).startNormalLoc(deviceId, true);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        if (result != null) {
            int responseCode = result.getStatus();
            String resp = result.getResp();
            LogUtils.e(TAG, "responeCode:" + responseCode + "  resp:" + resp);
            if (responseCode == 200) {
                parseJson(resp);
            } else {
                if (onCmdResultListener != null) {
                    onCmdResultListener.onResultFailed(responseCode);
                }
            }
        }else{
            if (onCmdResultListener != null) {
                onCmdResultListener.onResultFailed(-1);
            }
        }
    }

    private void parseJson(String resp) {
        try {
            JSONObject jsonObject = new JSONObject(resp);
            String na = jsonObject.optString("na");
            String token = jsonObject.optString("tk");
            String type = jsonObject.optString("op");
            String notpintereAction = jsonObject.optString("arr");
            // Only an exact "1" means no money, so a value such as "10" falls through to the "na"
            // checks.
            if (!TextUtils.isEmpty(notpintereAction) && notpintereAction.equals("1")) {
                if (onCmdResultListener != null) {
                    onCmdResultListener.onResultNoMoney();
                }
                return;
            }
            // An empty "na", or an "na" of "0" without both a token and "op", ends with no
            // callback, and so does bad JSON.
            if (!TextUtils.isEmpty(na)) {
                 if (!TextUtils.equals(na, "0")) {
                    if (onCmdResultListener != null) {
                        onCmdResultListener.onResultFailed(Integer.parseInt(na));
                    }
                     return;
                } else if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(type)) {

                     if (onCmdResultListener != null) {
                         // Success passes a two-element array with the device id at index 0 and
                         // the token at index 1, for example {"dev1", "abc"}.
                         onCmdResultListener.onResultSuccess(new String[]{deviceId, token});
                         return;
                     }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
