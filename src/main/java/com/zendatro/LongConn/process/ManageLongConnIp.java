package com.zendatro.LongConn.process;

import android.content.Context;

import com.zendatro.JsonObj.Direct_push;

// 长连接(direct_push)的地址, 由路由结果设置, TransmitCmdService 连接时读取
public class ManageLongConnIp {
    private static final ManageLongConnIp instance = new ManageLongConnIp();
    private Direct_push directPush;

    public static ManageLongConnIp getInstance() {
        return instance;
    }

    /**
     * The latest address replaces any earlier one. Connect reads it at call time.
     */
    public void initDirect_push(Context context, Direct_push directPush) {
        this.directPush = directPush;
    }

    public String getHost() {
        return directPush == null ? null : directPush.getHost();
    }

    public int getPort() {
        // Only the first port is used. -1 when none is known, which makes connect throw.
        return directPush == null || directPush.getPorts() == null || directPush.getPorts().isEmpty() ? -1 : directPush.getPorts().get(0);
    }
}
