/*
 * Home screen for a logged-in user. Six buttons each open one screen, and a Timer started in
 * onCreate refreshes the static notification count every 10 s on its own thread. The profile
 * screen is started for a result, and a LOGOUT_RESULT reply finishes Home. The timer lives from
 * onCreate to onDestroy, so it keeps counting while Home is paused under another screen. The
 * notification receiver, in contrast, is stopped in onPause and started again in onResume.
 */
package com.android.zallevo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.zallevo.common.MyClass;
import com.android.zallevo.common.UserFunctions;
import com.android.zallevo.common.Utils;
import com.zallevo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The screen a logged-in user lands on. While it lives, a timer keeps the number of pending
 * requests in the static notification field, which MyClass.Notification_receive polls.
 */
public class Home extends Activity {

	/** Number of pending requests as a numeric string; "0" until the backend says otherwise. */
	public static String notification = "0";
	public static int intMsgNext;

	/** UserProfile sets this result after a logout. */
	static final int PROFILE_REQUEST_CODE = 111;
	/**
	 * Same value as PROFILE_REQUEST_CODE, but one is the request code and this is the result code.
	 * Both must match for Home to finish.
	 */
	static final int LOGOUT_RESULT = 111;

	Button WinkleMeet_btn, Friends_btn, ChatHistory_btn, Notification_btn, Profile_btn, BlockUser_btn;
	MyClass myclass;
	Timer notificationTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		myclass = new MyClass();

		TextView header = (TextView) findViewById(R.id.textView_title_profile);
		WinkleMeet_btn = (Button) findViewById(R.id.button_winkle_meet);
		Friends_btn = (Button) findViewById(R.id.button_friends);
		ChatHistory_btn = (Button) findViewById(R.id.button_chat_history);
		Notification_btn = (Button) findViewById(R.id.button_notification);
		Profile_btn = (Button) findViewById(R.id.button_profile);
		BlockUser_btn = (Button) findViewById(R.id.button_block_user);

		header.setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));
		// buttons and screens are matched by index, so both arrays must keep the same order and
		// length.
		Button[] buttons = { WinkleMeet_btn, Friends_btn, ChatHistory_btn, Notification_btn, Profile_btn, BlockUser_btn };
		final Class<?>[] screens = { ZalleVo.class, WinkleFriends.class, ChatHistory.class, Notification.class, UserProfile.class, BlockUser.class };
		for (int i = 0; i < buttons.length; i++) {
			final Class<?> screen = screens[i];
			buttons[i].setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));
			buttons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Home.this, screen);
					// Only the profile screen is started for a result, so its logout can close
					// Home. The extra sets the text of its submit button.
					if (screen == UserProfile.class) {
						intent.putExtra("Submit_Button", "Update Profile");
						startActivityForResult(intent, PROFILE_REQUEST_CODE);
					} else {
						startActivity(intent);
					}
					// Applies in both branches, after the screen is started.
					overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				}
			});
		}

		startNotificationTimer();
	}

	/**
	 * Asks the backend for the pending requests every 10 s, on the timer's own thread.
	 */
	void startNotificationTimer() {
		notificationTimer = new Timer();
		// The first run is immediate, then runs repeat every 10000 ms at a fixed rate. The network
		// call blocks the timer thread, so late runs may follow each other closely to catch up.
		notificationTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					// Read on every run, so a change to the stored UserId takes effect on the next
					// run; an empty one skips the request.
					SharedPreferences share = getApplicationContext().getSharedPreferences("user_id_share", MODE_PRIVATE);
					String UserId = share.getString("UserId", "");
					if (UserId.trim().equals(""))
						return;
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("mode", "NotificationList"));
					params.add(new BasicNameValuePair("user_id", UserId));
					JSONObject json = new UserFunctions(getApplicationContext()).CommonObject(params);
					// No reply at all leaves the count as it was; a reply without results means none.
					if (json != null) {
						// For example, three entries in "results" give "3". The timer thread
						// writes this static field while other screens read it.
						notification = json.has("results") ? String.valueOf(json.getJSONArray("results").length()) : "0";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0, 10000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PROFILE_REQUEST_CODE && resultCode == LOGOUT_RESULT) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		try {
			myclass.Notification_receive_cancle();
		} catch (Exception e) {}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		try {
			myclass.Notification_receive_cancle();
		} catch (Exception e) {}
		// Cancelling stops future runs, but a run already in progress may still write
		// notification.
		if (notificationTimer != null) {
			notificationTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (Utils.isAppSentToBackground(getApplicationContext())) {
			Utils.setInBackGround(getApplicationContext(), true);
			Utils.callOfflineService(Home.this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// On return from the background, calls the online service once and clears the flag that
		// onStop set.
		if (Utils.isInBackGround(getApplicationContext())) {
			Utils.setInBackGround(getApplicationContext(), false);
			Utils.callOnlineService(Home.this);
		}
		myclass.Notification_receive(this, Home.this);
	}
}
