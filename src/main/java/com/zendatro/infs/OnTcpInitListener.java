/*
 * Callback for TCP setup; inherits the BaseTcpListener status codes used by OnError.
 */
package com.zendatro.infs;

public interface OnTcpInitListener extends BaseTcpListener {
    void OnComplete();

    void OnError(int error);

    void OnNext();
}
