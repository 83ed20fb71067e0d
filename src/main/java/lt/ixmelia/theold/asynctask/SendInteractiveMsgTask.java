/*
 * Sends the text of one timeline message for a device and reports the outcome to a Handler as a
 * Message whose arg1 is the message's list position. setMessageBean must be called before execute,
 * because doInBackground reads the text from that bean. On success the bean takes the returned
 * token, the token is saved for the device and the stored message is updated. On a non-200 status,
 * or an "arr" of "1", the bean is marked failed.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.activity.InteractiveActivity;
import lt.ixmelia.theold.bean.TimeLineBean;
import lt.ixmelia.theold.db.TimeLineDBManager;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SendInteractiveMsgTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {
	public static final int SEND_SUCCESS = 901;
	public static final int SEND_FAILER = 900;
	/**
	 * Used as msg.what when the reply has "arr" equal to "1". Unlike the two public codes, it is
	 * an instance field.
	 */
	private int NoMoney = -88888;
	private Context mContext;
    private Handler mHandler;
    private TimeLineBean bean;
    private int position;
    private String deviceId;

	public SendInteractiveMsgTask(final Context mContext, Handler mHandler) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
	}
	
	public void setMessageBean(TimeLineBean msgbean,int position,String deviceId){
		this.bean = msgbean;
		this.position = position;
		this.deviceId = deviceId;
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		 String text=bean.getText();
		return HttpUtils.newInstance(mContext).babyInteraction(deviceId, text);
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		int status=result.getStatus();
		Message msg = new Message();
		msg.arg1 = position;
		// Any non-200 status marks the bean failed without reading the body.
		if(status!=200){
			bean.setSendFailer(true);
			msg.what = SEND_FAILER;
		}else{
			String resp = result.getResp();
			LogUtils.wtf("onPostExecute", "resp"+resp);
			JSONObject object;
			try {
				object = new JSONObject(resp);
				String tk = object.optString("tk");
				String notpintereAction = object.optString("arr");
				if(!TextUtils.isEmpty(notpintereAction)&&notpintereAction.equals("1")){
					bean.setSendFailer(true);
					msg.what = NoMoney;
				}else{
					bean.setToken(tk);
					bean.setSmsToken(tk);
					bean.setSendFailer(false);
					msg.what=SEND_SUCCESS;
					InteractiveActivity.savePushTk(mContext, deviceId, tk);
					TimeLineDBManager.getInstance(mContext).updateTextMessage(deviceId, bean);
				}
				
			} catch (JSONException e) {
				// Bad JSON leaves msg.what at its default of 0, and the message is still sent
				// below.
				e.printStackTrace();
			}
		}
		mHandler.sendMessage(msg);
	}

}
