/*
 * Downloads the system events of device currentId, turns each into a SystemMsg with a localized
 * title, and saves it to the local database with a timestamp. doInBackground fetches the events
 * through getSZEvents; onPostExecute sends status 200 to parseJson and any other status, or a null
 * result as -1, to the fail callback. For each event, parseJson reuses the location time stored in
 * LocationHistory for its token when there is one. Otherwise it starts a GetDevLocTask and saves
 * the message only when a positive location timestamp arrives. The listener hears success, failure
 * or an empty reply.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.bean.LocBean;
import lt.ixmelia.theold.bean.SystemMsg;
import lt.ixmelia.theold.db.LocationHistory;
import lt.ixmelia.theold.db.SystemMsgDBManager;
import lt.ixmelia.theold.interf.OnDownloadSystemMsgListener;
import lt.ixmelia.theold.interf.OnGetLocationListener;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据id下载系统消息
 */
public class DownloadSystemMsgTask extends AsyncTask<String, String, CSSResult<Integer, String>> {
    private static final String TAG = DownloadSystemMsgTask.class.getSimpleName();
    private Context context;
    private String currentId;
    private OnDownloadSystemMsgListener listener;

    public DownloadSystemMsgTask(Context context, String currentID, OnDownloadSystemMsgListener listener) {
        this.context = context;
        this.currentId = currentID;
        this.listener = listener;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        return HttpUtils.newInstance(context).getSZEvents(currentId, true);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> cssResult) {
        super.onPostExecute(cssResult);
        // A null result is reported as status -1.
        if (cssResult != null) {
            int responeCode = cssResult.getStatus();
            String resp = cssResult.getResp();
            LogUtils.e(TAG, "responeCode:" + responeCode + "  resp:" + resp);
            switch (responeCode) {
                case 200:
                    parseJson(resp);
                    break;
                default:
                    if (listener != null) {
                        listener.onDownloadSystemMsgFail(responeCode);
                    }
                    break;
            }
        } else {
            if (listener != null) {
                listener.onDownloadSystemMsgFail(-1);
            }
        }
    }

    /**
     * 对返回的数据进行解析
     *
     * @param resp
     */
    private void parseJson(String resp) {
        // An empty string or "[]" means there are no events and calls onDownloadSystemMsgEmpty;
        // any other text must be a JSON array.
        if (!TextUtils.isEmpty(resp) && !"[]".equals(resp)) {
            // cb: type : token------ cb:arrive:75
            // desc: Wearable Device is now on arrive alarm
            try {
                JSONArray jsonArray = new JSONArray(resp);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getString throws JSONException when cb or desc is missing, which ends the
                    // whole loop with the earlier events already handled.
                    String cb = jsonObject.getString("cb");
                    String desc = jsonObject.getString("desc");
                    // cb must have at least three colon-separated parts: "cb:arrive:75" gives type
                    // "arrive" and token "75".
                    String[] split = cb.split(":");
                    String type = split[1];
                    String token = split[2];
                    // 插入数据库
                    SystemMsg msg = new SystemMsg();
                    String title = getTitle(type);
                    msg.setTitle(title);
                    msg.setDevid(currentId);
                    msg.setToken(token);
                    msg.setDesc(desc);
                    // 获取上一次存在数据库的定位时间
                    // 取数据库定位时间
                    if (new LocationHistory(context).isTokenExists(token, currentId)) {
                        String time = new LocationHistory(context).getLocationTime(token, currentId);
                        if (!TextUtils.isEmpty(time)) {
                            msg.setTime(Long.parseLong(time));
                            // 添加数据到数据库
                            SystemMsgDBManager systemMsgDBManager = new SystemMsgDBManager(context);
                            systemMsgDBManager.saveToDB(msg);
                            if (listener != null) {
                                // Success is reported for each message saved here and again after
                                // the loop, so one run can report success more than once.
                                listener.onDownloadSystemMsgSuc();
                            }
                        } else {
                            // 按照正常流程走，获取定位
                            GetDevLocTask locTask = new GetDevLocTask(context, currentId, token, msg, new OnGetLocationListener() {
                                @Override
                                public void onGetLocation(final String devid, final LocBean locBean, SystemMsg savedSystemMsg) {
                                    long time = locBean.getTimestamp();
                                    if (time > 0) {
                                        savedSystemMsg.setTime(time);
                                        SystemMsgDBManager systemMsgDBManager = new SystemMsgDBManager(context);
                                        systemMsgDBManager.saveToDB(savedSystemMsg);
                                        if (listener != null) {
                                            listener.onDownloadSystemMsgSuc();
                                        }
                                    }
                                }

                                @Override
                                public void onGetLocationFail(int status) {
                                }
                            });
                            locTask.execute();
                        }
                    } else {
                        // 按照正常流程走，获取定位
                        GetDevLocTask locTask = new GetDevLocTask(context, currentId, token, msg, new OnGetLocationListener() {
                            @Override
                            public void onGetLocation(final String devid, final LocBean locBean, SystemMsg savedSystemMsg) {
                                long time = locBean.getTimestamp();
                                if (time > 0) {
                                    savedSystemMsg.setTime(time);
                                    SystemMsgDBManager systemMsgDBManager = new SystemMsgDBManager(context);
                                    systemMsgDBManager.saveToDB(savedSystemMsg);
                                    if (listener != null) {
                                        listener.onDownloadSystemMsgSuc();
                                    }
                                }
                            }

                            @Override
                            public void onGetLocationFail(int status) {
                            }
                        });
                        locTask.execute();
                    }

                }
                // Called as soon as the loop ends, before any location tasks started above have
                // finished, so messages waiting on a location can be saved after this callback.
                if (listener != null) {
                    listener.onDownloadSystemMsgSuc();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            if (listener != null) {
                listener.onDownloadSystemMsgEmpty();
            }

        }
    }

    /**
     * 把事件转换成文字内容
     *
     * @param type
     * @return
     */
    private String getTitle(String type) {
        // Starts with the generic system message title; the five known types replace it and any
        // other type keeps it.
        String title = context.getString(R.string.system_msg);
        switch (type) {
            case "arrive":
                title = context.getString(R.string.arrive_remind);
                break;
            case "unk_zone_move":
                title = context.getString(R.string.unk_zone_move_remind);
                break;
            case "unk_zone_stay":
                title = context.getString(R.string.unk_zone_stay_remind);
                break;
            case "low_bat":
                title = context.getString(R.string.low_bat_remind);
                break;
            case "leave":
                title = context.getString(R.string.leave_remind);
                break;
            default:
                break;
        }
        return title;
    }

}
