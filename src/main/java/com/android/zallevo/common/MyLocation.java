/*
 * Runs as a started service. When it is created, it asks each GPS and network provider present on
 * the device for updates and writes every fix through saveLocation. Both providers write the same
 * two keys, so the fix reported last wins. Updates stop in onDestroy, and the service cannot be
 * bound.
 */
package com.android.zallevo.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps the latest location fix as the strings "latitude"/"longitude" in the user_id_share
 * preferences, which every request that sends a position reads.
 */
public class MyLocation extends Service implements LocationListener {

	LocationManager locationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// GPS is tried first, so when both providers have a cached fix, the network's, saved
		// second, overwrites it.
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			try {
				if (locationManager.getAllProviders().contains(provider)) {
					// Saving the cached fix at once gives readers a position before the first
					// update arrives, though it may be old.
					Location last = locationManager.getLastKnownLocation(provider);
					if (last != null) {
						saveLocation(last);
					}
					// Every 10 s or 10 m, on the main thread's looper.
					locationManager.requestLocationUpdates(provider, 10000, 10, this);
				}
			} catch (SecurityException e) {
				// Without location permission this provider is skipped and the loop goes on to the
				// next one.
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky: if the system kills the process, it recreates the service and onCreate registers
		// the listeners again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		try {
			// One call removes this listener from every provider it was registered with.
			locationManager.removeUpdates(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	void saveLocation(Location location) {
		SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences("user_id_share", Context.MODE_PRIVATE).edit();
		edit.putString("latitude", String.valueOf(location.getLatitude()));
		edit.putString("longitude", String.valueOf(location.getLongitude()));
		// commit writes synchronously on the calling thread, which for updates is the main one.
		edit.commit();
		Log.v("MyLocation", location.getLatitude() + "," + location.getLongitude());
	}

	public void onLocationChanged(Location location) {
		if (location != null) {
			saveLocation(location);
		}
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
