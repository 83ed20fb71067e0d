/*
 * Shared base for the push handlers. It checks whether the app is in the foreground and whether a
 * push concerns the device now shown, which decides between an in-app broadcast and a
 * notification. It also builds and posts notifications. All handlers share one static counter, so
 * every notification posted in a process run gets a new ID.
 */
package lt.ixmelia.theold.broadcast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;

public class PushCotrol {

    /**
     * Each handler passes one of these per kind of push. showNotification replaces the value with
     * the counter before using it.
     */
    public static final int NOTIFY_ID_SYSTEM_MSG = 21;
    public static final int NOTIFY_ID_LOC = 22;
    public static final int NOTIFY_ID_SOS_LOC = 24;
    public static final int NOTIFY_ID_RECORD = 23;
    public static final int NOTIFY_ID_HELLO_RECORD = 26;
    public static final int NOTIFY_ID_FALL_DOWN_MSG = 33;
    public static final int NOTIFY_ID_NEW_SIM_LOC = 27;
    public static final int NOTIFY_ID_CANCEL_SOS = 25;
    public static final int NOTIFY_ID_SOS_RECORD = 30;
    public static final int NOTIFY_ID_OTHER_MSG = 31;
    public static final int NOTIFY_ID_HRM_ABNOR_MSG = 32;
    public static final int NOTIFY_ID_FOLLOW_CODE = 28;
    /**
     * Extra names read by the receivers and by MainActivity from both the broadcasts and the
     * notification intents.
     */
    public static final String EXTRA_KEY_DEVID = "devId";
    public static final String EXTRA_KEY_DESC = "desc";
    public static final String EXTRA_KEY_TK = "token";
    public static final String EXTRA_KEY_FEEDBACK = "feedback";
    //通知ID从时间戳（秒）起逐条加一：每条通知一个ID，也是其PendingIntent的请求码
    private static int lastNotifyID = (int) (System.currentTimeMillis() / 1000);

    /**
     * deviceId must not be null. The handlers get it from pushes that dealPush only dispatches
     * when the id is non-empty.
     */
    public boolean isCurrentID(String deviceId) {
        String currentId = BearApplication.getInstance().getCurrentId();
        return deviceId.equals(currentId);
    }

    boolean isRunningForeground() {
        return BearApplication.getInstance().isRunningForeground();
    }

    void showNotification(Context context, String deviceId, String title, String desc, Intent resultIntent, int notifyID) {
        //每条通知各自的PendingIntent，带各自的extras
        notifyID = ++lastNotifyID;
        NotificationCompat.Builder mBuilder;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a channel is required. Creating a channel that already exists changes
        // only its name, so creating it again on every call keeps any importance the user set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("ELDER_CARE", context.getString(R.string.notify_msg),
                    NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            mBuilder = new NotificationCompat.Builder(context, notificationChannel.getId());
        } else{
            // Before channels existed, priority on the builder controls how prominently the
            // notification appears.
            mBuilder = new NotificationCompat.Builder(context).setPriority(Notification.PRIORITY_HIGH);
        }

        mBuilder.setSmallIcon(R.drawable.ic_notification)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(desc);

        // With a distinct request code per notification, the system does not merge two
        // PendingIntents for MainActivity that differ only in extras. FLAG_ONE_SHOT lets each one
        // be sent once.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        notifyID,
                        resultIntent,
                        PendingIntent.FLAG_ONE_SHOT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        Notification notification = mBuilder.build();
        // Removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (notificationManager != null) {
            notificationManager.notify(notifyID, notification);
        }
    }
}
