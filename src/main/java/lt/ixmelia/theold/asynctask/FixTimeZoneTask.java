/*
 * Sends the phone's current standard time-zone offset, in whole hours, to the server for device
 * deviceid; the outcome is only logged and nothing is returned.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zendatro.API.CSSResult;

import java.util.Calendar;
import java.util.Locale;

import lt.ixmelia.theold.utils.HttpUtils;

/**
 * 修正时区
 */
public class FixTimeZoneTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private String deviceid;

    public FixTimeZoneTask(Context context, String deviceid) {
        this.context = context;
        this.deviceid = deviceid;
    }

    @Override
    protected Void doInBackground(Void... params) {

        final Calendar c = Calendar.getInstance(Locale.getDefault());
        // ZONE_OFFSET is the raw offset and leaves out daylight saving.
        int offset = c.get(Calendar.ZONE_OFFSET); //时区，以毫秒为单位
        // Integer division turns milliseconds into hours and truncates toward zero: 28800000 gives
        // 8, 19800000 (UTC+5:30) gives 5, and -12600000 (UTC-3:30) gives -3.
        int time_zone = offset / 60 / 60 / 1000;
        CSSResult<Integer, String> integerStringCSSResult = HttpUtils.newInstance(context).fixTimezone(deviceid, time_zone);
        if (integerStringCSSResult.getStatus() == 200) {
            Log.wtf("fix ok", time_zone + "******integerStringCSSResult" + integerStringCSSResult.getResp());
        } else {
            Log.wtf("fix fail", time_zone + "******integerStringCSSResult" + integerStringCSSResult.getResp());
        }
        return null;
    }

}
