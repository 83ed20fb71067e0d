/*
 * Callbacks that return a response body on success or an integer state on failure.
 */
package lt.ixmelia.theold.interf;

public interface OnStringResultListener {

    void onResultSuccess(String body);

    void onResultFail(int state);
}
