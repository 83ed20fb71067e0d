/*
 * Registers a new account by phone number in two stages: "get code" asks for a verification code,
 * and "next" validates every field, checks whether the phone is already registered, and only then
 * registers. Every accountInlet request reports back through the same onAccountResultSuccess,
 * onAccountResultFail and onAccountNetError callbacks. Because of that, accountResultType is set
 * just before each request and is what routes the reply to the right handler. The country code
 * shown in tv_countrycode is saved through SPUtils on each button tap and on each dialog choice,
 * and register reads it back from there. A successful registration returns the phone and password
 * to the caller with RESULT_OK.
 */
package lt.ixmelia.theold.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatro.account.AccountInlet;
import com.zendatro.intf.OnAccountResultListener;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.dialog.ContrycodeChooceDialog;
import lt.ixmelia.theold.utils.CheckUtil;
import lt.ixmelia.theold.utils.SPUtils;
import lt.ixmelia.theold.utils.ToastUtil;

public class RegistActivity extends BaseActivity implements View.OnClickListener, OnAccountResultListener,
        ContrycodeChooceDialog.CountryCodeCallBack {
    /**
     * Created in onCreate with this activity as its result listener, and reused for every request
     * made in onClick and onCheckRegSuc.
     */
    private AccountInlet accountInlet;
    private EditText mEtPhone;
    private EditText mEtCode;
    private EditText mEtPwd;
    private Button btnGetCode;
    /**
     * Seconds left before the code can be requested again; countTime resets it to 120 and the
     * button label shows it.
     */
    private int count = 120;
    /**
     * Runs the one-second countdown ticks; countTime clears its queue before each start so that
     * two countdowns never run at once.
     */
    private Handler mHandler = new Handler();
    /**
     * Captured when a button is tapped, so the register call and the result intent use the values
     * that passed validation even if the fields are edited while a request is pending.
     */
    private String regPhone;
    private String regCode;
    private String regPwd;
    private int accountResultType;//不同的结果，不同的回应
    /**
     * One of these values is stored in accountResultType before each request, because the success
     * and failure callbacks do not say which request they answer.
     */
    private static final int RESULT_TYPE_CHECK_REG = 0;
    private static final int RESULT_TYPE_GET_CODE = 1;
    private static final int RESULT_TYPE_REGIST = 2;
    private EditText mEtPwd2;
    private ContrycodeChooceDialog contrycodeChooceDialog;
    private TextView tv_countrycode;
    private View linearLayoutPwd, linearLayoutPwd2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        BearApplication.getInstance().addActivity(this);
        setToolBarLeft(0, this);
        setToolBarCenter(R.string.fast_regist);
        initView();
        // An absent or empty "phone" extra leaves the field blank.
        String phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            mEtPhone.setText(phone);
        }
        accountInlet = new AccountInlet(this, 0);
        accountInlet.setOnAccountResultListener(this);
    }

    private void initView() {
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtCode = (EditText) findViewById(R.id.et_code);
        mEtPwd = (EditText) findViewById(R.id.et_pwd);
        mEtPwd2 = (EditText) findViewById(R.id.et_pwd_2);
        btnGetCode = (Button) findViewById(R.id.btn_get_code);
        btnGetCode.setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        // The 6 given for the code field matches the minimum code length checked in onClick.
        CheckUtil.insertLimit(mEtCode, 6);
        CheckUtil.insertLimit(mEtPwd, 20);
        CheckUtil.insertLimit(mEtPwd2, 20);
        linearLayoutPwd = findViewById(R.id.linearLayout_pwd);
        linearLayoutPwd2 = findViewById(R.id.linearLayout_pwd_2);
        tv_countrycode = (TextView) findViewById(R.id.tv_countrycode);
        tv_countrycode.setOnClickListener(this);
        // Starts with the stored country code, so the last choice carries over to the next visit.
        tv_countrycode.setText(SPUtils.getCountryCode(RegistActivity.this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_get_code:
                String countryCode = tv_countrycode.getText().toString().trim();
                regPhone = mEtPhone.getText().toString().trim();
                // The country code is stored even when the phone is empty, so the user's choice is
                // kept either way.
                SPUtils.storeCountryCode(RegistActivity.this, countryCode);
                if (TextUtils.isEmpty(regPhone)) {
                    ToastUtil.show(getBaseContext(), R.string.pls_input_your_phone);
                } else {
                    showProgressDialog(R.string.waitting, false);
                    // Set before the request so that onAccountResultSuccess sends the reply to
                    // onGetCodeSuc.
                    accountResultType = RESULT_TYPE_GET_CODE;
                    accountInlet.requestRegisterCode(regPhone, regPhone, "");
                }
                break;
            case R.id.btn_next:
                regPhone = mEtPhone.getText().toString().trim();
                regCode = mEtCode.getText().toString().trim();
                regPwd = mEtPwd.getText().toString().trim();
                String countrycod = tv_countrycode.getText().toString().trim();
                SPUtils.storeCountryCode(RegistActivity.this, countrycod);
                String confirmPwd = mEtPwd2.getText().toString().trim();
                // Checks run in order and only the first failure is shown: phone, code (non-empty
                // and at least 6 characters), both passwords non-empty, password at least 6, then
                // a match. For example, code "12345" shows error_code even if the passwords also
                // differ.
                if (TextUtils.isEmpty(regPhone)) {
                    ToastUtil.show(getBaseContext(), R.string.pls_input_your_phone);
                } else if (TextUtils.isEmpty(regCode) || regCode.length() < 6) {
                    ToastUtil.show(getBaseContext(), R.string.error_code);
                } else if (TextUtils.isEmpty(regPwd) || TextUtils.isEmpty(confirmPwd)) {
                    ToastUtil.show(getBaseContext(), R.string.pls_input_pwd);
                } else if (regPwd.length() < 6) {
                    ToastUtil.show(getBaseContext(), R.string.error_pwd_type);
                } else if (!regPwd.equals(confirmPwd)) {
                    ToastUtil.show(getBaseContext(), R.string.error_pwd_twice);
                } else {
                    showProgressDialog(R.string.waitting, false);
                    // Starts a chain of two requests: onCheckRegSuc issues the actual register
                    // call only when this check returns 0.
                    accountResultType = RESULT_TYPE_CHECK_REG;
                    accountInlet.checkIsRegister(regPhone, regPhone, regPwd);
                }
                break;
            case R.id.tv_countrycode:
                // A new dialog is made on each tap; the chosen code comes back through
                // chooseCountryCodeResult.
                contrycodeChooceDialog = new ContrycodeChooceDialog(this, this);
                contrycodeChooceDialog.show();
                break;
        }
    }

    /**
     * Fades in the two password rows over 1000 and 1500 ms, so the second row finishes after the
     * first. Visibility is set right after the fade starts, and since alpha begins at 0 the rows
     * do not flash.
     */
    private void animatePwdView() {
        animateTvAnswer(linearLayoutPwd, false, 1000);
        linearLayoutPwd.setVisibility(View.VISIBLE);
        animateTvAnswer(linearLayoutPwd2, false, 1500);
        linearLayoutPwd2.setVisibility(View.VISIBLE);
    }

    /**
     * With reverse false, the view fades from 0 to 1 over the given time. With reverse true, it
     * fades from 1 to 0 over a fixed 500 ms, ignoring time, and is then set INVISIBLE.
     */
    private void animateTvAnswer(final View v, boolean reverse, int time) {
        if (!reverse) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "alpha", 0.0f, 1.0f);
            objectAnimator.setDuration(time).start();
        } else {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "alpha", 1.0f, 0.0f);
            objectAnimator.setDuration(500);
            objectAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    v.setVisibility(View.INVISIBLE);
                }
            });
            objectAnimator.start();
        }
    }


    @Override
    public void onAccountResultSuccess(int result) {
        // Dispatches on the request in flight rather than on result, because the same result
        // number means different things for each request.
        switch (accountResultType) {
            case RESULT_TYPE_GET_CODE:
                onGetCodeSuc(result);
                break;
            case RESULT_TYPE_CHECK_REG:
                onCheckRegSuc(result);
                break;
            case RESULT_TYPE_REGIST:
                onRegistSuc(result);
                break;
        }
    }

    /**
     * 0 means the phone is free, so the progress dialog stays open while register runs. 1 and 2
     * are a phone error and an existing account, and any other value is a general failure.
     */
    private void onCheckRegSuc(int transferResult) {
        switch (transferResult) {
            case 0:
                String countryCode = SPUtils.getCountryCode(RegistActivity.this);
                accountResultType = RESULT_TYPE_REGIST;
                // Unlike checkIsRegister, register gets the country code joined in front of the
                // phone; code "X" and phone "123" give "X123". The stored code equals the label,
                // because onClick saved it just before the check.
                accountInlet.register(countryCode + regPhone, regCode, regPwd);
                break;
            case 1:
                dismissProgressDialog();
                ToastUtil.show(getBaseContext(), R.string.error_phone);
                break;
            case 2:
                dismissProgressDialog();
                ToastUtil.show(getBaseContext(), R.string.phone_has_registered);
                break;
            default:
                dismissProgressDialog();
                ToastUtil.show(getBaseContext(), R.string.regist_fail);
                break;
        }
    }

    private void onRegistSuc(int result) {
        dismissProgressDialog();
        // 0 is success. 3 is a phone error, 2 and 4 both mean a bad code, 1 and 5 have their own
        // messages, and anything else is a general failure.
        switch (result) {
            case 0:
                ToastUtil.show(getBaseContext(), R.string.regist_suc);
                // The caller gets the new phone and password so it can fill them in without
                // retyping.
                setResult(RESULT_OK, new Intent().putExtra("phone", regPhone).putExtra("pwd", regPwd));
                finish();
                break;
            case 3:
                ToastUtil.show(this, R.string.error_phone);
                break;
            case 2:
            case 4:
                ToastUtil.show(this, R.string.error_code);
                break;
            case 1:
                ToastUtil.show(this, R.string.regist_state1);
                break;
            case 5:
                ToastUtil.show(this, R.string.regist_state5);
                break;
            default:
                ToastUtil.show(this, R.string.regist_fail);
                break;
        }
    }

    private void onGetCodeSuc(int transferResult) {
        // The dialog closes whatever the result, but only 0 reveals the password rows and starts
        // the countdown.
        dismissProgressDialog();
        switch (transferResult) {
            case 0:
                ToastUtil.show(getBaseContext(), R.string.code_has_send);
                animatePwdView();
                // The button stays disabled and in the alternate background until the countdown
                // reaches zero.
                btnGetCode.setClickable(false);
                btnGetCode.setBackgroundResource(R.drawable.btn_bg_round_corner);
                // Shows 120 at once; the first tick in countTime runs immediately and changes it
                // to 119.
                btnGetCode.setText(String.format(getString(R.string.code_time), count + ""));
                countTime();
                break;
            case 2:
                ToastUtil.show(getBaseContext(), R.string.phone_error_or_acc_exists);
                break;
            default:
                ToastUtil.show(getBaseContext(), R.string.get_code_fail);
                break;
        }
    }

    private void countTime() {
        mHandler.removeCallbacksAndMessages(null);
        count = 120;
        // The runnable runs once right away and then re-posts itself every 1000 ms. It lowers
        // count each time, so the label reads 119 down to 1, and at 0 the button text,
        // clickability and background are restored.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                count -= 1;
                if (count > 0) {
                    btnGetCode.setText(String.format(getString(R.string.code_time), count + ""));
                } else if (count == 0) {
                    mHandler.removeCallbacksAndMessages(null);
                    btnGetCode.setText(R.string.get_code_again);
                    btnGetCode.setClickable(true);
                    btnGetCode.setBackgroundResource(R.drawable.bg_btn_base_color_corn);
                }
                mHandler.postDelayed(this, 1000);
            }
        });
    }

    @Override
    public void onAccountResultFail(int type) {
        dismissProgressDialog();
        switch (accountResultType) {
            case RESULT_TYPE_GET_CODE:
                ToastUtil.show(getBaseContext(), R.string.get_code_fail);
                break;
            case RESULT_TYPE_CHECK_REG:
            case RESULT_TYPE_REGIST:
                ToastUtil.show(getBaseContext(), R.string.regist_fail);
                break;
        }
    }

    @Override
    public void onAccountNetError() {
        // Shows the same network message whatever the request, and leaves accountResultType as it
        // was.
        dismissProgressDialog();
        ToastUtil.show(getBaseContext(), R.string.check_network);
    }

    @Override
    public void chooseCountryCodeResult(String ContryCode) {
        // The new code is shown, the dialog is closed if it is still open, and the code is saved
        // for later visits and for register.
        tv_countrycode.setText(ContryCode);
        if (contrycodeChooceDialog != null && contrycodeChooceDialog.isShowing()) {
            contrycodeChooceDialog.dismiss();
        }
        SPUtils.storeCountryCode(RegistActivity.this, ContryCode);
    }

}
