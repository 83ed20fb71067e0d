/*
 * Fetches the fn, r and len values of one or many timeline records by their tokens, turns each
 * into a DownloadParam, and writes the values back onto the records and the local database.
 * doInBackground sends one token, or a comma-joined list of tokens, for device mPid through
 * HttpUtils. onPostExecute parses the JSON reply, which is keyed by token, and hands it to
 * doSingle or doMulti, chosen by the constructor that was used. Both fill a list and a map keyed
 * by r, which then go to the OnDownloadResult callback. setOnGetDownloadResult must be called
 * before the task finishes, because onPostExecute calls the callback directly.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;

import com.zendatro.API.CSSResult;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lt.ixmelia.theold.bean.TimeLineBean;
import lt.ixmelia.theold.db.TimeLineDBManager;
import lt.ixmelia.theold.interf.CSSResultAsyncTask;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据token获取文件的fn和r地址，支持单个和批量获取
 * */
public class DownloadFnRMultiTask extends CSSResultAsyncTask<String> {

    private String mPid;
    private Context mContext;
    private ArrayList<TimeLineBean> mAudioList;

    private OnDownloadResult mDownloadResult;

    /**
     * Starts as true, so the list constructor keeps batch mode and only the single-item
     * constructor clears it; this flag picks both the request form and the parser.
     */
    private boolean isMulti = true;
    private TimeLineBean mBean;

    /**
     * Batch mode: every bean in audioFromDb is queried and mBean stays null.
     */
    public DownloadFnRMultiTask(Context context, ArrayList<TimeLineBean> audioFromDb, String currentID) {
        super(context);
        mPid = currentID;
        mContext = context;
        mAudioList = audioFromDb;
    }

    /**
     * Single mode: only item's token is queried and mAudioList stays null, so getMultiTk and
     * doMulti must not run on this instance.
     */
    public DownloadFnRMultiTask(Context context, TimeLineBean item, String currentID) {
        super(context);
        isMulti = false;
        mPid = currentID;
        mContext = context;
        mBean = item;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String...params) {
        if (isMulti) {
            //////////////////////// 批量获取文件信息
            String multiTk = getMultiTk();
            // An empty list gives an empty string, and returning null makes onPostExecute stop
            // without calling the callback.
            int length = multiTk.length();
            if (length == 0) return null;
            // Drops the trailing comma, so "12,34," becomes "12,34".
            multiTk = multiTk.substring(0, length - 1);
            return HttpUtils.newInstance(mContext).getRecordFileInfos(mPid, multiTk);
        } else {
            ////////////////////// 获取单个文件信息
            return HttpUtils.newInstance(mContext).getRecordFileInfos(mPid, mBean.getToken());
        }
    }

    /**
     * Puts a comma after every token, so n beans give n commas, e.g. tokens 12 and 34 give
     * "12,34,".
     */
    private String getMultiTk() {
        StringBuffer sb = new StringBuffer();
        int size = mAudioList.size();
        for (int i = 0; i < size; i++) {
            TimeLineBean bean = mAudioList.get(i);
            sb.append(bean.getToken());
            sb.append(",");
        }
        return sb.toString();
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> resultString) {
        super.onPostExecute(resultString);
        // A null result or any status other than 200 ends here, and the callback is not called.
        if (resultString == null || resultString.getStatus() != 200) {
            return;
        }
        String resp = resultString.getResp();
        // An empty JSON object means no file info, and the callback gets null for both the list
        // and the map rather than empty ones.
        if ("{}".equals(resp)) {
            mDownloadResult.onFnAndRefResult(null, null);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(resp);
                ArrayList<DownloadParam> list = new ArrayList<>();
                HashMap<String, DownloadParam> initMap = new HashMap<>();
                if (isMulti) {
                    doMulti(jsonObject, list, initMap);
                } else {
                    doSingle(jsonObject, list, initMap);
                }
                mDownloadResult.onFnAndRefResult(list, initMap);//把拿到的结果通过接口返回
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void doSingle(JSONObject jsonObject, List<DownloadParam> initList, HashMap<String, DownloadParam> initMap) throws JSONException {
        // Takes the entry under the bean's token and parses it a second time as its own JSON
        // object; a missing token gives "", which throws JSONException and ends in the catch in
        // onPostExecute.
        String realResult = jsonObject.optString(mBean.getToken());
        JSONObject realObj = new JSONObject(realResult);

        String fn = realObj.optString("fn");
        String r = realObj.optString("r");
        String len = realObj.optString("len");

        DownloadParam param = new DownloadParam();
        param.fn = fn;
        param.r = r;
        param.share = FileEnum.SHAREDFILE;
        param.deviId = mPid;
        param.devType = HttpUtils.DEVICE_TYPE;

        // 发送的命令是否为语音
        if (mBean.getCmd().equals(TimeLineServerTaskNew.CMD_VOICE)) {
            param.src = "4";
        } else {
            param.src = "16";
        }

        initList.add(param);
        // Keyed by r, so two params with the same r leave only the last one in the map while the
        // list keeps both.
        initMap.put(param.r, param);

        // 插入数据库/更新数据库
        if (mBean != null) {
            mBean.setFn(fn);
            mBean.setRef(r);
            mBean.setLen(len);
            TimeLineDBManager manager = TimeLineDBManager.getInstance(mContext);
            manager.updateDownloadRcordMessage(mPid, mBean);
        }
    }

    /**
     * Walks mAudioList in order and skips null beans and tokens absent from the reply, so the list
     * can be shorter than mAudioList or empty. Each matched bean gets fn, r and len and is saved
     * to the database at once, so a JSON error partway keeps the earlier updates.
     */
    private void doMulti(JSONObject jsonObject, List<DownloadParam> list, HashMap<String, DownloadParam> initMap)
            throws JSONException {
        int size = mAudioList.size();
        for (int i = 0; i < size; i++) {
            TimeLineBean bean = mAudioList.get(i);
            if (bean == null) continue;
            String token = bean.getToken();
            if (!jsonObject.has(token)) continue;
            String realResult = jsonObject.optString(token);
            JSONObject realObj = new JSONObject(realResult);

            String fn = realObj.optString("fn");
            String r = realObj.optString("r");
            String len = realObj.optString("len");

            DownloadParam param = new DownloadParam();
            param.fn = fn;
            param.r = r;
            param.share = FileEnum.SHAREDFILE;
            param.deviId = mPid;
            param.devType = HttpUtils.DEVICE_TYPE;

            // src is set by whether the bean's command equals CMD_VOICE, the same rule doSingle
            // uses.
            if (bean.getCmd().equals(TimeLineServerTaskNew.CMD_VOICE)) {
                // 语音
                param.src = "4";
            } else {
                param.src = "16";
            }
            list.add(param);

            initMap.put(param.r, param);
            LogUtils.wtf("param.r:" + param.r, "param:" + param);

            bean.setFn(fn);
            bean.setRef(r);
            bean.setLen(len);

            // 插入数据库/更新数据库
            TimeLineDBManager manager = TimeLineDBManager.getInstance(mContext);
            manager.updateDownloadRcordMessage(mPid, bean);
        }
    }

    public void setOnGetDownloadResult(OnDownloadResult downloadResult) {
        this.mDownloadResult = downloadResult;
    }

    public interface OnDownloadResult {
        void onFnAndRefResult(List<DownloadParam> list, HashMap<String, DownloadParam> initMap);
    }

}
