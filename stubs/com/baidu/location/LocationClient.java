// Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient).
// A device stand-in: there is no positioning hardware or service, so once started it reports the
// position written in the app's settings (location.lat, location.lng, location.addr, read through
// common.Config.getVal) to every registered listener. It reports once per start(); nothing is
// reported while stopped or when the settings hold no valid coordinates.
package com.baidu.location;

import android.content.Context;

import com.dalvadex.paijinbao.common.Config;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
	}

	/**
	 * Starts the client and reports the configured position to the listeners before returning.
	 */
	public void start() {
		started = true;
		report();
	}

	public void stop() {
		started = false;
	}

	private void report() {
		if (!started) {
			return;
		}
		Double lat = parse(Config.getVal("location.lat"));
		Double lng = parse(Config.getVal("location.lng"));
		if (lat == null || lng == null) {
			return;
		}
		String addr = Config.getVal("location.addr");
		if (addr != null && addr.trim().length() == 0) {
			addr = null;
		}
		BDLocation location = new BDLocation(lat, lng, addr);
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(location);
		}
	}

	private static Double parse(String s) {
		if (s == null) {
			return null;
		}
		try {
			return Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
