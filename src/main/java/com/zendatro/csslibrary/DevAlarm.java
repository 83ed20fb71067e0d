package com.zendatro.csslibrary;

// 设备闹钟: 序号, 时间, 手表id, 电话, 开关; toString 是同步文件 a2dalm 里的一条记录
public class DevAlarm {
    private Integer id;
    private String time;
    private Integer tid;
    private String tel;
    private boolean on;

    public DevAlarm(Integer id, String time, Integer tid, String tel, boolean on) {
        this.id = id;
        this.time = time;
        this.tid = tid;
        this.tel = tel;
        this.on = on;
    }

    @Override
    public String toString() {
        // The five fields are joined by CRLF with no trailing separator. A null id or tid prints
        // as "null".
        return id + "\r\n" + time + "\r\n" + tid + "\r\n" + tel + "\r\n" + (on ? "1" : "0");
    }
}
