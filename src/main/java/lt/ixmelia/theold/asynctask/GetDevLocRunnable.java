/*
 * Fetches a device's GPS location synchronously on whichever thread runs it, and hands a parsed
 * LocBean to a listener. run makes the HTTP call, and processResult parses only status-200
 * responses. A non-200 status or a null parse result produces no listener call at all.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.bean.LocBean;
import lt.ixmelia.theold.interf.OnServiceLocationListener;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.JsonUtils;
import lt.ixmelia.theold.utils.LogUtils;

/**
 * 功能     获取设备的定位信息
 */

public class GetDevLocRunnable implements Runnable {
    private static final String TAG = "GetDevLocRunnable";

    private Context context;
    private String devId;
    private OnServiceLocationListener locListener;

    public GetDevLocRunnable(Context context, String devId, OnServiceLocationListener locListener) {
        this.context = context;
        this.devId = devId;
        this.locListener = locListener;
    }

    @Override
    public void run() {
        // The listener is called directly on the thread that runs this Runnable, not on the UI
        // thread, so a listener that touches views has to post back itself.
        CSSResult<Integer, String> result = HttpUtils.newInstance(context).getGPSLoc
                (devId, true);
        processResult(result);
    }

    /**
     * 处理结果
     */
    private void processResult(CSSResult<Integer, String> result) {
        LogUtils.e(TAG, "getGPSLoc result=" + result.getStatus() + "    " + result.getResp());


        if (result.getStatus() == 200) {
            LocBean locBean = JsonUtils.parseLocationInfoString(context, devId, result.getResp(),
                    true);
            if (locBean != null && locListener != null)
                locListener.serviceLocation(devId, locBean);


        }

    }

}
