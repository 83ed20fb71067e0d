/*
 * Reads a device's qsc and wifi version strings from the device info endpoint in the background
 * and delivers them to an optional OnGetVersion listener on the UI thread. doInBackground returns
 * null for a null result, a non-200 status or unparseable JSON. onPostExecute skips the callback
 * in each of those cases, so the listener fires only with a parsed pair. The listener has to be
 * set before the task completes, since it is read in onPostExecute.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能     获取设备的 qsc 和 wifi 版本号
 */

public class GetDeviceVersionTask extends AsyncTask<Void, Void, String[]> {

    private Context mContext;
    private String mPid;
    public GetDeviceVersionTask(Context ctx,String pid){
        mContext = ctx;
        mPid = pid;
    }

    @Override
    protected String[] doInBackground(Void... voids) {
        CSSResult<Integer, String> result = HttpUtils.newInstance(mContext).getDeviceInfo(mPid);

        if (result == null) {
            return null;
        }

        int state = result.getStatus();
        if (state!=200){
            return null;
        }
        try {
            JSONObject json = new JSONObject(result.getResp());
            // optString without a fallback returns an empty string for a missing key, so the
            // listener can receive empty version strings instead of null.
            String qscVersion =  json.optString("qsc_ver");
            String wifiVersion = json.optString("wifi_ver");
            return new String[]{qscVersion,wifiVersion};
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return null;
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        if (result!=null){
            if (mOnGetVersion!=null){
                mOnGetVersion.onGetVersion(result[0],result[1]);
            }
        }

    }

    private OnGetVersion mOnGetVersion;

    public void setOnGetVersionListener(OnGetVersion onGetVersionListener){
        this.mOnGetVersion = onGetVersionListener;
    }


    public interface OnGetVersion{
        void onGetVersion(String qsc,String wifi);
    }
}
