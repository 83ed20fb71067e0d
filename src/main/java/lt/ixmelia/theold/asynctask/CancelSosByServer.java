/*
 * Asks the server to stop SOS location reporting for one device off the main thread, then reports
 * the outcome to an optional listener on the main thread. doInBackground makes the request through
 * HttpUtils, and onPostExecute maps the returned status to success or failure.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.interf.OnCmdResultListener;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

public class CancelSosByServer extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private static final String TAG = CancelSosByServer.class.getSimpleName();

    /**
     * May be null; every callback below checks it first.
     */
    private OnCmdResultListener onCmdResultListener;
    private String deviceId;
    private Context context;

    public CancelSosByServer(Context context, String deviceId, OnCmdResultListener onCmdResultListener) {
        this.context = context;
        this.deviceId = deviceId;
        this.onCmdResultListener = onCmdResultListener;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        HttpUtils httpUtils = HttpUtils.newInstance(context);
        return httpUtils.stopSosLoc(deviceId);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> integerStringCSSResult) {
        super.onPostExecute(integerStringCSSResult);


        // A null result reports failure with code -1. Status 200 reports success with an empty
        // string, and any other status is passed through as the failure code.
        if (integerStringCSSResult != null) {

            int statusCode = integerStringCSSResult.getStatus();
            String reson = integerStringCSSResult.getResp();

            LogUtils.e(TAG, "responeCode:" + statusCode + "  resp:" + reson);

            if (statusCode == 200 ) {

                if (onCmdResultListener != null) {
                    onCmdResultListener.onResultSuccess("");
                }

            } else {
                if (onCmdResultListener != null) {
                    onCmdResultListener.onResultFailed(statusCode);
                }
            }
        } else {
            if (onCmdResultListener != null) {
                onCmdResultListener.onResultFailed(-1);
            }
        }


    }
}
