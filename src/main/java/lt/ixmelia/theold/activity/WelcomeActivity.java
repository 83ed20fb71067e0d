/*
 * Startup screen that decides where the app goes next. onCreate reads the stored login state, then
 * checks host ports on a worker thread; when that check finishes, leaveWelcomeAct runs on the UI
 * thread. leaveWelcomeAct acts as a gate that is re-entered after each step. It first requires the
 * privacy agreement, then, on Android 6 and later, the location and storage permissions. Only when
 * both pass does it wait OUT_TIME and open MainActivity or LoginActivity.
 */
package lt.ixmelia.theold.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.android.api.JPushInterface;

import com.zendatro.API.CSSApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.dialog.BaseDialog;
import lt.ixmelia.theold.dialog.RuntimePermissionAskDialog;
import lt.ixmelia.theold.utils.MyURLSpan;
import lt.ixmelia.theold.utils.SPUtils;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 666;
    private boolean isLogin;
    private boolean checkExpireTime;
    private String account;
    private boolean isPrivateGrant;
    /**
     * Delay in milliseconds before leaving the screen once every gate has passed.
     */
    private static final long OUT_TIME = 2100;
    /**
     * Written in onDestroy and read in the UI-thread callback posted by initHostPorts, so both
     * accesses happen on the UI thread.
     */
    private boolean isDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        BearApplication.getInstance().addActivity(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        init();
        initHostPorts();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (REQUEST_PERMISSION == requestCode) {
            boolean isSucess = false;
            // Each pass overwrites isSucess, so it ends up holding the result of the last entry
            // only. An empty grantResults array leaves it false, and the screen stays where it is.
            for (int grantResult : grantResults) {
                isSucess = grantResult == PackageManager.PERMISSION_GRANTED;
            }
            if (isSucess)
                leaveWelcomeAct();
        }
    }

    private void init() {
        isPrivateGrant = (boolean) SPUtils.get(this, "privacy_agreement", false);
        isLogin = SPUtils.getIsLogin(this);
        if (isLogin) {
            // Keeps the part before "@". For example, "user@host" gives "user", while "@host"
            // gives an empty string, which logs the user out below and persists that state.
            account = SPUtils.getAccountName(this).split("@")[0];
            if (TextUtils.isEmpty(account)) {
                isLogin = false;
                SPUtils.storeIsLogin(this, isLogin);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    public void initHostPorts() {
        new Thread(() -> {
            // Runs off the UI thread. leaveWelcomeAct still runs afterwards unless the check
            // failed and the activity was destroyed meanwhile; a passed check continues even after
            // destruction.
            final boolean isok = CSSApi.checkHostports(getBaseContext(), false);
            runOnUiThread(() -> {
                if (!isok) {
                    if (isDestroyed)
                        return;
                }
                leaveWelcomeAct();
            });
        }).start();
    }

    private void leaveWelcomeAct() {
        // Until the user agrees, the dialog below is shown instead of continuing. Agreeing stores
        // privacy_agreement and calls this method again; disagreeing closes the screen.
        if (!isPrivateGrant) {
            String body = getString(R.string.private_message_body);
            String record = getString(R.string.book_sign, getString(R.string.privacy_protection_instructions));
            String protocol = getString(R.string.book_sign, getString(R.string.software_license_agreement));


            // body is a format string whose two placeholders are filled with the two link texts.
            // Their positions in the result are then found with lastIndexOf, so each one can carry
            // a span that opens a bundled HTML page.
            String text = String.format(Locale.getDefault(),body, record, protocol);
            SpannableString style = new SpannableString(text);

            int start_record = text.lastIndexOf(record);
            int end_record = start_record + record.length();

            int start_protocol = text.lastIndexOf(protocol);
            int end_protocol = start_protocol + protocol.length();

            MyURLSpan myRecordSpan = MyURLSpan.get(record, "file:///android_asset/protection.html");
            MyURLSpan myprotocolSpan = MyURLSpan.get(protocol, "file:///android_asset/licence.html");

            style.setSpan(myRecordSpan, start_record, end_record, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(myprotocolSpan, start_protocol, end_protocol, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            BaseDialog dialog = new BaseDialog(this);
            dialog.setTitle(R.string.private_title);
            dialog.setMessage(style, true);
            dialog.setNegativeButton(getString(R.string.disagree), view ->{
                finish();
                dialog.dismiss();
            });
            dialog.setPositiveButton(getString(R.string.agree), view ->{
                isPrivateGrant = true;
                SPUtils.put(getBaseContext(), "privacy_agreement", isPrivateGrant);
                dialog.dismiss();
                leaveWelcomeAct();
            });
            dialog.show();
            return;
        }

        // Runtime permissions apply from Android 6 onward. Only permissions not yet granted are
        // requested, after an explanation dialog. Once the last result is a grant,
        // onRequestPermissionsResult calls this method again, and it falls through to the delayed
        // navigation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] PERMISSIONS_LOCATION = {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            List<String> requestPermissions = new ArrayList<>();
            for (String permission : PERMISSIONS_LOCATION) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                    requestPermissions.add(permission);
            }
            if (!requestPermissions.isEmpty()) {
                String[] permissions = new String[requestPermissions.size()];
                requestPermissions.toArray(permissions);
                RuntimePermissionAskDialog dialog = new RuntimePermissionAskDialog(this);
                dialog.setRuntimePermission(permissions);
                dialog.setOnAskResult(new RuntimePermissionAskDialog.OnAskResult() {
                    @Override
                    public void onAgree() {
                        requestPermissions(permissions, REQUEST_PERMISSION);
                    }

                    @Override
                    public void onDisagree() {
                    }
                });
                dialog.show();
                return;
            }
        }

        // Reached only after both gates pass. The login flag together with a non-empty account
        // selects MainActivity; otherwise LoginActivity opens.
        new Handler().postDelayed(() -> {

            Class clazz = isLogin && !TextUtils.isEmpty(account) ? MainActivity.class : LoginActivity.class;
            startActivity(new Intent(getBaseContext(), clazz));
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            finish();
        }, OUT_TIME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the JPush SDK, paired with the onPause call below.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

}
