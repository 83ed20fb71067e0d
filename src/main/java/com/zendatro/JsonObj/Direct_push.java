package com.zendatro.JsonObj;

import java.util.ArrayList;

// 一个服务的地址: host, 端口列表, 有效时间(秒); 也用作长连接(direct_push)的地址
public class Direct_push {
    private String host;
    /**
     * May be null or empty. ManageLongConnIp uses only the first entry.
     */
    private ArrayList<Integer> ports;
    private int ttl;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public ArrayList<Integer> getPorts() {
        return ports;
    }

    public void setPorts(ArrayList<Integer> ports) {
        this.ports = ports;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }
}
