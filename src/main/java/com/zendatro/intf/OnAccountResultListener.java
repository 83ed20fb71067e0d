/*
 * Account result callback: success or failure tagged with an int type, or a network error.
 */
package com.zendatro.intf;

public interface OnAccountResultListener {
    void onAccountResultSuccess(int type);

    void onAccountResultFail(int type);

    void onAccountNetError();
}
