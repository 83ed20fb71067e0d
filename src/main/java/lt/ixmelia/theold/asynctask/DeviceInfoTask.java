/*
 * Uploads a device's settings buffer to the server, or downloads and parses it, then stores the
 * resulting Device in the application and notifies an optional listener. The caller first
 * configures the task with uploadDeviceData or downloadDeviceData, which set the isUpLoad flag,
 * the ids and the listener, and then executes it. doInBackground issues the matching HttpUtils
 * call, and onPostExecute uses the same flag to cast the untyped result back to its concrete type.
 * A task that is never configured runs as a download, because isUpLoad defaults to false.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.bean.Device;
import lt.ixmelia.theold.interf.OnSyncServerResultListenner;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.JsonUtils;
import lt.ixmelia.theold.utils.LogUtils;

public class DeviceInfoTask extends AsyncTask<Void, Void, Object> {

    private final static String TAG = DeviceInfoTask.class.getSimpleName();

    private boolean isUpLoad;
    private String deviceId;
    private String fileID;
    private Device device;
    private OnSyncServerResultListenner listener;

    private Context context;
    /**
     * Fixed at 1 in the constructor and passed unchanged to both sync calls.
     */
    private int share;

    public DeviceInfoTask(Context context) {
        this.context = context;
        share = 1;
    }

    /**
     * Returns this so the call can be chained into execute. The device is kept so it can be saved
     * after a successful upload.
     */
    public DeviceInfoTask uploadDeviceData(String deviceId, String fileID, Device uploadDeviceInfo, OnSyncServerResultListenner listener) {
        this.isUpLoad = true;
        this.deviceId = deviceId;
        this.fileID = fileID;
        this.device = uploadDeviceInfo;
        this.listener = listener;
        LogUtils.e(TAG,"uploadDeviceData "+fileID+"  uploadDeviceInfo:"+uploadDeviceInfo.toString());

        return this;
    }

    public DeviceInfoTask downloadDeviceData(String deviceId, String fileID, OnSyncServerResultListenner listener) {
        this.isUpLoad = false;
        this.deviceId = deviceId;
        this.fileID = fileID;
        this.listener = listener;
        LogUtils.e(TAG,"downloadDeviceData "+fileID);

        return this;
    }

    /**
     * The result is typed Object because the upload returns CSSResult<Integer, Boolean> and the
     * download returns CSSResult<Integer, byte[]>.
     */
    @Override
    protected Object doInBackground(Void... params) {

        if (isUpLoad) {
            LogUtils.e(TAG, "syncToServer:" + deviceId);
            byte[] uploadBuffer = device.getUploadBuffer();
            HttpUtils httpUtils = HttpUtils.newInstance(context);
            return httpUtils.syncToServer(deviceId, fileID, fileID, uploadBuffer, share);
        } else {
            LogUtils.e(TAG, "syncFromServer:" + deviceId);

            HttpUtils httpUtils = HttpUtils.newInstance(context);
            return httpUtils.syncFromServer(deviceId, fileID, null, share);
        }

    }

    @Override
    protected void onPostExecute(Object objectCSSResult) {
        LogUtils.e(TAG,"onPostExecute "+objectCSSResult);
        if (objectCSSResult == null) {
            if (listener != null) {
                listener.onResultFail();
            }
            return;
        }
        // An upload counts as successful only when the status is 200 and the response flag is
        // true; only then is the local copy updated with the device that was sent.
        if (isUpLoad) {
            CSSResult<Integer, Boolean> cssResult = (CSSResult<Integer, Boolean>) objectCSSResult;
            if (cssResult.getStatus() == 200) {
                // 保存到本地
                if (cssResult.getResp()) {
                    saveToDb(device);
                    if (listener != null) {
                        listener.onResultSuccess(device);
                    }
                } else {
                    if (listener != null) {
                        listener.onResultFail();
                    }
                }
            } else {
                if (listener != null) {
                    listener.onResultFail();
                }
            }
        } else {
            CSSResult<Integer, byte[]> tempCssResult = (CSSResult<Integer, byte[]>) objectCSSResult;
            if (tempCssResult.getStatus() == 200) {
                byte[] downloadData = tempCssResult.getResp();
                // The downloaded bytes are decoded into a new Device for deviceId, which replaces
                // the stored one before the listener sees it.
                Device d =  JsonUtils.parseDeviceInfoByte(deviceId, downloadData);
                LogUtils.e(TAG,"onPostExecute "+d.toString());
                saveToDb(d);
                if (listener != null) {
                    listener.onResultSuccess(d);
                }
            } else {
                if (listener != null) {
                    listener.onResultFail();
                }
            }
        }


    }

    private void saveToDb(Device device) {
        BearApplication.getInstance().updateDevice(device);
    }

}
