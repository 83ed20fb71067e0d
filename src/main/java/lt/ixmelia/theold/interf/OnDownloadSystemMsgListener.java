/*
 * Callbacks for downloading system messages: success, failure with a state code, or empty.
 */
package lt.ixmelia.theold.interf;

public interface OnDownloadSystemMsgListener {

    void onDownloadSystemMsgSuc();

    void onDownloadSystemMsgFail(int state);

    void onDownloadSystemMsgEmpty();
}
