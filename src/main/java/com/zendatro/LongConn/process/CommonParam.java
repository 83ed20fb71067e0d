package com.zendatro.LongConn.process;

// 长连接包的序号
public class CommonParam {
    public int seqNo;

    /**
     * Synchronized, so two callers never get the same number. The first call returns 1.
     */
    public synchronized int increase() {
        return ++seqNo;
    }
}
