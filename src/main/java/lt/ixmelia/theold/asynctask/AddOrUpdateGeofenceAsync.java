/*
 * Sends a geofence add or update for the application's current device while a progress dialog
 * blocks the screen, then reports the HTTP status to a listener. The constructor copies the bean
 * into a Geofence through its builder and shows the dialog. doInBackground packs that Geofence
 * into a map for the given action and calls setSafeZone. onPostExecute writes the local row only
 * when the server returned 200 and the action is ACTION_UPDATE.
 */
package lt.ixmelia.theold.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import java.util.HashMap;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.bean.GeofenceBean;
import lt.ixmelia.theold.db.Geofence;
import lt.ixmelia.theold.interf.OnResultListener;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

/**
 * 更新或者添加围栏
 */

public class AddOrUpdateGeofenceAsync extends AsyncTask<String, Void, Integer> {

    private GeofenceBean geofenceBean;
    private Activity activity;
    private String deviceID;
    private OnResultListener resultListener;
    private ProgressDialog progressDialog;
    private int geofenceAction;
    private Geofence geofence;

    public AddOrUpdateGeofenceAsync(Activity activity, GeofenceBean geofenceBean, int geofenceAction,OnResultListener resultListener) {
        // A null bean returns at once, leaving every field unset and showing no dialog.
        if (geofenceBean == null){
            return;
        }
        deviceID = BearApplication.getInstance().getCurrentId();
        this.activity = activity;
        this.geofenceBean = geofenceBean;
        this.resultListener = resultListener;
        this.geofenceAction = geofenceAction;
        if (progressDialog != null){
            progressDialog.cancel();
        }
        // The dialog is created and shown in the constructor, so the task has to be built while
        // the activity can show windows. Touches outside the dialog do not close it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.waitting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        geofence = new Geofence.Builder(activity)
                .geofenceID(geofenceBean.getGeofenceID())
                .safeLevel(geofenceBean.getSafeLevel())
                .longitude(geofenceBean.getLongitude())
                .latitude(geofenceBean.getLatitude())
                .radius(geofenceBean.getRadius())
                .geofenceAddr(geofenceBean.getGeofenceAddr())
                .workDay(geofenceBean.getWorkDay())
                .enterTime(geofenceBean.getEnterTime())
                .leaveTime(geofenceBean.getLeaveTime())
                .geofenceName(geofenceBean.getGeofenceName())
                .build();
    }

    @Override
    protected Integer doInBackground(String... params) {
        // The action value decides what packHashMapData puts into the request map.
        HashMap hashMap = geofence.packHashMapData(geofenceAction);
        CSSResult<Integer,String> cssResult = HttpUtils.newInstance(activity.getApplicationContext())
                .setSafeZone(deviceID, hashMap);
        LogUtils.e("" ,"AddOrUpdateGeofenceAsync:" + hashMap.toString());
        System.out.println("respone:"+cssResult.getResp());
        // Only the status code goes back to the UI thread; the response body is just printed.
        return cssResult.getStatus();
    }

    @Override
    protected void onPostExecute(Integer status) {
        super.onPostExecute(status);
        //强制联网成功才更新数据库
        if (status == 200 && geofenceAction == Geofence.ACTION_UPDATE) {
            if (geofence != null) {
                // The row is matched by device ID and the bean's geofence ID. Any other action,
                // including adding, writes no local row here.
                geofence.update("id_device=? and geofenceid=?", new String[]{deviceID, String.valueOf(geofenceBean.getGeofenceID())});
            }
        }
        // Both the callback and the dialog cancel sit inside this check, so with a null listener
        // the dialog stays open.
        if (resultListener != null) {
            resultListener.onResult(activity, status, "");
            if (progressDialog != null){
                progressDialog.cancel();
            }
        }
    }
}
