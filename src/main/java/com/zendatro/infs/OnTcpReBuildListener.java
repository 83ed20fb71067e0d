/*
 * Callback for a TCP rebuild; inherits the BaseTcpListener codes for waits and errors.
 */
package com.zendatro.infs;

public interface OnTcpReBuildListener extends BaseTcpListener{
    void OnWait(int wh);

    void OnComplete();

    void OnError(int type);
}
