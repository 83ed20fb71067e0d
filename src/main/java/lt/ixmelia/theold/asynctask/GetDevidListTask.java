/*
 * Loads the list of bound device IDs in the background and passes the raw status and response body
 * to an OnResultListener. A null context or a null result is reported as status -1 with an empty
 * body. Otherwise the status is passed as is, including non-200 codes, and parsing is left to the
 * listener.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.interf.OnResultListener;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

/**
 * 异步获取绑定的设备ID列表
 */
public class GetDevidListTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private final static String TAG = "GetDevidListTask";

    private Context mContext;
    private OnResultListener resultListener;



    public GetDevidListTask(Context context, OnResultListener l) {
        this.mContext = context;
        this.resultListener = l;

    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        // Returning null here leads to the -1 branch of onPostExecute.
        if (mContext == null) return null;
        return HttpUtils.newInstance(mContext.getApplicationContext()).deviceListSync();
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        if (result != null) {
            LogUtils.e(TAG, "deviceList=" + result.getResp());

            if (resultListener != null)
                resultListener.onResult(mContext, result.getStatus(), result.getResp());
        } else {
            if (resultListener != null)
                resultListener.onResult(mContext, -1, "");
            super.onPostExecute(result);
        }
    }
}
