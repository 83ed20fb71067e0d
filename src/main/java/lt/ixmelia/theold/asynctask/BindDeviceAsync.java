/*
 * Binds a device by sending a scanned code to the server in the background, then reports the
 * result to an OnAddNewDeviceResultListener. A 200 response is parsed as JSON, and its state and
 * device ID go to onBindResultState. Any other status goes to onResultFail with that status.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import java.util.HashMap;

import lt.ixmelia.theold.interf.OnAddNewDeviceResultListener;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDeviceAsync extends AsyncTask<String, Void, CSSResult<Integer,String>> {
    private Context context;
    private HashMap<String, String> dict;
    private static final String TAG = BindDeviceAsync.class.getSimpleName();
    private OnAddNewDeviceResultListener resultListener;

    public BindDeviceAsync(Context context, String qrcode, OnAddNewDeviceResultListener resultListener) {
        this.context = context;
        this.resultListener = resultListener;
        this.dict = new HashMap<>();
        // The request body carries a single key, "code", holding the scanned value.
        dict.put("code", qrcode);
    }

    @Override
    protected CSSResult<Integer,String> doInBackground(String... params) {
        return HttpUtils.newInstance(context.getApplicationContext()).bindDevice(dict);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer,String> result) {
        super.onPostExecute(result);
        LogUtils.e(TAG, "respone:"+result.getResp());
        if (result.getStatus() == 200){
            parseState(result.getResp());
        } else if (resultListener != null){
            resultListener.onResultFail(result.getStatus());
        }
    }

    /**
     * Missing fields fall back to -1 and "". Malformed JSON is caught and leaves those same
     * defaults, so a 200 response always ends in onBindResultState and never in onResultFail.
     * Example: {"state":1} gives (1, "").
     */
    private void parseState(String respone){
        int state = -1;
        String deviceID = "";
        try {
            JSONObject jsonObject = new JSONObject(respone);
            state = jsonObject.optInt("state", -1);
            deviceID = jsonObject.optString("id", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (resultListener != null) {
            resultListener.onBindResultState(state, deviceID);
        }
    }
}
