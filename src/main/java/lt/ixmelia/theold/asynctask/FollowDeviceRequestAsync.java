/*
 * Sends a follow request to the cloud service on a background thread and reports the outcome to a
 * listener on the UI thread. doInBackground chooses the request form from the constructor
 * arguments: a non-null follow code is used if present, and otherwise the pid and akey pair is
 * sent. onPostExecute splits on HTTP status. Any status other than 200 goes to onFollowRequestFail
 * with that status. A 200 body is parsed by parseState, which calls onFollowRequestSuccess for
 * state 0 and onFollowRequestState for any other state.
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
 * 根据关注码或者设备ID和验证码向服务云平台发送关注请求
 */
public class FollowDeviceRequestAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private Context context;
    /**
     * 由关注码组成的String
     */
    private String strBarCode;

    private String pid;
    private String akey;

    private OnFollowResultListener resultListener;


    /**
     * 有关注码时按关注码请求，否则按 pid 和 akey 请求
     *
     * @param strBarCode     由规则字母数字组成的String
     */
    public FollowDeviceRequestAsync(Context context, String strBarCode, String pid, String akey,
                                    OnFollowResultListener resultListener) {
        this.context = context;
        this.strBarCode = strBarCode;
        this.pid = pid;
        this.akey = akey;
        this.resultListener = resultListener;
    }


    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        // Only null selects the pid/akey path; an empty follow code string is still sent as a
        // follow code.
        if (strBarCode != null) {
            return HttpUtils.newInstance(context.getApplicationContext()).follow_req(strBarCode);

        } else {
            return HttpUtils.newInstance(context.getApplicationContext()).follow_req(pid, akey);
        }
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);

        if (result.getStatus() == 200) { //服务器响应成功
            parseState(result.getResp());

        } else {  // 服务器处理失败
            if (resultListener != null) {
                resultListener.onFollowRequestFail(result.getStatus());

            }
        }


    }

    private void parseState(String result) {
        // These defaults stay if the body is not valid JSON. The state is then -1, so a parse
        // failure is reported through onFollowRequestState(-1) and never as success.
        int state = -1;
        String devId = "";
        String account = "";
        String mobile = "";
        try {
            JSONObject resJson = new JSONObject(result);
            state = resJson.optInt("state", -1);
            devId = resJson.optString("id", "");
            account = resJson.optString("account", "");
            mobile = resJson.optString("mobile", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (state == 0) {   // 0 表示验证成功
            if (resultListener != null) {
                resultListener.onFollowRequestSuccess(devId, account, mobile);
            }

        } else {
            if (resultListener != null) {
                resultListener.onFollowRequestState(state);

            }
        }

    }


}
