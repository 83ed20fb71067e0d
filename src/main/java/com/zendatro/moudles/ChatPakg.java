/*
 * Builds the string fields of a chat command packet. The constructor encodes five fields into
 * msgPakg once, in a fixed order: the id in hex, a flag number, the group name, the target
 * accounts and the message body. pack later puts the command word and the current hb in front
 * without changing msgPakg, so it can run repeatedly and always picks up the latest setHb.
 */
package com.zendatro.moudles;

import android.text.TextUtils;

import com.zendatro.API.CSSLog;
import com.zendatro.moudles.base.FileTcpPak;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

//[id, mark, GpName,Aims, 信息]
public class ChatPakg implements FileTcpPak {
    public static final int SEND_no = 0;
    public static final int SEND_has = 1;
    public static final int AIMS = 1;
    /**
     * Message kinds; each one selects the kind bits in getPak_Mark and the encoding in getPak_Mag.
     */
    public static final int CHAT_KIND_text = 0;
    public static final int CHAT_KIND_mime = 1;
    public static final int CHAT_KIND_action = 2;
    public static final int coding_action = 0;
    public static final int coding_msg = 1;
    public static final int coding_GpName = 1;
    public static final int coding_mime = 0;
    /**
     * Stays -1 until setHb runs.
     */
    private int hb = -1;
    private ArrayList<String> msgPakg = new ArrayList<>();


    /**
     * 聊天訊息
     */
    public ChatPakg(String id, int chatType, int hasFile, String gpName, String msg, String... acc) {
        String pak_pid = getPak_Pid(id);
        msgPakg.add(pak_pid);
        CSSLog.w("ChatPakg", "pak_pid =" + pak_pid);
        int pak_mark = getPak_Mark(chatType, hasFile);
        msgPakg.add("" + pak_mark);
        CSSLog.w("ChatPakg", "pak_mark =" + pak_mark);
        // Null, empty or "$-1" names all become "$-1"; any other name goes out as UTF-16BE bytes,
        // each read as one ISO-8859-1 char, so "AB" becomes four chars 00 41 00 42.
        if (TextUtils.isEmpty(gpName) || "$-1".equals(gpName)) {
            msgPakg.add("$-1");
        } else {
            byte[] bytes = gpName.getBytes(Charset.forName("UTF-16BE"));
            msgPakg.add(new String(bytes, Charset.forName("ISO-8859-1")));
            CSSLog.w("ChatPakg", "gpName =" + gpName);
        }
        String pak_accs = getPak_Accs(acc);
        msgPakg.add(pak_accs);
        CSSLog.w("ChatPakg", "pak_accs =" + pak_accs);
        String pak_mag = getPak_Mag(chatType, msg);
        msgPakg.add(pak_mag);
        CSSLog.w("ChatPakg", "pak_mag =" + pak_mag);

    }

    private String getPak_Mag(int chatType, String msg) {
        String pak_mag;
        if (chatType == CHAT_KIND_text) {
            // For text, each UTF-16BE byte becomes one char: "Hi" gives bytes 00 48 00 69 and a
            // four-char string.
            byte[] bytes = msg.getBytes(Charset.forName("UTF-16BE"));
            StringBuffer sb = new StringBuffer(bytes.length);
            for (int i = 0; i < bytes.length; i++) {
                sb.append((char) bytes[i]);
            }
            pak_mag = sb.toString();
        } else {
            // Mime and action bodies are encoded as UTF-8 and then decoded back with the platform
            // default charset.
            byte[] bytes = msg.getBytes(Charset.forName("UTF-8"));
            pak_mag = new String(bytes);
        }
        return pak_mag;
    }

    private String getPak_Accs(String[] acc) {
        String pak_accs;
        // No accounts gives "$-1", one account is used as is, and several are joined with commas,
        // so {"a","b","c"} yields "a,b,c".
        if (acc == null || acc.length <= 0) {
            pak_accs = "$-1";
        } else {
            if (acc.length == 1) {
                pak_accs = acc[0];
            } else {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < acc.length; i++) {
                    String account = acc[i];
                    if (i < acc.length - 1) {//不是最後一個
                        account = account + ",";
                    }
                    sb.append(account);

                }
                pak_accs = sb.toString();
            }
        }
        return pak_accs;
    }

    private int getPak_Mark(int chatType, int hasFile) {
        // Builds a binary string "00", two kind bits, a text bit, two AIMS bits and hasFile, then
        // parses it: text without a file gives 00001110 = 14, mime with a file gives 00010111 =
        // 23, action without a file gives 00100110 = 38.
        StringBuffer sb = new StringBuffer();
        sb.append("00");
        // An unknown chatType adds no bits, which leaves a shorter string such as 0011 = 3.
        switch (chatType) {
            case CHAT_KIND_text:
                sb.append("00");
                sb.append("1");
                break;
            case CHAT_KIND_mime:
                sb.append("01");
                sb.append("0");
                break;
            case CHAT_KIND_action:
                sb.append("10");
                sb.append("0");
                break;
        }
        sb.append(AIMS);
        sb.append(AIMS);
        // hasFile becomes a single digit, so any value other than 0 or 1 makes parseInt throw
        // NumberFormatException.
        sb.append(hasFile + "");
        String nm = sb.toString();
        CSSLog.w("bbs", "nm =" + nm);
        return Integer.parseInt(nm, 2);
    }

    /**
     * Returns whatever TcpUtils.getIDHexStr appends to the empty buffer.
     */
    private String getPak_Pid(String id) {
        StringBuffer sb = new StringBuffer();
        TcpUtils.getIDHexStr(id, sb);
        return sb.toString();
    }

    @Override
    public void setHb(int hb) {
        this.hb = hb;
    }

    @Override
    public int getHb() {
        return hb;
    }

    /**
     * Returns a new list of cmn_chat, hb and then the five msgPakg fields; on an empty list the
     * index-based adds simply append.
     */
    public ArrayList<String> pack() {
        ArrayList<String> aims_msg = new ArrayList<>();
        aims_msg.add(0, getCmdWorld());
        aims_msg.add(1, hb + "");
        aims_msg.addAll(msgPakg);
        return aims_msg;
    }

    @Override
    public String toString() {
        return "ChatPakg{" +
                "hb=" + hb + "\r\n" +
                ", msgPakg=" + Arrays.toString(msgPakg.toArray()) +
                '}' + "\r\n";
    }

    @Override
    public String getCmdWorld() {
        return "cmn_chat";
    }
}
