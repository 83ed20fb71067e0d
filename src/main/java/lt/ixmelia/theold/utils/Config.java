/*
 * Holds app-wide constants and builds paths under the app's external files directory.
 * getStorageFile asks for the per-type directory, creates it if missing, and returns either that
 * directory or a child named fileName. getStorageFilePath returns the path of that same result.
 */
package lt.ixmelia.theold.utils;

import android.content.Context;

import java.io.File;

public class Config {

	
	//文件存储路径
	public static final String DIRECTORY_LOGCAT ="Logcat";
	public static final String DIRECTORY_AUDIO_RECORD = "AudioRecord";
	public static File getStorageFile(Context context, String type, String fileName){
		// getExternalFilesDir can return null when external storage is unavailable. The null check
		// then skips mkdir, and new File(null, name) resolves to name alone.
		File storageDir = context.getApplicationContext().getExternalFilesDir(type);
		if(storageDir != null && !storageDir.exists()){
			storageDir.mkdir();
		}
		// A null or empty fileName returns the directory itself. For example,
		// DIRECTORY_AUDIO_RECORD with no name gives the AudioRecord directory.
		if(fileName == null || "".equals(fileName)){
			return storageDir;
		}
		
		return new File(storageDir,fileName);
	}
	
	public static String getStorageFilePath(Context context, String type, String fileName){
		return getStorageFile(context, type, fileName).getPath();
	}
	//app信息
	public static final  String APP_MARKET_URI = "market://details?id=";
	public static final  String QQ_GROUP_URI = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY";
	//免责条款
	public static final  String URL_LICENCE = "file:///android_asset/licence.html";
	//隐私条款 其他隐私条款可放同一文档的下面
	public static final  String URL_PROTECTION = "file:///android_asset/protection.html";
	public static final  String URL_ACC_PROTECTION = "file:///android_asset/acc_protection.html";
	public static final  String _400_8070_727 = "400 0000 000";
	public static final  String WEB_URL_OFFICIAL = "http://vendor-site.example/";
	public static final  String WEB_URL_WEIBO = "http://weibo.com/ExampleBrand";
	public static final String imagePrefix = "img_";
	
	public static final String DEV_MODE_INTERACTIVE = "0";
	public static final String DEV_MODE_THRIFT = "1";

	public static final int SLEEP_MODE_DEFAULT = 0;
	public static final int SLEEP_MODE_NEVER = 1;
	public static final int SLEEP_MODE_CUSTOM = 2;
	/**
	 * SLEEP_MODE_TODAY and SLEEP_MODE_NEXT_DAY reuse the values 1 and 2 of SLEEP_MODE_NEVER and
	 * SLEEP_MODE_CUSTOM. An int alone does not tell which set it came from.
	 */
	public static final int SLEEP_MODE_TODAY = 1;
	public static final int SLEEP_MODE_NEXT_DAY = 2;
	
	
}
