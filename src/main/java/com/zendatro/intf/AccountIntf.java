package com.zendatro.intf;

public interface AccountIntf {
    /**
     * 修改密码
     */
    void resetPwd(String psw, String pswAgain, String token);

    /**
     * 遺失密碼 第一步(請求TOKEN)
     */
    void reqLosePwd(String phonoNum);

    /**
     * 遺失密碼 第二步(填寫密碼)
     */
    void reqLosePwd(String verCode, String nPsw, String token);

    /**
     * 是否有註冊
     */
    void checkIsRegister(String account, String type);

    /**
     * 是否有註冊
     */
    void checkIsRegister(String account, String type, String token);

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
    void register(String numStr, String psw, String verifCode);

    /**
     * 更换帐号请求
     */
    void replaceAccountRequest(String email, String originalPsw, String token);

    /**
     * 重置账号
     */
    void replaceAccount(String oringalAccount, String oringalPsw, String newAccount, String verifyCode);

    /**
     * 注销账号请求
     */
    void disposeAccountRequest(String phoneNum, String token);

    /**
     * 注销帐号
     */
    void disposeAccount(String accountStr, String psw, String verifyCode);

    /**
     * 请求注册帐号的验证码
     */
    void emailRequestRegister(String lastEmail);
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
