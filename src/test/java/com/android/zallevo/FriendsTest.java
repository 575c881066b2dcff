/*
 * Tests the friend request, friend list and block list screens, driving them from Home the way a
 * user would. Every ActivityController built here is kept in `open`, so the @After hook closes
 * them all, and `ctl` finds the controller of a given activity so a test can resume a screen after
 * the one opened on top of it finishes. A click records a started Intent, and `open` builds that
 * Intent's activity while pausing the screen that started it. Backend state is set up directly
 * through post modes and checked again with has. Users are created at 52.02/13.0 while the viewer
 * logs in at 52.0/13.0, and the tests expect "2.0 km away".
 */
package com.android.zallevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zallevo.common.BlockListAdapter;
import com.zallevo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FriendsTest extends AppTest {
	final List<ActivityController<?>> open = new ArrayList<>();

	@After
	public void close() {
		// Closing every tracked controller after each test stops timers or background loads from
		// running into the next test.
		for (ActivityController<?> c : open) c.close();
	}

	ActivityController<?> ctl(Activity a) {
		// Returns null for an activity not built through fromHome or open, so `from` passed to
		// open must be one of those, or the pause call fails.
		for (ActivityController<?> c : open) if (c.get() == a) return c;
		return null;
	}

	/** Opens the activity that `from` started last (checking its class), pausing `from` as Android does. */
	<T extends Activity> T open(Activity from, Class<T> cls) {
		// This consumes the recorded intent. If `from` started nothing, the next line fails with a
		// NullPointerException.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Pausing the starting screen lets a later ctl(...).resume() run its resume logic, such as
		// reloading a list.
		ctl(from).pause();
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		open.add(c);
		return c.get();
	}

	/** Logs the user in at 52.0/13.0 and opens a screen from Home. */
	<T extends Activity> T fromHome(String id, int button, Class<T> cls) {
		logIn(id, "52.0", "13.0");
		ActivityController<Home> h = Robolectric.buildActivity(Home.class).setup();
		open.add(h);
		h.get().findViewById(button).performClick();
		return open(h.get(), cls);
	}

	static String user(String name, String dob) throws Exception {
		// The dob is given as dd/MM/yyyy; the tests derive the shown age and the birthday mark
		// from it.
		return newUser(name, email(), dob, "52.02", "13.0");
	}

	/** The row of the list whose name starts with `name`, as its adapter builds it. */
	static View row(Activity a, int list, String name) {
		// Each row is inflated afresh. The match is by prefix because a row can show more than the
		// name, as in "Anna, 30". It returns null when no row matches.
		ListView l = (ListView) a.findViewById(list);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View r = l.getAdapter().getView(i, null, l);
			if (name(r).startsWith(name)) return r;
		}
		return null;
	}

	static int rows(Activity a, int list) {
		return ((ListView) a.findViewById(list)).getAdapter().getCount();
	}

	static String name(View row) {
		// Reads the name label that every list in these tests uses for its rows.
		return ((TextView) row.findViewById(R.id.textView_name)).getText().toString();
	}

	static void ok() {
		// Confirms the most recent alert dialog, such as the block or unblock question.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static boolean has(String mode, String of, String id) throws Exception {
		// Searches the raw JSON text for the pair "user_id":"<id>", wherever it appears in the
		// response, so has("FriendList", b, a) is true when b's friend list contains a. It relies
		// on the backend writing no space after the colon.
		return post("mode", mode, "user_id", of).toString().contains("\"user_id\":\"" + id + "\"");
	}

	static void befriend(String a, String b) {
		// A sends B a request, and B accepts it, leaving the two as friends.
		post("mode", "ZalleVo", "user_id", a, "sendrequest_id", b, "zallevo_id", b, "latitude", "52.02", "longitude", "13.0");
		post("mode", "ZalleVoAccept", "user_id", b, "friend_id", a);
	}

	@Test
	public void requestsAreListedAndAcceptedOrDeclined() throws Exception {
		String a = user("Anna", "01/01/1995"), d = user("Dora", "01/01/1990"), b = user("Bob", "01/01/1990");
		// Anna and Dora both send Bob a request, so his notification list starts with two rows.
		post("mode", "ZalleVo", "user_id", a, "sendrequest_id", b, "zallevo_id", b, "latitude", "52.02", "longitude", "13.0");
		post("mode", "ZalleVo", "user_id", d, "sendrequest_id", b, "zallevo_id", b, "latitude", "52.02", "longitude", "13.0");
		final Notification n = fromHome(b, R.id.button_notification, Notification.class);
		waitFor(() -> rows(n, R.id.listView_notification) == 2);
		// A 01/01 birthday has already come by any day of the year, so the year difference is
		// exactly Anna's age.
		int age = Calendar.getInstance().get(Calendar.YEAR) - 1995;
		View r = row(n, R.id.listView_notification, "Anna");
		assertEquals("Anna, " + age, name(r));
		r.findViewById(R.id.layout_bg).performClick();
		final NotificationFriendDetail f = open(n, NotificationFriendDetail.class);
		// The profile loads asynchronously, so the test waits for the name before it checks the
		// other fields.
		waitFor(() -> text(f, R.id.textView_Name).equals("Anna"));
		assertEquals("01/01/1995", text(f, R.id.textView_Birthday));
		assertEquals("Birthdate (" + age + ") :", text(f, R.id.text_birth));
		assertEquals("About Anna", text(f, R.id.textView_About));
		assertEquals("2.0 km away", text(f, R.id.textView_distance));
		// Anna moves: the 5 s refresh shows her new distance
		post("mode", "findZalleVo", "user_id", a, "latitude", "52.05", "longitude", "13.0");
		waitFor(() -> text(f, R.id.textView_distance).equals("5.0 km away"));
		// Winkle Meet accepts the request; the screen finishes once the backend has moved Anna
		// from Bob's notifications to his friends.
		f.findViewById(R.id.button_Winkle_Meet).performClick();
		waitFor(() -> f.isFinishing());
		assertTrue(has("FriendList", b, a));
		assertFalse(has("NotificationList", b, a));

		// back on the list: only Dora's request is left; decline it
		ctl(n).resume();
		waitFor(() -> rows(n, R.id.listView_notification) == 1);
		// left before her profile arrives: no distance refresh is started
		final NotificationFriendDetail left = Robolectric
				.buildActivity(NotificationFriendDetail.class, new Intent(app(), NotificationFriendDetail.class).putExtra("friend_id", d)).create().get();
		left.onBackPressed();
		waitFor(() -> text(left, R.id.textView_Name).equals("Dora"));
		// The distance timer stays null because the screen was left before the profile arrived.
		assertNull(left.timer);
		row(n, R.id.listView_notification, "Dora").findViewById(R.id.layout_bg).performClick();
		final NotificationFriendDetail g = open(n, NotificationFriendDetail.class);
		waitFor(() -> text(g, R.id.textView_Name).equals("Dora"));
		// a request already withdrawn can't be accepted: the backend's message, and the screen stays
		post("mode", "ZalleVoNoThanks", "user_id", b, "friend_id", d);
		g.findViewById(R.id.button_Winkle_Meet).performClick();
		waitFor(() -> "No such request.".equals(ShadowToast.getTextOfLatestToast()));
		// After a refused accept the progress dialog is closed and the screen stays open for
		// another choice.
		assertFalse(g.pd.isShowing() || g.isFinishing());
		// Dora's request is sent again so that No Thanks has something to decline.
		post("mode", "ZalleVo", "user_id", d, "sendrequest_id", b, "zallevo_id", b, "latitude", "52.02", "longitude", "13.0");
		g.findViewById(R.id.button_No_Thanks).performClick();
		waitFor(() -> g.isFinishing());
		assertFalse(has("FriendList", b, d));
		assertFalse(has("NotificationList", b, d));
		ctl(n).resume();
		// With no requests left, the resumed list shows this message in a dialog.
		waitFor(() -> "No Notification Available.".equals(dialogMessage()));
	}

	@Test
	public void friendsAreListedDetailedChattedWithAndBlocked() throws Exception {
		// Cara's date of birth uses today's day and month in 1992, so her birthday is today
		// whenever the test runs.
		String a = user("Anna", "01/01/1995"), b = user("Bob", "01/01/1990"), c = user("Cara", String.format("%1$td/%1$tm/1992", Calendar.getInstance()));
		befriend(a, b);
		befriend(c, b);
		final WinkleFriends w = fromHome(b, R.id.button_friends, WinkleFriends.class);
		waitFor(() -> rows(w, R.id.listView_friend) == 2);
		View r = row(w, R.id.listView_friend, "Anna");
		// The test expects the status "Hi" for a newly created user.
		assertEquals("Hi", ((TextView) r.findViewById(R.id.textView_status)).getText().toString());
		r.performClick();
		final WinkleFriendDetail f = open(w, WinkleFriendDetail.class);
		assertEquals(a, f.getIntent().getStringExtra("friend_id"));
		// Anna's row is at position 0 in this list, and that position is passed on as list_pos.
		assertEquals(0, f.getIntent().getIntExtra("list_pos", -1));
		waitFor(() -> text(f, R.id.textView_Name).equals("Anna"));
		assertEquals("01/01/1995", text(f, R.id.textView_Birthday));
		assertEquals("2.0 km away", text(f, R.id.textView_distance));
		// The red dot's background is an AnimationDrawable.
		assertTrue(f.findViewById(R.id.red_dot).getBackground() instanceof AnimationDrawable);

		f.findViewById(R.id.button_chat).performClick();
		Intent chat = shadowOf(f).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals(a, chat.getStringExtra("friend_id"));
		assertEquals("Anna", chat.getStringExtra("friend_name"));
		// A friend who is not blocked opens Chat with isBlock "0".
		assertEquals("0", chat.getStringExtra("isBlock"));

		f.findViewById(R.id.button_block).performClick();
		assertEquals("Are you sure you want to Block Anna ?", dialogMessage());
		ok();
		waitFor(() -> f.isFinishing());
		// Blocking moves Anna from Bob's friend list to his block list at the backend.
		assertTrue(has("BlockList", b, a));
		assertFalse(has("FriendList", b, a));
		ctl(w).resume();
		// Cara, whose birthday is today, keeps her birthday mark; blocking her too empties the list
		waitFor(() -> rows(w, R.id.listView_friend) == 1);
		View cara = row(w, R.id.listView_friend, "Cara");
		// The birthday image is visible only because Cara's date of birth is set to today.
		assertEquals(View.VISIBLE, cara.findViewById(R.id.bday_img).getVisibility());
		cara.performClick();
		final WinkleFriendDetail g = open(w, WinkleFriendDetail.class);
		waitFor(() -> text(g, R.id.textView_Name).equals("Cara"));
		g.findViewById(R.id.button_block).performClick();
		ok();
		waitFor(() -> g.isFinishing());
		ctl(w).resume();
		waitFor(() -> rows(w, R.id.listView_friend) == 0);
		// Blocking the last friend leaves an empty list and this dialog.
		assertEquals("No any friends.", dialogMessage());
	}

	@Test
	public void blockedUsersAreListedAndUnblocked() throws Exception {
		String a = user("Anna", "01/01/1995"), b = user("Bob", "01/01/1990");
		befriend(a, b);
		// Bob blocks Anna directly at the backend, so his block list starts with one row.
		post("mode", "Blockuser", "user_id", b, "friend_id", a, "block_status", "1");
		final BlockUser u = fromHome(b, R.id.button_block_user, BlockUser.class);
		waitFor(() -> rows(u, R.id.listView_block) == 1);
		row(u, R.id.listView_block, "Anna").findViewById(R.id.button_unblock).performClick();
		assertEquals("Are you sure you want to Unblock Anna ?", dialogMessage());
		ok();
		// After the confirmed unblock the row leaves the list, and the screen shows its own empty
		// message.
		waitFor(() -> rows(u, R.id.listView_block) == 0);
		assertEquals("No Blocked friend available", dialogMessage());
		assertTrue(has("FriendList", b, a));
		assertFalse(has("BlockList", b, a));

		// nothing blocked: the backend's message
		BlockUser v = fromHome(b, R.id.button_block_user, BlockUser.class);
		// This is the backend's wording, different from the screen's message after the last
		// unblock above.
		waitFor(() -> "No blocked user available.".equals(dialogMessage()));
		// the backend refuses an unblock (a user it doesn't know): the wait ends with a message
		ArrayList<String> one = new ArrayList<>(Arrays.asList("Cid"));
		// The adapter is built directly with one-element lists, so its confirm dialog for position
		// 0 can be shown without a list row.
		new BlockListAdapter(b, one, one, new ArrayList<>(Arrays.asList("0")), one, v, v).getDialoag("", 0).show();
		ok();
		waitFor(() -> "Please try again later...".equals(ShadowToast.getTextOfLatestToast()));
		// On a refused unblock the confirm dialog is closed and only the toast is left.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
