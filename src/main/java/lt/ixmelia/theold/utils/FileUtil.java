package lt.ixmelia.theold.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件读写
 */
public class FileUtil {

    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * 保存数据到文件, 已存在则覆盖
     */
    public static void saveFile(String path, byte[] data) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(data);
        } catch (IOException e) {
            // Write failures are only logged, and the caller is not told.
            LogUtils.e(TAG, "saveFile " + path + " " + e);
        }
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            // A missing file is a no-op, and the delete result is not reported.
            file.delete();
        }
    }
}
