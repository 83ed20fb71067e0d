package com.zendatro.requestParam;

// 上传参数: 设备类型, 设备ID, 文件名, 共享, 来源, 用途
public class UploadParam {
    public String devType;
    public String deviId;
    public String fn;
    /**
     * All fields are public with no defaults, so any of them may be null.
     */
    public FileEnum share;
    public String src;
    public String usage;
}
