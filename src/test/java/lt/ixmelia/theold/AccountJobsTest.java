package lt.ixmelia.theold;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.material.textfield.TextInputLayout;
import com.zendatro.API.CSSApi;

import lt.ixmelia.theold.activity.AccountOperateActivity;
import lt.ixmelia.theold.activity.ForgotPwdActivity;
import lt.ixmelia.theold.activity.LoginActivity;
import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.activity.MoreSetActivity;
import lt.ixmelia.theold.activity.RegistActivity;
import lt.ixmelia.theold.activity.WebViewActivity;
import lt.ixmelia.theold.activity.WelcomeActivity;
import lt.ixmelia.theold.db.SQLiteDBHelper;
import lt.ixmelia.theold.db.UserInfoDBManager;
import lt.ixmelia.theold.netUtils.DevListUtil;
import lt.ixmelia.theold.utils.BitmapUtil;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1-A9: the account jobs through the app's own screens. */
public class AccountJobsTest extends CloudAppTest {

    private void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Asks the screen for an SMS code and reads it as the phone would, once the screen says it was sent. */
    private String textedCode(Activity screen, int button, String number) {
        // Cleared first, so the wait below cannot match a toast left over from an earlier request.
        ShadowToast.reset();
        tap(screen, button);
        waitUntil(() -> app.getString(R.string.code_has_send).equals(lastToast()));
        // Read only after the sent toast, so the code is known to have been issued.
        return cloud.lastCode(number);
    }

    /** The message of one of the app's BaseDialogs. */
    private static String message(Dialog dialog) {
        // Relies on BaseDialog keeping the message as the first child of ll_dialog_view.
        return ((TextView) ((ViewGroup) dialog.findViewById(R.id.ll_dialog_view)).getChildAt(0)).getText().toString();
    }

    private void logIn(Activity login, String cc, String phone, String pwd) {
        type(login, R.id.tv_countrycode, cc);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, pwd);
        tap(login, R.id.btn_login);
    }

    /** Hands the result the started activity set to the one that started it for a result, as Android would. */
    private void deliverResult(Activity from, Activity to) {
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        assertTrue(started != null);
        // Passes on the result code and data that `to` set with setResult.
        shadowOf(from).receiveResult(started, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    @Test
    public void a1DisagreeingClosesAndAgreeingGoesThroughRoutesToLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        click(waitForDialog(R.id.btn_nag), R.id.btn_nag);
        assertTrue(welcome.isFinishing() && shadowOf(welcome).getNextStartedActivity() == null);
        assertTrue(!(boolean) SPUtils.get(app, "privacy_agreement", false));

        // the next start asks again; the routes are fetched from the stand-in anew
        SharedPreferences routes = app.getSharedPreferences("HostPorts", 0);
        // Clearing the stored routes forces launch() to fetch them again. The check below finds
        // the test server's port in route "0".
        routes.edit().clear().commit();
        assertEquals(LoginActivity.class, launch().getClass());
        assertTrue(routes.getString("0", "").contains(String.valueOf(cloud.httpPort())));
        assertTrue("privacy consent is remembered", (boolean) SPUtils.get(app, "privacy_agreement", false));
    }

    @Test
    public void a2LogInWithCountryCodeOrAsGuest() {
        loggedIn("8613800000001", "secret1");
        boundWatch("c6c00001");
        cloud.addWatch("c6c00009", "ak9", "QR9");
        // Leaves the account on record but logged out, so Login shows the guest button.
        SPUtils.storeIsLogin(app, false);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.btn_guest);
        MainActivity guest = next(login);
        // A guest gets About but no log-out.
        assertTrue(!visible(guest.findViewById(R.id.bottomlogout)) && visible(guest.findViewById(R.id.bottomabout)));

        logIn(login, "86", "", "secret1");
        // Checked without waiting: an empty phone is refused at once, before any request.
        assertEquals(app.getString(R.string.empty_phone), lastToast());
        logIn(login, "86", "13800000002", "secret1");
        Dialog offer = waitForDialog(R.id.btn_pos);
        assertEquals(app.getString(R.string.phone_not_registered_want_to_reg), message(offer));
        click(offer, R.id.btn_pos);
        assertEquals(RegistActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        logIn(login, "86", "13800000001", "wrong1");
        waitUntil(() -> app.getString(R.string.error_pwd).equals(lastToast()));

        logIn(login, "86", "13800000001", "secret1");
        waitUntil(login::isFinishing);
        next(login);
        waitUntil(() -> DevListUtil.getInstance().getPidList().contains("c6c00001"));
        // Only the bound watch is listed. c6c00009 exists at the cloud but is not bound to this
        // account.
        assertEquals(1, DevListUtil.getInstance().getPidList().size());
    }

    @Test
    public void a3RegisterWithTheTextedCode() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.btn_regist);
        RegistActivity regist = next(login);
        // the country list scrolled away from the chosen country (China, the first): no row drawn anew stays highlighted
        tap(regist, R.id.tv_countrycode);
        RecyclerView countries = ShadowDialog.getLatestDialog().findViewById(R.id.countrylist);
        // Lets the dialog's list lay out its rows before scrolling.
        shadowOf(Looper.getMainLooper()).idle();
        countries.scrollBy(0, 2000);
        for (int i = 0; i < countries.getChildCount(); i++) {
            assertEquals(Color.BLACK, ((TextView) countries.getChildAt(i)).getCurrentTextColor());
        }
        // Scrolls back so child 0 is the first country again, and that is the one picked.
        countries.scrollBy(0, -2000);
        countries.getChildAt(0).performClick();
        type(regist, R.id.et_phone, "13800000003");
        type(regist, R.id.et_code, textedCode(regist, R.id.btn_get_code, "13800000003"));
        type(regist, R.id.et_pwd, "secret3");
        type(regist, R.id.et_pwd_2, "secret3");
        tap(regist, R.id.btn_next);
        waitUntil(regist::isFinishing);
        assertTrue(cloud.isRegistered("8613800000003"));

        // Login started Regist for a result. Handing the result back is what makes Login finish
        // into Main.
        deliverResult(login, regist);
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class, next(login).getClass());
    }

    @Test
    public void a4ForgotPasswordThenChangeItFromTheAccountScreen() {
        registerAccount("8613800000004", "secret4");
        // the country code typed at Login; Forgot's own code field is empty before a first log-in
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.tv_countrycode, "86");
        type(login, R.id.et_phone, "13800000004");
        tap(login, R.id.btn_forget_pwd);
        ForgotPwdActivity forgot = next(login);
        resetPassword(forgot, "8613800000004", "newpwd4");
        deliverResult(login, forgot);
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class, next(login).getClass());

        // after a log-in with the code, the account screen's number goes out with the code added once more
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(again, "86", "13800000004", "newpwd4");
        waitUntil(again::isFinishing);
        MainActivity main = next(again);
        tap(main, R.id.menuheader);
        MoreSetActivity account = next(main);
        row(account, 4).performClick();
        ForgotPwdActivity change = next(account);
        // the profile's number, as the account screen hands it on once the profile is at the cloud
        type(change, R.id.et_phone, "8613800000004");
        resetPassword(change, "8613800000004", "newer4");
        deliverResult(account, change);
        assertEquals("newer4", SPUtils.getAccountPwd(app));
        // Drops the cached API and token, so getToken logs in afresh with the stored new password.
        HttpUtils.newInstance(app).nullCssApi();
        CSSApi.clearCache(app);
        assertEquals(200, (int) HttpUtils.newInstance(app).getToken().getStatus());
    }

    @Test
    public void a3a4NetworkDownEndsTheWaitOnBothCodeScreens() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.btn_regist);
        RegistActivity regist = next(login);
        tap(login, R.id.btn_forget_pwd);
        ForgotPwdActivity forgot = next(login);
        // The cloud is stopped after both screens are open, so only the code request meets the
        // dead network.
        cloud.stop();
        for (Activity screen : new Activity[]{regist, forgot}) {
            type(screen, R.id.et_phone, "13800000004");
            ShadowToast.reset();
            tap(screen, R.id.btn_get_code);
            waitUntil(() -> app.getString(R.string.check_network).equals(lastToast()));
            // The latest dialog is the wait shown for the request; it must be closed again.
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        }
    }

    private void resetPassword(ForgotPwdActivity forgot, String number, String pwd) {
        type(forgot, R.id.et_code, textedCode(forgot, R.id.btn_get_code, number));
        type(forgot, R.id.et_pwd, pwd);
        type(forgot, R.id.et_pwd_2, pwd);
        tap(forgot, R.id.btn_reset_pwd);
        waitUntil(forgot::isFinishing);
    }

    /** A row of the account screen's list (0 avatar, 1 nickname, 2 e-mail, 3 phone, 4 password, 5 delete). */
    private View row(Activity account, int position) {
        RecyclerView list = account.findViewById(R.id.recyclerView);
        // Rows are bound only after the list's data arrives, so the test waits for the holder.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void a5LogOutUnbindsPushAndTheNextStartAsksToLogIn() {
        loggedIn("8613800000005", "secret5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the push bind, so its removal on log-out is really tested.
        waitUntil(() -> cloud.isPushBound("8613800000005"));
        tap(main, R.id.bottomlogout);
        waitUntil(main::isFinishing);
        assertEquals(LoginActivity.class, next(main).getClass());
        assertTrue(!cloud.isPushBound("8613800000005"));
        assertEquals(LoginActivity.class, launch().getClass());
    }

    @Test
    public void a6ProfileIsSavedToTheCloudAndShownAfterAFreshLogIn() {
        loggedIn("8613800000006", "secret6");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.menuheader);
        MoreSetActivity account = next(main);
        edit(account, 1, "Grandpa");
        edit(account, 2, "grandpa@example.com");
        // With CAMERA already granted, item 1 starts the camera at once, without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        row(account, 0).performClick();
        PopupWindow choice = shadowOf(app).getLatestPopupWindow();
        choice.getContentView().findViewById(R.id.tv_item_1).performClick();
        Intent camera = shadowOf(account).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The photo travels in the "data" extra, as a camera thumbnail would.
        shadowOf(account).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        UserInfoDBManager saved = new UserInfoDBManager(app);
        // Waits until the saved profile holds an image value before wiping local data below.
        waitUntil(() -> !TextUtils.isEmpty(saved.queryUserInfo(SPUtils.getAccountName(app)).getImg_r()));

        // a fresh log-in on another phone: nothing kept locally
        SQLiteDBHelper.getInstance(app).getWritableDatabase().delete(UserInfoDBManager.TABLE_NAME, null, null);
        app.clean();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "86", "13800000006", "secret6");
        waitUntil(login::isFinishing);
        MainActivity again = next(login);
        // The red photo can only come from the cloud here, since the local table and app data were
        // just cleared.
        waitUntil(() -> isPhoto(again.findViewById(R.id.img_user)) && "Grandpa".equals(text(again, R.id.tv_user_name)));
        tap(again, R.id.menuheader);
        ActivityController<MoreSetActivity> screen = Robolectric.buildActivity(MoreSetActivity.class,
                shadowOf(again).getNextStartedActivity()).setup();
        MoreSetActivity shown = screen.get();
        assertEquals("Grandpa", rowText(shown, 1));
        assertEquals("grandpa@example.com", rowText(shown, 2));
        assertTrue(isPhoto(row(shown, 0).findViewById(R.id.img_head)));

        // another photo, the screen left while it goes up: the phone still keeps it
        row(shown, 0).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_item_1).performClick();
        Bitmap blue = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        shadowOf(shown).receiveResult(shadowOf(shown).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", blue));
        // The screen is gone before the upload ends. The copy kept on the phone must still turn
        // blue.
        screen.pause().stop().destroy();
        String phone = app.getCurrentUserInfo().getPhone();
        waitUntil(() -> BitmapUtil.getBitmapFromSdCard(app, phone) != null
                && BitmapUtil.getBitmapFromSdCard(app, phone).getPixel(10, 10) == Color.BLUE);
    }

    private static boolean isPhoto(ImageView view) {
        // The pixel colour tells the uploaded red photo apart from any default picture.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(10, 10) == Color.RED;
    }

    private void edit(Activity account, int position, String text) {
        row(account, position).performClick();
        Dialog dialog = waitForDialog(R.id.editText1);
        ((TextView) dialog.findViewById(R.id.editText1)).setText(text);
        click(dialog, R.id.btn_pos);
        // Also waits for the progress dialog to close, so the next edit does not overlap this
        // save.
        waitUntil(() -> text.equals(rowText(account, position)) && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing()));
    }

    private String rowText(Activity account, int position) {
        return ((TextView) row(account, position).findViewById(R.id.name)).getText().toString();
    }

    /** The account screen's operation (row 3 change number, row 5 delete) opened from the drawer header. */
    private AccountOperateActivity accountOperation(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> SPUtils.getIsBindPush(app));
        tap(main, R.id.menuheader);
        MoreSetActivity account = next(main);
        row(account, position).performClick();
        return next(account);
    }

    @Test
    public void a7ChangeThePhoneNumber() {
        loggedIn("8613800000007", "secret7");
        AccountOperateActivity operate = accountOperation(3);
        TextInputLayout mobile = operate.findViewById(R.id.til_mobile);
        mobile.getEditText().setText("13900000007");
        // The code is texted to the new number, not the old one.
        confirmWithCode(operate, "13900000007");
        waitUntil(operate::isFinishing);
        Activity login = next(operate);
        assertEquals(LoginActivity.class, login.getClass());

        logIn(login, "86", "13800000007", "secret7");
        // After the change, the old number counts as unregistered.
        assertEquals(app.getString(R.string.phone_not_registered_want_to_reg), message(waitForDialog(R.id.btn_pos)));
        logIn(login, "86", "13900000007", "secret7");
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class, next(login).getClass());
    }

    @Test
    public void a8DeleteTheAccount() {
        loggedIn("13800000008", "secret8");
        AccountOperateActivity operate = accountOperation(5);
        confirmWithCode(operate, "13800000008");
        MoreSetActivity desc = next(operate);
        // Confirm stays disabled until the box is ticked.
        assertTrue(!desc.findViewById(R.id.btn_confirm).isEnabled());
        ((CheckBox) desc.findViewById(R.id.cb)).setChecked(true);
        tap(desc, R.id.btn_confirm);
        deliverResult(operate, desc);
        waitUntil(operate::isFinishing);
        assertEquals(LoginActivity.class, next(operate).getClass());
        // Gone at the cloud, and the login flag is cleared.
        assertTrue(!cloud.isRegistered("13800000008") && !SPUtils.getIsLogin(app));
    }

    @Test
    public void a9AboutShowsVersionsAndOpensTheLegalPages() {
        loggedIn("13800000009", "secret9");
        boundWatch("c6c00009");
        MainActivity main = main();
        tap(main, R.id.bottomabout);
        MoreSetActivity about = next(main);
        assertEquals("version 1.0", text(about, R.id.app_version));
        waitUntil(() -> text(about, R.id.device_version).equals(app.getString(R.string.firmware_version) + "QSC-1.0.3/WIFI-2.1"));

        TextView protection = about.findViewById(R.id.tv_protection);
        ((Spanned) protection.getText()).getSpans(0, protection.length(), ClickableSpan.class)[0].onClick(protection);
        WebViewActivity page = next(about);
        assertEquals("file:///android_asset/protection.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void accountResultCodesReachEachScreensBranch() {
        loggedIn("13800000010", "secret10");
        registerAccount("13800000012", "secret12");
        boundWatch("c6c00010");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "", "12", "secret10");
        // An empty country code with "12" fails the phone check.
        waitUntil(() -> app.getString(R.string.error_phone).equals(lastToast()));
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(regist, R.id.et_phone, "13800000010");
        tap(regist, R.id.btn_get_code);
        // A number that is already registered cannot ask for a code.
        waitUntil(() -> app.getString(R.string.phone_error_or_acc_exists).equals(lastToast()));
        type(regist, R.id.et_phone, "13800000011");
        // Types a code that surely differs from the one texted: 654321 if the texted code is
        // 123456, otherwise 123456.
        type(regist, R.id.et_code, "123456".equals(textedCode(regist, R.id.btn_get_code, "13800000011")) ? "654321" : "123456");
        type(regist, R.id.et_pwd, "secret11");
        type(regist, R.id.et_pwd_2, "secret11");
        tap(regist, R.id.btn_next);
        waitUntil(() -> app.getString(R.string.error_code).equals(lastToast()));
        assertTrue(!cloud.isRegistered("13800000011"));

        // Type 0 changes the number; type 1 deletes the account.
        AccountOperateActivity replace = operate(0);
        ((TextInputLayout) replace.findViewById(R.id.til_mobile)).getEditText().setText("13800000012");
        confirmWithCode(replace, "13800000012");
        // The new number belongs to 13800000012, which is already registered, so the change is
        // refused.
        waitUntil(() -> app.getString(R.string.tips_for_new_mobile_already_exist).equals(lastToast()));
        AccountOperateActivity dispose = operate(1);
        confirmWithCode(dispose, "13800000010");
        MoreSetActivity desc = next(dispose);
        ((CheckBox) desc.findViewById(R.id.cb)).setChecked(true);
        tap(desc, R.id.btn_confirm);
        deliverResult(dispose, desc);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && app.getString(R.string.msg_tips_for_account_has_dev_when_dispose)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // An account with a bound watch is kept, and the screen stays open behind the alert.
        assertTrue(cloud.isRegistered("13800000010") && !dispose.isFinishing());

        cloud.stop();
        // With the cloud down, log-in ends in the network toast.
        logIn(login, "", "13800000010", "secret10");
        waitUntil(() -> app.getString(R.string.check_network).equals(lastToast()));
    }

    private AccountOperateActivity operate(int type) {
        return Robolectric.buildActivity(AccountOperateActivity.class,
                new Intent(app, AccountOperateActivity.class).putExtra("type", type)).setup().get();
    }

    private void confirmWithCode(AccountOperateActivity operate, String number) {
        ((TextInputLayout) operate.findViewById(R.id.til_code)).getEditText().setText(textedCode(operate, R.id.btn_request, number));
        tap(operate, R.id.btn_confirm);
    }

    @Test
    public void aTokenTheCloudNoLongerKnowsIsReplaced() {
        loggedIn("13800000013", "secret13");
        boundWatch("c6c00013");
        SharedPreferences oauth = app.getSharedPreferences("oauth", 0);
        // A token the cloud does not know. Opening main must get a new one and still list the
        // watch.
        oauth.edit().putString("token", "tk-the-cloud-forgot").commit();
        main();
        assertTrue(DevListUtil.getInstance().getPidList().contains("c6c00013"));
        assertTrue(!"tk-the-cloud-forgot".equals(oauth.getString("token", null)));

        // the password changed elsewhere: a new token cannot be had either, and the call gives up
        oauth.edit().putString("token", "tk-the-cloud-forgot").commit();
        HttpUtils.newInstance(app).nullCssApi();
        // With a password the cloud rejects, getToken returns 401 instead of retrying.
        SPUtils.storeAccountPwd(app, "secret-elsewhere");
        assertEquals(401, (int) HttpUtils.newInstance(app).getToken().getStatus());
    }
}
