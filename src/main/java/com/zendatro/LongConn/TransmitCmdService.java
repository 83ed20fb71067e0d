package com.zendatro.LongConn;

import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSLog;
import com.zendatro.LongConn.interfaces.FileSocketReadyCallback;
import com.zendatro.LongConn.process.CmdSocketWriter;
import com.zendatro.LongConn.process.Cmds;
import com.zendatro.LongConn.process.CmdsConstant.CMDSTR;
import com.zendatro.LongConn.process.ManageLongConnIp;
import com.zendatro.LongConn.process.ParsePackKits;
import com.zendatro.infs.BaseTcpListener;
import com.zendatro.infs.OnChatListener;
import com.zendatro.infs.OnTcpInitListener;
import com.zendatro.infs.OnTcpReBuildListener;
import com.zendatro.moudles.ChatPakg;
import com.zendatro.requestParam.UploadParam;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 与 direct_push 服务器的 TCP 长连接: 认证, 心跳, 实时心率.
 * 包格式见 ParsePackKits, 写端见 CmdSocketWriter.
 */
public class TransmitCmdService {
    private static final String TAG = "TransmitCmdService";
    private static final int CONNECT_TIMEOUT = 10000;
    /**
     * Only the latest newInstance is kept here.
     */
    private static TransmitCmdService instance;

    private final String token;
    private final String fdNum;
    private final String fdToken;
    private final FileSocketReadyCallback callback;
    private final BaseTcpListener tcpListener;
    private final CSSApi cssApi;
    private final ParsePackKits kits = new ParsePackKits();
    private final ConcurrentHashMap<Integer, OnChatListener> chatLocker = new ConcurrentHashMap<Integer, OnChatListener>();
    private Socket socket;
    private CmdSocketWriter writer;

    public interface SocketWriteCallback {
    }

    private TransmitCmdService(String token, String fdNum, String fdToken, FileSocketReadyCallback callback,
                               BaseTcpListener tcpListener, CSSApi cssApi) {
        this.token = token;
        this.fdNum = fdNum;
        this.fdToken = fdToken;
        this.callback = callback;
        this.tcpListener = tcpListener;
        this.cssApi = cssApi;
    }

    public static synchronized TransmitCmdService newInstance(String token, FileSocketReadyCallback callback, CSSApi cssApi) {
        // Sends empty fd values and has no tcp listener.
        return newInstance(token, "", "", callback, null, cssApi);
    }

    public static synchronized TransmitCmdService newInstance(String token, String fdNum, String fdToken,
                                                              FileSocketReadyCallback callback, BaseTcpListener tcpListener, CSSApi cssApi) {
        // Replaces any earlier instance without closing its socket.
        instance = new TransmitCmdService(token, fdNum, fdToken, callback, tcpListener, cssApi);
        return instance;
    }

    // 只丢弃单例, 已建立的连接由持有者关闭
    public static synchronized void nullCmdTransmitService() {
        instance = null;
    }

    public boolean initializeCmdLongConn() {
        ManageLongConnIp address = ManageLongConnIp.getInstance();
        try {
            socket = new Socket();
            // Gives up after 10 s. A null host or port -1 from ManageLongConnIp throws
            // IllegalArgumentException, which is caught below.
            socket.connect(new InetSocketAddress(address.getHost(), address.getPort()), CONNECT_TIMEOUT);
            writer = new CmdSocketWriter(socket.getOutputStream(), token, fdNum, fdToken);
        } catch (IOException | IllegalArgumentException e) {
            CSSLog.e(TAG, "connect " + address.getHost() + ":" + address.getPort() + " failed: " + e);
            // Closes whatever was opened before reporting failure.
            closeCommandSocket();
            if (callback != null) {
                callback.onInitializeLongConnFailed();
            }
            onError(BaseTcpListener.error_rc_init);
            return false;
        }
        // Auth goes out before reading starts. Its reply is handled in onPack.
        writer.sendCmdReqPacks();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads on its own thread, so every callback from onPack runs on that thread.
                readPacks(socket);
            }
        }).start();
        return true;
    }

    private void readPacks(Socket socket) {
        try {
            List<String> pack;
            // readPack returns null at end of stream, which ends the loop like an error does.
            while ((pack = kits.readPack(socket.getInputStream())) != null) {
                onPack(pack);
            }
        } catch (IOException e) {
            CSSLog.w(TAG, "read: " + e);
        }
        writer.setExcute(false);
        // Reconnect is asked for only when the socket was not closed by closeSocket4Out.
        if (!socket.isClosed() && callback != null) {
            callback.onCmdSocketReconnect();
        }
    }

    private void onPack(List<String> pack) {
        CMDSTR cmd = CMDSTR.valueOf(pack.get(0));
        if (cmd == CMDSTR.auth) {
            // Field 2 is the auth result. Anything but "0" fails, and no fd values are stored.
            if (!"0".equals(pack.get(2))) {
                if (callback != null) {
                    callback.onOAuthFailed();
                }
                onError(BaseTcpListener.error_badTK);
                return;
            }
            // Stores the fd number and token from fields 3 and 4 of the reply.
            cssApi.setFdNum_FdToken(token, pack.get(3), pack.get(4));
            // The heartbeat starts only after auth succeeds.
            writer.writeProbeMss();
            if (callback != null) {
                callback.onCmdSocketReady();
                callback.onFileSocketReady();
            }
            if (tcpListener instanceof OnTcpInitListener) {
                ((OnTcpInitListener) tcpListener).OnComplete();
            } else if (tcpListener instanceof OnTcpReBuildListener) {
                ((OnTcpReBuildListener) tcpListener).OnComplete();
            }
        } else if (cmd == CMDSTR.hb) {
            // notifyAll needs the monitor. It wakes threads waiting on hblocker for the heartbeat
            // reply.
            synchronized (writer.hblocker) {
                writer.hblocker.notifyAll();
            }
        } else if (cmd == CMDSTR.r_hrr && pack.size() > 6 && callback != null) {
            // [r_hrr, 序号, pid, 结束时间(4 字节大端秒), linkedIndex, testIndex, 心率...]
            ArrayList<Integer> hrList = new ArrayList<Integer>();
            // The size check ensures at least one rate from field 6 on. parseInt throws on a
            // non-number.
            for (String hr : pack.subList(6, pack.size())) {
                hrList.add(Integer.parseInt(hr));
            }
            callback.onGetPidHeart(hrList, pack.get(3), pack.get(4), pack.get(5));
        }
    }

    private void onError(int error) {
        if (tcpListener instanceof OnTcpInitListener) {
            ((OnTcpInitListener) tcpListener).OnError(error);
        } else if (tcpListener instanceof OnTcpReBuildListener) {
            ((OnTcpReBuildListener) tcpListener).OnError(error);
        }
    }

    public SOCKETSTATE isCmdSocketClosed() {
        // Also reports closed when connect was never called.
        return socket == null || socket.isClosed() ? SOCKETSTATE.cmd_socket_closed : SOCKETSTATE.socket_alive;
    }

    public void getHeartRealResult(String pid, String mac, int offset, int size) throws IOException {
        writer.writeToStream(Cmds.buildHeartRealCmd(pid, mac, offset, size, writer.pushServiceKits), null, null, null);
    }

    public void getHeartHistory(String pid, int offset, int size, boolean refresh) throws IOException {
        writer.writeToStream(Cmds.buildHeartHistoryCmd(pid, offset, size, refresh, writer.pushServiceKits), null, null, null);
    }

    public void writeChatPakg(ChatPakg chatPakg, OnChatListener listener) {
        writer.sendChatPakg(chatPakg, listener, chatLocker);
    }

    public boolean writeChatHisPakg(String filePath, String fileId, int type) throws IOException {
        // Returns false instead of writing when there is no open socket.
        if (isCmdSocketClosed() != SOCKETSTATE.socket_alive) {
            return false;
        }
        writer.sendChatHisPakg(filePath, fileId, type);
        return true;
    }

    public void beginFileUpload(UploadParam param) {
        try {
            writer.writeFileBegin(param);
            callback.onFileBegined();
        } catch (IOException e) {
            callback.onFileUploadFailed();
        }
    }

    public void fileUpload(byte[] bytes) {
        try {
            writer.writeFile(bytes);
        } catch (IOException e) {
            callback.onFileUploadFailed();
        }
    }

    public void endFileUpload() {
        try {
            // The end pack carries the current value of the writer's shared sequence counter.
            writer.writeFileEnd(writer.locker.seqNo);
            callback.onFileUploadEnd();
        } catch (IOException e) {
            callback.onFileUploadFailed();
        }
    }

    public void closeSocket4Out() throws IOException {
        if (writer != null) {
            // Stops the writer first. Closing the socket makes readPacks skip the reconnect
            // callback.
            writer.setExcute(false);
        }
        if (socket != null) {
            socket.close();
        }
    }

    public void closeCommandSocket() {
        try {
            closeSocket4Out();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void closeFileSocket() {
        // Commands and files share one socket, so both close methods close it.
        closeCommandSocket();
    }
}
