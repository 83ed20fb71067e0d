/*
 * Sends or cancels invitations from one device to one or more phone accounts and reports the
 * outcome for each account. The accounts come either from a MemberBean list or from a single phone
 * number wrapped in a new bean, and are joined with commas into one request. On a 200 response
 * with state 0, the no_state object maps each account to 0 for success or 1 for failure. The task
 * records this in a map and removes failed accounts from its list. It then passes status, state,
 * action, map and the pruned list to the OnInvitationResult listener, which must be set before the
 * task finishes.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.bean.MemberBean;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationTask extends AsyncTask<String,Void,CSSResult<Integer,String>> {
    private Context mContext;
    private String mPid;
    private String mAction;
    private ArrayList<MemberBean> mlist;
    /**
     * These action codes are sent as the action parameter of the invitation request, and either
     * constructor accepts one.
     */
    public static final String TYPE_INVITATE = "0"; //邀请
    public static final String TYPE_INVITATE_CANCEL = "1"; //取消邀请
    private static final String TAG = "InvitationTask";

    public InvitationTask(Context ctx,String deviceId,String action,ArrayList<MemberBean> list){
        this.mContext = ctx;
        this.mPid = deviceId;
        this.mAction = action;
        this.mlist = list;
    }

    /**
     * Wraps one phone number in a bean with the follow-member label, flag 3 and editable set, so
     * the rest of the task handles it like any list entry.
     */
    public InvitationTask(Context ctx,String deviceId,String type,String tel){//手机号
        this.mContext = ctx;
        this.mPid = deviceId;
        this.mAction = type;
        this.mlist = new ArrayList<>();
        MemberBean bean = new MemberBean();
        bean.setRelation(ctx.getString(R.string.follow_member));
        bean.setFlag(3);
        bean.setCanEdit(true);
        bean.setAccount(tel);
        mlist.add(bean);
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... strings) {

        StringBuffer sbPhone = new StringBuffer();
        int len = mlist.size();
        // Example: accounts 111 and 222 build "111,222,", and the trailing comma is cut below to
        // give "111,222".
        if (len!=0){
            for (int i = 0; i < len; i++) {
                sbPhone.append(mlist.get(i).getAccount());
                sbPhone.append(",");
            }
        }
        int strLen = sbPhone.toString().length();
        String phones = "";
        if (strLen != 0) {
            phones = sbPhone.toString().substring(0, strLen - 1);
        }
        // An empty list produces an empty string and no request; the null result then reaches
        // onPostExecute as status 0 and state -1.
        if (!"".equals(phones)){
            LogUtils.e(TAG, "doInBackground mPid:" + mPid + "  telParams:" + phones);
            return HttpUtils.newInstance(mContext).invitation(mPid,mAction, phones);
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        //解析json
        super.onPostExecute(result);
        // Outcomes by path: a null result gives status 0, state -1 and a null map; a non-200
        // status gives that status with state -1; a 200 with a nonzero state passes that state
        // with a null map.
        int state = -1;
        int status = 0;
        HashMap<String,Boolean> map = null;
        if (result!=null) { //非null
            status = result.getStatus();
            if (status == 200) { //200
                String json = result.getResp();
                try {
                    JSONObject jsState = new JSONObject(json);
                    state = jsState.optInt("state");
                    if (state == 0) { //正常
                        map = new HashMap<String,Boolean>();
                        String subJson = jsState.optString("no_state");
                        LogUtils.e(TAG, "subJsonObj:" + subJson);
                        // no_state is read as a string and parsed again. A missing key yields an
                        // empty string, which fails to parse and leaves the map empty but
                        // non-null.
                        JSONObject noStateObj = new JSONObject(subJson);
                        Iterator<String> iter = noStateObj.keys();
                        while (iter.hasNext()) { //遍历key
                            String key = iter.next(); //key 是邀请的账号
                            // optInt returns 0 for a missing or non-numeric value, so such an
                            // entry counts as success.
                            int request = noStateObj.optInt(key); //返回值 0 成功  1失败
                            map.put(key, (request==0));
                            // At most one bean with a matching account is removed per failed key,
                            // and the break stops the loop right after the list changes.
                            for (int i = 0; i < mlist.size(); i++) {
                                MemberBean bean = mlist.get(i);
                                if (key.equals(bean.getAccount())&&request == 1){
                                    mlist.remove(bean);
                                    break;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                state = -1;
            }
        }
        mOnInvitationResult.invitationResult(status,state,mAction,map,mlist);
    }

    private OnInvitationResult mOnInvitationResult;
    public void setOnInvitationReuslt(OnInvitationResult onInvitationResult){
        this.mOnInvitationResult = onInvitationResult;
    }

    public interface OnInvitationResult{
        void invitationResult(int responseCode, int state, String action, HashMap<String,Boolean> resultMap, ArrayList<MemberBean> dataList);
    }

}
