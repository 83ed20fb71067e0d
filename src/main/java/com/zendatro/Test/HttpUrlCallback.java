package com.zendatro.Test;

import com.zendatro.API.CSSLog;

// 调试用: 打印 CSSHttpUtil 发出的请求
public class HttpUrlCallback {
    private static final String TAG = "HttpUrlCallback";

    /**
     * Both methods only write the request to the debug log.
     */
    public void mothGetCall(String request) {
        CSSLog.d(TAG, "GET " + request);
    }

    public void mothPostCall(String request) {
        CSSLog.d(TAG, "POST " + request);
    }
}
