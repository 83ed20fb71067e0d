/*
 * Resets an account password by phone in two steps, both sent through one AccountInlet whose
 * results arrive on this Activity as OnAccountResultListener. The get-code button asks for a
 * verification code for the country code joined to the phone number, and a Handler countdown then
 * keeps that button disabled. The reset button checks the code and both password entries locally
 * before sending them. Because both requests share the same callbacks, accountResultType is set
 * before each request to route the reply, and a successful reset returns the phone and new
 * password to the caller.
 */
package lt.ixmelia.theold.activity;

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
import lt.ixmelia.theold.utils.SPUtils;
import lt.ixmelia.theold.utils.ToastUtil;

public class ForgotPwdActivity extends BaseActivity implements View.OnClickListener, OnAccountResultListener {
    private TextView mTvHint;
    private EditText mEtPhone;
    private EditText mEtCode;
    private EditText mEtPwd;
    private EditText mEtPwd2;
    private EditText countryCode;
    private Button btnGetCode;
    private String mPhone;
    private String mPwd;
    private AccountInlet accountInlet;
    /**
     * Runs the resend countdown on the main thread; countTime clears its pending callbacks before
     * starting a new run.
     */
    private Handler mHandler = new Handler();
    private int count = 120;
    /**
     * Records which request is in flight, either RESULT_TYPE_GET_CODE or RESULT_TYPE_RESET_PWD; it
     * is set just before each AccountInlet call so the shared callbacks know which step answered.
     */
    private int accountResultType;
    private static final int RESULT_TYPE_GET_CODE = 0;
    private static final int RESULT_TYPE_RESET_PWD = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_pwd);
        BearApplication.getInstance().addActivity(this);

        setToolBarLeft(0, ForgotPwdActivity.this);
        initView();
        Intent intent = getIntent();
        String phone = intent.getStringExtra("phone");
        String title = intent.getStringExtra("title");
        // A phone passed by the caller pre-fills the field, and a title replaces the default
        // toolbar text.
        if (!TextUtils.isEmpty(phone)) {
            mEtPhone.setText(phone);
        }
        if (!TextUtils.isEmpty(title)) {
            setToolBarCenter(title);
        } else {
            setToolBarCenter(R.string.forget_pwd1);
        }

        // The listener is registered here once, and every request made from onClick reports
        // through the callbacks below.
        accountInlet = new AccountInlet(this, 0);
        accountInlet.setOnAccountResultListener(this);
    }

    private void initView() {
        // The country code saved by the last reset attempt pre-fills its field.
        String stroedCountryCode = SPUtils.getCountryCode(this);
        mTvHint = (TextView) findViewById(R.id.tv_hint);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtCode = (EditText) findViewById(R.id.et_code);
        countryCode = (EditText) findViewById(R.id.tv_countrycode);
        countryCode.setText(stroedCountryCode);
        mEtPwd = (EditText) findViewById(R.id.et_pwd);
        mEtPwd2 = (EditText) findViewById(R.id.et_pwd_2);

        btnGetCode = (Button) findViewById(R.id.btn_get_code);
        btnGetCode.setOnClickListener(this);
        findViewById(R.id.btn_reset_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                mPhone = mEtPhone.getText().toString().trim();
                String countryCodestr = countryCode.getText().toString().trim();

                if (TextUtils.isEmpty(mPhone)) {
                    ToastUtil.show(getBaseContext(), R.string.pls_input_your_phone);
                } else {
                    showProgressDialog(R.string.waitting, false);
                    accountResultType = RESULT_TYPE_GET_CODE;
                    // Country code and number are joined with no separator, so "44" and "123456"
                    // give "44123456".
                    accountInlet.reqLosePwd(countryCodestr + mPhone);
                }
                break;
            case R.id.btn_reset_pwd:
                mPhone = mEtPhone.getText().toString().trim();
                String code = mEtCode.getText().toString().trim();
                mPwd = mEtPwd.getText().toString().trim();
                String pwd2 = mEtPwd2.getText().toString().trim();
                if (TextUtils.isEmpty(mPhone)) {
                    ToastUtil.show(getBaseContext(), R.string.pls_input_your_phone);
                } else if (TextUtils.isEmpty(code) || code.length() < 6) {
                    ToastUtil.show(getBaseContext(), R.string.error_code);
                } else if (TextUtils.isEmpty(mPwd) || TextUtils.isEmpty(pwd2)) {
                    ToastUtil.show(getBaseContext(), R.string.pls_input_pwd);
                } else if (mPwd.length() < 6) {
                    ToastUtil.show(getBaseContext(), R.string.error_pwd_type);
                } else if (!mPwd.equals(pwd2)) {
                    ToastUtil.show(getBaseContext(), R.string.error_pwd_twice);
                } else {
                    showProgressDialog(R.string.waitting, false);
                    accountResultType = RESULT_TYPE_RESET_PWD;
                    String countryCodeText = countryCode.getText().toString().trim();
                    // The country code is saved only once all local checks pass, just before the
                    // reset is sent.
                    SPUtils.storeCountryCode(this, countryCodeText);
                    accountInlet.resetPwd(countryCodeText + mPhone, code, mPwd);
                }
                break;
            case R.id.toolbar_left:
                // Back reports RESULT_CANCELED so the caller can tell it apart from a completed
                // reset.
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    public void onAccountResultSuccess(int state) {
        // A success callback still carries a state code, and this routes it by the request that
        // was sent.
        switch (accountResultType) {
            case RESULT_TYPE_GET_CODE:
                onGetCodeSuc(state);
                break;
            case RESULT_TYPE_RESET_PWD:
                onResetPwdSuc(state);
                break;
        }
    }

    private void onResetPwdSuc(int state) {
        dismissProgressDialog();
        switch (state) {
            // State 0 hands the phone and new password back to the caller as RESULT_OK extras and
            // closes the screen; other states keep it open with a message.
            case 0:
                Intent intent = new Intent();
                intent.putExtra("phone", mPhone);
                intent.putExtra("pwd", mPwd);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case 4:
                ToastUtil.show(this, R.string.error_code);
                break;
            case 2:
                ToastUtil.show(this, R.string.req_code_too_fast);
                break;
            default:
                ToastUtil.show(this, R.string.reset_pwd_fail);
                break;
        }
    }

    private void onGetCodeSuc(int state) {
        dismissProgressDialog();
        switch (state) {
            case 1:
                ToastUtil.show(this, R.string.req_code_too_fast);
                break;
            // States 0 and 2 are both treated as a sent code and start the countdown; any state
            // other than 0, 1 and 2 only dismisses the progress dialog.
            case 0:
            case 2:
                ToastUtil.show(getBaseContext(), R.string.code_has_send);
                mTvHint.setText(String.format(getString(R.string.verify_code_has_send_to), mPhone));
                btnGetCode.setClickable(false);
                btnGetCode.setBackgroundResource(R.drawable.btn_bg_round_corner);
                btnGetCode.setText(String.format(getString(R.string.code_time), "" + count));
                countTime();
                break;
        }
    }

    private void countTime() {
        // Clearing pending runs first stops a second tap or reply from running two countdowns at
        // once.
        mHandler.removeCallbacksAndMessages(null);
        count = 120;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The first run is immediate and decrements before showing, so the text goes from
                // 119 down to 1, and the 120th run enables the button again.
                count--;
                if (count > 0) {
                    btnGetCode.setText(String.format(getString(R.string.code_time), "" + count));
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
    public void onAccountResultFail(int httpCode) {
        dismissProgressDialog();
        // The failure message depends on which request was in flight.
        switch (accountResultType) {
            case RESULT_TYPE_GET_CODE:
                ToastUtil.show(getBaseContext(), R.string.get_code_fail);
                break;
            case RESULT_TYPE_RESET_PWD:
                ToastUtil.show(getBaseContext(), R.string.reset_pwd_fail);
                break;
        }
    }

    @Override
    public void onAccountNetError() {
        // Network errors get one message whichever request was sent.
        dismissProgressDialog();
        ToastUtil.show(getBaseContext(), R.string.check_network);
    }
}
