/*
 * Asks the server to let account follow device devid using a verification code and reports the
 * outcome to an optional OnFollowResultListener. A status other than 200 goes to onFollowFail. A
 * 200 reply goes to parseState, where state 0 means success and any other value goes to
 * onFollowState.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.interf.OnFollowResultListener;
import lt.ixmelia.theold.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据验证码关注设备
 */
public class FollowDeviceAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Context context;
    private String devid;
    private String account;
    private String verifyCode;
    private OnFollowResultListener resultListener;

    public FollowDeviceAsync(Context context, String devid, String account, String verifyCode, OnFollowResultListener listener) {
        this.context = context;
        this.devid = devid;
        this.account = account;
        this.verifyCode = verifyCode;
        this.resultListener = listener;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        return HttpUtils.newInstance(context.getApplicationContext()).check_val_code(devid, account, verifyCode);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> resultString) {
        super.onPostExecute(resultString);
        System.out.println("respone:" + resultString.getResp());
        switch (resultString.getStatus()) {
            case 200:
                String respone = resultString.getResp();
                parseState(respone);
                break;
            default:
                if (resultListener != null){
                    resultListener.onFollowFail(resultString.getStatus());
                }
                break;
        }
    }

    /**
     * 解析是否关注成功
     *
     * @param respone 返回json
     */
    private void parseState(String respone) {
        // Stays -1 when the reply is not JSON or has no state field, so those cases reach
        // onFollowState(-1) rather than onFollowFail.
        int state = -1;
        try {
            JSONObject stateObj = new JSONObject(respone);
            state = stateObj.optInt("state", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only state 0 counts as a successful follow, and the device id is passed to the listener.
        if (state == 0) {
            if (resultListener != null){
                resultListener.onFollowSuccess(devid);
            }
        } else {
            if (resultListener != null){
                resultListener.onFollowState(state);
            }
        }
    }
}
