/*
 * Callbacks to bind either by QR code or by pid and IMEI.
 */
package lt.ixmelia.theold.interf;

public interface OnBindListener {
    void onBindByQRcode();

    void onBindByID(String pid,String imei);

}
