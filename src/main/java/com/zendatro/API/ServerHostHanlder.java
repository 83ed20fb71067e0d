package com.zendatro.API;

import com.google.gson.Gson;
import com.zendatro.JsonObj.HostPorts;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

// 路由: 解析 LTConfig.SERVER_DOMAIN, 再向每个地址请求它的主机列表
public class ServerHostHanlder {
    private static final String ROUTE_URL = "http://%s:%s/route";

    public static ArrayList<String> getIpAddressFromServer() throws UnknownHostException {
        ArrayList<String> ips = new ArrayList<String>();
        // Every resolved address is tried. Throws UnknownHostException when the name cannot be
        // resolved.
        for (InetAddress address : InetAddress.getAllByName(LTConfig.SERVER_DOMAIN)) {
            ips.add(address.getHostAddress());
        }
        return ips;
    }

    // 路由服务在默认 API 主机的端口上
    public static ArrayList<HostPorts> getHostPort(ArrayList<String> ips) throws JSONException {
        ArrayList<HostPorts> hostPorts = new ArrayList<HostPorts>();
        // Takes the text after the first colon, so host:8080 gives 8080. Without a colon, indexOf
        // gives -1 and the whole string is used.
        String port = LTConfig.HOST.substring(LTConfig.HOST.indexOf(':') + 1);
        for (String ip : ips) {
            HttpResponse response = CSSHttpUtil.httpGet(String.format(ROUTE_URL, ip, port), null, null, null);
            // Hosts that fail, or that answer with anything but 200, are skipped, so the list may
            // be empty.
            if (response.getCode() == 200) {
                hostPorts.add(new Gson().fromJson(new JSONObject(response.getContent()).toString(), HostPorts.class));
            }
        }
        return hostPorts;
    }
}
