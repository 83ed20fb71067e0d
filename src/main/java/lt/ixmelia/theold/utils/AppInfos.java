/*
 * Looks up an installed app's package record once, in the constructor, and caches it in info. Each
 * getter then reads the package name, version code or version name from that cached record.
 */
package lt.ixmelia.theold.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfos {
	private PackageInfo info;
	
	/**
	 * Indices into the array from getAppInfo: slot 0 holds the package name, 1 the version code
	 * and 2 the version name.
	 */
	public static final int PACKAGE_NAME = 0;
	public static final int VERSION_CODE = 1;
	public static final int VERSION_NAME = 2;

	public AppInfos(Context context, String PackageName) {
		PackageManager packageManager = context.getPackageManager();
		try {
			// A null or empty name falls back to the calling app's own package. On
			// NameNotFoundException the trace is printed and info keeps its null default, which
			// the getters read directly.
			info = packageManager
					.getPackageInfo(
							(PackageName == null || "".equals(PackageName)) ? context
									.getApplicationContext().getPackageName()
									: PackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public Object[] getAppInfo() {
		// The version code is boxed to an Integer, so a caller must cast each slot by the constant
		// that indexes it.
		return new Object[] { getPackageName(), getVersionCode(),
				getVersionName() };
	}

	public int getVersionCode() {
		return info.versionCode;
	}

	public String getVersionName() {
		return info.versionName;
	}

	public String getPackageName() {
		return info.packageName;
	}

}
