package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.interf.OnResultListener;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindDeviceAsyncTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private final static String TAG = UnbindDeviceAsyncTask.class.getSimpleName();
    private String deviceId;

    private OnResultListener listener;
    private Context context;

    public UnbindDeviceAsyncTask(Context context, String deviceId, OnResultListener listener) {
        this.context = context;
        this.deviceId = deviceId;
        this.listener = listener;

    }


    @Override
    protected CSSResult<Integer, String> doInBackground(String... strings) {
        return HttpUtils.newInstance(context)
                .unbindDevice(deviceId);
    }

    /**
     * The listener is always called, and the default values tell the cases apart. responseCode -2
     * means there was no result. A state of -1 covers a non-200 status, an empty body, bad JSON or
     * a missing "state" field. The state is passed on as a string.
     */
    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        int state = -1;
        int responseCode = -2;
        if (result != null) {
            responseCode = result.getStatus();
            String resp = result.getResp();
            LogUtils.e(TAG, "responeCode:" + responseCode + "   resp:" + resp);
            if (responseCode == 200 && !TextUtils.isEmpty(resp)) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    state = jsonObject.optInt("state", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        if (listener != null) {
            listener.onResult(context, responseCode, state + "");
        }

    }

}
