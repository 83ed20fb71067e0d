/*
 * Lists the states a channel's sockets can report.
 */
package com.zendatro.LongConn;

// 通道状态
public enum SOCKETSTATE {
    cmd_socket_closed,
    socket_closed,
    socket_alive,
    file_socket_closed,
    unknown
}
