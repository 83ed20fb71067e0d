/*
 * Resolves the recorded file behind one timeline entry and starts downloading it. doInBackground
 * asks the server for the file info stored under the entry's token. onPostExecute reads its fn, r
 * and len, writes them back to the entry in the timeline database, and hands a single
 * DownloadParam to DownLoadMultiFilesRunnable on the shared event pool. The handler set through
 * setHandler is passed on to that runnable, so it must be set before execute.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.zendatro.API.CSSResult;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lt.ixmelia.theold.bean.TimeLineBean;
import lt.ixmelia.theold.db.TimeLineDBManager;
import lt.ixmelia.theold.netUtils.EventHandlingPoolUtils;
import lt.ixmelia.theold.utils.Config;
import lt.ixmelia.theold.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadFnRTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private Context mContext;
    private String deviceId;

    private TimeLineBean mBean;
    private Handler mHandler;

    public DownLoadFnRTask(Context context, String deviceId, TimeLineBean bean) {
        this.mContext = context;
        this.deviceId = deviceId;
        this.mBean = bean;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        HttpUtils httpUtils = HttpUtils.newInstance(mContext);
        return httpUtils.getRecordFileInfos(deviceId, mBean.getToken());
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> integerStringCSSResult) {
        super.onPostExecute(integerStringCSSResult);
        int status = integerStringCSSResult.getStatus();
        String resp = "";
        if (status == 200) {
            resp = integerStringCSSResult.getResp();
            Log.wtf("DownLoadFnRTask", "DownLoadFnRTask:" + resp);
            // An empty object means there are no files for this token, and the handler is sent
            // MULTIFILES_DOWNLOAD_EMPTY; other statuses than 200 stop here without a message.
            if ("{}".equals(resp)) {
                mHandler.sendEmptyMessage(DownLoadMultiFilesRunnable.MULTIFILES_DOWNLOAD_EMPTY);
                return;
            }
        } else return;
        try {
            JSONObject jsonObject = new JSONObject(resp);
            // The reply is keyed by token. Its value is a JSON string, which is parsed again to
            // get fn, r and len.
            if (!jsonObject.has(mBean.getToken())) {
                return;
            }
            String r = "";
            HashMap<String, DownloadParam> refMap = new HashMap<>();
            List<DownloadParam> paramsList = new ArrayList<>();
            String stringJsonObject = jsonObject.optString(mBean.getToken());
            JSONObject fileInfo = new JSONObject(stringJsonObject);
            String fn = fileInfo.optString("fn");
            r = fileInfo.optString("r");
            String len = fileInfo.optString("len");

            DownloadParam param = new DownloadParam();
            param.fn = fn;
            param.r = r;
            param.share = FileEnum.SHAREDFILE;
            param.deviId = deviceId;
            param.devType = HttpUtils.DEVICE_TYPE;

            // Voice entries use source "4" and all others "16"; the value travels with the param
            // into the download request.
            if (mBean.getCmd().equals(TimeLineServerTaskNew.CMD_VOICE)) {
                param.src = "4";
            } else {
                param.src = "16";
            }

            paramsList.add(param);
            // refMap is keyed by r because the runnable matches each downloaded chunk back to its
            // param by the ref embedded in the data.
            refMap.put(r, param);

            if (mBean != null) {
                mBean.setFn(fn);
                mBean.setRef(r);
                mBean.setLen(len);
                TimeLineDBManager.getInstance(mContext).updateDownloadRcordMessage(deviceId, mBean);
            }

            DownLoadMultiFilesRunnable runnable = new DownLoadMultiFilesRunnable(mContext, mHandler);
            runnable.setRefMap(refMap);
            runnable.setParamsList(paramsList);
            // Files are saved under the audio record directory, where the runnable joins this
            // prefix with fn.
            runnable.setPrifixPath(Config.getStorageFilePath(mContext, Config.DIRECTORY_AUDIO_RECORD, null));
            EventHandlingPoolUtils.newInstance().execute(runnable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
