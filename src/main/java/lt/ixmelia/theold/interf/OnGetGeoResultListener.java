/*
 * Single callback that delivers a state code and the list of fetched geofences.
 */
package lt.ixmelia.theold.interf;

import java.util.ArrayList;

import lt.ixmelia.theold.bean.GeofenceBean;

public interface OnGetGeoResultListener {

    void onResult(int state, ArrayList<GeofenceBean> beanArrayList);
}
