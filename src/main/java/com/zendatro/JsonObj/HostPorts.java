package com.zendatro.JsonObj;

// 路由服务器返回的一组主机: api, sso(token), file, pay, direct_push(长连接)
public class HostPorts {
    private Direct_push api;
    private Direct_push sso;
    private Direct_push file;
    private Direct_push pay;
    /**
     * Field names match the JSON keys Gson maps by, so renaming them breaks parsing.
     */
    private Direct_push direct_push;

    public Direct_push getApi() {
        return api;
    }

    public Direct_push getSso() {
        return sso;
    }

    public Direct_push getFile() {
        return file;
    }

    public Direct_push getPay() {
        return pay;
    }

    public Direct_push getDirect_push() {
        return direct_push;
    }

    @Override
    public String toString() {
        // Prints only api and direct_push. Both must be non-null here.
        return "HostPorts{api=" + api.getHost() + api.getPorts() + ", direct_push=" + direct_push.getHost() + direct_push.getPorts() + "}";
    }
}
