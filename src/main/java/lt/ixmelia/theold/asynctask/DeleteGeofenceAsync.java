/*
 * Deletes one geofence of a device on the server while a blocking progress dialog is shown, then
 * returns the HTTP status to an optional listener. The constructor shows the dialog,
 * doInBackground builds a delete request from just the geofence id and posts it, and onPostExecute
 * reports the status and dismisses the dialog.
 */
package lt.ixmelia.theold.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import java.util.HashMap;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.db.Geofence;
import lt.ixmelia.theold.interf.OnResultListener;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

public class DeleteGeofenceAsync extends AsyncTask<String, Void, Integer> {
    private Activity activity;
    private String devid;
    private OnResultListener resultListener;
    private ProgressDialog progressDialog ;
    private int geofenceId;
    public DeleteGeofenceAsync(Activity context, String deviceId, int geofenceId, OnResultListener resultListener) {
        this.activity = context;
        this.devid = deviceId;
        this.geofenceId = geofenceId;
        this.resultListener = resultListener;
        if(progressDialog!=null){
            progressDialog.cancel();
        }
        // The dialog appears as soon as the task is constructed, not when it is executed, and
        // touching outside it does not dismiss it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.waitting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Only the id is set on the Geofence; packHashMapData with ACTION_DEL turns it into the
        // request parameters.
        Geofence geofence = new Geofence.Builder(activity).geofenceID(geofenceId).build();
        HashMap<String, String> hashMap = geofence.packHashMapData(Geofence.ACTION_DEL);

        HttpUtils httpUtils = HttpUtils.newInstance(activity.getApplicationContext());
        CSSResult<Integer,String> result = httpUtils.setSafeZone(devid,hashMap);

        LogUtils.e("删除数据",hashMap.toString());
        System.out.println("respone:" + result.getResp());

        return result.getStatus();
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (resultListener != null) {
            // The listener gets the raw status code, e.g. 200, and an empty message; the dialog is
            // cancelled after the callback.
            resultListener.onResult(activity, integer, "");
        }
        if(progressDialog!=null){
            progressDialog.cancel();
        }
    }
}
