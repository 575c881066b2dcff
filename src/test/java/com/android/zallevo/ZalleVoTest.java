/*
 * Robolectric tests of the ZalleVo candidate screen against the backend. Users are signed up
 * directly with the same multipart form that UserProfile sends. The tests reach into ZalleVo
 * fields (pd, zallevo_id, sendrequest_id, mHelper) to wait for requests to finish and to steer
 * which candidate comes next. Every controller they build is kept in a list and closed after each
 * test, so screens do not outlive it.
 */
package com.android.zallevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.zallevo.common.UserFunctions;
import com.android.zallevo.utils.Purchase;
import com.zallevo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ZalleVoTest extends AppTest {
	/**
	 * Controllers built through zalleVo() and open(); close() shuts each one down after the test.
	 */
	final List<ActivityController<?>> open = new ArrayList<>();

	@After
	public void close() {
		for (ActivityController<?> c : open) c.close();
	}

	/** Signs a user up at the backend, with extra file parts (name, file) as UserProfile sends them. */
	static String user(String name, String dob, String lat, Object... files) throws Exception {
		MultipartEntity e = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		// Form fields as name and value pairs; the viewer and the candidates differ only in name,
		// birth date, latitude and their files.
		String[] f = { "mode", "addUser", "profilestatus", "Hi", "name", name, "emailid", email(), "password", "secret1",
				"dateofbirth", dob, "gender", "Female", "lookingfor", "Friendship", "aboutyourself", "About " + name,
				"latitude", lat, "longitude", "13.0", "deviceType", "2", "deviceToken", "" };
		for (int i = 0; i < f.length; i += 2) e.addPart(f[i], new StringBody(f[i + 1]));
		e.addPart("imageupload", new FileBody(picture(name + ".png")));
		// The extra files also come in pairs, for example "imageupload2" with a file for a second
		// picture.
		for (int i = 0; i < files.length; i += 2) e.addPart((String) files[i], new FileBody((File) files[i + 1]));
		// SetProfile returns the backend reply, and the new id is under results.user_id.
		return new UserFunctions(app()).SetProfile(e).getJSONObject("results").getString("user_id");
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField only looks at the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Opens the activity that `from` started last (checking its class), pausing `from` as Android does. */
	<T extends Activity> T open(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Only a tracked controller can be paused, so screens started outside this list stay
		// resumed.
		for (ActivityController<?> c : open) if (c.get() == from) c.pause();
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		open.add(c);
		return c.get();
	}

	/** Home → Winkle Meet as the viewer, at 52.0/13.0. */
	ZalleVo zalleVo(String viewer) {
		// The viewer is placed at 52.0, 13.0, and every candidate's distance is measured from
		// there.
		logIn(viewer, "52.0", "13.0");
		ActivityController<Home> h = Robolectric.buildActivity(Home.class).setup();
		open.add(h);
		h.get().findViewById(R.id.button_winkle_meet).performClick();
		return open(h.get(), ZalleVo.class);
	}

	/** Marks every earlier user as shown (the backend has other tests' users), so No Thanks brings `id`. */
	static void noThanksUntil(final ZalleVo z, final String id) throws Exception {
		// The progress dialog must be closed first so that the first candidate request has
		// finished before the list is rewritten.
		waitFor(() -> !z.pd.isShowing());
		z.zallevo_id.setLength(0);
		// Ids 1 to id−1 are listed as already shown, for example id 5 gives "1,2,3,4,", so the
		// next candidate is the first user from id onward.
		for (int i = 1; i < Integer.parseInt(id); i++) z.zallevo_id.append(i).append(',');
		click(z, R.id.button_No_Thanks, id);
	}

	static void click(final ZalleVo z, int button, final String next) throws Exception {
		z.findViewById(button).performClick();
		// Both conditions are needed: the request has finished and the screen shows the expected
		// candidate.
		waitFor(() -> !z.pd.isShowing() && next.equals(z.sendrequest_id));
	}

	static String asked(String id) throws Exception {
		// The whole JSON is returned as a string so tests can search it for a user id.
		return post("mode", "NotificationList", "user_id", id).toString();
	}

	@Test
	public void zalleVoShowsCandidatesSendsRequestsAndOpensTheirPictures() throws Exception {
		Calendar t = Calendar.getInstance();
		t.add(Calendar.DATE, 1);
		// A birthday that falls tomorrow, 30 years back, has not been reached this year, so the
		// age shown is 29.
		String dob = String.format("%02d/%02d/%d", t.get(Calendar.DATE), t.get(Calendar.MONTH) + 1, t.get(Calendar.YEAR) - 30);
		// Latitudes set distances: Anna 0.02° north, about 2.2 km, shown in whole kilometres as
		// 2.0; Bert is about 111 m away; Cara and Dora are at the viewer's spot, and Dora has no
		// birth date.
		String v = user("Viewer", "01/01/1990", "52.0");
		String a = user("Anna", dob, "52.02", "imageupload2", picture("a2.png"));
		String b = user("Bert", "01/01/1980", "52.001");
		String c = user("Cara", "01/01/1985", "52.0"), d = user("Dora", "", "52.0");
		// Cara asks the viewer first, so a Winkle Meet on her later makes them friends.
		post("mode", "ZalleVo", "user_id", c, "sendrequest_id", v, "zallevo_id", v);
		final ZalleVo z = zalleVo(v);
		noThanksUntil(z, a);
		assertEquals("Anna", text(z, R.id.textView_Name));
		assertEquals(dob, text(z, R.id.textView_Birthday));
		assertEquals("Birthdate (29) :", text(z, R.id.text_birth));
		assertEquals("2.0 km away", text(z, R.id.textView_distance));
		assertEquals(View.VISIBLE, z.findViewById(R.id.text_new_to_winkle).getVisibility());
		// the candidate moves: the 5 s refresh shows the new distance
		post("mode", "findZalleVo", "user_id", a, "latitude", "52.05", "longitude", "13.0");
		// 0.05° north is about 5.6 km, and dropping the fraction gives 5.0.
		waitFor(() -> text(z, R.id.textView_distance).equals("5.0 km away"));

		z.findViewById(R.id.relativeLayout_user_pic).performClick();
		ViewPagerActivity p = open(z, ViewPagerActivity.class);
		// The first picture uses image_URl and the id; the second uses pro_image_URl, the id and
		// "_2".
		assertEquals(Arrays.asList(z.getString(R.string.image_URl) + a + ".png", z.getString(R.string.pro_image_URl) + a + "_2.png"),
				p.getIntent().getStringArrayListExtra("allPic"));
		ViewPager pager = (ViewPager) p.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		// The page indicator has to be attached to this same pager, which is checked through its
		// private mViewPager field.
		assertSame(pager, field(p.findViewById(R.id.indicator), "mViewPager"));
		// started with no picture list: an empty pager
		pager = (ViewPager) Robolectric.buildActivity(ViewPagerActivity.class).setup().get().findViewById(R.id.viewPager);
		assertEquals(0, pager.getAdapter().getCount());

		// offline: no request, so no "added" message
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// The real network info is restored right after the click so later requests can go out.
		shadowOf(cm).setActiveNetworkInfo(null);
		z.findViewById(R.id.button_Winkle_Meet).performClick();
		shadowOf(cm).setActiveNetworkInfo(net);
		assertEquals(z.getString(R.string.no_internet), dialogMessage());
		assertNotEquals("User has been added to your friend list", ShadowToast.getTextOfLatestToast());
		// The request to Anna succeeds, and the screen moves on to Bert.
		click(z, R.id.button_Winkle_Meet, b);
		assertEquals("User has been added to your friend list", ShadowToast.getTextOfLatestToast());
		assertEquals("Bert", text(z, R.id.textView_Name));
		assertTrue(asked(a).contains("\"user_id\":\"" + v + "\""));
		click(z, R.id.button_No_Thanks, c);
		// No Thanks on Bert moves on to Cara without sending Bert a request.
		assertFalse(asked(b).contains("\"user_id\":\"" + v + "\""));
		// Cara had asked the viewer: Winkle Meet makes them friends
		z.findViewById(R.id.button_Winkle_Meet).performClick();
		waitFor(() -> post("mode", "FriendList", "user_id", v).toString().contains("\"user_id\":\"" + c + "\""));
		// a candidate without a birth date: the screen says so
		noThanksUntil(z, d);
		// The candidate with no birth date triggers the server error dialog.
		assertEquals(z.getString(R.string.server_error), dialogMessage());
	}

	@Test
	public void viewVideoNeedsThePurchaseThenPlaysTheCandidatesVideo() throws Exception {
		String v = user("Viewer", "01/01/1990", "52.0");
		// Only the bytes are uploaded, so the content does not need to be a real video.
		File video = new File(app().getCacheDir(), "v.mp4");
		FileOutputStream out = new FileOutputStream(video);
		out.write("not really a video".getBytes());
		out.close();
		String a = user("Vida", "01/01/1990", "52.0", "videoupload", video), b = user("Nora", "01/01/1990", "52.0");
		final ZalleVo z = zalleVo(v);
		noThanksUntil(z, a);
		z.findViewById(R.id.button_View_Video).performClick();
		assertNull(shadowOf(z).getNextStartedActivity());
		// Unpaid, nothing is played, and the backend still records videoSeenPrivacy as "0".
		assertEquals("0", post("mode", "findZalleVo", "user_id", v).getString("videoSeenPrivacy"));

		// paid: the billing inventory owns the video item
		Map<String, Purchase> owned = (Map<String, Purchase>) field(field(z.mHelper, "mInventory"), "mPurchaseMap");
		// A purchase of the video item is placed straight into the billing helper's inventory map.
		owned.put("com.zallevo.pfvideo", new Purchase("com.zallevo.pfvideo", ""));
		// queryInventoryAsync calls the listener at once with that inventory.
		z.mHelper.queryInventoryAsync(z.mGotInventoryListener);
		// The test expects the listener to consume the purchase, emptying the map, and to record
		// the payment at the backend as "1".
		waitFor(() -> owned.isEmpty() && post("mode", "findZalleVo", "user_id", v).getString("videoSeenPrivacy").equals("1"));
		noThanksUntil(z, b);
		z.findViewById(R.id.button_View_Video).performClick();
		// Nora uploaded no video, so the screen shows a toast instead of opening a player.
		assertEquals("No video available", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(z).getNextStartedActivity());
		noThanksUntil(z, a);
		z.findViewById(R.id.button_View_Video).performClick();
		VideoViewActivity play = open(z, VideoViewActivity.class);
		// The video URL is image_URl with "images" replaced by "videos", followed by the id and
		// ".mp4".
		assertEquals(z.getString(R.string.image_URl).replace("images", "videos") + a + ".mp4",
				play.getIntent().getStringExtra("videopath"));
	}
}
