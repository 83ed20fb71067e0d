package lt.ixmelia.theold.activity;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.interf.OnSyncServerResultListenner;
import lt.ixmelia.theold.interf.SynchronizedBean;
import lt.ixmelia.theold.utils.ToastUtil;

class DeviceInfoActivityClosure2 implements OnSyncServerResultListenner {
    final DeviceInfoActivity activity;

    DeviceInfoActivityClosure2(final DeviceInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResultSuccess(SynchronizedBean db) {
        activity.dismissProgressDialog();
        activity.deviceGroup.setText(activity.chooseGroup);
    }

    @Override
    public void onResultFail() {
        activity.dismissProgressDialog();
        ToastUtil.show(activity, R.string.upload_fail);
    }
}
