/*
 * Sends a watch's SIM number to the server in the background and reports the result to an
 * OnAddNewDeviceResultListener on the UI thread. The request form depends on which identifiers
 * were supplied: a non-null qrCode takes priority over the pid and akey pair. When neither form
 * can be used, no request is sent and the listener gets failure -1.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.interf.OnAddNewDeviceResultListener;
import lt.ixmelia.theold.utils.HttpUtils;

public class UploadWatchSimCodeAsync extends
		AsyncTask<String, Void, CSSResult<Integer, String>> {

	private Context context;
	private String qrCode;
	private String coutry;
	private String simCode;
	private String pid ;
	private String akey ;
	private String mcc ;
	private String mnc ;
	private OnAddNewDeviceResultListener resultListener;

	public UploadWatchSimCodeAsync(Context context,String coutry,String simCode, String qrCode,
			String pid, String akey,String mcc,String mnc,
			OnAddNewDeviceResultListener resultListener) {
		super();
		this.context = context;
		this.coutry = coutry;
		this.qrCode = qrCode;
		this.simCode = simCode;
		this.pid = pid;
		this.akey = akey;
		this.mcc = mcc;
		this.mnc = mnc;
		this.resultListener = resultListener;
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		CSSResult<Integer, String> result = null;
		// Only null is checked here, so an empty qrCode still selects the QR-code request; pid and
		// akey must both be non-empty to be used.
		if (qrCode != null) {
			result = HttpUtils.newInstance(context
					.getApplicationContext()).sendWatchNum(simCode,qrCode,mcc,mnc);
		}else if((!TextUtils.isEmpty(pid))&&(!TextUtils.isEmpty(akey))){
			result = HttpUtils.newInstance(context
					.getApplicationContext()).sendWatchNum(simCode, pid, akey,mcc,mnc);
		}

		return result;
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		if (result != null) {
			System.out.println("respone:"+result.getResp());
			if (result.getStatus() == 200) {
				if (resultListener != null) {
					// Success passes back all four stored identifiers unchanged, whichever branch
					// sent the request.
					resultListener.onUploadWatchNumSuc(qrCode,pid,akey,simCode);
				}
			} else {
				if (resultListener != null) {
					resultListener.onResultFail(result.getStatus());
				}
			}
		} else {
			if (resultListener != null) {
				resultListener.onResultFail(-1);
			}
		}
	}
}
