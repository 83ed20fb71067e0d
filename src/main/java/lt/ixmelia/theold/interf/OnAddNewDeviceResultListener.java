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
    void onUploadWatchNumSuc(String resultBody, String watchNum, String account, String token);

    void onBindResultState(int resultState, String msg);

    /**绑定成功之后返回这些*/
    void onIotResultSuccess(int resultState, String iotId, String productKey, String deviceName, String deviceSecret);
}
