/*
 * A manual check run from main: on a background thread it asks ServerHostHanlder for server IP
 * addresses, looks up host ports for that list and prints them. On lookup or JSON errors it prints
 * the stack trace instead of stopping.
 */
package com.zendatro.API;

import com.zendatro.JsonObj.HostPorts;

import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;

public class ServerHostTest {
    public static void main(String[] args){
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> iplist = null;
                try {
                    iplist = ServerHostHanlder.getIpAddressFromServer();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }

                ArrayList<HostPorts> hostPorts = null;
                try {
                    hostPorts = ServerHostHanlder.getHostPort(iplist);
                    System.out.print(hostPorts.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
