/*
 * Downloads one device's image by its receipt, decodes it to a Bitmap, saves it under the device
 * id and reports success or failure to the listener. DownloadDevRunnable queues it when the device
 * info has a receipt.
 */
package lt.ixmelia.theold.runnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import lt.ixmelia.theold.interf.OnDownloadDeviceResultListener;
import lt.ixmelia.theold.netUtils.EventHandlingPoolUtils;
import lt.ixmelia.theold.utils.BitmapUtil;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

public class DownloadImageRunnable implements Runnable {
    private static final String TAG = DownloadImageRunnable.class.getSimpleName();
    private OnDownloadDeviceResultListener devInfoListener;
    private Context context;
    private String receipt, deviceId, fileName;

    public DownloadImageRunnable(Context context, String deviceId, String receipt, OnDownloadDeviceResultListener devInfoListener){
        this.context = context;
        this.deviceId = deviceId;
        this.receipt = receipt;
        this.devInfoListener = devInfoListener;
        // For device id "42" the download file name is "img_42".
        this.fileName = "img_" + this.deviceId;

        LogUtils.e(TAG, "deviceId: " + this.deviceId + ", receipt: " + this.receipt + ", fileName: " + this.fileName);
    }
    @Override
    public void run() {

        // 根据receipt下载文件
        byte[] result = null;
        // A null or empty receipt skips the request and leaves result null. The listener then gets
        // downloadDeviceImgFail with -1, the same code as a failed download.
        if(!TextUtils.isEmpty(receipt))
            result = HttpUtils.newInstance(context).downloadFile(deviceId, receipt, fileName, "1");

        if(result != null){

            LogUtils.e(TAG, "---downloadFile suc");

            Bitmap portraitBitmap = EventHandlingPoolUtils.newInstance().parseByteArray(result);
            BitmapUtil.saveBitmap(context, portraitBitmap, deviceId); // 保存图像

            if(devInfoListener != null) devInfoListener.downloadDeviceImgSuc(deviceId, portraitBitmap);
        }else{
            if(devInfoListener != null) devInfoListener.downloadDeviceImgFail(deviceId, -1);
        }
    }
}
