package com.zendatro.LongConn.interfaces;

import com.zendatro.moudles.ChatHisBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 长连接的回调
public interface FileSocketReadyCallback {
    /**
     * Called on the reading thread after auth succeeds, right before onFileSocketReady.
     */
    void onCmdSocketReady();

    void onCmdSocketReconnect();

    void onFileSocketReady();

    void onFileSocketReconnect();

    void onInitFileSocketFailed();

    void onInitializeLongConnFailed();

    void onOAuthFailed();

    void onGetOauthTokenFailed();

    void onMaximumFileLength(int maxLength);

    void onFileBegined();

    void onFileUploadSuccess();

    void onFileUploadFailed();

    void onFileUploadEnd();

    void onChatHistory(ArrayList<ChatHisBean> chathisList);

    void onCmdHasPush(List<String> pushes, String cmd, long ts);

    /**
     * The strings are fields 3, 4 and 5 of the r_hrr pack, passed as received.
     */
    void onGetPidHeart(ArrayList<Integer> hrList, String endTime, String linkedIndex, String testIndex);

    void onGetPidHeartHistory(String pid, HashMap<String, ArrayList<Integer>> devHistoryHr);
}
