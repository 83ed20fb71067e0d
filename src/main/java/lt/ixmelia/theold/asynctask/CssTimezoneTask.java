/*
 * Fetches the server's timezone in the background and saves it to shared preferences; nothing is
 * returned to the caller.
 */
package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zendatro.API.CSSResult;

import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CssTimezoneTask extends AsyncTask<Void, Void, Void> {
    private Context context;

    public CssTimezoneTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {

        HttpUtils httpUtils = HttpUtils.newInstance(context);

        CSSResult<Integer, String> result = httpUtils.getCSStimezone();
        int statusCode = result.getStatus();
        String stringResult = result.getResp();
        // Only a 200 response whose body is non-empty and is not the empty JSON array "[]" is
        // parsed.
        if (200 == statusCode && !TextUtils.isEmpty(stringResult) && !stringResult.equals("[]")) {
            JSONObject jsonObject;
            int tz = 0;
            try {
                jsonObject = new JSONObject(stringResult);
                // optInt yields 0 when "tz" is absent or not numeric, so 0 is stored in that case.
                // The value is saved as its decimal string, e.g. 8 becomes "8".
                tz = jsonObject.optInt("tz");
                Log.wtf("CssTimezoneTask","tz = "+tz);
                SPUtils.storeCssTimezone(context, tz + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
