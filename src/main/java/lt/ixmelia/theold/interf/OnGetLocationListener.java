/*
 * Callbacks that deliver a device's location with a system message, or a failure state.
 */
package lt.ixmelia.theold.interf;

import lt.ixmelia.theold.bean.LocBean;
import lt.ixmelia.theold.bean.SystemMsg;

public interface OnGetLocationListener {

        void onGetLocation(String id, LocBean loc, SystemMsg msg);

        void onGetLocationFail(int state);

}
