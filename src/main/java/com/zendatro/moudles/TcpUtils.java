package com.zendatro.moudles;

import com.zendatro.LongConn.process.ParsePackKits;

public class TcpUtils {

    public static String buildPack(String content) {
        return ParsePackKits.buildPack(content);
    }

    // 十六进制的设备ID, 每两位转成一个字符
    public static void getIDHexStr(String str, StringBuffer stringBuffer) {
        // An odd trailing digit is ignored. Each pair becomes one char from 0 to 255, so "0a1f"
        // gives chars 10 and 31. A non-hex pair throws NumberFormatException.
        int n = str.length() / 2;
        for (int i = 0; i < n; i++) {
            stringBuffer.append((char) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16));
        }
    }
}
