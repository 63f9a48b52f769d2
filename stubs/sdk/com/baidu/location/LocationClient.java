// Stand-in for the Baidu location SDK's LocationClient (a device: the positioning service).
// While started it reports a fix to its listeners on the main looper, then again every scan span.
// The fix is read from the system properties nanny.location.latitude / nanny.location.longitude
// (degrees) at each report, defaulting to a point in Guangzhou.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {
	public static final String PROP_LATITUDE = "nanny.location.latitude";
	public static final String PROP_LONGITUDE = "nanny.location.longitude";
	static final double DEFAULT_LATITUDE = 23.129;
	static final double DEFAULT_LONGITUDE = 113.264;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation fix = new BDLocation(read(PROP_LATITUDE, DEFAULT_LATITUDE),
					read(PROP_LONGITUDE, DEFAULT_LONGITUDE));
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(fix);
			}
			if (started && option.getScanSpan() > 0) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option != null ? option : new LocationClientOption();
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private static double read(String name, double fallback) {
		String v = System.getProperty(name);
		if (v == null || v.trim().length() == 0) {
			return fallback;
		}
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
