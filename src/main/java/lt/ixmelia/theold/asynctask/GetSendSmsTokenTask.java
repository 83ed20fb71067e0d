/*
 * Requests an SMS token for a device in the background and gives the caller a Bundle holding what
 * is needed to send a command by SMS. The constructor fixes the command code, device ID and SIM
 * number, but only the device ID goes into the request. A 200 response is parsed by parseJson,
 * which converts the hex tk_sn field to a decimal string and puts it into the Bundle with cmd,
 * devid and simCode for onResultSuccess. A null result reports -1 through onResultFailed, and any
 * other status reports that status.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.interf.OnCmdResultListener;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器请求验证码，以用于发送短信
 */
public class GetSendSmsTokenTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private static final String TAG = "GetSendSmsTokenTask";

    private Context context;
    private String devid;
    private int cmdLongConn;
    private String simCode;
    private OnCmdResultListener onCmdResultListener;

    /**
     *
     * @param simCode  手机sim卡卡号
     * @param cmdLongConn   要发送的指令
     * @param devid  设备ID
     */
    public GetSendSmsTokenTask(Context context, String simCode, int cmdLongConn, String devid,
                               OnCmdResultListener onCmdResultListener) {
        this.context = context;
        this.devid = devid;
        this.simCode= simCode;
        this.cmdLongConn = cmdLongConn;
        this.onCmdResultListener = onCmdResultListener;
    }



    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        return HttpUtils.newInstance(context).getSmsTk(devid,
                true );
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        if (result != null) {
            int responseCode = result.getStatus();
            String resp = result.getResp();

            LogUtils.e(TAG, "responeCode:" + responseCode + "  resp:" + resp);

            if (responseCode == 200) {  //返回200表示成功
                parseJson(resp);

            } else {
                if (onCmdResultListener != null)
                    onCmdResultListener.onResultFailed(responseCode);
            }

        } else {
            if (onCmdResultListener != null)
                onCmdResultListener.onResultFailed(-1);
        }
    }

    private void parseJson(String resp) {
        try {
            JSONObject jsResp = new JSONObject(resp);
            // getString throws when tk_sn is absent, so a 200 body without it ends in the catch
            // below and no listener method is called.
            String tkSn = jsResp.getString("tk_sn");

            //将16进制的序列号转化为10进制的
            long longTkSn = Long.parseLong(tkSn, 16);
            String token = String.valueOf(longTkSn);

            // The keys are cmd, devid, token and simCode, and receivers of the Bundle must use
            // these exact names.
            Bundle bundle = new Bundle();
            bundle.putInt("cmd", cmdLongConn);
            bundle.putString("devid", devid);
            bundle.putString("token", token);
            bundle.putString("simCode", simCode);

            onCmdResultListener.onResultSuccess(bundle);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
