/*
 * A single shared instance shows a dialog for entering a phone number, MCC and MNC for the device
 * whose serial is passed to show. It uploads these with UploadWatchSimCodeAsync. show reads the
 * device's QR code from the application's device store and builds the BaseDialog only once,
 * reusing it afterward. The positive button shows a progress dialog and starts the upload, or
 * reports failure at once when the QR code is empty. The shared listener stores the sim code and
 * closes both dialogs on success, and on failure it only shows a toast and hides the progress. The
 * context, sn and qrcode fields are overwritten on each show, so the listener and button act on
 * the latest call's values.
 */
package lt.ixmelia.theold.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.asynctask.UploadWatchSimCodeAsync;
import lt.ixmelia.theold.interf.OnAddNewDeviceResultListener;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.SPUtils;
import lt.ixmelia.theold.utils.ToastUtil;

public class ModifyDevicesSimCodeDialog {

    private  EditText mEtPhone;
    private static ModifyDevicesSimCodeDialog instance;
    private Context context;

    private ModifyDevicesSimCodeDialog(){
    }

    public static ModifyDevicesSimCodeDialog getInstance(){
        if(instance == null) {
            instance = new ModifyDevicesSimCodeDialog();
        }
        return instance;
    }

    private BaseDialog baseDialog;
    public void show(final Context mcontext, final String sn){
        // This checks the context from the previous call, before it is replaced. If that activity
        // is destroyed, the dialogs tied to it are dropped so new ones are built for the new
        // context.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            baseDialog = null;
            mProgressDialog = null;
        }
        this.context = mcontext;
        this.sn = sn;
        qrcode = BearApplication.getInstance().getDevice(sn).getQr_code();
        if(baseDialog == null) {
            baseDialog = new BaseDialog(mcontext);
            baseDialog.setTitle(mcontext.getString(R.string.set_simcode));
            baseDialog.setCustomView(initCustomView(mcontext));
            // With no negative button and cancelling disabled, the only dismiss call in this class
            // is in the upload-success callback.
            baseDialog.hideNagativeButton();
            baseDialog.setCancelable(false);
            // The lambda captures the mcontext from the call that built the dialog, but it reads
            // sn and qrcode from the fields. Later shows therefore upload for the newest device
            // while still using the first context for the progress dialog.
            baseDialog.setPositiveButton(v -> {
                showProgressDialog(mcontext, R.string.uploading, false);
                String wphone = mEtPhone.getText().toString();
                String mcc = etmcc.getText().toString().trim();
                String mnc = etmnc.getText().toString().trim();
                // A null or empty QR code skips the upload and goes straight to onResultFail(-1),
                // which shows a toast and hides the progress.
                if (!TextUtils.isEmpty(qrcode)) {
                    UploadWatchSimCodeAsync uploadWatchSimCodeAsync = new UploadWatchSimCodeAsync(mcontext, "", wphone, qrcode, this.sn, null, mcc, mnc, resultListener);
                    uploadWatchSimCodeAsync.execute();
                } else {
                    resultListener.onResultFail(-1);
                }
            });
        }else{
            baseDialog.show();
        }
    }

    private String qrcode;
    private String sn;
    private EditText etmcc;
    private EditText etmnc;
    private ProgressDialog mProgressDialog;
    /**
     * Of these callbacks, only upload success and failure do any work. Both use the context field
     * set by the latest show.
     */
    private OnAddNewDeviceResultListener resultListener = new OnAddNewDeviceResultListener() {

        @Override
        public void onBinding(String sn) {
        }

        @Override
        public void onBindSuccess(String sn) {
        }

        @Override
        public void onHasBeenBind(String sn) {
        }

        @Override
        public void onBindResultState(int stateCode, String sn) {

        }


        @Override
        public void onUploadWatchNumSuc(String qrCode, String pid, String akey, String simCode) {
            // The sim code is stored under the pid reported back by the upload, not under the sn
            // field.
            SPUtils.storeDeviceSimCode(context, pid, simCode);
            ToastUtil.show(context, R.string.upload_suc);
            dismissProgressDialog();
            baseDialog.dismiss();
        }

        @Override
        public void onIotResultSuccess(int state, String simCode, String qrCode, String pid, String akey) {

        }

        @Override
        public void onResultFail(int errorCode) {
            ToastUtil.show(context, R.string.upload_fail);
            dismissProgressDialog();
        }

    };
    private View initCustomView(Context mcontext) {
        View view = LayoutInflater.from(mcontext).inflate(R.layout.layout_edittext, null);
        this.mEtPhone = (EditText) view.findViewById(R.id.editText1);
        this.etmcc =  (EditText) view.findViewById(R.id.et_mcc);
        this.etmnc =  (EditText) view.findViewById(R.id.et_mnc);
        return view;
    }

    /**
     * One ProgressDialog is reused across calls, so its message and cancelable flag are set again
     * each time. The show is wrapped in a try because showing on a finished activity can throw,
     * and that error is only logged.
     */
    protected void showProgressDialog(Context aty, int messageResId, boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(aty);

        }
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setMessage(aty.getString(messageResId));
        try {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } catch (Exception e) {
            LogUtils.e("activity no running");
        }
    }

    /**
     * 移除进度框
     */
    protected void dismissProgressDialog() {
        // Errors from dismissing, for example when the window is already gone, are swallowed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
