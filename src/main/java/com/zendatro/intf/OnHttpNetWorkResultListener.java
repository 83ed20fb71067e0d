/*
 * Callback that hands a single HttpNetWorkResultBean to the receiver.
 */
package com.zendatro.intf;

import com.zendatro.net.HttpNetWorkResultBean;

public interface OnHttpNetWorkResultListener {
    void onResult(HttpNetWorkResultBean bean);
}
