/*
 * Runs one of two account flows, chosen by the "type" intent extra: changing the account's phone
 * number, or disposing of the account. Each flow has two steps. The request button asks
 * AccountInlet for a verification code (step 1), and the confirm button submits that code (step
 * 2). The shared step field tells the listener callbacks which stage a result belongs to. A
 * successful code request starts a 120-second countdown on the request button, and a successful
 * final step unbinds push if needed, clears the login state and returns to LoginActivity.
 */
package lt.ixmelia.theold.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zendatro.API.CSSApi;
import com.zendatro.account.AccountInlet;
import com.zendatro.intf.OnAccountResultListener;
import com.zendatro.oauth.MiscUtil;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.netUtils.PushManage;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.SPUtils;
import lt.ixmelia.theold.utils.ToastUtil;

/**
 * <pre>
 *     依据 type 执行变更手机号码操作 或者 销毁账号操作
 * </pre>
 */
public class AccountOperateActivity extends BaseActivity implements View.OnClickListener, OnAccountResultListener {

    /**
     * Values of the "type" intent extra; onCreate falls back to TYPE_REPLACE_MOBILE when the extra
     * is absent.
     */
    public static final int TYPE_REPLACE_MOBILE = 0;
    public static final int TYPE_DISPOSE_ACCOUNT = 1;

    /**
     * Created lazily by getAccountInlet, so the listener is registered on a single instance that
     * every request reuses.
     */
    private AccountInlet accountInlet;

    /**
     * 1：请求发送验证码阶段
     * 2：确认操作阶段
     */
    private int step = 0;

    /**
     * 0，变更手机号码
     * 1，销毁账号
     */
    private int type;

    /**
     * 提示文本
     */
    private TextView tvTips;

    /**
     * 变更手机号码时，需要设置的新手机号码
     */
    private TextInputLayout tilMobile;
    /**
     * Set just before a code request and shown in the tips text once the code is sent: the new
     * number when replacing, the stored account number when disposing.
     */
    private String targetMobile;

    /**
     * 验证码
     */
    private TextInputLayout tilCode;

    private Button btnRequest;

    /**
     * 倒计时
     */
    public static final int MAX_TIME_COUNT = 120;
    /**
     * Counts down from MAX_TIME_COUNT; the countdown ends on the tick that finds it below zero.
     */
    private int timeCount;
    /**
     * A new handler is created for each successful code request; onDestroy clears it so the
     * countdown runnable stops touching views after the screen is gone.
     */
    private Handler timerHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_operate);
        setToolBarLeft(0, this);
        // Registered with the application so that exit() can later finish this screen along with
        // the others.
        BearApplication.getInstance().addActivity(this);
        
        tvTips = findViewById(R.id.tv_tips);
        tilMobile = findViewById(R.id.til_mobile);
        tilCode = findViewById(R.id.til_code);
        
        btnRequest = findViewById(R.id.btn_request);
        Button btnOK = findViewById(R.id.btn_confirm);
        btnOK.setOnClickListener(this);
        btnRequest.setOnClickListener(this);

        type = getIntent().getIntExtra("type", TYPE_REPLACE_MOBILE);
        if(type == TYPE_REPLACE_MOBILE){
            tilMobile.setVisibility(View.VISIBLE);
            setToolBarCenter(R.string.title_replace_mobile);
        } else {
            // Disposal works on the stored account number, so no number field is shown.
            tilMobile.setVisibility(View.GONE);
            setToolBarCenter(R.string.title_dispose_account);
        }

        // getEditText can return null when the layout holds no EditText, hence the null checks
        // before attaching watchers.
        EditText edt_phone = tilMobile.getEditText();
        EditText edt_code = tilCode.getEditText();
        if(edt_phone != null){
            edt_phone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clears any validation error as soon as the user edits the field.
                    tilMobile.setError("");
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        if(edt_code != null){
            edt_code.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    tilCode.setError("");
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        if(timerHandler != null) {
            // A null token removes every pending callback, including the self-reposting countdown
            // runnable.
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("CCL", "onActivityResult(requestCode=" + requestCode + ", resultCode=" + resultCode + ")");

        // 2333 is the request code used in showCancelAccDesc; only RESULT_OK goes on to submit the
        // disposal, and any other result leaves the entered code untouched.
        if(requestCode == 2333 && resultCode == RESULT_OK){
            cancelAccount();
        }
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        // setToolBarLeft registered this activity as the listener, so the back arrow arrives here.
        if (R.id.toolbar_left == vId) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (R.id.btn_request == vId) {
            if(type == TYPE_REPLACE_MOBILE) {
                requestReplaceMobile();
            } else {
                requestDisposeAccount();
            }
        } else if (R.id.btn_confirm == vId) {
            if(type == TYPE_REPLACE_MOBILE){
                replaceMobile();
            } else {
                // For disposal the confirm button does not submit right away; it first opens the
                // description screen and continues in onActivityResult.
                showCancelAccDesc();
            }
        }
    }

    @Override
    public void onAccountResultSuccess(int state) {
        // step says which request this result answers: 1 for a code request, 2 for the final
        // operation. state 0 is the success case at both stages.
        switch (step) {
            case 1:
                if (state == 0) {
                    ToastUtil.show(getApplicationContext(),R.string.code_has_send);

                    if(tvTips != null) {
                        tvTips.setText(getString(R.string.verify_code_has_send_to, targetMobile));
                    }
                    if(tilMobile != null) {
                        tilMobile.setEnabled(false);
                    }

                    // The first tick is posted with no delay, so the button shows 120 at once and
                    // then one less each second. After showing 0, timeCount becomes -1 and the
                    // next tick restores the button.
                    timeCount = MAX_TIME_COUNT;
                    timerHandler = new Handler(Looper.getMainLooper());
                    timerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Once the count has passed zero, the tips are cleared, the number
                            // field is enabled again and the button label is restored.
                            if(timeCount < 0) {
                                timerHandler.removeCallbacksAndMessages(null);
                                if(tvTips != null){
                                    tvTips.setText("");
                                }
                                if(tilMobile != null) {
                                    tilMobile.setEnabled(true);
                                }
                                btnRequest.setText(R.string.get_verify_code);
                                return;
                            }
                            btnRequest.setText(getString(R.string.second, timeCount));
                            timeCount--;
                            timerHandler.postDelayed(this, 1000L);
                        }
                    }, 0L);
                    // Returning here skips the decrement at the end, so step stays 1 after a
                    // successful code request.
                    return;
                }
                break;

            case 2:
                if (state == 0) {
                    ToastUtil.show(getApplicationContext(), R.string.tips_for_operation_success);
                    // On final success the method returns before the decrement, because signing
                    // out replaces this screen.
                    signout();
                    return;
                } else if (state == 1) {
                    if(this.type == TYPE_REPLACE_MOBILE){
                        ToastUtil.show(getApplicationContext(), R.string.tips_for_vcode_error);
                    } else {
                        new AlertDialog.Builder(this).setTitle(R.string.prompt).setMessage(R.string.msg_tips_for_account_has_dev_when_dispose)
                                .setPositiveButton(android.R.string.ok, null).create().show();
                    }
                } else if (state == 3) {
                    if(this.type == TYPE_REPLACE_MOBILE){
                        ToastUtil.show(getApplicationContext(), R.string.tips_for_new_mobile_already_exist);
                    } else {
                        ToastUtil.show(getApplicationContext(), R.string.tips_for_vcode_not_match);
                    }
                }
                break;

            default:
                break;
        }
        // Every non-success result reaches this line and lowers step by one. For example, a
        // rejected code at step 2 leaves step at 1, and a refused code request leaves it at 0.
        step--;
    }

    @Override
    public void onAccountResultFail(int type) {
        // The parameter type shadows the field and is not read; the message depends only on step.
        switch (step) {
            case 1:
                ToastUtil.show(getBaseContext(),R.string.get_code_fail);
                break;

            case 2:
                ToastUtil.show(getBaseContext(),R.string.tips_for_operation_fail);
                break;
        }
        // As in the success callback, a failure lowers step by one.
        step--;
    }

    @Override
    public void onAccountNetError() {
        // Network errors do not change step.
        ToastUtil.show(getBaseContext(),R.string.check_network);
    }

    /**
     * 检查手机号码格式并请求变更手机号码所需的验证码
     * */
    private void requestReplaceMobile() {
        if(tilMobile == null){
            return;
        }

        EditText edt_phone = tilMobile.getEditText();
        if(edt_phone == null){
            return;
        }

        String newNumber = edt_phone.getText().toString();

        //检查新手机号码格式是否正确
        if (TextUtils.isEmpty(newNumber)) {
            tilMobile.setError(getString(R.string.error_tips_for_enter_phone_number));
            return;
        }
        // Only the length is checked, not the characters; an empty value was already caught above.
        if (newNumber.length() != 11) {
            tilMobile.setError(getString(R.string.error_tips_for_phone_number));
            return;
        }

        //检查新手机号码跟原来的是否一样
        String oldNumber = MiscUtil.getNumber(SPUtils.getAccountName(getApplicationContext()));
        // The current number is derived from the stored account name by MiscUtil.getNumber, and a
        // new number equal to it is rejected.
        if (newNumber.equals(oldNumber)) {
            tilMobile.setError(getString(R.string.error_tips_for_new_old_phone_number_equals));
            return;
        }
        
        targetMobile = newNumber;
        String password = SPUtils.getAccountPwd(getApplicationContext());
        // step is set before the call so that the callback treats its result as a code request.
        step = 1;
        getAccountInlet().replaceAccountRequest(oldNumber, targetMobile, password);
    }

    /**
     * 请求销毁账号所需的验证码
     * */
    private void requestDisposeAccount(){
        String mobile = MiscUtil.getNumber(SPUtils.getAccountName(getApplicationContext()));
        String accountPwd = SPUtils.getAccountPwd(getApplicationContext());
        // Kept so that the "code sent" tip can name the number the code went to.
        targetMobile = mobile;

        step = 1;

        getAccountInlet().disposeAccountRequest(mobile, accountPwd);
    }

    /**
     * 变更手机号码
     * */
    private void replaceMobile() {
        if((tilMobile == null) || (tilCode == null)){
            return;
        }

        EditText edt_phone = tilMobile.getEditText();
        EditText edt_code = tilCode.getEditText();
        if((edt_phone == null) || (edt_code == null)){
            return;
        }

        String newMobileNumber = edt_phone.getText().toString();
        // The number is checked again because the field becomes editable once the countdown ends.
        // An empty field also fails this length test and gets the format message.
        if (newMobileNumber.length() != 11) {
            tilMobile.setError(getString(R.string.error_tips_for_phone_number));
            return;
        }
        String oldMobileNumber = MiscUtil.getNumber(SPUtils.getAccountName(getApplicationContext()));
        if (newMobileNumber.equals(oldMobileNumber)) {
            tilMobile.setError(getString(R.string.error_tips_for_new_old_phone_number_equals));
            return;
        }

        String code = edt_code.getText().toString();
        if (TextUtils.isEmpty(code)) {
            tilCode.setError(getString(R.string.pls_input_code));
            return ;
        }
        // The code must be exactly 6 characters; the same rule is applied in cancelAccount.
        if(code.length() != 6) {
            tilCode.setError(getString(R.string.error_tips_for_vcode));
            return;
        }
        String password = SPUtils.getAccountPwd(getApplicationContext());
        step = 2;
        getAccountInlet().replaceAccount(oldMobileNumber, newMobileNumber, password, code);
    }

    /**
     * 显示销毁账号的描述信息
     * */
    private void showCancelAccDesc() {
        // Only emptiness is checked here; the 6-character rule is enforced later in cancelAccount.
        EditText edt_code = tilCode.getEditText();
        if(edt_code == null){
            return;
        }

        String code = edt_code.getText().toString();
        if (TextUtils.isEmpty(code)) {
            tilCode.setError(getString(R.string.pls_input_code));
            return ;
        }

        // The result comes back to onActivityResult under request code 2333.
        startActivityForResult(new Intent(this, MoreSetActivity.class).putExtra("extra", 2), 2333);
    }

    /**
     * 销毁账号
     * */
    private void cancelAccount() {
        if (tilCode == null) {
            return;
        }

        // The code is read again from the field after the description screen returns, rather than
        // being carried through the intent.
        EditText edt_code = tilCode.getEditText();
        if(edt_code == null){
            return;
        }

        String code = edt_code.getText().toString();
        if (TextUtils.isEmpty(code)) {
            tilCode.setError(getString(R.string.pls_input_code));
            return ;
        }
        if (code.length() != 6) {
            tilCode.setError(getString(R.string.error_tips_for_vcode));
            return ;
        }

        String mobile = MiscUtil.getNumber(SPUtils.getAccountName(getApplicationContext()));
        String password = SPUtils.getAccountPwd(getApplicationContext());
        // Setting step to 2 makes the callback handle the result as the final disposal.
        step = 2;
        getAccountInlet().disposeAccount(mobile, password,code);
    }
    
    private AccountInlet getAccountInlet() {
        if (accountInlet == null) {
            // The listener is attached once at creation, so later calls reuse the same callback
            // wiring.
            accountInlet = new AccountInlet(getApplicationContext(), 0);
            accountInlet.setOnAccountResultListener(this);
        }
        return accountInlet;
    }
    
    private void signout() {
        // When push is bound, it is unbound first, and exit() runs only on result code 200. On -1
        // or any other code, a toast is shown and the user stays on this screen.
        if(SPUtils.getIsBindPush(this)){
            new PushManage().executeUnBindPush(this, (context, resultCode, body) -> {
                if(resultCode == 200){
                    //解绑成功
                    exit();
                } else if(resultCode == -1){
                    ToastUtil.show(getApplicationContext(), R.string.check_network);
                } else {
                    ToastUtil.show(getApplicationContext(), R.string.signout_fail);
                }
            });
        } else {
            exit();
        }
    }

    /*
     * 退出登录
     * */
    private void exit() {
        // The cached API data, the application state and the HTTP helper's API instance are
        // cleared before the stored login flags are reset.
        CSSApi.clearCache(this);
        BearApplication.getInstance().clean();
        HttpUtils.newInstance(this).nullCssApi();
        SPUtils.storeIsBindPush(this, false);
        // The account name is stored as an empty string, so later lookups of the account number
        // start from nothing.
        SPUtils.storeAccountName(this, "");
        SPUtils.storeIsLogin(this, false);
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        // The login screen is started before all tracked activities are finished, so the app moves
        // to it instead of closing.
        BearApplication.getInstance().finishAllActivities();
    }
}
