package com.zendatro.oauth;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MiscUtil {

    // 操作名/设备ID 只能是字母, 数字和下划线; 支付接口的操作名是以 / 分隔的路径 (res/trade_info)
    public static boolean checkOperation(String operation) {
        // The whole string must match, so "" fails. Empty segments also fail: "res/trade_info"
        // passes, "res//x" and "/res" do not.
        return operation != null && operation.matches("[A-Za-z0-9_]+(/[A-Za-z0-9_]+)*");
    }

    public static String encodeBase64(byte[] data) {
        // NO_WRAP keeps line breaks out of the output.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    public static String encodeURL(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset, so this fallback is not reached in practice.
            return s;
        }
    }

    // 帐号 "8613800000000@accounts.example" 中的号码
    public static String getNumber(String account) {
        if (account == null) {
            return "";
        }
        int at = account.indexOf('@');
        // Text after the first '@' is dropped, then every non-digit is removed. For example,
        // "a1-2@x" gives "12".
        return (at < 0 ? account : account.substring(0, at)).replaceAll("[^0-9]", "");
    }

    // 按参数名排序串连: k1=v1&k2=v2
    public static String joinString(HashMap<String, String> params, boolean needEncode) {
        if (params == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The TreeMap sorts by raw key, so the output does not depend on HashMap order. A null
        // value is written as "".
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(needEncode ? encodeURL(entry.getKey()) : entry.getKey()).append('=')
                    .append(needEncode ? encodeURL(value) : value);
        }
        return sb.toString();
    }
}
