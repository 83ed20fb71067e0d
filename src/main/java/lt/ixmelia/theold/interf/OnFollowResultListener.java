/*
 * Callbacks for following a device and handling follow requests, reporting success details or
 * integer state codes.
 */
package lt.ixmelia.theold.interf;

public interface OnFollowResultListener {
    void onFollowSuccess(String msg);

    void onFollowFail(int state);

    void onFollowState(int state);

    void onFollowRequestState(int state);

    void onFollowRequestSuccess(String deviceId, String account, String mobile);

    void onFollowRequestFail(int state);
}
