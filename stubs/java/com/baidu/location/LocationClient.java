// Stand-in for the Baidu location SDK, as a device: start() reports to the registered listeners,
// on the main looper, the location given by the Java system properties location.latitude and
// location.longitude (default 0.0), read at each fix. With a scan span of 1000 ms or more the fix
// repeats every span until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = new BDLocation(property("location.latitude"), property("location.longitude"));
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.getScanSpan() >= 1000) {
				mainHandler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		mainHandler.post(fix);
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacks(fix);
	}

	public boolean isStarted() {
		return started;
	}

	private static double property(String name) {
		try {
			return Double.parseDouble(System.getProperty(name, "0.0").trim());
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}
}
