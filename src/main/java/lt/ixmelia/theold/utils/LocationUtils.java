/*
 * Caches in memory the last LocBean reported for each device id, in one instance created when the
 * class loads; entries are never removed, and a repeated id keeps the newest bean.
 */
package lt.ixmelia.theold.utils;

import java.util.HashMap;

import lt.ixmelia.theold.bean.LocBean;

public class LocationUtils {
	private static LocationUtils instance = new LocationUtils();

	public static LocationUtils getInstance() {
		return instance;
	}

	private LocationUtils() {

	}

	private HashMap<String, LocBean> locMap = new HashMap<String, LocBean>();

	public void saveLastLocation(String devid, LocBean locBean) {
		locMap.put(devid, locBean);
	}

	/**
	 * Returns null for an id never saved.
	 */
	public LocBean getLastLocation(String devid) {
		if (locMap.containsKey(devid))
			return locMap.get(devid);
		return null;
	}

	/**
	 * Sets the address on the cached object itself, so any holder of that LocBean sees it; unknown
	 * ids are ignored.
	 */
	public void updateLocAddr(String devid, String addr) {
		if (locMap.containsKey(devid)) {
			LocBean locBean = locMap.get(devid);
			if (locBean != null)
				locBean.setAddr(addr);
		}
	}
	
}
