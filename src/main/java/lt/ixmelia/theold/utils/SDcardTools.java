/*
 * Reports whether external storage is mounted by comparing Environment's state with MEDIA_MOUNTED;
 * a read-only mount compares unequal and gives false.
 */
package lt.ixmelia.theold.utils;

import android.os.Environment;

public class SDcardTools {
    // 判断 sd 卡是否存在
    public static boolean isHaveSDcard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }


}
