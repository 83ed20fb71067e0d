package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.requestParam.FileEnum;
import com.zendatro.requestParam.UploadParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import lt.ixmelia.theold.utils.Config;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads an audio file, a bitmap or the normal log file, chosen by the type given at
 * construction. The upload result array is {status, response}, and the listener gets the code and
 * tokens.
 */
public class UpLoadFileTask extends AsyncTask<String, Void, String[]> {

    public static final int UPLOAD_TYPE_AUDIO = 0;
    public static final int UPLOAD_TYPE_IMAGE = 1;
    public static final int UPLOAD_TYPE_LOG = 3;
    
    private String mPrifixPath;
    private Context mContext;
    private UploadParam mUploadParam;
    private OnUploadFileListner mListener;
    private int mUploadType;
    private Bitmap mBitmap;

    public UpLoadFileTask(Context context, int uploadType) {
        mContext = context;
        this.mUploadType = uploadType ;
    }

    public void setPrifixPath(String prifixPath) {
        this.mPrifixPath = prifixPath;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * Must be called before execute(), since doInBackground reads mUploadParam for every type. For
     * audio, fn is also the file name under the prefix path.
     */
    public void setParams(String deviId, String fn, String usage, FileEnum share, String source) {
        mUploadParam = new UploadParam();
        mUploadParam.deviId = deviId;
        mUploadParam.fn = fn;
        mUploadParam.usage = usage;
        mUploadParam.share = share;
        mUploadParam.src = source;
    }

    @Override
    protected String[] doInBackground(String... strings) {
        byte[] file = null;
    	// A type other than the three constants leaves file null and ends with status "-1".
    	if (mUploadType == UPLOAD_TYPE_AUDIO) {
            String filePath = mPrifixPath + File.separator + mUploadParam.fn;
            file = getByteFile(filePath);
             LogUtils.e("---UploadFile", "UPLOAD_TYPE_AUDIO filePath:" + filePath + ",file.length = " + (file == null ? -1 : file.length));
        } else if (mUploadType == UPLOAD_TYPE_IMAGE) {
            file = getByteFile(mBitmap);
        } else if (mUploadType == UPLOAD_TYPE_LOG) {
            String path = Config.getStorageFilePath(mContext, "Logcat", "normal_log");
            file = getByteFile(path);
             LogUtils.e("---UploadFile", "path: " + path + ", file: " + Arrays.toString(file));
        }
        // If no bytes could be read, the status is "-1" and no request is sent.
        if (file == null) {
            return new String[]{"-1", null};
        }
        return HttpUtils.newInstance(mContext).upload(mUploadParam, file);
    }

    @Override
    protected void onPostExecute(String[] callback) {
        super.onPostExecute(callback);
        LogUtils.e("", "send record to srv status=" + callback[0] + "  resp=" + callback[1]);
        String code = callback[0];
        String sms_token = "";
        String bi_token = "";
        String r = "";
        // In a 200 response, an "arr" of "1" changes the code to -6226 but keeps the tokens
        // already read.
        if ("200".equals(code)) {
            String result = callback[1];
            try {
                JSONObject jo = new JSONObject(result);
                sms_token = jo.optString("sms_token");
                bi_token = jo.optString("bi_token");
                r = jo.optString("r");
           String arr = jo.optString("arr");
           if (!TextUtils.isEmpty(arr) && arr.equals("1"))
                 code = "-6226";
        	
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // code must be numeric text. setOnUploadFileListner must be called before execute(),
        // because mListener is used with no null check.
        mListener.getUploadResult(Integer.parseInt(code), sms_token, bi_token, r);
    }

    /**
     * Reads the whole file in 1 KB chunks. Returns null if the file cannot be opened or read.
     */
    private byte[] getByteFile(String path) {
        File file = new File(path);
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] bytes = new byte[1024];
            int len = -1;
            while ((len = fis.read(bytes)) != -1) {
                bos.write(bytes, 0, len);
            }
            fis.close();
            bos.close();
            return bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private byte[] getByteFile(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG ignores the quality value, so the bitmap is encoded lossless at full size.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
    
    public void setOnUploadFileListner(OnUploadFileListner listner) {
        mListener = listner;
    }

    public interface OnUploadFileListner {

        void getUploadResult(int code, String sms_token, String bi_token, String ref);
    }
}
