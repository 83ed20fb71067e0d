/*
 * Plays per-account alert feedback. notify reads the current account's vibrate and sound switches
 * from SPUtils, then vibrates with a short pattern, plays a notification ringtone, or both. The
 * ringtone comes from a stored index: 0 means the system default notification sound, and any other
 * value n picks entry n−1 in the device's notification ringtone list.
 */
package lt.ixmelia.theold.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.zendatro.oauth.MiscUtil;

/**
 * 响铃+震动工具类
 */

public class NotifyUtils {
    public static void notify(Context ctx) {
        if (ctx == null) return;
        String accName = SPUtils.getAccountName(ctx);
        // Both switches default to true in SPUtils.getSysSetting, so an account that never stored
        // them gets both vibration and sound.
        boolean isVibrate = SPUtils.getSysSetting(ctx, accName, SPUtils.KEY_VIBRATE);
        boolean isRing = SPUtils.getSysSetting(ctx, accName, SPUtils.KEY_VOICE);

        if (isVibrate) {
            // Vibrator patterns alternate wait and vibrate durations in milliseconds, starting
            // with a wait, so this gives two 200 ms pulses 100 ms apart.
            long[] pattern = {100, 200, 100, 200}; // 停止 开启 停止 开启
            Vibrate(ctx, pattern, false);

        }
        if (isRing) {
            voice(ctx);
        }
    }

    public static void vibrate(Context ctx) {
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }

    /**
     * @param pattern long[] 震动状态
     * @param repeat  boolean 是否重复
     */
    public static void Vibrate(Context ctx, long[] pattern, boolean repeat) {
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat index of 1 loops the pattern from its second element until it is cancelled; -1
        // plays it once.
        vibrator.vibrate(pattern, repeat ? 1 : -1);
    }

    public static void voice(Context ctx) {
        int index = (int) SPUtils.get(ctx, SPUtils.KEY_RING_INDEX + MiscUtil.getNumber(SPUtils.getAccountName(ctx)), 0);
        if (index == 0) {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(ctx, uri);
            if (ringtone != null) {
                ringtone.play();
            }

        } else {
            try {
                RingtoneManager rm = new RingtoneManager(ctx);
                rm.setType(RingtoneManager.TYPE_NOTIFICATION);
                // 加载铃声列表，getRingtone 依赖它
                rm.getCursor();
                // The stored index is one-based because 0 is reserved for the default sound, so it
                // is shifted to a zero-based cursor position. Any exception inside this block is
                // only logged.
                index -= 1;
                Ringtone r = rm.getRingtone(index);
                if (r != null) {
                    r.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
