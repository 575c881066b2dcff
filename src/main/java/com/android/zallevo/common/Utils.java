package com.android.zallevo.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Presence: the screens call these from onStop and onResume so the backend knows whether the
 * stored user is on line.
 */
public class Utils {

	/**
	 * True when the app is no longer in front: its own process is not of foreground importance, or
	 * the top activity of the running task belongs to another package.
	 */
	public static boolean isAppSentToBackground(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			if (processes != null) {
				for (ActivityManager.RunningAppProcessInfo process : processes) {
					if (process.pid == android.os.Process.myPid() || context.getPackageName().equals(process.processName)) {
						if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
							return true;
						}
						break;
					}
				}
			}
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks != null && !tasks.isEmpty()) {
				ComponentName topActivity = tasks.get(0).topActivity;
				if (topActivity != null && !topActivity.getPackageName().equals(context.getPackageName())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void setInBackGround(Context context, boolean inBackGround) {
		SharedPreferences.Editor edit = context.getSharedPreferences("app_state", Context.MODE_PRIVATE).edit();
		edit.putBoolean("isInBackGround", inBackGround);
		edit.commit();
	}

	public static boolean isInBackGround(Context context) {
		return context.getSharedPreferences("app_state", Context.MODE_PRIVATE).getBoolean("isInBackGround", false);
	}

	public static void callOfflineService(Activity activity) {
		changeOnlineStatus(activity, "0");
	}

	public static void callOnlineService(Activity activity) {
		changeOnlineStatus(activity, "1");
	}

	/**
	 * Sends mode changeOnlineStatus for the stored user on a worker thread; nothing is sent when no
	 * user is stored.
	 */
	private static void changeOnlineStatus(Activity activity, final String onlineStatus) {
		final Context context = activity.getApplicationContext();
		SharedPreferences user_id_share = context.getSharedPreferences("user_id_share", Context.MODE_PRIVATE);
		String UserId = user_id_share.getString("UserId", "");
		if (UserId.trim().equals("")) {
			return;
		}
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mode", "changeOnlineStatus"));
		params.add(new BasicNameValuePair("userId", UserId));
		params.add(new BasicNameValuePair("onlineStatus", onlineStatus));
		new Thread(new Runnable() {
			public void run() {
				try {
					UserFunctions userFunction = new UserFunctions(context);
					JSONObject json = userFunction.CommonObject(params);
					Log.v("changeOnlineStatus", onlineStatus + " >>> " + json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
