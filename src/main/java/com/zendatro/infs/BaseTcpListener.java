package com.zendatro.infs;

/**
 * Shared codes for TCP callbacks. Errors run from -2 to 14 and setup stages from 111 to 116. No
 * two names share a value, so a code can be matched by value alone.
 */
public interface BaseTcpListener {
    /**
     * 主服務器無回應
     */
    int waitTcpBackPakg = 113;
    /**
     * 服务器返回的数据 标识有误
     */
    int error_badTK = 1;
    /**
     * 服务器主动踢下线
     */
    int error_kick = 0;
    /**
     * tcp timeout 超时65秒 无反应
     */
    int error_timeout = -1;
    /**
     * 发包时 tcp IO异常
     */
    int error_IO = -2;
    /**
     * 主服务器开始建立
     */
    int startTcp = 112;
    /**
     * 暷聊通道建立中
     */
    int startTcp_cmd = 114;
    /**
     * 文件通道建立中
     */
    int startTcp_cmdisReady = 115;
    /**
     * 文件传输服务建立中
     */
    int startTcp_file = 116;
    /**
     * 主服务及子服务器建立完毕
     */
    int closeTcpReady = 111;
    /**
     * 服务器返回建立通道调用tcp_port时 有 newdev 字段
     */
    int error_Fileinit = 2;
    /**
     * 建立通道时服务器无返回
     */
    int error_rc_init = 11;
    /**
     * 建立通道时服务器返回info 但不是newdev
     */
    int error_rc_init_butCotinue = 13;
    /**
     * 短线重连时 因资料没有存!=-1 但token为null
     */
    int error_rc_tokenNUll = 12;
    /**
     * 短线重连时 fileTramHTool!=null answerSocket 未建立
     */
    int error_fileSocketReadyCallback_null = 14;
}
