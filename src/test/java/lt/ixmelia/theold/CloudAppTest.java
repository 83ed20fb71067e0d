package lt.ixmelia.theold;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zendatro.API.CSSApi;
import com.zendatro.API.LTConfig;
import com.zendatro.LongConn.TransmitCmdService;
import com.zendatro.account.AccountInlet;
import com.zendatro.intf.OnAccountResultListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.jpush.android.api.CustomMessage;

import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.activity.WelcomeActivity;
import lt.ixmelia.theold.broadcast.ElderLocService;
import lt.ixmelia.theold.jpush.JPushMsgReceiver;
import lt.ixmelia.theold.netUtils.DevListUtil;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LocationUtils;
import lt.ixmelia.theold.utils.SPUtils;
import standin.CloudStandIn;
import standin.Watch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host for job tests: the cloud stand-in started, the app pointed at it through
 * LTConfig, and the app's process-wide singletons reset between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudAppTest {
    protected CloudStandIn cloud;
    protected BearApplication app;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudStandIn.start();
        LTConfig.SERVER_DOMAIN = "127.0.0.1";
        LTConfig.HOST = "127.0.0.1:" + cloud.httpPort();
        app = (BearApplication) RuntimeEnvironment.getApplication();
        // Each name is "class.field" of a static singleton. Nulling them leaves no instance from
        // an earlier test to carry its state into this one.
        for (String name : new String[]{"lt.ixmelia.theold.utils.HttpUtils.httpUtils",
                "lt.ixmelia.theold.db.SQLiteDBHelper.mSQLiteDBHelper", "lt.ixmelia.theold.db.TimeLineDBManager.mInstance",
                "lt.ixmelia.theold.db.DevHrDBManager.mInstance", "lt.ixmelia.theold.db.PedometerDBManager.mInstance",
                "lt.ixmelia.theold.dialog.ModifyDevicesSimCodeDialog.instance"}) {
            // Split at the last dot: "a.b.C.f" gives the class "a.b.C" and the field "f". A nested
            // class would need its '$' name here.
            int dot = name.lastIndexOf('.');
            Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
        DevListUtil.getInstance().clear();
        Field locations = LocationUtils.class.getDeclaredField("locMap");
        locations.setAccessible(true);
        ((Map<?, ?>) locations.get(LocationUtils.getInstance())).clear();
        TransmitCmdService.nullCmdTransmitService();
        // what WelcomeActivity does first at every start: the SDK's hosts move to the stand-in
        assertTrue(CSSApi.checkHostports(app, false));
        // as Android would: bindService creates the app's ElderLocService and hands its binder over
        ComponentName service = new ComponentName(app, ElderLocService.class);
        // The binder comes from a real created ElderLocService; Robolectric hands it to
        // bindService calls naming this component.
        shadowOf(app).setComponentNameAndServiceForBindService(service,
                Robolectric.buildService(ElderLocService.class).create().get().onBind(new Intent()));
    }

    @After
    public void stopCloud() {
        // Runs after every test, failed ones included.
        cloud.stop();
    }

    /** Runs the main looper (and its clock) until the condition holds; background work runs meanwhile. */
    protected void waitUntil(BooleanSupplier condition) {
        // At most 1000 rounds: 20 s of looper clock and at least 5 s of real time, while
        // background threads go on. The condition is checked once more after the loop, so a
        // timeout fails the test.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected Dialog waitForDialog(int buttonId) {
        // An earlier dialog may still be the latest one, so the wait also requires the wanted
        // button.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(buttonId) != null);
        return ShadowDialog.getLatestDialog();
    }

    protected void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast; ToastUtil shows it in its own view. */
    protected String lastToast() {
        // A plain toast has no custom view, so its text comes straight from the shadow.
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        View view = ShadowToast.getLatestToast().getView();
        // ToastUtil's view holds either the normal text view or the error one.
        TextView text = view.findViewById(R.id.textView_toast) != null ? view.findViewById(R.id.textView_toast)
                : view.findViewById(R.id.textView_toast_error);
        return text.getText().toString();
    }

    /** Runs the next activity the given one started, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        try {
            // Built with the started intent itself, so its extras reach the new activity.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The launcher as a user meets it: privacy consent and permissions agreed to, then the first screen. */
    protected Activity launch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog handled = null;
        // Each pass handles one new dialog, until the welcome screen finishes.
        while (true) {
            // Copied into an effectively final local for the lambda. Waiting for a dialog other
            // than the one just handled keeps that dialog from being clicked twice.
            Dialog previous = handled;
            waitUntil(() -> welcome.isFinishing() || ShadowDialog.getLatestDialog() != previous
                    && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            if (welcome.isFinishing()) {
                return next(welcome);
            }
            handled = ShadowDialog.getLatestDialog();
            click(handled, R.id.btn_pos);
            ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
            // Granted only while still missing, so a request already answered and seen again after
            // a later dialog is skipped.
            if (request != null && app.checkSelfPermission(request.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
        }
    }

    /** An account registered at the cloud through the SDK's AccountInlet (the A3 screens are tested on their own). */
    protected void registerAccount(String phone, String pwd) {
        AccountInlet inlet = new AccountInlet(app, 0);
        // MIN_VALUE means no callback yet. Success stores the type, failure its negative and a
        // network error -1.
        int[] state = {Integer.MIN_VALUE};
        inlet.setOnAccountResultListener(new OnAccountResultListener() {
            public void onAccountResultSuccess(int type) {
                state[0] = type;
            }

            public void onAccountResultFail(int type) {
                state[0] = -type;
            }

            public void onAccountNetError() {
                state[0] = -1;
            }
        });
        inlet.requestRegisterCode(phone, phone, "");
        waitUntil(() -> state[0] != Integer.MIN_VALUE);
        // Reset before the second call, or the wait below would end on the first call's result.
        state[0] = Integer.MIN_VALUE;
        inlet.register(phone, cloud.lastCode(phone), pwd);
        waitUntil(() -> state[0] != Integer.MIN_VALUE);
        assertTrue("registered", state[0] == 0);
    }

    /** Registered and logged in, as LoginActivity leaves it. */
    protected void loggedIn(String phone, String pwd) {
        registerAccount(phone, pwd);
        assertTrue(HttpUtils.newInstance(app).SetUserInfo(phone, pwd).getToken().getStatus() == 200);
        SPUtils.storeIsLogin(app, true);
    }

    /** A watch from the factory, bound by the logged-in account through the app's own call (B4 tests the screens). */
    protected Watch boundWatch(String id) {
        // The key and the QR come from the id: "c6c0000009" gives "akc0000009" and "QRc6c0000009".
        // The id needs at least two characters.
        Watch watch = cloud.addWatch(id, "ak" + id.substring(2), "QR" + id).setSim("13900000000");
        assertTrue(HttpUtils.newInstance(app).bindDeviceByid(id, "ak" + id.substring(2)).getStatus() == 200);
        return watch;
    }

    /** MainActivity opened by the launcher after log-in, once its device list has loaded. */
    protected MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Screens that go by PID rely on the device list having loaded.
        waitUntil(() -> !DevListUtil.getInstance().getPidList().isEmpty());
        return main;
    }

    /** The pushes the cloud sent, handed to the app as JPush would: onMessage with the extra JSON. */
    protected void deliverPushes() {
        for (String extra : cloud.takePushes()) {
            CustomMessage message = new CustomMessage();
            message.extra = extra;
            new JPushMsgReceiver().onMessage(app, message);
        }
    }

    protected static boolean visible(View view) {
        // A null view counts as not visible.
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
