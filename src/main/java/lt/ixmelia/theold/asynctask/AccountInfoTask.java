/*
 * Uploads or downloads the user-info record on a background thread and reports the outcome to a
 * listener. On success it stores the record in the application's user info. Callers pick the
 * direction with uploadUserData or downloadUserData, which return the task so that execute can be
 * chained. doInBackground calls HttpUtils with the fixed user-info device ID and a share value of
 * 1. onPostExecute then reads the CSSResult on the UI thread.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.bean.UserInfo;
import lt.ixmelia.theold.interf.OnSyncServerResultListenner;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.JsonUtils;
import lt.ixmelia.theold.utils.LogUtils;

public class AccountInfoTask extends AsyncTask<Void, Void, Object> {

    private static final String TAG = "AccountInfoTask";

    private Context context;

    private int share;

    private String fileID;

    private OnSyncServerResultListenner listener;

    private UserInfo userInfo;

    private boolean isUpLoad;

    private String CSSdeviceID;

    public AccountInfoTask(Context context) {
        // Only the application context is kept, so the task does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.share = 1;
        this.CSSdeviceID = UserInfo.UPLOAD_DOWNLOAD_USERINFO_ID;
    }

    public AccountInfoTask uploadUserData(String fileID, UserInfo userInfo, OnSyncServerResultListenner listener) {
        isUpLoad = true;
        // The file ID is the account ID with the suffix literal removed; userInfo must be non-null
        // here.
        this.fileID = userInfo.getAccID().replace("@account.example","");
        this.userInfo = userInfo;
        this.listener = listener;
        LogUtils.e(TAG, "uploadUserData " + this.fileID + "  upload userinfo:" + userInfo.toString());
        return this;
    }

    public AccountInfoTask downloadUserData(String fileID, OnSyncServerResultListenner listener) {
        isUpLoad = false;
        if (fileID.startsWith("")){
            this.fileID = fileID;
        } else {
            this.fileID = "" + fileID;
        }
        this.listener = listener;
        LogUtils.wtf(TAG, "downloadUserData " + fileID);
        return this;
    }

    @Override
    protected Object doInBackground(Void... params) {
        // isUpLoad defaults to false, so a task executed without either setter takes the download
        // branch with a null fileID.
        if (isUpLoad) {
            byte[] bytes = userInfo.getUploadBuffer();
            LogUtils.e(TAG, "yy syncToServer:" + new String(bytes));
            return HttpUtils
                    .newInstance(context)
                    .syncToServer(CSSdeviceID, fileID, fileID, bytes, share);
        } else {
            LogUtils.e(TAG, "yy syncFromServer");
            return HttpUtils
                    .newInstance(context)
                    .syncFromServer(CSSdeviceID,fileID, null, share);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onPostExecute(Object result) {
        LogUtils.e(TAG, "onPostExecute " + result);
        // A null result means the HTTP helper returned nothing, and it is reported as a failure in
        // either direction.
        if (result == null){
            if (listener != null) {
                listener.onResultFail();
            }
            return;
        }

        if (isUpLoad){
            // The cast follows the branch: uploads get a Boolean response and downloads get a byte
            // array.
            CSSResult<Integer,Boolean> cssResult = (CSSResult<Integer,Boolean>) result;
            if (cssResult.getStatus() == 200) {
                // Success needs both status 200 and a true response; any other combination calls
                // onResultFail.
                if (cssResult.getResp()) {
                    saveToDb(userInfo);
                    if (listener != null) {
                        listener.onResultSuccess(userInfo);
                    }
                } else {
                    if (listener != null) {
                        listener.onResultFail();
                    }
                }
            }else{
                if (listener != null) {
                    listener.onResultFail();
                }
            }
        }else{
            CSSResult<Integer,byte[]> cssResult = (CSSResult<Integer,byte[]>) result;
            if (cssResult.getStatus() == 200){
                byte[] b = cssResult.getResp();
                LogUtils.e(TAG, "yy syncFromServer:" + new String(b));
                // The parsed info may be null. In that case nothing is saved, but onResultSuccess
                // is still called with null.
                UserInfo info = JsonUtils.parseUserInfoByte(b);
                if (info != null) {
                    LogUtils.e(TAG, "onPostExecute " + info.toString());
                    saveToDb(info);
                }
                if (listener != null) {
                    listener.onResultSuccess(info);
                }
            } else {
                if (listener != null) {
                    listener.onResultFail();
                }
            }
        }
    }

    private void saveToDb(UserInfo userInfo) {
        // Saving goes through BearApplication.updateUserInfo; this class opens no database itself.
        BearApplication.getInstance().updateUserInfo(userInfo);
    }
}
