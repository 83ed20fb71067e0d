package com.zendatro.oauth;

import com.zendatro.API.CSSHttpUtil;
import com.zendatro.API.HttpResponse;
import com.zendatro.Test.HttpUrlCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// 向 token 服务器(gen_tk)换取 access token, 以及请求签名
public class OAuthUtil {
    private String apiKey;
    private String apiSecret;
    private String username;
    private String password;

    public OAuthUtil(String apiKey, String apiSecret, String username, String password) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.username = username;
        this.password = password;
    }

    /**
     * @param scope token 服务地址 (http://GET_TOKEN_HOST/gen_tk)
     * @return {状态码, token}
     */
    public String[] getToken(String scope, String authorizeURL, String tokenURL, String loginURL, HttpUrlCallback hL) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        return requestToken(scope, params, apiKey, apiSecret, hL);
    }

    /**
     * params is changed in place: app_key and _sign are added. Non-200 returns {code, body}. A 200
     * reply without access_token returns {"400", body}.
     */
    static String[] requestToken(String url, HashMap<String, String> params, String apiKey, String apiSecret, HttpUrlCallback hL) {
        params.put("app_key", apiKey);
        // app_key is put first so the signature covers it.
        params.put("_sign", getSignature(url, params, "POST", apiKey, apiSecret));
        HttpResponse response = CSSHttpUtil.httpPost(url, params, null, hL);
        if (response.getCode() != 200) {
            return new String[]{String.valueOf(response.getCode()), response.getContent()};
        }
        try {
            return new String[]{"200", new JSONObject(response.getContent()).getString("access_token")};
        } catch (JSONException e) {
            return new String[]{"400", response.getContent()};
        }
    }

    /**
     * HMAC-SHA1(apiSecret, verb&path&apiKey&排序后的参数), 十六进制
     */
    public static String getSignature(String path, HashMap<String, String> queryParam, String verb, String apiKey, String apiSecret) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (queryParam != null) {
            params.putAll(queryParam);
        }
        // _sign and _tk are left out of the base, so a map already holding them signs the same.
        params.remove("_sign");
        params.remove("_tk");
        // Keys and values are URL-encoded inside joinString, then the whole joined string is
        // encoded again. A base starts like "POST&http%3A%2F%2Fhost%2Fgen_tk&key&...".
        String base = verb + "&" + MiscUtil.encodeURL(path) + "&" + apiKey + "&" + MiscUtil.encodeURL(MiscUtil.joinString(params, true));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(String.valueOf(apiSecret).getBytes("UTF-8"), "HmacSHA1"));
            // 20 HMAC bytes give 40 lowercase hex chars. Any failure returns null instead of
            // throwing.
            return RsyncUtils.bytesToHex(mac.doFinal(base.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }
}
