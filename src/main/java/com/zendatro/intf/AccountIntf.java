/*
 * Declares account operations: password change and loss, registration checks and codes, account
 * replacement and disposal, and email registration and reset. Several steps come in pairs, where a
 * request call taking only identifiers or credentials comes before a call that also takes the
 * verification code. Every method returns void, so an implementation has to deliver its outcome
 * some other way.
 */
package com.zendatro.intf;

public interface AccountIntf {
    /**
     * 修改密码
     */
    void resetPwd(String account, String code, String pwd);

    /**
     * 遺失密碼 第一步(請求TOKEN)
     */
    void reqLosePwd(String account);

    /**
     * 遺失密碼 第二步(填寫密碼)
     */
    void reqLosePwd(String verCode, String nPsw, String account);

    /**
     * 是否有註冊
     */
    void checkIsRegister(String account, String type);

    /**
     * 是否有註冊
     */
    void checkIsRegister(String account, String type, String pwd);

    /**
     * 取得註冊驗證碼
     */
    void requestRegisterCode(String numStr, String verifiCode);

    /**
     * 取得註冊驗證碼
     */
    void requestRegisterCode(String numStr, String verifiCode, String token);

    /**
     * 註冊
     */
    void register(String account, String code, String pwd);

    /**
     * 更换帐号请求
     */
    void replaceAccountRequest(String account, String newAccount, String pwd);

    /**
     * 重置账号
     */
    void replaceAccount(String account, String newAccount, String pwd, String code);

    /**
     * 注销账号请求
     */
    void disposeAccountRequest(String account, String pwd);

    /**
     * 注销帐号
     */
    void disposeAccount(String accountStr, String psw, String verifyCode);

    /**
     * 请求注册帐号的验证码
     */
    void emailRequestRegister(String lastEmail);
    /**
     * Request step for an email password reset, paired with emailResetPsw, which takes the new
     * password and the verification code.
     */
    void emailRequestResetPsw(String lastEmail);

    /**
     * 注册帐号
     */
    void emailRegister(String email, String psw, String verifyCode);
    /**
     * 重置密码
     */
    void emailResetPsw(String email, String psw, String verifyCode);


}
