package com.zendatro.API;

// CSSHttpUtil 的 http 返回: 状态码, 文本内容, 下载的文件
public class HttpResponse {
    /**
     * Stays 0 until setCode is called. Callers compare it with 200.
     */
    private int code;
    private String content;
    /**
     * Downloaded bytes, kept apart from the text in content.
     */
    private byte[] file;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public byte[] getFile() {
        return file;
    }

    public void setFile(byte[] file) {
        this.file = file;
    }
}
