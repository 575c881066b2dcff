// Stand-in for the outside service Google Play services (not the real library): only what
// Login.java uses, so the app builds and runs where Play services can't be had.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
