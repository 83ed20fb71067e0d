package lt.ixmelia.theold.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the camera QR-code scanner (the camera is a device): it returns RESULT_OK with
 * extra "result" = the code handed to it in its own launch intent (extra "code", set by a test or
 * user), else RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

    public static final String EXTRA_CODE = "code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extra "code" the result is RESULT_CANCELED with no data intent, so callers find
        // "result" only on RESULT_OK.
        String code = getIntent().getStringExtra(EXTRA_CODE);
        if (code != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", code));
        } else {
            setResult(RESULT_CANCELED);
        }
        // Nothing is shown; the activity finishes as soon as the result is set.
        finish();
    }
}
