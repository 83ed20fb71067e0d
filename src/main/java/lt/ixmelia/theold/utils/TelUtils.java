/*
 * Telephony helpers: send an SMS with broadcast callbacks for the sent and delivered status, place
 * a direct call, and check for a SIM card, showing a toast when none is present.
 */
package lt.ixmelia.theold.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import lt.ixmelia.theold.R;

public class TelUtils {

    public static final String ACTION_SMS_DELIVERED = "action_sms_delivered";
    public static final String ACTION_SMS_SEND = "action_sms_send";
    public static final String EMPTY = "";


    public static void sendSMSToWatch(Context ctx,String phone, String msg, Bundle data) {
        Intent intentSend = new Intent(ACTION_SMS_SEND);
        if (data != null) intentSend.putExtras(data);
        // Both pending intents carry the caller's bundle so the receivers of ACTION_SMS_SEND and
        // ACTION_SMS_DELIVERED can tell which message a result belongs to. The millisecond clock
        // cast to int is the request code, and FLAG_UPDATE_CURRENT replaces the extras of a
        // matching pending intent.
        PendingIntent sendPI = PendingIntent.getBroadcast(ctx, (int) System.currentTimeMillis(), intentSend, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentDelivered = new Intent(ACTION_SMS_DELIVERED);
        if (data != null) intentDelivered.putExtras(data);
        PendingIntent deliverPI = PendingIntent.getBroadcast(ctx, (int) System.currentTimeMillis(), intentDelivered, PendingIntent.FLAG_UPDATE_CURRENT);

        SmsManager smsManager = SmsManager.getDefault();
        // Concatenating with EMPTY turns a null phone into the string "null" instead of passing
        // null.
        smsManager.sendTextMessage(EMPTY + phone, null, msg, sendPI, deliverPI);

    }

    public static void callToWatch(Context ctx, String number) {
        Intent phoneIntent = new Intent();
        // ACTION_CALL dials at once instead of opening the dialer. It needs the CALL_PHONE
        // permission, or startActivity throws SecurityException.
        phoneIntent.setAction(Intent.ACTION_CALL);
        phoneIntent.setData(Uri.parse("tel:" + number));
        ctx.startActivity(phoneIntent);
    }

    public static boolean hasSimCard(Context ctx) {
        TelephonyManager mTelephonyManager = (TelephonyManager) ctx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = mTelephonyManager.getSimState();
        // Only the absent state fails; a locked or not-ready SIM counts as present.
        if (simState == TelephonyManager.SIM_STATE_ABSENT) {
            ToastUtil.show(ctx,R.string.no_sim_card);
            return false;
        }
        return true;
    }
}
