/*
 * Fetches profiles for a list of device ids in one request, turns each id's entry into a
 * ProfileBean, stores it through BearApplication and keeps its phone number in SPUtils. The
 * listener is optional and has to be set with setOnGetProfileResultListener before run. It is
 * called once for each id that is parsed.
 */
package lt.ixmelia.theold.runnable;

import android.content.Context;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import java.util.List;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.bean.ProfileBean;
import lt.ixmelia.theold.interf.OnGetProfileResultListener;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取profile的线程
 */
public class GetProfileRunnable implements Runnable {
    private static final String TAG = GetProfileRunnable.class.getSimpleName();
    private List<String> mListDevid;
    private OnGetProfileResultListener listener;
    private Context mContext;

    public GetProfileRunnable(Context context, List<String> listDevid) {
        mListDevid = listDevid;
        mContext = context;
    }

    @Override
    public void run() {
        // Builds a comma-separated id list. For ["a","b"] the buffer holds "a,b," and the trailing
        // comma is cut off below to give "a,b". An empty list gives an empty string, and no
        // request is made.
        StringBuffer sb = new StringBuffer();
        int size = mListDevid.size();
        if (size != 0)
            for (int i = 0; i < size; i++) {
                sb.append(mListDevid.get(i)).append(",");
            }
        else
            sb.append("");
        String listPid = sb.toString();

        int listLength = listPid.length();
        if (listLength != 0) {
            listPid = listPid.substring(0, listLength - 1);
        }

        if (!TextUtils.isEmpty(listPid)) {

            CSSResult<Integer, String> cssResult = HttpUtils.newInstance(mContext).getProfile(listPid);
            // Any status other than 200 ends the run with no callback and nothing stored.
            int status = cssResult.getStatus();

            LogUtils.e(TAG, "status:" + status);
            if(status == 200){
                String jsonStr = cssResult.getResp();
                LogUtils.e(TAG, "json:" + jsonStr);
                try {
                    JSONObject jObj = new JSONObject(jsonStr);
                    // Iterates over the requested ids rather than the keys in the response. A
                    // JSONException from any entry, such as one whose value is not a JSON object,
                    // stops the loop, so ids already handled stay stored and later ones are
                    // skipped.
                    for(int i = 0; i < size; i++){
                        String pid = mListDevid.get(i);
                        String u_jsonstr = jObj.optString(pid);

                        JSONObject u_jObj = new JSONObject(u_jsonstr);
                        int vip = u_jObj.optInt("vip");
                        int iot = u_jObj.optInt("iot");
                        int cmd = u_jObj.optInt("cmd_s");

                        String tel = u_jObj.optString("tel");
                        String tid = u_jObj.optString("tid");

                        ProfileBean profileBean = new ProfileBean();
                        profileBean.setPid(pid);
                        profileBean.setVip(vip);
                        profileBean.setIot(iot);
                        profileBean.setCmd(cmd);
                        profileBean.setTel(tel);
                        profileBean.setTid(tid);

                        BearApplication.getInstance().updateProfile(profileBean);

                        // tel is preferred as the stored SIM code. tid is used only when tel is
                        // empty, and nothing is stored when both are empty.
                        if (!TextUtils.isEmpty(tel)) {
                            SPUtils.storeDeviceSimCode(mContext, pid, tel);
                        } else {
                            if (!TextUtils.isEmpty(tid)) {
                                SPUtils.storeDeviceSimCode(mContext, pid, tid);
                            }
                        }

                        if(listener != null)
                            listener.getProfileResultSuc(profileBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void setOnGetProfileResultListener(OnGetProfileResultListener listener) {
        this.listener = listener;
    }


}
