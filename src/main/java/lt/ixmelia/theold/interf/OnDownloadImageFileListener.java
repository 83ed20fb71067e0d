/*
 * Callbacks that report whether an image file download succeeded, with its file path.
 */
package lt.ixmelia.theold.interf;

public interface OnDownloadImageFileListener {
    //图片文件下载完成
    void onDownloadImgSuc(String imgFilePath);

    //图片文件下载失败
    void onDownloadImgFail();
}
