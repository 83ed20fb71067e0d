/*
 * Fetches one device's info from the server, parses it into a Device, stores it through
 * BearApplication and reports the result to an OnDownloadDeviceResultListener. When the parsed
 * device carries an image receipt, a DownloadImageRunnable is queued on the EventHandlingPoolUtils
 * pool, so image callbacks arrive separately and may come after the info callback.
 */
package lt.ixmelia.theold.runnable;

import android.content.Context;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.bean.Device;
import lt.ixmelia.theold.interf.OnDownloadDeviceResultListener;
import lt.ixmelia.theold.netUtils.EventHandlingPoolUtils;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.JsonUtils;
import lt.ixmelia.theold.utils.LogUtils;

public class DownloadDevRunnable implements Runnable {
    private static final String TAG = DownloadDevRunnable.class.getSimpleName();
    private Context context;
    private String deviceid;
    private OnDownloadDeviceResultListener devInfoListener;
    public DownloadDevRunnable(Context context, String reqid, OnDownloadDeviceResultListener devInfoListener){
        this.context = context;
        this.deviceid = reqid;
        this.devInfoListener = devInfoListener;
    }
    @Override
    public void run() {

        // Starts at 200, so a 200 reply with a null or empty body still reaches
        // downloadDeviceInfoFail with status 200. A null result reports -1 instead.
        int status = 200;

        // The device id is passed as both of the first two arguments.
        CSSResult<Integer, byte[]> cssResult = HttpUtils.newInstance(context).syncFromServer(deviceid, deviceid, null, 1);

        if(cssResult != null){

            status = cssResult.getStatus();

            if(status == 200){

                byte[] result = cssResult.getResp();
                if(result != null) {

                    String backdebug = new String(result);

                    LogUtils.e(TAG, backdebug);

                    if (!TextUtils.isEmpty(backdebug)) {

                        Device device = JsonUtils.parseDeviceInfoByte(deviceid, result);

                        // When the receipt is empty, no image download starts, but the device is
                        // still saved and reported.
                        String receipt = device.getImg_r();

                        if (!TextUtils.isEmpty(receipt)) {
                            DownloadImageRunnable downloadImageRunnable = new DownloadImageRunnable(context, deviceid, receipt, devInfoListener);
                            EventHandlingPoolUtils.newInstance().execute(downloadImageRunnable);
                        }

                        // Saved after the image task is queued, so the image download can run at
                        // the same time as the database update.
                        saveToDB(context, device);

                        if(devInfoListener != null) devInfoListener.downloadDeviceInfoSuc(device);
                    } else {
                        if(devInfoListener != null) devInfoListener.downloadDeviceInfoFail(deviceid, status);
                    }
                } else {
                    if(devInfoListener != null) devInfoListener.downloadDeviceInfoFail(deviceid, status);
                }
            } else {
                if(devInfoListener != null) devInfoListener.downloadDeviceInfoFail(deviceid, status);
            }

        } else {
            if(devInfoListener != null) devInfoListener.downloadDeviceInfoFail(deviceid, -1);
        }
    }

    // 保存设备信息到数据库中
    private void saveToDB(Context context, Device device){
        BearApplication.getInstance().updateDevice(device);
    }
}
