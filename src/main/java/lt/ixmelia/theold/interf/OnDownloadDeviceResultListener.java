/*
 * Callbacks for loading devices: an empty, failed or successful pid list, per-device info and
 * avatar results, and changes of the current device. DevListUtil drives the list, info and
 * current-device callbacks.
 */
package lt.ixmelia.theold.interf;

import android.graphics.Bitmap;

import java.util.ArrayList;

import lt.ixmelia.theold.bean.Device;

public interface OnDownloadDeviceResultListener {

    void onDevListResultEmpty();

    void onDevListResultFail(int state);

    void onDevListResultSuc(ArrayList<String> pidList);

    void downloadDeviceInfoSuc(Device device);

    void downloadDeviceInfoFail(String devid, int state);

    /**
     * 当前的设备发生改变
     *
     * @param id 设备ID
     */
    void onCurrentDeviceChange(String id);

    /**
     * 设备头像下载完成
     *
     * @param bitmap 设备头像
     */
    void downloadDeviceImgSuc(String devid, Bitmap bitmap);

    /**
     * 设备头像下载失败
     */
    void downloadDeviceImgFail(String devid, int state);
}
