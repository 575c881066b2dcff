/*
 * Keeps app-wide static connectivity flags current, refreshing them on each broadcast it receives
 * or whenever a caller such as MyClass.isConnected calls updateConnection directly.
 */
package com.android.zallevo.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReceiver extends BroadcastReceiver {
	// Whether there is a Wi-Fi connection.
	public static boolean wifiConnected = false;
	// Whether there is a mobile connection.
	public static boolean mobileConnected = false;
	public static NetworkReceiver receiver = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		updateConnection(context);
	}

	public void updateConnection(Context context) {

		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

		// Both flags get the same value: true only when an active network exists and reports
		// connected.
		if (activeInfo != null && activeInfo.isConnected()) {
			wifiConnected = true;
			mobileConnected = true;
		} else {
			wifiConnected = false;
			mobileConnected = false;
		}

	}
}
