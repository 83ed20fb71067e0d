package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import java.util.HashMap;

import lt.ixmelia.theold.interf.OnResultListener;
import lt.ixmelia.theold.utils.HttpUtils;

//用于更新设备别名的异步类
public class UpdateRelationAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    public static final String UPLOAD_RESULT_SUCCESS = "SUCCESS";
    public static final String UPLOAD_RESULT_FAIL = "FAIL";

    private Context context;
    private HashMap<String, String> dict;
    private OnResultListener resultListener;

    public UpdateRelationAsync(Context context, String devid, String name, OnResultListener resultListener) {
        this.context = context;
        this.resultListener = resultListener;
        dict = new HashMap<>();
        dict.put("id", devid);
        dict.put("alias", name);
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... strings) {
        return HttpUtils.newInstance(context).sendAlias(dict);
    }

    /**
     * A null result is reported as 400 with FAIL and a 200 status as SUCCESS. Any other status is
     * passed through with FAIL. The response body is never read.
     */
    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        if (result == null) {
            if (resultListener != null)
                resultListener.onResult(context, 400, UPLOAD_RESULT_FAIL);
        } else {
            if (200 == result.getStatus().intValue()) {
                if (resultListener != null)
                    resultListener.onResult(context, 200, UPLOAD_RESULT_SUCCESS);
            } else {
                if (resultListener != null)
                    resultListener.onResult(context, result.getStatus().intValue(), UPLOAD_RESULT_FAIL);
            }

        }
    }
}
