/*
 * Stand-in for the Baidu location SDK (a device service that cannot be had here).
 * The fix comes from settings, the system properties location.latitude, location.longitude,
 * location.city and location.address; with none set it reports a null location, as a phone
 * without a fix does. Fixes reach the listeners on the main thread, again every scan span,
 * until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {

	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = currentFix();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	static BDLocation currentFix() {
		String latitude = System.getProperty("location.latitude");
		String longitude = System.getProperty("location.longitude");
		if (latitude == null || longitude == null) {
			return null;
		}
		return new BDLocation(Double.parseDouble(latitude), Double.parseDouble(longitude),
				System.getProperty("location.city"), System.getProperty("location.address"));
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}
}
