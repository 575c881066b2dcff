package com.android.zallevo.common;

import android.content.Context;

public class ConnectivityDetector {

	/**
	 * The same check as MyClass.isConnected: refreshes NetworkReceiver's flags from the active
	 * network and reports whether it is connected.
	 */
	public static boolean isConnectingToInternet(Context context) {
		try {
			new NetworkReceiver().updateConnection(context);
			return NetworkReceiver.mobileConnected || NetworkReceiver.wifiConnected;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
