/*
 * Delivers results keyed by a function id as a CSSResult pairing an Integer with a string, byte
 * array or boolean.
 */
package com.zendatro.API;

public interface HttpAsyncCallBack {
    void onGetResult(String funcId, CSSResult<Integer, String> result);
    void onGetSyncFromResult(String funcId, CSSResult<Integer, byte[]> result);
    void onGetSyncToResult(String funcId, CSSResult<Integer, Boolean> result);

}
