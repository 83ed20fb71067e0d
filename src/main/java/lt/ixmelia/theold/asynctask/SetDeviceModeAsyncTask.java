/*
 * Sends a device mode change to the server and, when the server accepts it, stores the requested
 * mode on the app's cached device and uploads the device data. The listener receives a code and
 * the requested mode. The code is the HTTP status, or -1 when there is no result, or 1 when the
 * reply is 200 but its state is not "0".
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.bean.Device;
import lt.ixmelia.theold.interf.OnResultListener;
import lt.ixmelia.theold.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public	class SetDeviceModeAsyncTask extends AsyncTask<String, Void, CSSResult<Integer, String>>{
	      private  OnResultListener listener;
	      private Context mContext;
	      private  String mode;
	      private String devMode;
	      private String currentid;
	      public SetDeviceModeAsyncTask(Context context,String currentId,String mode,OnResultListener listener){
	    	  this.mContext=context;
	    	  this.currentid=currentId;
	    	  this.listener=listener;
	    	  this.mode=mode;
	    	  // The value sent to the server is the opposite of the requested mode: "0" sends "1"
	    	  // and "1" sends "0". Any other mode leaves devMode null.
	    	  if("0".equals(mode)){
	    		  devMode="1";
	    	  }else if("1".equals(mode)){
	    		  devMode="0";
	    	  }
	      }
		@Override
		protected CSSResult<Integer, String> doInBackground(String... params) {
			return HttpUtils.newInstance(mContext)
					.setDeviceMode(currentid, devMode, 0);
		}
		
		@Override
		protected void onPostExecute(CSSResult<Integer, String> result) {
			super.onPostExecute(result);
			int responseCode = -1;
			
			
			if(result!=null){
				responseCode = result.getStatus();
				if(responseCode==200){
					try {
						JSONObject jsonObject = new JSONObject(result.getResp());
						String state = jsonObject.optString("state");
						if("0".equals(state)){
						// The cached device is given the requested mode, not the inverted value
						// that was sent.
						Device d = BearApplication.getInstance().getDevice(currentid);
						d.setCmd_mode(mode);
						BearApplication.getInstance().updateDevice(d);
						DeviceInfoTask deviceInfoTask = new DeviceInfoTask(mContext);
						deviceInfoTask.uploadDeviceData(currentid, currentid, d, null).execute();
						}else{
							responseCode  =1;	
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if(listener!=null){
				listener.onResult(mContext, responseCode, mode);
			}
		}
	      
}
