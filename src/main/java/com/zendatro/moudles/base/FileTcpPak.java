package com.zendatro.moudles.base;

// 长连接上带序号(hb)的包
public interface FileTcpPak {
    String getCmdWorld();

    /**
     * The packet's serial number, settable so the sender can assign it.
     */
    int getHb();

    void setHb(int hb);
}
