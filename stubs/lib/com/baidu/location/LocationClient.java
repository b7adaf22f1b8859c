// Stand-in for the Baidu location client: while started, reads the device's last known fix from Android's
// LocationManager (GPS, else network) and hands it to the listeners on the main thread, at start and then
// every scan span; the address comes from Geocoder when asked for. With no fix known nothing is reported.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context context;
	private final Geocoder geocoder;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			// Unlike the Baidu SDK, which still calls listeners with a failure code when it has no
			// fix, nothing is reported here then; coordinates are Android's as given, not
			// converted to Baidu's coordinate types.
			BDLocation location = readLocation();
			if (location != null) {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
			// Any span above zero repeats here, while the Baidu SDK takes a span under 1000 ms as
			// a single fix.
			if (started && option.scanSpan > 0) {
				mainHandler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
		this.geocoder = new Geocoder(context, Locale.CHINA);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** 开始定位：第一次结果在主线程上随后送出 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		mainHandler.post(locate);
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacks(locate);
	}

	private BDLocation readLocation() {
		Location fix = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// GPS then network is read whatever openGps and the mode say; the Baidu SDK uses them
			// to pick its sources.
			fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null) {
				fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			return null;
		}
		if (fix == null) {
			return null;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime()));
		String addr = option.isNeedAddress ? addressOf(fix) : null;
		return new BDLocation(fix.getLatitude(), fix.getLongitude(), time, addr);
	}

	private String addressOf(Location fix) {
		try {
			List<Address> list = geocoder.getFromLocation(fix.getLatitude(),
					fix.getLongitude(), 1);
			if (list == null || list.isEmpty()) {
				return null;
			}
			Address a = list.get(0);
			if (a.getMaxAddressLineIndex() >= 0) {
				return a.getAddressLine(0);
			}
			StringBuilder sb = new StringBuilder();
			for (String part : new String[] { a.getAdminArea(), a.getLocality(), a.getSubLocality(),
					a.getThoroughfare(), a.getFeatureName() }) {
				if (part != null) {
					sb.append(part);
				}
			}
			return sb.length() > 0 ? sb.toString() : null;
		} catch (Exception e) {
			return null;
		}
	}
}
