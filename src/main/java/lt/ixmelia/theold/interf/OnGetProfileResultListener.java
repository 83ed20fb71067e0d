/*
 * Single callback that receives a ProfileBean once a profile request succeeds.
 */
package lt.ixmelia.theold.interf;

import lt.ixmelia.theold.bean.ProfileBean;

public interface OnGetProfileResultListener {

    void getProfileResultSuc(ProfileBean profileBean);
}
