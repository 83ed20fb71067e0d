/*
 * Fetches a device's location in the background and reports it to an OnGetLocationListener on the
 * UI thread, together with the SystemMsg given to the constructor. The token decides both the
 * request and the parse. A non-empty token uses the token overload of getGPSLoc and parses with a
 * final flag of false. A null or empty token uses the plain overload and parses with true. A null
 * result reports -1 through onGetLocationFail, and a non-200 status reports that status.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.bean.LocBean;
import lt.ixmelia.theold.bean.SystemMsg;
import lt.ixmelia.theold.interf.OnGetLocationListener;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.JsonUtils;
import lt.ixmelia.theold.utils.LogUtils;

public class GetDevLocTask extends AsyncTask<String, String, CSSResult<Integer, String>> {

    private Context context;
    private String token;
    private String devId;
    /**
     * Not used in the request; it is carried through unchanged to onGetLocation.
     */
    private SystemMsg systemMsg;
    private OnGetLocationListener listener;
    private final static String TAG = "GetDevLocTask";

    public GetDevLocTask(Context context, String devId, String tk, SystemMsg systemMsg, OnGetLocationListener listener) {
        this.context = context;
        this.devId = devId;
        this.token = tk;
        this.systemMsg = systemMsg;
        this.listener = listener;
    }



    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        if (!TextUtils.isEmpty(token)){
            return HttpUtils.newInstance(context).getGPSLoc(devId,token, true);
        }else {
            return HttpUtils.newInstance(context).getGPSLoc(devId, true);
        }
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        if (result != null) {
            int responseCode = result.getStatus();
            String resp = result.getResp();
            LogUtils.e(TAG, "getGPSLoc result=" + responseCode + "    " + resp);


            if (responseCode == 200) {
                processResult(resp);

            } else {
                if (listener != null)
                    listener.onGetLocationFail(responseCode);
            }
        } else {
            if (listener != null)
                listener.onGetLocationFail(-1);
        }

    }

    private void processResult(String result) {
        LocBean locBean;
        // This test must match the one in doInBackground, because the parse flag pairs with the
        // request overload chosen by the same token check.
        if (!TextUtils.isEmpty(token)){
            locBean = JsonUtils.parseLocationInfoString(context, devId, result, false);
        }else {
            locBean = JsonUtils.parseLocationInfoString(context, devId, result, true);
        }

        // If parsing yields a null LocBean, the listener gets no callback, neither success nor
        // failure.
        if (locBean != null && listener != null)
            listener.onGetLocation(devId, locBean, systemMsg);

    }
}
