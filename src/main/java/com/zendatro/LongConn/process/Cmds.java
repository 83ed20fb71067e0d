package com.zendatro.LongConn.process;

import com.zendatro.LongConn.process.CmdsConstant.CMDSTR;

// 长连接命令的内容, 序号为 SocketCustomWriter.SEQ_REPLACE 的在发送时换成实际序号
public class Cmds {

    public static String buildAuthorizeCmd(String token, int seq, ParsePackKits kits) {
        return kits.pack(CMDSTR.auth, seq, token);
    }

    /**
     * This form also sends the fd number and token.
     */
    public static String buildAuthorizeCmd(String token, int seq, String fdNum, String fdToken, ParsePackKits kits) {
        return kits.pack(CMDSTR.auth, seq, token, fdNum, fdToken);
    }

    public static String buildHeartbeatCmd(long seq, ParsePackKits kits) {
        // Uses the given sequence number directly, with no placeholder.
        return kits.pack(CMDSTR.hb, seq);
    }

    public static String buildHeartRealCmd(String pid, String mac, int offset, int size, ParsePackKits kits) {
        // Built with the SEQ_REPLACE placeholder. The real sequence number goes in when it is
        // sent.
        return kits.pack(CMDSTR.r_hrr, SocketCustomWriter.SEQ_REPLACE, pid, mac, offset, size);
    }

    public static String buildHeartHistoryCmd(String pid, int offset, int size, boolean refresh, ParsePackKits kits) {
        // refresh is sent as 1 or 0.
        return kits.pack(CMDSTR.r_hrh, SocketCustomWriter.SEQ_REPLACE, pid, offset, size, refresh ? 1 : 0);
    }
}
