/*
 * Single callback that delivers the result object of a successful delete.
 */
package lt.ixmelia.theold.interf;

public interface OnDeleteResultListener {

    void onResultSuccess(Object o);
}
