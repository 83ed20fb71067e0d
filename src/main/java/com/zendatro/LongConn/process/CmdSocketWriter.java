package com.zendatro.LongConn.process;

import java.io.IOException;
import java.io.OutputStream;

// TransmitCmdService 的写端: 认证包, 心跳
public class CmdSocketWriter extends SocketCustomWriter {

    public CmdSocketWriter(OutputStream outputStream, String token, String fdNum, String fdToken) {
        this.outputStream = outputStream;
        this.authorizeToken = token;
        this.nfd = fdNum;
        this.nfdtoken = fdToken;
        // Has its own ParsePackKits, separate from the service's reader.
        this.pushServiceKits = new ParsePackKits();
        this.locker = new CommonParam();
        // The reader thread notifies this monitor when a heartbeat reply arrives.
        this.hblocker = new Object();
    }

    @Override
    public void setST(String socketObj, String socketHost) {
    }

    @Override
    public void sendCmdReqPacks() {
        // A failed auth write is only printed. The caller is not told.
        try {
            writeAuthorizePack();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeProbeMss() {
        writeHeartbeat();
    }
}
