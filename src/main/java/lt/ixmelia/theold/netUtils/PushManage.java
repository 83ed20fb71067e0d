/*
 * Binds and unbinds this device for push messages on background threads. Binding sends the token
 * through one of two HttpUtils calls, picked by the isGcm flag held on this instance, and records
 * in SPUtils whether the server answered 200. Unbinding shows a progress dialog, calls unbindPush
 * off the main thread, and passes the status and response to an OnResultListener on the main
 * thread.
 */
package lt.ixmelia.theold.netUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.interf.OnResultListener;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.SPUtils;

public class PushManage {
    /**
     * Read by each BindPush in doInBackground. Only the three-argument executeBindPush sets it, so
     * the two-argument form reuses the last value set on this instance, or false if it was never
     * set.
     */
    private boolean isGcm;

    /**
     * 异步绑定推送
     */
    public void executeBindPush(Context context, String pushToken){
        new BindPush(context).execute(pushToken);
    }

    public void executeBindPush(Context context, String pushToken, boolean isGcm) {
        this.isGcm = isGcm;
        new BindPush(context).execute(pushToken);
    }

    /**
     * 异步反绑定推送
     */
    public void executeUnBindPush(Context context, OnResultListener listener){
        new UnBindPush(context, listener).execute();
    }

    // 反绑定推送
    class UnBindPush extends AsyncTask<String, Void, CSSResult<Integer, String>> {
        private Context context;
        private ProgressDialog progressDialog;
        private OnResultListener resultListener;

        /**
         * The dialog is shown from the constructor, so the task has to be built on a thread that
         * can show UI.
         */
        public UnBindPush(Context context, OnResultListener listener){
            this.context = context;
            this.resultListener = listener;
            if(progressDialog != null)
                progressDialog.cancel();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.waitting));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected CSSResult<Integer, String> doInBackground(String... params) {
            // Passes null to unbindPush, and any params given to execute are ignored.
            CSSResult<Integer, String> cssResult = HttpUtils.newInstance(context.getApplicationContext()).unbindPush(null);
            System.out.println("respone:" + cssResult.getStatus()+ "   " + cssResult.getResp());
            return cssResult;
        }

        @Override
        protected void onPostExecute(CSSResult<Integer, String> result) {
            super.onPostExecute(result);

            // The listener gets the raw HTTP status and response body, and the dialog is cancelled
            // after the listener returns.
            if(resultListener != null){
                resultListener.onResult(context, result.getStatus(), result.getResp());
                if(progressDialog != null)
                    progressDialog.cancel();
            }
        }
    }

    // 绑定推送
    class BindPush extends AsyncTask<String, Void, String> {
        private Context context;

        public BindPush(Context context){
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            CSSResult<Integer, String> cssResult;
            if (!isGcm) {
                cssResult = HttpUtils.newInstance(context.getApplicationContext()).sendPushPara(params[0]);
            } else {
                cssResult = HttpUtils.newInstance(context.getApplicationContext()).sendPushParaGCM(params[0]);
            }
            LogUtils.e("respone:" + cssResult.getStatus()+ "   " + cssResult.getResp() + "   " + params[0]);
            // Only status 200 marks the push as bound, and any other status stores false over an
            // earlier success. Nothing is returned to the caller, so SPUtils holds the only record
            // of the outcome.
            if(cssResult.getStatus() == 200){
                SPUtils.storeIsBindPush(context, true);
            }else{
                SPUtils.storeIsBindPush(context, false);
            }
            return null;
        }
    }
}
