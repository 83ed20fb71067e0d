/*
 * Signs the user in with a country code, phone number and password, or lets them continue as a
 * guest. A manual login first asks AccountInlet whether the full number is registered, and only
 * the registered answer leads to the token request. That request runs on a background thread and
 * sends its status to a main-thread Handler, which opens MainActivity on 200 and otherwise shows a
 * matching toast. Phone and password that come back from registration or password reset, or that
 * arrive in the starting intent, skip the registration check and request a token at once. The
 * chosen country code is kept in SPUtils and read back both for the field and for the token
 * request.
 */
package lt.ixmelia.theold.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSResult;
import com.zendatro.account.AccountInlet;
import com.zendatro.intf.OnAccountResultListener;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.dialog.BaseDialog;
import lt.ixmelia.theold.dialog.ContrycodeChooceDialog;
import lt.ixmelia.theold.utils.CheckUtil;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.SPUtils;
import lt.ixmelia.theold.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, OnAccountResultListener, ContrycodeChooceDialog.CountryCodeCallBack {

    /**
     * Request codes for the registration and password reset screens; onActivityResult treats
     * results from both the same way.
     */
    private static final int REQUEST_CODE_REG = 0;
    private static final int REQUEST_CODE_FORGOT_PWD = 1;
    private EditText mEtPhone, mEtPwd;
    /**
     * Credentials of the current attempt, set by login() or autoLogin and read by the registration
     * callback and login(String, String).
     */
    private String loginPhone, loginPwd;
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime;
    private AccountInlet accountInlet;
    private ContrycodeChooceDialog contrycodeChooceDialog;

    /**
     * token request result handler
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            // Each status first closes the progress dialog. 200 stores the logged-in flag, opens
            // MainActivity and closes this screen. 1010 shows user not found, and both 1011 and
            // 401 show wrong password. 503 shows busy and -1 shows check network. Any other
            // status, including the 201 set for a bad token, shows the generic failure.
            switch (msg.what) {
                case 200:
                    SPUtils.storeIsLogin(LoginActivity.this, true);
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                    break;
                case 1010:
                    ToastUtil.show(getBaseContext(), R.string.username_not_exist);
                    break;
                case 1011:
                    ToastUtil.show(getBaseContext(), R.string.error_pwd);
                    break;
                case 503:
                    ToastUtil.show(getBaseContext(), R.string.network_busy);
                    break;
                case 401:
                    ToastUtil.show(getBaseContext(), R.string.error_pwd);
                    break;
                case -1:
                    ToastUtil.show(getBaseContext(), R.string.check_network);
                    break;
                default:
                    ToastUtil.show(getBaseContext(), R.string.login_fail);
                    break;
            }
        }
    };
    private EditText tv_countrycode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        BearApplication.getInstance().addActivity(this);
        //every time you enter here, clean the application state
        BearApplication.getInstance().clean();

        setToolBarLeft(0, this);
        setToolBarCenter(R.string.login);


        initView();

        accountInlet = new AccountInlet(this, 0);
        accountInlet.setOnAccountResultListener(this);

        // The starting intent may carry phone and pwd extras; when both are present, the token
        // request starts immediately.
        autoLogin(getIntent());

    }

    private void initView() {
        findViewById(R.id.btn_regist).setOnClickListener(this);
        findViewById(R.id.btn_forget_pwd).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_guest).setOnClickListener(this);
        tv_countrycode = (EditText) findViewById(R.id.tv_countrycode);
        // The last number that reached the token request, shown again so it need not be retyped.
        String lastLoginNumber = SPUtils.getLastLoginNumber(LoginActivity.this);
        if (tv_countrycode != null) {
            String countryCode = SPUtils.getCountryCode(this);
            // Restores the country code stored by the last login or code selection.
            tv_countrycode.setText(countryCode);
        }
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtPhone.setText(lastLoginNumber);
        mEtPwd = (EditText) findViewById(R.id.et_pwd);
        // Caps the password with a limit of 20 through CheckUtil.
        CheckUtil.insertLimit(mEtPwd, 20);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.toolbar_left == id) {
            back();
        } else if (R.id.btn_regist == id) {
            startActivityForResult(new Intent(this, RegistActivity.class), REQUEST_CODE_REG);
        } else if (R.id.btn_login == id) {
            login();
        } else if (R.id.btn_forget_pwd == id) {
            String phone = mEtPhone.getText().toString().trim();
            // Passes the typed phone on to the reset screen.
            startActivityForResult(new Intent(this, ForgotPwdActivity.class).putExtra("phone", phone), REQUEST_CODE_FORGOT_PWD);
        } else if (R.id.btn_guest == id) {
            // Guest mode opens MainActivity without a token and leaves this screen in place.
            startActivity(new Intent(getBaseContext(), MainActivity.class));
        } else if (R.id.tv_countrycode == id) {
            contrycodeChooceDialog = new ContrycodeChooceDialog(this, this);
            contrycodeChooceDialog.show();
        }
    }

    /**
     * checks whether the phone is registered before logging in
     */
    private void login() {
        String phone = mEtPhone.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();
        // Stays empty when the layout has no country code field, so the number is then sent
        // without a prefix.
        String countryCode = "";
        if (tv_countrycode != null) {
            countryCode = tv_countrycode.getText().toString().trim();
        }
        // Saved before validation, so the code persists even when the attempt stops at an empty
        // field.
        SPUtils.storeCountryCode(LoginActivity.this, countryCode);


        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(this, R.string.empty_phone);
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show(this, R.string.empty_pwd);
        } else {
            showProgressDialog(R.string.waitting, false);
            // The full number is countryCode followed by phone, e.g. code 44 and phone 7700 give
            // 447700, passed as both the first and second argument. The answer comes back in
            // onAccountResultSuccess, onAccountResultFail or onAccountNetError.
            accountInlet.checkIsRegister(countryCode + phone, countryCode + phone, pwd);
            // Kept for the callback: state 2 uses both to request a token, and state 0 passes the
            // phone to registration.
            loginPhone = phone;
            loginPwd = pwd;
        }
    }

    /**
     * requests a token with the given credentials
     *
     * @param _phone
     * @param _pwd
     */
    private void login(final String _phone, final String _pwd) {
        showProgressDialog(R.string.waitting, false);
        // Stores loginPhone rather than _phone; both callers pass loginPhone, so the two match.
        SPUtils.saveLastLoginNumber(this, loginPhone);
        // The country code comes from storage, written by login() or chooseCountryCodeResult, not
        // from the field.
        String countryCode = SPUtils.getCountryCode(this);

        new Thread(() -> {
            // Clears CSSApi's cache and calls nullCssApi on HttpUtils before asking for a token
            // with these credentials.
            CSSApi.clearCache(getBaseContext());
            HttpUtils.newInstance(getBaseContext()).nullCssApi();
            // Get token
            CSSResult<Integer, String> result = HttpUtils.newInstance(getBaseContext()).SetUserInfo(countryCode + _phone, _pwd).getToken();

            int status = 0;
            status = result.getStatus();

            // A 200 counts only if the body is JSON whose token is longer than 11 characters. For
            // example, {"token":"abc"} has length 3, so status becomes 201 and the handler shows
            // the generic failure; an empty body or bad JSON also gives 201.
            if (status == 200) {
                if (!TextUtils.isEmpty(result.getResp())) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getResp());
                        String token = jsonObject.optString("token", "");
                        if (TextUtils.isEmpty(token) || token.length() <= 11) {
                            status = 201;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        status = 201;
                    }
                } else
                    status = 201;

            }

            Message msg = new Message();
            msg.what = status;
            // The thread only sends the status; all UI work happens in mHandler on the main
            // thread.
            mHandler.sendMessage(msg);
        }).start();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // back() returns true after showing the hint, which consumes the key.
            if (back()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean back() {
        // Double press to exit: a press more than 2000 ms after the last hint shows the hint again
        // and resets the timer, while a press within 2000 ms ends the whole process with
        // System.exit.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtil.show(LoginActivity.this, R.string.press_again_to_exit);
            exitTime = System.currentTimeMillis();
            return true;
        } else {
            System.exit(0);
        }
        return false;
    }

    /**
     * return the result of register or password reset to this activity,
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from registration or reset is used; its data intent carries the
        // phone and pwd for autoLogin.
        if ((requestCode == REQUEST_CODE_REG || requestCode == REQUEST_CODE_FORGOT_PWD) && resultCode == RESULT_OK) {

            autoLogin(data);
        }
    }

    private void autoLogin(Intent data) {
        // Overwrites the attempt's credentials with the extras, which may be absent.
        loginPhone = data.getStringExtra("phone");
        loginPwd = data.getStringExtra("pwd");
        // Both must be non-empty; otherwise the fields keep their text and no request starts.
        if (!TextUtils.isEmpty(loginPhone) && !TextUtils.isEmpty(loginPwd)) {
            mEtPhone.setText(loginPhone);
            mEtPwd.setText(loginPwd);
            //auto login
            login(loginPhone, loginPwd);
        }
    }


    @Override
    public void onAccountResultSuccess(int state) {
        // State 0 means not registered: the progress dialog closes and a dialog offers
        // registration with the phone filled in. State 1 shows an invalid phone toast. State 2
        // continues to the token request with the progress dialog still shown.
        switch (state) {
            case 0:
                dismissProgressDialog();
                final BaseDialog dialog = new BaseDialog(LoginActivity.this);
                dialog.setTitle(R.string.prompt);
                dialog.setMessage(R.string.phone_not_registered_want_to_reg);
                dialog.setNegativeButton(null);
                // Registration opened here uses plain startActivity, so its result does not reach
                // onActivityResult and no automatic login follows.
                dialog.setPositiveButton(view -> {
                    Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
                    intent.putExtra("phone", loginPhone);
                    startActivity(intent);
                    dialog.dismiss();
                });
                break;
            case 1:
                dismissProgressDialog();
                ToastUtil.show(getBaseContext(), R.string.error_phone);
                break;
            case 2:
                //检测到号码已经注册，进行正常的登录流程
                login(loginPhone, loginPwd);
                break;
        }
    }

    @Override
    public void onAccountResultFail(int errorCode) {
        dismissProgressDialog();
        ToastUtil.show(getBaseContext(), R.string.login_fail);
    }

    @Override
    public void onAccountNetError() {
        dismissProgressDialog();
        ToastUtil.show(getBaseContext(), R.string.check_network);
    }

    @Override
    public void chooseCountryCodeResult(String ContryCode) {
        // Updates both the field and the stored code, so login(String, String), which reads
        // storage, uses the chosen code.
        if (tv_countrycode != null)
            tv_countrycode.setText(ContryCode);
        SPUtils.storeCountryCode(this, ContryCode);
        if (contrycodeChooceDialog != null && contrycodeChooceDialog.isShowing()) {
            contrycodeChooceDialog.dismiss();
        }
    }
}
