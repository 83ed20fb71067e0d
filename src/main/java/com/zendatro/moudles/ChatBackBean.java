/*
 * Mutable record of one chat result that OnChatListener.OnComplete receives in a list: sender,
 * receiver and number strings, a token, and two status flags.
 */
package com.zendatro.moudles;

public class ChatBackBean {
    String token;
    boolean devbusy;
    boolean devDisable;
    String from;
    String to;
    String num;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isDevbusy() {
        return devbusy;
    }

    public void setDevbusy(boolean devbusy) {
        this.devbusy = devbusy;
    }

    public boolean isDevDisable() {
        return devDisable;
    }

    public void setDevDisable(boolean devDisable) {
        this.devDisable = devDisable;
    }

    /**
     * Sets only from, to and num; token stays null and both flags stay false until their setters
     * run.
     */
    public ChatBackBean(String from, String to, String num) {
        this.from = from;
        this.to = to;
        this.num = num;
    }

    /**
     * Sets all six fields at once; no argument is checked, so null strings are stored as given.
     */
    public ChatBackBean(String from, String to, String num, String token, boolean devbusy, boolean devDisable) {
        this.from = from;
        this.to = to;
        this.num = num;
        this.token = token;
        this.devbusy = devbusy;
        this.devDisable = devDisable;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    @Override
    public String toString() {
        // Builds a one-line form that quotes every string field and prints the two booleans bare.
        return "ChatBackBean{" +
                "from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", num='" + num + '\'' +
                ", token='" + token + '\'' +
                ", devbusy=" + devbusy +
                ", devDisable=" + devDisable +
                '}';
    }
}
