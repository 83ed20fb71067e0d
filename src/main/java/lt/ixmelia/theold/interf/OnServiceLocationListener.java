/*
 * Callback that receives a location bean for the device identified by its IMEI.
 */
package lt.ixmelia.theold.interf;

import lt.ixmelia.theold.bean.LocBean;

/**
*@description: 1、存储坐标
 *            2、跳转到定位成功的界面
*/
public interface OnServiceLocationListener {
    void serviceLocation(String imei, LocBean msg);


}
