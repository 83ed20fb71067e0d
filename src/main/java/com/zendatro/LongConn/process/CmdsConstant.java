package com.zendatro.LongConn.process;

public class CmdsConstant {

    // 长连接包的命令字: 认证, 心跳, 实时心率, 心率历史
    public enum CMDSTR {
        /**
         * valueOf matches these names against the first pack field, so renaming them breaks
         * parsing.
         */
        auth,
        hb,
        r_hrr,
        r_hrh
    }
}
