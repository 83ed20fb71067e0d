/*
 * Callbacks for the stages of binding a new device: success, in progress, already bound, failure
 * with a state code, and the identifiers reported once binding succeeds.
 */
package lt.ixmelia.theold.interf;

public interface OnAddNewDeviceResultListener {

    /**绑定成功*/
    void onBindSuccess(String msg);

    /**绑定中*/
    void onBinding(String msg);

    /**该设备已经被绑定*/
    void onHasBeenBind(String msg);

    /**绑定失败，会传回绑定状态码*/
    void onResultFail(int state);

    /**绑定成功，主页上传手表编号*/
    void onUploadWatchNumSuc(String qrCode, String pid, String akey, String simCode);

    void onBindResultState(int state, String deviceId);

    /**绑定成功之后返回这些*/
    void onIotResultSuccess(int state, String simCode, String qrCode, String pid, String akey);
}
