package com.zendatro.util;

import com.zendatro.csslibrary.RC4;
import com.zendatro.oauth.RsyncUtils;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

// 把参数用 apiSecret 做 RC4 加密: k=<apiKey>&a=<密文十六进制>
public class Rc4Utils {

    /**
     * dict is in key order because it is a TreeMap. Keys and values are joined without URL
     * encoding. The ciphertext is lowercase hex, two chars per byte.
     */
    public static String doRc4(String apiKey, String apiSecret, TreeMap<String, String> dict) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : dict.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        Charset utf8 = Charset.forName("UTF-8");
        byte[] encrypted = new RC4(apiSecret.getBytes(utf8)).encrypt(sb.toString().getBytes(utf8));
        return "k=" + apiKey + "&a=" + RsyncUtils.bytesToHex(encrypted);
    }
}
