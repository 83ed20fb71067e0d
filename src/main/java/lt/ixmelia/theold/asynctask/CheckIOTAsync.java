/*
 * Checks with the server whether a device is set up for IoT, identified either by a scanned QR
 * code or by a pid and akey pair, and hands the parsed answer to an optional listener.
 * doInBackground picks the request overload, onPostExecute branches on the HTTP status, and
 * parseState turns a 200 body into a state and a setting.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.interf.OnAddNewDeviceResultListener;
import lt.ixmelia.theold.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckIOTAsync  extends AsyncTask<String, Void, CSSResult<Integer, String>>{
    private String qrCode;
    private String pid;
    private String akey;
    private Context context;
    private OnAddNewDeviceResultListener resultListener;
    public CheckIOTAsync(Context context, String qrCode, String pid, String akey, OnAddNewDeviceResultListener resultListener) {
        this.context = context;
        this.qrCode = qrCode;
        this.pid = pid;
        this.akey = akey;
        this.resultListener = resultListener;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {

        // A non-null qrCode takes precedence; pid and akey are used only when it is null.
        if(qrCode != null){
            HttpUtils httpUtils = HttpUtils.newInstance(context.getApplicationContext());
            return httpUtils.judgeSettingIOT(qrCode);
        }
        HttpUtils httpUtils = HttpUtils.newInstance(context.getApplicationContext());
        return httpUtils.judgeSettingIOT(pid, akey);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> integerStringCSSResult) {
        super.onPostExecute(integerStringCSSResult);
        System.out.println("respone:"+integerStringCSSResult.getResp());
        if (integerStringCSSResult.getStatus() == 200) {
            parseState(integerStringCSSResult.getResp());
        } else {
            if (resultListener != null) {
                resultListener.onResultFail(integerStringCSSResult.getStatus());
            }
        }
    }

    /**
     * Missing fields, or a body that fails to parse, leave the defaults state -1 and setting "".
     * The listener still gets onIotResultSuccess, along with the original qrCode, pid and akey.
     */
    private void parseState(String jsonStr) {
        int state = -1;
        String setting = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            state = jsonObject.optInt("state", -1);
            setting = jsonObject.optString("no", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (resultListener != null) {
            resultListener.onIotResultSuccess(state, setting, qrCode, pid, akey);
        }
    }
}
