/*
 * Sends a batch of white-list changes for device mPid in one request and passes the raw status and
 * reply to an OnCallBackResult. setParams must be called before execute to build the member
 * string, and setOnCallBackResult before the task finishes, because onPostExecute calls the
 * callback directly.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import java.util.ArrayList;

import lt.ixmelia.theold.bean.MemberBean;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

/**
 * 批量编辑白名单
 */
public class EditWhiteListTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {

	private static final String TAG = EditWhiteListTask.class.getSimpleName();

	public static final int ACTION_DELETE = 1;
	public static final int ACTION_UPDATE = 2;

	private String mPid;
	private String mMemberParams;
	private Context mContxt;

	private OnCallBackResult mCallBackResult;

	public EditWhiteListTask(Context context, String currentID) {
		mContxt = context;
		mPid = currentID;
	}

	public void setParams(ArrayList<MemberBean> members){
		// Each member becomes action,account,relation followed by a bar, e.g. two members give
		// "1,a,x|2,b,y|" before trimming.
		StringBuffer sBuffer = new StringBuffer();
		int size = members.size();
		for (int i = 0; i < size; i++) {
			MemberBean bean = members.get(i);
			// for example ---action,account,relation|action,account,relation
			sBuffer.append(bean.getAction());
			sBuffer.append(",");
			sBuffer.append(bean.getAccount());
			sBuffer.append(",");
			sBuffer.append(bean.getRelation());
			sBuffer.append("|");
		}
		String string = sBuffer.toString();
		// Removes the trailing bar; for an empty list Math.max keeps the end index at zero, so the
		// result is "".
		mMemberParams = string.substring(0, Math.max(0, string.length() - 1));
		LogUtils.e(TAG, "mMemberParams :" + mMemberParams);
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		return HttpUtils.newInstance(mContxt).editWhiteListMulti(mPid, mMemberParams);
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		// Status and reply go to the callback unchanged, and their meaning is left to the caller.
		int status = result.getStatus();
		String resp = result.getResp();
		mCallBackResult.editResult(status, resp);
	}

	public void setOnCallBackResult(OnCallBackResult callBackResult) {
		this.mCallBackResult = callBackResult;
	}

	public interface OnCallBackResult{
		public void editResult(int status, String resp);
	}

}
