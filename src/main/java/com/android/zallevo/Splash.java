/*
 * Shows the splash layout, then after 3 s a one-shot timer task copies the local database, starts
 * the MyLocation service if it is not running, and opens Login when no UserId is stored or Home
 * otherwise. The splash then finishes itself. onDestroy cancels the timer, so leaving the splash
 * early prevents the navigation.
 */
package com.android.zallevo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.android.zallevo.common.MyClass;
import com.android.zallevo.common.MyLocation;
import com.zallevo.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Splash extends Activity {
	Timer t;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		t = new Timer();
		// The task runs once on the Timer's background thread, which is why the failure toast is
		// posted with runOnUiThread.
		t.schedule(new TimerTask() {

			@Override
			public void run() {

				MyClass myClass = new MyClass();
				try {
					myClass.copyDataBase(Splash.this);
				} catch (IOException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "Unable to install the local database. Please check the free storage and restart the app.", Toast.LENGTH_LONG).show();
						}
					});
				}

				SharedPreferences user_id_share = getApplicationContext().getSharedPreferences("user_id_share", MODE_PRIVATE);
				String UserId = user_id_share.getString("UserId", "");

				// Checked first because startService on a service that is already running would
				// deliver another start command to it.
				if (!isMyServiceRunning()) {
					Intent intent = new Intent(Splash.this, MyLocation.class);
					startService(intent);
				}

				// from Home Or Login
				Intent intent;
				if (UserId.trim().equals("")) {
					intent = new Intent(getBaseContext(), Login.class);
				} else {
					intent = new Intent(getBaseContext(), Home.class);
				}

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Cancelling after the only run ends the timer's thread.
				t.cancel();
				finish();
				overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			}
		}, 3 * 1000);

	}

	@Override
	protected void onDestroy() {
		// Leaving before the 3 s stops the pending start of Login or Home.
		t.cancel();
		super.onDestroy();
	}

	/**
	 * Scans every running service, since Integer.MAX_VALUE means no limit, and matches on the
	 * fully qualified class name of MyLocation.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (MyLocation.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
