/*
 * Downloads one file described by a DownloadParam, saves it as an image named by its fn through
 * BitmapUtil, and reports success with that name, or failure, to an optional listener.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.requestParam.DownloadParam;

import lt.ixmelia.theold.interf.OnDownloadImageFileListener;
import lt.ixmelia.theold.utils.BitmapUtil;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

/**
 * 下载照片
 */
public class DownloadImageFileTask extends AsyncTask<String, Void, byte[]> {

    private static final String TAG = DownloadImageFileTask.class.getSimpleName();

    private Context mContext;
    private final OnDownloadImageFileListener listener;
    private DownloadParam downloadParam;

    public DownloadImageFileTask(Context context, DownloadParam downloadParam, OnDownloadImageFileListener listener) {
        // Holds the application context rather than the one passed in, so the task keeps no
        // reference to an activity.
        mContext = context.getApplicationContext();
        this.downloadParam = downloadParam;
        this.listener = listener;
    }

    @Override
    protected byte[] doInBackground(String... params) {
        return HttpUtils.newInstance(mContext).download(downloadParam);
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        super.onPostExecute(bytes);
        // A null result or one shorter than 10 bytes counts as a failed download and is never
        // saved.
        if (bytes != null && bytes.length >= 10) {
            LogUtils.e(TAG, "file yes");
            BitmapUtil.saveBitmap(mContext, bytes, downloadParam.fn);
            if (listener != null) {
                listener.onDownloadImgSuc(downloadParam.fn);
            }
        } else {
            if (listener != null) {
                listener.onDownloadImgFail();
            }
        }
    }
}
