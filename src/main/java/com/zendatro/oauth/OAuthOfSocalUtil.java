package com.zendatro.oauth;

import com.zendatro.Test.HttpUrlCallback;

import java.util.HashMap;

// 社交登录: 用 lt_acc_mask 和三方 uid 换取 access token
public class OAuthOfSocalUtil {
    private String apiKey;
    private String apiSecret;
    private String ltAccMask;
    private String socUid;

    public OAuthOfSocalUtil(String apiKey, String apiSecret, String ltAccMask, String socUid) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.ltAccMask = ltAccMask;
        this.socUid = socUid;
    }

    /**
     * scope is the URL posted to. The result is the same {code, token-or-body} pair as
     * OAuthUtil.getToken.
     */
    public String[] getToken(String scope, String authorizeURL, String tokenURL, String loginURL, HttpUrlCallback hL) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lt_acc_mask", ltAccMask);
        params.put("soc_uid", socUid);
        return OAuthUtil.requestToken(scope, params, apiKey, apiSecret, hL);
    }
}
