/*
 * Frames command strings into packets and writes them to a socket's output stream, leaving upload,
 * chat and history operations as empty hooks for subclasses. The authorize packet is built one of
 * two ways, depending on whether nfd or nfdtoken is set. writeToStream stamps each packet with a
 * fresh sequence number from the shared locker. A background heartbeat thread writes packets and
 * then blocks on hblocker, so it only goes on to its next cycle after that monitor is notified.
 * hblocker, outputStream, locker and pushServiceKits must be assigned before these methods run.
 */
package com.zendatro.LongConn.process;

import android.text.TextUtils;

import com.zendatro.API.CSSLog;
import com.zendatro.LongConn.TransmitCmdService;
import com.zendatro.infs.OnChatListener;
import com.zendatro.moudles.ChatPakg;
import com.zendatro.moudles.TcpUtils;
import com.zendatro.requestParam.UploadParam;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SocketCustomWriter {
    //主要是代表写线程可以执行
    public boolean excute = true;

    //主要是控制写心跳的睡眠标记
    private Object stopHbSignal = new Object();
    public boolean stopHb = false;

    /**
     * Placeholder in command strings: writeToStream replaces its decimal text, "2147483647", with
     * the real sequence number.
     */
    public static final int SEQ_REPLACE = Integer.MAX_VALUE;
    public ArrayList<String> queue = new ArrayList<>();
    private static final String TAG = "SocketCustomWriter";

    public CmdsConstant.CMDSTR cmdType = CmdsConstant.CMDSTR.auth;
    public TransmitCmdService.SocketWriteCallback socketWriteCb;
    public byte[] file;
    public UploadParam uploadParam;
    public Object hblocker;
    public OutputStream outputStream;
    public ParsePackKits pushServiceKits;
    public String authorizeToken;
    public String nfd;
    public String nfdtoken;
    public CommonParam locker;

    /** 外部传文件参数  */
    public void setUploadParam(UploadParam uploadParam) {
    }

    /** 发送命令文件 */
    public void sendFileReqPacks() {

    }

    /** 发送探测包 */
    public void writeProbeMss() {

    }

    public void sendCmdReqPacks() {

    }

    public void writeFileBegin(UploadParam uploadParam) throws IOException {

    }

    public void writeFileEnd(int chatSeq) throws IOException {

    }

    public abstract void setST(String socketObj, String socketHost);

    public void writeFile(byte[] file) throws IOException {

    }

    public void setFileParts(byte[] parts) {
    }

    public void setFileEnd() {

    }

    /**
     * Notifies hblocker before setting the flag, waking the heartbeat thread; with false, its loop
     * ends once the current sleep finishes.
     */
    public void setExcute(boolean excute) {
        synchronized (hblocker) {
            hblocker.notifyAll();
        }
        this.excute = excute;
    }


    public void stopHB() {
        stopHb = true;
    }

    /**
     * The flag is cleared before notifying so that on its next pass the heartbeat loop sends
     * instead of waiting again; notify wakes only one waiter.
     */
    public void hbRecover() {
        stopHb = false;
        synchronized (stopHbSignal) {
            stopHbSignal.notify();
        }
    }


    void writeAuthorizePack() throws IOException {
        //begin 第几次连接，第一次，必须是1
        locker.increase();
        // Any seqNo above 1 after the increment is reset to 1, so a reconnect authorizes with
        // sequence 1.
        if (locker.seqNo > 1) locker.seqNo = 1;

        // The token is logged only as "***" or empty.
        CSSLog.w("Author", "nfd =" + nfd + "  nfdtoken =" + (TextUtils.isEmpty(nfdtoken) ? "" : "***"));
        String authorizePack;
        // Only when both values are empty is the plain token form used; if either is set, both are
        // passed.
        if (TextUtils.isEmpty(nfd) && TextUtils.isEmpty(nfdtoken)) {
            authorizePack = ParsePackKits.buildPack(Cmds.buildAuthorizeCmd(authorizeToken, locker.seqNo, pushServiceKits));
            CSSLog.showLog("writeAuthorizePack", "authorizePack length = " + authorizePack.length());
            outputStream.write(toByteArr(authorizePack));
        }
        else {
            authorizePack = ParsePackKits.buildPack(Cmds.buildAuthorizeCmd(authorizeToken, locker.seqNo, nfd, nfdtoken, pushServiceKits));
            CSSLog.showLog("writeAuthorizePack", "authorizePack length = " + authorizePack.length());
            outputStream.write(toByteArr(authorizePack));
        }
    }

    /**
     * Converts the packet's characters to bytes through ParsePackKits rather than a charset
     * encoder.
     */
    public byte[] toByteArr(String pack) {
        return ParsePackKits.charToByteArray(pack.toCharArray());
    }

    void writeHeartbeat() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (excute) {
                    try {
                        // While paused the thread waits on stopHbSignal until hbRecover notifies
                        // it.
                        if (stopHb) {
                            synchronized (stopHbSignal) {
                                stopHbSignal.wait();
                            }
                        } else {
                            // No listener is registered, so replies to heartbeats are not matched
                            // to a callback.
                            writeToStream(Cmds.buildHeartbeatCmd(SEQ_REPLACE, pushServiceKits), null, null, null);
                        }
                        // Each cycle blocks here until something notifies hblocker, such as
                        // setExcute.
                        synchronized (hblocker) {
                            hblocker.wait();
                        }
                        // 5 minutes between heartbeats
                        Thread.sleep(300000L);
                    } catch (IOException e) {
                        // Write and interrupt errors are only printed; the loop keeps running
                        // while excute is true.
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Synchronized so that sequence allocation and the write happen together, keeping sequence
     * numbers in write order across threads. For example, if increase() returns 7,
     * "...2147483647..." is sent as "...7..." and the listener is stored under 7 before the bytes
     * go out. The returned number identifies the packet.
     */
    public synchronized int writeToStream(String sendMss, ChatPakg chatPakg, OnChatListener chatlistener,
                                          ConcurrentHashMap<Integer, OnChatListener> chatlocker)
            throws IOException {
        int seq = locker.increase();
        if (chatPakg != null) {
            chatPakg.setHb(seq);
            CSSLog.w("chat","chatPakg = "+chatPakg.toString());
        }
        if (chatlocker != null) {
            chatlocker.put(seq, chatlistener);
        }

        String pak = TcpUtils.buildPack(sendMss.replace(SEQ_REPLACE + "", seq + ""));
        CSSLog.showLog(TAG, "writeToStream = " + pak);
        outputStream.write(toByteArr(pak));
        return seq;
    }

    /**
     * 订阅后的push
     */
    public void senHeartHistory(String tpk, int hb, int qos, boolean MuToTopic) throws IOException {
    }

    /**
     * 聊天的时候
     */
    public void sendChatPakg(ChatPakg chatPakg, OnChatListener listener,
                             ConcurrentHashMap<Integer, OnChatListener> chatlocker) {

    }

    /**
     * 发送历史消息
     */
    public void sendChatHisPakg(String tpk, String sn, int num) throws IOException {
    }

    /**
     * 改pok 端的cmd
     */
    public void changeCmdToSendPok(String requestPok, String cmd) throws IOException, InterruptedException {
    }

    public void sendheartreal(String sn, String tpk, int hb, int qos) throws IOException {
    }
}
