package com.zendatro.API;

// 接口调用结果: 状态码 + 返回内容
public class CSSResult<K, V> {
    private K status;
    private V resp;

    /**
     * Both values are always set together. There are no separate setters.
     */
    public void set(K status, V resp) {
        this.status = status;
        this.resp = resp;
    }

    public K getStatus() {
        return status;
    }

    public V getResp() {
        return resp;
    }
}
