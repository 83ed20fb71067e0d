/*
 * Fetches a device's family members, builds a map from account to MemberBean, and reports it
 * through OnGetMembers. The response JSON holds three sources, merged in this order into one map:
 * the list object (followers, with their relation text and role flag, not editable), the cus_wl
 * object (editable entries with flag 4) and the invitation array (pending invitees with flag 3).
 * Each source uses map.put, so an account that appears in more than one source keeps the entry
 * from the last one. When a listener is set, getMember is called even after a non-200 status or
 * bad JSON, with whatever was built so far.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import java.util.HashMap;
import java.util.Iterator;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.bean.MemberBean;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMemberTask extends AsyncTask<String,Void,CSSResult<Integer,String>> {

    private Context mContext;
    private String mPid;
    private OnGetMembers mOnGetMembers;
    private static final String TAG = "GetMemberTask";

    public GetMemberTask(Context ctx, String pid){
        this.mContext = ctx;
        this.mPid = pid;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... strings) {
        return HttpUtils.newInstance(mContext).getFamilyMember(mPid);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        int status = result.getStatus();
        HashMap<String,MemberBean> map = new HashMap<>();
        String me = "";

        if (status==200){
            String json = result.getResp();
            LogUtils.e(TAG, "json:" + json);
            try {
                JSONObject jsOnline = new JSONObject(json);
                JSONObject jsList = jsOnline.optJSONObject("list");
                JSONObject jsOffline = jsOnline.optJSONObject("cus_wl");
                JSONArray jaInvite = jsOnline.optJSONArray("invitation");
              if (jsList!=null){ //Get Family Members
                  Iterator<String> iter = jsList.keys();
                  // me and primary are read only when list is present; otherwise me stays empty in
                  // the final callback.
                  me = jsOnline.optString("me");
                  String primary = jsOnline.optString("primary");
                  while (iter.hasNext()){
                      String key = iter.next();
                      if (mOnGetMembers!=null){
                          // Fires once for each follower account in list, before its bean is
                          // built; cus_wl and invitation accounts do not trigger it.
                          mOnGetMembers.getMemberAccount(mContext,key);
                      }
                      String value = jsList.optString(key);
                      // An empty relation falls back to the localized default relation text.
                      if ("".equals(value)||value == null){
                          value = mContext.getString(R.string.def_relation);
                      }
                      // Example for the flags below: with me = A and primary = B, account A gets
                      // 0, B gets 1 and any other account gets 4; if me and primary are both A,
                      // then A gets 2.
                      MemberBean bean = new MemberBean();
                      bean.setAccount(key);
                      bean.setRelation(value);
                      bean.setCanEdit(false);
                      // flag: 2 me & primary, 0 me, 1 primary, 4 others
                      if (key.equals(me) && key.equals(primary)) {
                          bean.setFlag(2);

                      } else if (key.equals(me)) {
                          bean.setFlag(0);

                      } else if (key.equals(primary)) {
                          bean.setFlag(1);

                      } else {
                          bean.setFlag(4);
                      }

                      map.put(key,bean);

                  }
              }
                //offline_members
                if (jsOffline!=null){
                    Iterator<String> iter = jsOffline.keys();
                    while (iter.hasNext()){
                        String key = iter.next();
                        // cus_wl entries keep their relation value exactly as given, with no
                        // default for empty, and are marked editable.
                        String value = jsOffline.optString(key);
                        MemberBean bean = new MemberBean();
                        bean.setAccount(key);
                        bean.setRelation(value);
                        bean.setCanEdit(true);
                        bean.setFlag(4);
                        map.put(key,bean);
                    }
                }

                if (jaInvite != null){ //invitation members
                    for (int i = 0; i < jaInvite.length(); i++) {
                        // Invitation entries are plain account strings; each becomes an editable
                        // bean with flag 3 and the localized invite label as its relation.
                        String key = jaInvite.getString(i);
                        MemberBean bean = new MemberBean();
                        bean.setAccount(key);
                        bean.setRelation(mContext.getString(R.string.invite_member));
                        bean.setCanEdit(true);
                        bean.setFlag(3);
                        map.put(key,bean);
                    }
                }



            } catch (JSONException e) {
                // A JSON error stops parsing partway through; entries added before the failure
                // stay in the map, and the map is still delivered below.
                e.printStackTrace();
            }
        }
        if (mOnGetMembers!=null)
            mOnGetMembers.getMember(mContext, status, mPid, me, map);
    }

    public void setOnGetMembers(OnGetMembers onGetMembers){
        this.mOnGetMembers = onGetMembers;
    }

    /**
     * getMemberAccount runs once per listed follower during parsing; getMember runs once at the
     * end with the HTTP status, device id, current account and the merged map.
     */
    public interface OnGetMembers{
        void getMemberAccount(Context context, String account);
        void getMember(Context context, int status, String pid, String me, HashMap<String, MemberBean> memberBeanArray);
    }


}
