/*
 * Downloads several files in one request and splits the combined binary reply into separate files
 * on disk, signalling the result to a Handler. run first asks the server for a token per ref and
 * joins them into one encoded parameter string. It then downloads the blob, reads its header of
 * per-file lengths and cuts each chunk into a ref and file data. Each chunk's ref selects its
 * DownloadParam from mRefMap, and that param's fn names the output file under the prefix path.
 * setRefMap, setParamsList and setPrifixPath must all be called before run.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendatro.oauth.MiscUtil;
import com.zendatro.requestParam.DownloadParam;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import lt.ixmelia.theold.utils.FileUtil;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;

import org.json.JSONObject;

public class DownLoadMultiFilesRunnable implements Runnable {
    public static final int MULTIFILES_DOWNLOAD_EMPTY = 0x46;
    public static final int MULTIFILES_DOWNLOADED = 0x47;
    private Context mContext;
    private HashMap<String, DownloadParam> mRefMap;

    private Handler mHandler;
    /**
     * The byte offset where the first file chunk starts; getFilesLength sets it, and run reads it
     * only after that call.
     */
    private int HEADLEN = 0;

    private List<DownloadParam> mPramsList;

    private String prifixPath;

    public DownLoadMultiFilesRunnable(Context mContext, Handler mhandler) {
        this.mContext = mContext;
        this.mHandler = mhandler;
    }


    public void setRefMap(HashMap<String, DownloadParam> refMap) {
        this.mRefMap = refMap;
    }

    public void setParamsList(List<DownloadParam> paramsList) {
        mPramsList = paramsList;
    }

    public void setPrifixPath(String perifixPath) {
        this.prifixPath = perifixPath;
    }

    @Override
    public void run() {
        String mMultiParams = getMultiParams();
        if ("".equals(mMultiParams)) {
            LogUtils.wtf("DownLoadMultiFilesRunnable***", "mMultiParams is null");

            mHandler.sendEmptyMessage(MULTIFILES_DOWNLOAD_EMPTY);
            return;
        }
        byte[] downloadMultiFile = HttpUtils.newInstance(mContext).downloadMultiFile(mMultiParams);

        if (downloadMultiFile == null) {
            LogUtils.wtf("DownLoadMultiFilesRunnable***", "downloadMultiFile is null");
            mHandler.sendEmptyMessage(MULTIFILES_DOWNLOAD_EMPTY);
            return;
        }
        int[] filesLength = getFilesLength(downloadMultiFile);

        if (filesLength == null) {
            LogUtils.wtf("DownLoadMultiFilesRunnable***", "filesLength is null");
            mHandler.sendEmptyMessage(MULTIFILES_DOWNLOAD_EMPTY);
            return;
        }
        byte[] file;
        String fileName;

        int offset = 0;
        // One message is reused and sent once after the loop, so the handler gets a single
        // MULTIFILES_DOWNLOADED however many files were saved.
        Message message = new Message();
        LogUtils.wtf("DownLoadMultiFilesRunnable***", "HEADLEN" + HEADLEN);
        for (int i = 0; i < filesLength.length; i++) {
            int singleFileLength = filesLength[i];
            // Each chunk holds one byte giving the ref length, then the ref bytes, then the file
            // data, and its header length covers all three. Example: with two files the first
            // chunk starts at HEADLEN 9. A length of 10 with ref length byte 3 gives 3 ref bytes
            // and 10 - 3 - 1 = 6 file bytes, and the next chunk starts at offset 10, i.e. byte 19.
            byte refLen = downloadMultiFile[HEADLEN + offset];

            byte[] tempRef = new byte[refLen];
            file = new byte[singleFileLength - tempRef.length - 1];


            System.arraycopy(downloadMultiFile, HEADLEN + offset + 1, tempRef, 0, tempRef.length);
            fileName = getFileNameString(tempRef);

            System.arraycopy(downloadMultiFile, HEADLEN + offset + 1 + tempRef.length, file, 0, file.length);

            offset += singleFileLength;
            DownloadParam downloadParam = mRefMap.get(fileName);
            String filePath = prifixPath + File.separator + downloadParam.fn;

            LogUtils.e("file...........", "filePath:" + filePath + "  file" + file);
            FileUtil.saveFile(filePath, file);
            message.what = MULTIFILES_DOWNLOADED;
        }
        mHandler.sendMessage(message);

    }


    /**
     * Extracts the data of a reply that holds a single file. It uses the same chunk layout, with a
     * header of 3 bytes plus one 3-byte length, so the chunk starts at byte 6.
     */
    public static byte[] getSingleFile(byte[] downloadFile) {
        LogUtils.e("xxxxxxxxxxxx" + downloadFile.length, "audio yes>>> + " + downloadFile + "   ");
        int length = getFileLength(downloadFile);
        // 文件在头部（3 个字节 + 1 个文件长度的 3 个字节）之后
        int head = 6;
        byte refLen = downloadFile[head];

        byte[] refs = new byte[refLen];
        byte[] file = new byte[length - refs.length - 1];

        System.arraycopy(downloadFile, head + 1, refs, 0, refs.length);

        System.arraycopy(downloadFile, head + 1 + refs.length, file, 0, file.length);
        return file;
    }

    /**
     * Builds the multi-download parameter. Each returned ref that has a "tk" adds tk,ref,src and a
     * '|' separator; the trailing '|' is dropped and the result is URL-encoded. Example: ref abc
     * with tk T1 and src 4 gives T1,abc,4. Returns an empty string when the token reply is null or
     * empty, or when it yields no entries.
     */
    private String getMultiParams() {

        JSONObject jsonObject = HttpUtils.newInstance(mContext).downloadMultiTk(mPramsList);

        if (jsonObject == null) return "";
        if (jsonObject.toString().equals("{}")) return "";
        StringBuffer buffer = new StringBuffer();
        Iterator<String> iterator = jsonObject.keys();

        do {

            String key = iterator.next();
            DownloadParam param = mRefMap.get(key);
            if (param != null) {
                String ref = param.r;


                JSONObject tempRefJsonObject = jsonObject.optJSONObject(ref);

                if (tempRefJsonObject != null && tempRefJsonObject.has("tk")) {

                    buffer.append(tempRefJsonObject.optString("tk"));
                    buffer.append(",");
                    buffer.append(ref);
                    buffer.append(",");
                    buffer.append(param.src);
                    buffer.append("|");
                }
            }

        } while (iterator.hasNext());

        String multiParams = buffer.toString();
        if (multiParams.length() > 0) {
            multiParams = multiParams.substring(0, multiParams.length() - 1);
            return MiscUtil.encodeURL(multiParams);
        }
        return "";
    }

    /**
     * Reads the file count from byte 2 and one 3-byte length per file after it, setting HEADLEN to
     * 3 + 3 × count. Returns null when the reply is shorter than 3 bytes or the count is 0.
     */
    private int[] getFilesLength(byte[] downloadMultiFile) {
        if (downloadMultiFile.length < 3) return null;
        int len = downloadMultiFile[2];
        HEADLEN = 3;
        if (len == 0) return null;
        int[] filesLength = new int[len];
        for (int i = 0; i < filesLength.length; i++) {
            HEADLEN += 3;
            filesLength[i] = getFileLength(downloadMultiFile, i);
        }

        return filesLength;
    }


    private static int getFileLength(byte[] downloadFile) {
        if (downloadFile.length < 3) return 0;
        int len = downloadFile[2];
        if (len == 0) return 0;
        else return getFileLength(downloadFile, 0);
    }


    // 3 个字节，多文件下载时文件长度记录
    private static int getFileLength(byte[] downloadMultiFile, int offset) {

        // Reads a big-endian 24-bit length from the three bytes at 3 + 3 × offset, each masked to
        // 0–255; e.g. 00 01 2C gives 300.
        return ((downloadMultiFile[3 + (offset * 3)] & 0x000000FF) << 16)
                | ((downloadMultiFile[4 + (offset * 3)] & 0x000000FF) << 8)
                | (downloadMultiFile[5 + (offset * 3)] & 0x000000FF);

    }

    // 获取这个文件的ref
    private String getFileNameString(byte[] ref) {
        // Casts each byte straight to a char, so the result equals the ref key only when the ref
        // is plain ASCII.
        char[] fileNameBytes = new char[ref.length];
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ref.length; i++) {

            fileNameBytes[i] = (char) ref[i];
            sb.append(fileNameBytes[i]);
        }
        return sb.toString();
    }


}
