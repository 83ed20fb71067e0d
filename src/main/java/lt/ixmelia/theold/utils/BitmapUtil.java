package lt.ixmelia.theold.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像图片的本地存取: 存在 Pictures 目录, 文件名为设备id或手机号
 */
public class BitmapUtil {

    private static final String TAG = BitmapUtil.class.getSimpleName();

    private static File getImageFile(Context context, String id) {
        return Config.getStorageFile(context, Environment.DIRECTORY_PICTURES, id);
    }

    /**
     * 读取本地保存的头像, 没有则返回null
     */
    public static Bitmap getBitmapFromSdCard(Context context, String id) {
        File file = getImageFile(context, id);
        // A missing file or a directory gives null, and decodeFile also yields null for an
        // undecodable file.
        if (!file.isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    public static void saveBitmap(Context context, Bitmap bitmap, String id) {
        // A null bitmap writes nothing and leaves any existing file in place.
        if (bitmap == null) {
            return;
        }
        File file = getImageFile(context, id);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            LogUtils.e(TAG, "saveBitmap " + id + " " + e);
        }
    }

    public static void saveBitmap(Context context, byte[] data, String id) {
        // The bytes are written as they are under the same file name, overwriting an earlier image
        // for this id.
        FileUtil.saveFile(getImageFile(context, id).getPath(), data);
    }
}
