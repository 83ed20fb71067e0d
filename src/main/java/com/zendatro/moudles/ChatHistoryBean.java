/*
 * Text-kind chat history record with fields shaped after the JSON sample in its block comment.
 * typeOfHisBean reports type_txt so callers can tell it apart from ChatHistoryMimeAndActBean.
 * setTxt logs the raw byte form of each text before storing it.
 */
package com.zendatro.moudles;

import com.zendatro.API.CSSLog;

import java.util.Arrays;

public class ChatHistoryBean implements ChatHisBean {
    /*
    {"chatNum ":4,
  "snd":"...",
  "grp":"$-1",
  "ts":1550752405,
  "dev":"iphone",
  "cat":0,
  "snd_opt":1,
  "mime":"",
  "txt":"0003頭"}
     */

    private int chatNum;
    private String snd;
    private String grp;
    /**
     * ts, cat and snd_opt are boxed, so each stays null until set, and unboxing an unset one
     * throws NullPointerException.
     */
    private Integer ts;
    private String dev;
    private Integer cat;
    private Integer snd_opt;
    private String mime;
    private String txt;

    /**
     * chatNum is primitive and reads 0 until set.
     */
    public int getChatNum() {
        return chatNum;
    }

    public void setChatNum(int chatNum) {
        this.chatNum = chatNum;
    }

    public String getSnd() {
        return snd;
    }

    public void setSnd(String snd) {
        this.snd = snd;
    }

    public String getGrp() {
        return grp;
    }

    public void setGrp(String grp) {
        this.grp = grp;
    }

    public Integer getTs() {
        return ts;
    }

    public void setTs(Integer ts) {
        this.ts = ts;
    }

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public Integer getCat() {
        return cat;
    }

    public void setCat(Integer cat) {
        this.cat = cat;
    }

    /**
     * The accessor names drop the underscore, while the field keeps the snd_opt form.
     */
    public Integer getSndOpt() {
        return snd_opt;
    }

    public void setSndOpt(Integer snd_opt) {
        this.snd_opt = snd_opt;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        // getBytes uses the platform default charset and runs before the field is assigned, so a
        // null argument throws NullPointerException and nothing is stored.
        byte[] bytes = txt.getBytes();
        CSSLog.w("text", "bytes =" + Arrays.toString(bytes));
        this.txt = txt;
    }

    @Override
    public String toString() {
        return "ChatHistoryBean{" +
                "chatNum=" + chatNum +
                ", snd='" + snd + '\'' +
                ", grp='" + grp + '\'' +
                ", ts=" + ts +
                ", dev='" + dev + '\'' +
                ", cat=" + cat +
                ", snd_opt=" + snd_opt +
                ", mime='" + mime + '\'' +
                ", txt='" + txt + '\'' +
                '}';
    }

    @Override
    public int typeOfHisBean() {
        return type_txt;
    }
}
