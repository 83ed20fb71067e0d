/*
 * Decides on a background thread whether a command for a device goes through the server connection
 * or by SMS, and tells an onTcpStateListener on the UI thread. doInBackground checks three things
 * in order. First, a cached profile with iot 1 means server. Next, a device for which isAnHuiTel
 * is true uses SMS only for CMD_INTERACTIVE and CMD_REMOTE_LISTENER. Otherwise, the SMS token
 * endpoint is queried and its tcp field decides. onPostExecute routes CMD_TIMEFORMAT to the server
 * whenever there is no network error. The command code must be passed as the first execute
 * argument.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.bean.ProfileBean;
import lt.ixmelia.theold.netUtils.CMDLongConn;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.PidJudgeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询指令是通过服务器发送还是通过短信发送
 */

public class IsCMDLongConnTask extends AsyncTask<Integer,Void,Boolean>{
    private Context cont;
    private String devid;
    private int cmdLongConn;
    private final static String TAG = "IsCMDLongConnTask";
    private onTcpStateListener listener;
    /**
     * Set only when the token request returns null or a non-200 status; in onPostExecute it takes
     * priority over the boolean result.
     */
    private boolean isNetError;
    private boolean isAnHui;

    public IsCMDLongConnTask(Context cont, String devid, onTcpStateListener listener) {
        this.cont = cont;
        this.devid = devid;
        this.listener = listener;
        isAnHui = PidJudgeUtils.isAnHuiTel(devid);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {

        // params[0] is required; calling execute() with no argument throws here.
        this.cmdLongConn = params[0];
        boolean isSendByServer = false;

        // Reads the profile cached in the application object; a device with no cached profile
        // keeps iot at -1 and falls through to the next checks.
        ProfileBean bean = BearApplication.getInstance().getProfileBean(devid);
        int iot = -1;
        if (bean != null) {
            iot = bean.getIot();
        }
        LogUtils.wtf(TAG, "iot = " + iot);

        // iot 1 returns before the carrier check and the network call, so these devices make no
        // request here.
        if (1 == iot) {
            return true;
        }

        if (isAnHui) {

            if (cmdLongConn == CMDLongConn.CMD_INTERACTIVE || cmdLongConn == CMDLongConn.CMD_REMOTE_LISTENER) {
                return false;
            } else {
                return true;
            }

        }


        CSSResult<Integer, String> cssResult = HttpUtils.newInstance(cont).getSmsTk(devid,
                true);
        if (cssResult != null && cssResult.getStatus() == 200) {

            String resp = cssResult.getResp();
            LogUtils.e(TAG, resp);

            if (!TextUtils.isEmpty(resp)) {
                try {
                    JSONObject jsResp = new JSONObject(resp);
                    //tcp 为 "1" 时通过服务器发送指令
                    isSendByServer = "1".equals(jsResp.optString("tcp"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {  //网络错误
            // A null result or non-200 status counts as a network error; isSendByServer stays
            // false, but onPostExecute checks this flag first.
            isNetError = true;
        }

        return isSendByServer;
    }

    @Override
    protected void onPostExecute(Boolean isSendByServer) {
        if (listener != null) {
            if (isNetError) {
                listener.onNetworkError();

            } else {
                if (isSendByServer) {
                    LogUtils.e(TAG,
                            cmdLongConn + "  " + "isSendByServer true");

                    listener.onCommandSendByServer(cmdLongConn);

                } else {
                    // Example: if the server answers tcp "0", CMD_TIMEFORMAT still goes to
                    // onCommandSendByServer, while other commands go to onCommandSendBySMS.
                    if (CMDLongConn.CMD_TIMEFORMAT == cmdLongConn) {
                        listener.onCommandSendByServer(cmdLongConn);

                    } else {
                        LogUtils.e(TAG, cmdLongConn + "  " + "isSendBySMS");
                        listener.onCommandSendBySMS(cmdLongConn);

                    }
                }

            }
        }


    }

    public interface onTcpStateListener {
        void onCommandSendByServer(int cmd);

        void onCommandSendBySMS(int cmd);

        void onNetworkError();
    }

}
