/*
 * Callback for a chat request: an error, a list of ChatBackBean results, or a wait.
 */
package com.zendatro.infs;

import com.zendatro.moudles.ChatBackBean;

import java.util.ArrayList;

public interface OnChatListener {
    void OnError();

    void OnComplete(ArrayList<ChatBackBean> chatBacks);

    void OnWait();
}
