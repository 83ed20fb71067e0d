package com.zendatro.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSHttpUtil;
import com.zendatro.API.CSSLog;
import com.zendatro.API.HttpResponse;
import com.zendatro.API.LTConfig;
import com.zendatro.intf.AccountIntf;
import com.zendatro.intf.OnAccountResultListener;
import com.zendatro.oauth.OAuthUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 帐号服务(注册, 验证码, 找回密码, 更换号码, 注销), 在 token 服务器上:
 * POST http://GET_TOKEN_HOST/acc/{op}, 返回 {"state": n}.
 * state 通过 onAccountResultSuccess 交给界面; 其它 http 状态 onAccountResultFail; 网络不通 onAccountNetError.
 */
public class AccountInlet implements AccountIntf {
    private static final String TAG = "AccountInlet";
    private static final String ACC_URL = "http://%s/acc/%s";
    private final Context context;
    private final int accountType;
    /**
     * Results are posted to the main looper, so listener callbacks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnAccountResultListener listener;

    public AccountInlet(Context context, int accountType) {
        // Only the application context is kept, so a pending request thread never holds an
        // Activity.
        this.context = context.getApplicationContext();
        this.accountType = accountType;
    }

    public void setOnAccountResultListener(OnAccountResultListener listener) {
        this.listener = listener;
    }

    /**
     * keyValues are name/value pairs. A trailing name without a value is dropped, and a null value
     * is sent as "". Each call runs on its own thread, so results of several calls may arrive in
     * any order.
     */
    private void request(final String op, final String... keyValues) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                for (int i = 0; i + 1 < keyValues.length; i += 2) {
                    params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
                }
                // type, app_key and _sign are put after the caller's pairs and overwrite pairs
                // with those names.
                params.put("type", String.valueOf(accountType));
                String url = String.format(ACC_URL, CSSApi.getGetTokenHost(), op);
                String apiKey = LTConfig.getAppMetaData(context, "appkey");
                params.put("app_key", apiKey);
                // _sign must be added last so the signature covers every other parameter.
                params.put("_sign", OAuthUtil.getSignature(url, params, "POST", apiKey, LTConfig.getAppMetaData(context, "appsecret")));
                HttpResponse response = CSSHttpUtil.httpPost(url, params, null, null);
                CSSLog.w(TAG, op + " -> " + response.getCode() + " " + response.getContent());
                deliver(response);
            }
        }).start();
    }

    private void deliver(HttpResponse response) {
        final int code = response.getCode();
        // state stays -1 when the http code is not 200, or when the body has no integer "state".
        int state = -1;
        if (code == 200) {
            try {
                state = new JSONObject(response.getContent()).getInt("state");
            } catch (JSONException e) {
                state = -1;
            }
        }
        final int result = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the result arrives. If it has been cleared by then,
                // the result is dropped.
                if (listener == null) {
                    return;
                }
                if (code == 200) {
                    listener.onAccountResultSuccess(result);
                } else if (code <= 0) {
                    listener.onAccountNetError();
                } else {
                    listener.onAccountResultFail(code);
                }
            }
        });
    }

    // 调用方传入: (帐号, 验证码, 新密码)
    @Override
    public void resetPwd(String account, String code, String pwd) {
        request("pwd_reset", "acc", account, "code", code, "pwd", pwd);
    }

    @Override
    public void reqLosePwd(String account) {
        request("pwd_lost", "acc", account);
    }

    @Override
    public void reqLosePwd(String verCode, String nPsw, String account) {
        // This overload takes (verification code, new password, account), unlike resetPwd.
        resetPwd(account, verCode, nPsw);
    }

    @Override
    public void checkIsRegister(String account, String type) {
        checkIsRegister(account, type, null);
    }

    @Override
    public void checkIsRegister(String account, String type, String pwd) {
        request("check_reg", "acc", account);
    }

    @Override
    public void requestRegisterCode(String account, String verifiCode) {
        requestRegisterCode(account, verifiCode, null);
    }

    @Override
    public void requestRegisterCode(String account, String verifiCode, String token) {
        request("reg_code", "acc", account);
    }

    // 调用方传入: (帐号, 验证码, 密码)
    @Override
    public void register(String account, String code, String pwd) {
        request("register", "acc", account, "code", code, "pwd", pwd);
    }

    // 调用方传入: (原号码, 新号码, 密码)
    @Override
    public void replaceAccountRequest(String account, String newAccount, String pwd) {
        request("replace_code", "acc", account, "new_acc", newAccount, "pwd", pwd);
    }

    // 调用方传入: (原号码, 新号码, 密码, 验证码)
    @Override
    public void replaceAccount(String account, String newAccount, String pwd, String code) {
        request("replace", "acc", account, "new_acc", newAccount, "pwd", pwd, "code", code);
    }

    @Override
    public void disposeAccountRequest(String account, String pwd) {
        request("dispose_code", "acc", account, "pwd", pwd);
    }

    @Override
    public void disposeAccount(String account, String pwd, String code) {
        request("dispose", "acc", account, "pwd", pwd, "code", code);
    }

    @Override
    public void emailRequestRegister(String email) {
        requestRegisterCode(email, email, null);
    }

    @Override
    public void emailRequestResetPsw(String email) {
        reqLosePwd(email);
    }

    @Override
    public void emailRegister(String email, String psw, String verifyCode) {
        // register takes (account, code, password), so the last two arguments swap here.
        register(email, verifyCode, psw);
    }

    @Override
    public void emailResetPsw(String email, String psw, String verifyCode) {
        // resetPwd takes (account, code, password), so the last two arguments swap here.
        resetPwd(email, verifyCode, psw);
    }
}
