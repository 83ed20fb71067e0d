/*
 * Chat history record for mime and action entries, shaped after the field list in its javadoc,
 * where txt is a structured Txt value rather than a plain string. Unlike ChatHistoryBean it keeps
 * ts, cat and sndOpt as primitives, so unset values read as 0 instead of null.
 */
package com.zendatro.moudles;

public class ChatHistoryMimeAndActBean implements ChatHisBean {

    /**
     * mime :
     * txt : {"act":"バ走VOIP通訊"}
     * cat : 3
     * dev : iphone
     * snd : ...
     * ts : 1555486519
     * snd_opt : 0
     * grp : $-1
     * chatNum : 24
     */

    private String snd;
    private String grp;
    private int ts;
    private String dev;
    private int cat;
    private int sndOpt;
    private String mime;
    /**
     * Holds the structured txt value, like the act entry in the javadoc sample; setTxt stores the
     * reference it is given.
     */
    private Txt txt;
    private int chatNum;

    public void setSnd(String snd) {
        this.snd = snd;
    }

    public String getSnd() {
        return snd;
    }

    public void setGrp(String grp) {
        this.grp = grp;
    }

    public String getGrp() {
        return grp;
    }

    public void setTs(int ts) {
        this.ts = ts;
    }

    public int getTs() {
        return ts;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public String getDev() {
        return dev;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }

    public int getCat() {
        return cat;
    }

    public void setSndOpt(int sndOpt) {
        this.sndOpt = sndOpt;
    }

    public int getSndOpt() {
        return sndOpt;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getMime() {
        return mime;
    }

    public void setTxt(Txt txt) {
        this.txt = txt;
    }

    public Txt getTxt() {
        return txt;
    }

    public int getChatNum() {
        return chatNum;
    }

    public void setChatNum(int chatNum) {
        this.chatNum = chatNum;
    }

    @Override
    public String toString() {
        // Prints txt through that object's own toString.
        return "ChatHistoryMimeAndActBean{" +
                "snd='" + snd + '\'' +
                ", grp='" + grp + '\'' +
                ", ts=" + ts +
                ", dev='" + dev + '\'' +
                ", cat=" + cat +
                ", sndOpt=" + sndOpt +
                ", mime='" + mime + '\'' +
                ", txt=" + txt +
                ", chatNum=" + chatNum +
                '}';
    }

    @Override
    public int typeOfHisBean() {
        // Returns type_mime for every instance, whatever cat holds.
        return type_mime;
    }


}
