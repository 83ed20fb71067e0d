/*
 * Sends heart-rate settings for one device in the background. On the main thread it stores them
 * locally on status 200, then reports the outcome to RealHbSettingActivity.result.
 */
package lt.ixmelia.theold.runnable;

import android.os.AsyncTask;

import lt.ixmelia.theold.activity.RealHbSettingActivity;
import lt.ixmelia.theold.bean.HbSetBean;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.SPUtils;

/**
 * 心率设置的异步请求类
 */
public class UpHbsetTask extends AsyncTask<Void, Void, Integer> {

    private RealHbSettingActivity context;
    private String devid;
    private HbSetBean hbSetBean;

    public UpHbsetTask(HbSetBean hbSetBean, String devid, RealHbSettingActivity context) {
        this.hbSetBean = hbSetBean;
        this.devid = devid;
        this.context = context;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Integer status=HttpUtils.newInstance(context).sendhbset(devid,hbSetBean.isIsopen(),hbSetBean.getRate(),hbSetBean.getMb(),hbSetBean.getMe(),hbSetBean.getExh(),hbSetBean.getExl()).getStatus();
        try {
            // Waits three seconds after the request returns, which delays the result callback. An
            // interruption only prints the stack trace.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return status;
    }

    @Override
    protected void onPostExecute(Integer status) {
        // Only 200 counts as success. Local SPUtils data is left unchanged on failure, and the
        // activity gets the same bean either way.
        if (status == 200) {
            //更新本地数据
            SPUtils.setHbSetData(context,devid,hbSetBean.isIsopen(),hbSetBean.getRate(),hbSetBean.getMb(),hbSetBean.getMe(),hbSetBean.getExh(),hbSetBean.getExl());
            context.result(true,hbSetBean);
        }else{
            context.result(false,hbSetBean);
        }
    }

    public interface HbSetCallBack {
        void result(boolean success, HbSetBean hbSetBean);
    }
}
