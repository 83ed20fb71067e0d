/*
 * Uploads a device's bitmap off the UI thread and reports to an OnStringResultListener:
 * doInBackground encodes and sends the image, and onPostExecute reads the returned array as a
 * status code in element 0 and a JSON body in element 1. The bitmap is saved locally under
 * deviceid only after a successful upload.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import lt.ixmelia.theold.interf.OnStringResultListener;
import lt.ixmelia.theold.netUtils.EventHandlingPoolUtils;
import lt.ixmelia.theold.utils.BitmapUtil;
import lt.ixmelia.theold.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传服务器
 */
public class UploadImageFileTask extends AsyncTask<String, Void, String[]> {

	private OnStringResultListener listener;
	private Context context;

	private String deviceid;
	private String fileName;
	private Bitmap bitmap;

	public UploadImageFileTask(Context context, Bitmap bitmap, String deviceid,
			String fileName, OnStringResultListener listener) {
		super();
		this.context = context;
		this.bitmap = bitmap;
		this.deviceid = deviceid;
		this.fileName = fileName;
		this.listener = listener;
	}

	@Override
	protected String[] doInBackground(String... params) {
		// Arguments passed to execute are ignored; every input comes from the constructor.
		byte[] requestbyte = EventHandlingPoolUtils.newInstance().decodeImage(
				bitmap, 100);
		return HttpUtils.newInstance(context).uploadFile(deviceid,
				fileName, "1", requestbyte);
	}

	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);
		// A null array or a null status is treated like a parse failure and reported as -1.
		if ((result != null) && (result[0] != null)) {
			if ("200".equals(result[0])) {
				try {
					JSONObject object = new JSONObject(result[1]);
					// If "r" is missing, getString throws, so the listener gets -1 and the local
					// save is skipped.
					String r = object.getString("r");
					if (listener != null) {
						listener.onResultSuccess(r);
					}

					// 上传成功后本地保存
					BitmapUtil.saveBitmap(context, bitmap, deviceid);
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onResultFail(-1);
					}
				}
			} else {
				if (listener != null) {
					// Any other status is forwarded as its integer value, e.g. "500" becomes
					// onResultFail(500).
					listener.onResultFail(Integer.parseInt(result[0]));
				}
			}
		} else {
			// 通知出现异常
			if (listener != null) {
				listener.onResultFail(-1);
			}
		}
	}

}
