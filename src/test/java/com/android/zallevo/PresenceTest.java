/*
 * Robolectric tests of presence and request alerts, driven against the backend through the shared
 * helpers in AppTest. Online status is read back with a FriendDetail request, where "1" means
 * online and "0" offline. The test moves the app between foreground and background by feeding fake
 * process and task lists to the shadow ActivityManager and then stepping Home through its
 * lifecycle. Other tests check the request toast, which depends on the static Home.notification
 * counter and a periodic check. The rest cover distance formatting, and a location fix that is
 * stored in preferences and then used for the distance on the friend detail screen.
 */
package com.android.zallevo;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.android.zallevo.common.MyClass;
import com.android.zallevo.common.MyLocation;
import com.zallevo.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

public class PresenceTest extends AppTest {

	/**
	 * The exact toast text that the request tests compare against.
	 */
	static final String TOAST = "Some one want to Winkle Meet.";

	static String online(String user) throws Exception {
		// The FriendDetail reply carries the friend's presence as results.onlineStatus.
		return post("mode", "FriendDetail", "friend_id", user).getJSONObject("results").getString("onlineStatus");
	}

	static ActivityManager.RunningAppProcessInfo process(int importance) {
		// The entry uses package com.zallevo and this test process's pid, so the app sees it as
		// its own process in the list that the shadow returns.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo("com.zallevo", android.os.Process.myPid(), null);
		p.importance = importance;
		return p;
	}

	/** waitFor with room for two 10 s timers in a row. */
	static void waitLong(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			// Idling the main looper runs any Handler tasks that are due, so the app's timers fire
			// while the test thread polls.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void leavingTheForegroundMarksTheUserOfflineAndComingBackOnline() throws Exception {
		String u = newUser("Ann");
		logIn(u, "", "");
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		ShadowActivityManager am = shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE));
		assertEquals("1", online(u));
		// The background importance is set before pause and stop so that any check the app makes
		// on leaving the screen already sees it.
		am.setProcesses(Collections.singletonList(process(IMPORTANCE_BACKGROUND)));
		home.pause().stop();
		waitFor(() -> online(u).equals("0"));
		// Foreground is restored before restart, otherwise the resume would still read a
		// background process.
		am.setProcesses(Collections.singletonList(process(IMPORTANCE_FOREGROUND)));
		home.restart().resume();
		waitFor(() -> online(u).equals("1"));
		// another app's screen on top of the task also counts as background
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.android.dialer", "com.android.dialer.Main");
		am.setTasks(Collections.singletonList(task));
		home.pause().stop();
		waitFor(() -> online(u).equals("0"));
		// With an empty task list, only the process importance decides the state again.
		am.setTasks(Collections.emptyList());
		home.restart().resume();
		waitFor(() -> online(u).equals("1"));
		// Destroying Home ends its work so it does not carry into the next test.
		home.pause().stop().destroy();
	}

	@Test
	public void aNewRequestShowsTheToastWhileAnotherScreenIsShown() throws Exception {
		String b = newUser("Bob"), a = newUser("Ann");
		logIn(b, "", "");
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		waitFor(() -> "0".equals(Home.notification)); // Home has asked: none pending
		// Friends opens a new screen, and Home is paused by hand as Android would do when the
		// screen is covered.
		home.get().findViewById(R.id.button_friends).performClick();
		home.pause();
		ActivityController<WinkleFriends> friends = Robolectric.buildActivity(WinkleFriends.class, shadowOf(home.get()).getNextStartedActivity()).setup();
		// Ann sends Bob a request through the backend, so the count that Home polls goes above the
		// "0" seen earlier.
		post("mode", "ZalleVo", "user_id", a, "zallevo_id", "", "sendrequest_id", b);
		// The toast comes from a periodic check and not from the post, hence the longer wait.
		waitLong(() -> TOAST.equals(ShadowToast.getTextOfLatestToast()));
		friends.pause().stop().destroy();
		home.stop().destroy();
	}

	@Test
	public void theRequestToastShowsOnlyForARiseAboveTheStartAndTheLastToastedCount() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		MyClass m = new MyClass();
		try {
			// Home.notification is static and shared, so setting it directly sets the starting
			// count of 2 that later values are compared with.
			Home.notification = "2";
			long start = System.currentTimeMillis();
			m.Notification_receive(screen, screen);
			waitFor(() -> System.currentTimeMillis() > start + 2000); // the first check: unchanged
			assertEquals(0, ShadowToast.shownToastCount());
			Home.notification = "4";
			waitFor(() -> ShadowToast.shownToastCount() > 0); // the check at 10 s
			assertEquals(TOAST, ShadowToast.getTextOfLatestToast());
			// This count is kept so the next check can show that no further toast was added: 3 is
			// above the start of 2 but not above the last toasted count of 4.
			int shown = ShadowToast.shownToastCount();
			Home.notification = "3"; // above the start, below the last toasted count
			waitFor(() -> System.currentTimeMillis() > start + 21000); // the check at 20 s
			assertEquals(shown, ShadowToast.shownToastCount());
		} finally {
			// Cancelling stops the repeating check, and resetting the static counter keeps later
			// tests from starting with "4" or "3".
			m.Notification_receive_cancle();
			Home.notification = "0";
		}
	}

	@Test
	public void distancesShowInMetresBelowAKilometreAndInWholeKilometresFromThere() {
		TextView t = new TextView(app());
		// As the test expects, "0" shows as 100 m and 2500 shows as "2.0 km", so the fraction is
		// dropped before formatting; a non-numeric value also shows as 2.0 km.
		String[][] cases = { { "999", "999 m away" }, { "0", "100 m away" }, { "1000", "1.0 km away" }, { "2500", "2.0 km away" },
				{ "near", "2.0 km away" } };
		for (String[] c : cases) {
			new MyClass().convDis(c[0], t);
			// The input is passed as the assertion message so a failure names the case.
			assertEquals(c[0], c[1], t.getText().toString());
		}
	}

	@Test
	public void aLocationFixIsStoredAndSentWithTheFriendDetailRequest() throws Exception {
		String a = newUser("Ann"), b = newUser("Bob", email(), "01/01/1990", "52.525", "13.405");
		logIn(a, "", "");
		// The service is created and started with flags 0 and start id 1, so it can register for
		// location updates before the fix arrives.
		ServiceController<MyLocation> service = Robolectric.buildService(MyLocation.class).create().startCommand(0, 1);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.52);
		fix.setLongitude(13.405);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling delivers the simulated fix to any listener that the service registered.
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences p = app().getSharedPreferences("user_id_share", Context.MODE_PRIVATE);
		// The coordinates are stored as strings, so 52.52 reads back as "52.52".
		assertEquals(Arrays.asList("52.52", "13.405"), Arrays.asList(p.getString("latitude", ""), p.getString("longitude", "")));
		// Bob is 556 m north of the fix
		ActivityController<WinkleFriendDetail> d = Robolectric
				.buildActivity(WinkleFriendDetail.class, new Intent(app(), WinkleFriendDetail.class).putExtra("friend_id", b)).setup();
		// Bob is 0.005° north at the same longitude, and 0.005 × about 111.2 km per degree gives
		// 556 m, under a kilometre and so shown in metres.
		waitFor(() -> text(d.get(), R.id.textView_distance).equals("556 m away"));
		d.pause().stop().destroy();
		service.destroy();
	}
}
