package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.zendatro.API.CSSResult;
import com.zendatro.requestParam.DownloadParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.InteractiveActivity;
import lt.ixmelia.theold.bean.TimeLineBean;
import lt.ixmelia.theold.db.TimeLineDBManager;
import lt.ixmelia.theold.interf.CSSResultAsyncTask;
import lt.ixmelia.theold.netUtils.EventHandlingPoolUtils;
import lt.ixmelia.theold.utils.Config;
import lt.ixmelia.theold.utils.ConvertUtil;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.SPUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the timeline for one device starting at a cursor saved per account and device for the
 * current day. Unseen entries are appended to the shared cache list and the database, then voice
 * files are downloaded for them.
 */
public class TimeLineServerTaskNew extends CSSResultAsyncTask<String> implements DownloadFnRMultiTask.OnDownloadResult {

    public static final int LIST_EMPTY = 10;
    public static final int LIST_EXIST = 11;

    private static final int STATUS_OK = 200;

    public static final String CMD_VOICE = "voice";
    public static final String CMD_RECORD = "record";
    public static final String CMD_HELLO_RECORD = "hello_record";
    public static final String CMD_SOS_RECORD = "sos_record";
    public static final String SLEEP_MODE = "sleep_mode";
    public static final String VOC_STUDY = "voc_study";
    public static final String CMD_HELLO_LT = "hello_lt";

    private String mPid;
    private Handler mHandler;
    private String username;
    private int start;
    private String currentDate;
    private String getDate;
    private ArrayList<TimeLineBean> beanList;

    public TimeLineServerTaskNew(Context ctx, ArrayList<TimeLineBean> caches, Handler handler, String pid) {
        super(ctx);
        beanList = caches;
        mPid = pid;
        mHandler = handler;
        username = SPUtils.getAccountName(mContext);
        // currentDate comes from the current time in seconds. A saved cursor is reused only when
        // its saved date equals this value.
        currentDate = ConvertUtil.convertToDate(System.currentTimeMillis() / 1000);
        start = getStart();
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        return HttpUtils.newInstance(mContext).timeline(mPid, start, true);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> cssResult) {
        super.onPostExecute(cssResult);
        int state = cssResult.getStatus();
        if (state == STATUS_OK) {
            String response = cssResult.getResp();
            doJson(response);
        }
    }

    private void doJson(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // "end" becomes the cursor for the next run. It is saved before "list" is parsed, so a
            // malformed list still moves the cursor. A missing "end" saves 0, which sends the next
            // run to getFromOld.
            int end = object.optInt("end");
            String resultStorage = object.optString("list");
            saveStart(end);
            // "list" arrives as a string and is parsed as its own array. An invalid one throws
            // JSONException, and the handler gets no message.
            JSONArray array = new JSONArray(resultStorage);
            int length = array.length();
            if (length == 0) {
                mHandler.sendEmptyMessage(LIST_EMPTY);
            } else {
                //将数据加入list集合以及数据库
                ArrayList<TimeLineBean> downloadBeans = new ArrayList<>();
                int newCount = 0;
                for (int i = 0; i < length; i++) {
                    JSONObject jo = array.getJSONObject(i);
                    Log.wtf("yxdsb", "jo = " + jo.toString());
                    String text = jo.optString("text");
                    switch (text) {
                        case "启动单次定位":
                            break;
                        case "手表设置为12小时制":
                            break;
                        case "手表设置为24小时制":
                            break;
                    }

                    String token = jo.optString("token");
                    String cmd = jo.optString("cmd");
                    String by = jo.optString("by");
                    long ts = jo.optLong("ts");
                    // Tokens already recorded for this device are skipped so repeated entries are
                    // not added twice. savePushTk below records each new token.
                    if (InteractiveActivity.isExistTk(mContext, mPid, token))
                        continue;
                    TimeLineBean tlb = new TimeLineBean();
                    tlb.setText(text);
                    tlb.setToken(token);
                    tlb.setCmd(cmd);
                    tlb.setBy(by);
                    tlb.setTs(ts);
                    tlb.setSendFailer(false);

                    InteractiveActivity.savePushTk(mContext, mPid, token);
                    newCount++;
                    // Voice and record commands get a localized label in place of the server text
                    // and are queued for file download.
                    if (cmd.equals(CMD_VOICE) || cmd.equals(CMD_RECORD) || cmd.equals(CMD_HELLO_RECORD) || cmd.equals(CMD_SOS_RECORD)) {
                        tlb.setText(getTextMsg(mContext, cmd));
                        tlb.setNeedProgress(true);
                        downloadBeans.add(tlb);
                    }
                    if (cmd.equals(SLEEP_MODE)) {
                        tlb.setText(getTextMsg(mContext, cmd));
                    }

                    beanList.add(tlb);
                    TimeLineDBManager.getInstance(mContext).insert(mPid, tlb);
                }

                // LIST_EMPTY is also sent when every entry in a non-empty page was already known.
                if (newCount == 0) {
                    mHandler.sendEmptyMessage(LIST_EMPTY);
                } else {
                    // The download task runs even when downloadBeans is empty, that is, when no
                    // new entry is a voice or record command.
                    mHandler.sendEmptyMessage(LIST_EXIST);
                    //下载录音文件
                    DownloadFnRMultiTask downloadTask = new DownloadFnRMultiTask(mContext, downloadBeans, mPid);
                    downloadTask.setOnGetDownloadResult(this);
                    downloadTask.execute();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The saved cursor is used only if it was saved today. If not, or if it is 0, the
     * "timeline_start" preferences are tried with the same keys and the same date rule. 0 is the
     * final default. The date key has no "_" between "start_date" and the user name.
     */
    private int getStart() {
        getDate = (String) SPUtils.get(mContext, "start_date" + username + "_" + mPid, "");
        int start = 0;
        if (getDate.equals(currentDate)) {
            start = (int) SPUtils.get(mContext, "start_" + username + "_" + mPid, 0);
        }
        if (start == 0) {
            start = getFromOld();
        }
        return start;
    }

    private int getFromOld() {
        SharedPreferences preferences = mContext.getSharedPreferences("timeline_start", Context.MODE_PRIVATE);
        String date = preferences.getString("start_date" + username + "_" + mPid, "");
        int old_start = 0;
        if (date.equals(currentDate)) {
            old_start = preferences.getInt("start_" + username + "_" + mPid, 0);
        }
        preferences.edit().clear();
        return old_start;
    }

    private void saveStart(int end) {
        // The date key is rewritten only when the day has changed since the date read in getStart.
        if (!getDate.equals(currentDate)) {
            SPUtils.put(mContext, "start_date" + username + "_" + mPid, currentDate);
        }
        SPUtils.put(mContext, "start_" + username + "_" + mPid, end);
    }

    @Override
    public void onFnAndRefResult(List<DownloadParam> paramsList, HashMap<String, DownloadParam> refMap) {
        // Both arguments null means there is nothing to download, and the handler gets
        // MULTIFILES_DOWNLOAD_EMPTY.
        if (paramsList == null && refMap == null) {
            mHandler.sendEmptyMessage(DownLoadMultiFilesRunnable.MULTIFILES_DOWNLOAD_EMPTY);
            return;
        }
        DownLoadMultiFilesRunnable downLoadRunnable = new DownLoadMultiFilesRunnable(mContext, mHandler);
        downLoadRunnable.setRefMap(refMap);
        downLoadRunnable.setParamsList(paramsList);
        downLoadRunnable.setPrifixPath(Config.getStorageFilePath(mContext, Config.DIRECTORY_AUDIO_RECORD, null));
        EventHandlingPoolUtils.newInstance().execute(downLoadRunnable);
    }

    /**
     * Returns the label for a voice, record or sleep-mode command, and an empty string for any
     * other command.
     */
    public static String getTextMsg(Context ctx, String cmd) {
        String msg = "";
        if (cmd.equals(CMD_VOICE)) {
            msg = ctx.getString(R.string.send_a_voice);
        }
        if (cmd.equals(CMD_RECORD)) {
            msg = ctx.getString(R.string.send_a_remote_record);
        }
        if (cmd.equals(CMD_HELLO_RECORD)) {
            msg = ctx.getString(R.string.received_a_record);
        }
        if (cmd.equals(CMD_SOS_RECORD)) {
            msg = ctx.getString(R.string.received_a_sos_record);
        }
        if (cmd.equals(SLEEP_MODE)) {
            msg = ctx.getString(R.string.change_sleep_time);
        }
        return msg;
    }
}
