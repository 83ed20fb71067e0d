/*
 * Callbacks for a server sync, delivering a SynchronizedBean on success or nothing on failure.
 */
package lt.ixmelia.theold.interf;

public interface OnSyncServerResultListenner {

    void onResultSuccess(SynchronizedBean synchronizedBean);

    void onResultFail();

}
