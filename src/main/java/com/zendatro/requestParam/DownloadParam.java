package com.zendatro.requestParam;

// 下载参数: 设备类型, 设备ID, 文件名, 文件标识 r, 共享, 来源
public class DownloadParam {
    public String devType;
    public String deviId;
    public String fn;
    /**
     * All fields are public with no defaults, so any of them may be null.
     */
    public String r;
    public FileEnum share;
    public String src;
}
