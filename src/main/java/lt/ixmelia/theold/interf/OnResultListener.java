/*
 * Generic callback with a context, an integer state and a string body; DevListUtil treats 200 as
 * success.
 */
package lt.ixmelia.theold.interf;

import android.content.Context;

public interface OnResultListener {

    void onResult(Context context, int state, String msg);

}
