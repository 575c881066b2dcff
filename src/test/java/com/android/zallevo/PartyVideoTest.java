/*
 * Tests three paths: a push turned into a notification, how OldDownloadFileAsync reports a
 * download, and how ZalleVoPartyVideo records, sends, lists and downloads birthday videos. push
 * delivers a broadcast as push delivery would. It then calls the started GCMIntentService's
 * onHandleIntent through reflection, destroys the service, checks that its worker thread ends, and
 * returns every notification posted so far. The count therefore grows across calls within one
 * test. open takes its extras as key/value pairs, and play taps the first row's play button and
 * returns the videopath it starts with.
 */
package com.android.zallevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.android.zallevo.common.FileHandeling;
import com.android.zallevo.common.OldDownloadFileAsync;
import com.android.zallevo.gcm.GCMIntentService;
import com.zallevo.R;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PartyVideoTest extends AppTest {

	/** Delivers a push as the push service would and runs the service the receiver started on it. */
	static List<android.app.Notification> push(String... extras) throws Exception {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.zallevo").setPackage("com.zallevo");
		// Extras come in key/value pairs; an odd count would throw ArrayIndexOutOfBoundsException
		// on the last key.
		for (int i = 0; i < extras.length; i += 2) push.putExtra(extras[i], extras[i + 1]);
		app().sendBroadcast(push);
		// The broadcast is delivered only when the main looper runs, and only then does the
		// receiver start the service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		IntentServiceController<GCMIntentService> c = Robolectric.buildIntentService(GCMIntentService.class, started).create();
		// onHandleIntent is protected, so reflection is used to run it on the test thread with the
		// intent the receiver started.
		Method m = GCMIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		m.setAccessible(true);
		m.invoke(c.get(), started);
		// destroyed after its pushes, the service ends its worker thread
		Thread worker = ((Looper) ReflectionHelpers.getField(c.get(), "mServiceLooper")).getThread();
		c.destroy();
		// Waits at most 5 s, so a thread that never quits fails the assertion instead of hanging
		// the test.
		worker.join(5000);
		assertFalse(worker.isAlive());
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static ActivityController<ZalleVoPartyVideo> open(String me, String... extras) {
		logIn(me, "", "");
		Intent i = new Intent(app(), ZalleVoPartyVideo.class);
		// The extras are passed the way the notification or UserProfile passes them to this
		// screen.
		for (int n = 0; n < extras.length; n += 2) i.putExtra(extras[n], extras[n + 1]);
		return Robolectric.buildActivity(ZalleVoPartyVideo.class, i).setup();
	}

	static View row(Activity a) {
		ListView l = a.findViewById(R.id.listView_party_video);
		// Only the first row is read; each test here lists at most one video.
		return l.getAdapter().getView(0, null, l);
	}

	static String play(Activity a) {
		row(a).findViewById(R.id.button_party_play).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("videopath");
	}

	@Test
	public void aPushWithAnAlertPostsANotificationThatOpensTheBirthdayVideoScreen() throws Exception {
		// Without an alert no notification is posted, so the list is still empty.
		assertEquals(0, push("friendId", "7").size());
		List<android.app.Notification> all = push("alert", "Bob has a birthday", "friendId", "7", "friendName", "Bob", "imageURL", "http://x/7.png");
		assertEquals(1, all.size());
		// The notification's PendingIntent holds the Intent it will start, and its extras carry
		// what the push contained plus isUserBday "1".
		Intent open = shadowOf(all.get(0).contentIntent).getSavedIntent();
		assertEquals(ZalleVoPartyVideo.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("isUserBday"));
		assertEquals("7", open.getStringExtra("friendId"));
		assertEquals("Bob", open.getStringExtra("friendName"));
		assertEquals("http://x/7.png", open.getStringExtra("imageURL"));
		// a push about another friend: the older notification still opens its own friend
		assertEquals(2, push("alert", "Cid has a birthday", "friendId", "8", "friendName", "Cid").size());
		// Re-reading the first notification shows that the second push did not overwrite its
		// extras with friend 8.
		assertEquals("7", shadowOf(all.get(0).contentIntent).getSavedIntent().getStringExtra("friendId"));
	}

	@Test
	public void aDownloadIsReportedFailedWhenNothingCameAndDoneWhenTheServerGivesNoLength() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Nothing answers on port 1, so nothing arrives and the task must report failure.
		new OldDownloadFileAsync(a, "1_none.mp4").execute("http://127.0.0.1:1/none.mp4");
		waitFor(() -> "Download Failed.".equals(ShadowToast.getTextOfLatestToast()));
		// Port 0 lets the system pick a free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			x.sendResponseHeaders(200, 0); // chunked: no length
			x.getResponseBody().write("a wish".getBytes());
			x.close();
		});
		server.start();
		try {
			new OldDownloadFileAsync(a, "1_chunked.mp4").execute("http://127.0.0.1:" + server.getAddress().getPort() + "/chunked.mp4");
			waitFor(() -> "Download sucessfully.".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Stopping in finally frees the port even when the wait fails.
			server.stop(0);
		}
		// The file written for the chunked download holds exactly the served bytes.
		assertEquals("a wish", new String(FileHandeling.convertStreamToByteArray(new java.io.FileInputStream(FileHandeling.getSdcardFilePath("chunked.mp4")))));
	}

	@Test
	public void aFriendRecordsAndSendsAWishVideoThatTheUserPlaysAndDownloads() throws Exception {
		String a = newUser("Ann"), b = newUser("Bob");
		ActivityController<ZalleVoPartyVideo> c = open(a, "isUserBday", "1", "friendId", b, "friendName", "Bob", "imageURL",
				app().getString(R.string.image_URl) + b + ".png");
		ZalleVoPartyVideo s = c.get();
		assertEquals("Bob", text(s, R.id.textView_party_friend_name));
		s.findViewById(R.id.button_send_video).performClick();
		// Send without a recording is refused locally with a dialog.
		assertEquals("Please record a video first", dialogMessage());
		s.findViewById(R.id.button_record_video).performClick();
		Intent capture = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		byte[] video = "a wish video".getBytes();
		// The test plays the camera: it writes the video to the path the screen put in
		// EXTRA_OUTPUT.
		try (FileOutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			out.write(video);
		}
		// The result carries no data, so the screen has to use the output path it chose itself.
		shadowOf(s).receiveResult(capture, Activity.RESULT_OK, null);
		s.findViewById(R.id.button_send_video).performClick();
		waitFor(() -> s.isFinishing());
		assertEquals("Video sent.", ShadowToast.getTextOfLatestToast());
		// Bob's list records Ann as the sender, and videoURL points at the uploaded bytes.
		JSONObject wish = post("mode", "PartyVideoList", "user_id", b).getJSONArray("results").getJSONObject(0);
		assertEquals(a, wish.getString("friendId"));
		String url = wish.getString("videoURL");
		assertArrayEquals(video, FileHandeling.convertStreamToByteArray(new URL(url).openStream()));
		c.pause().stop().destroy();

		// Bob's own birthday videos, as UserProfile's birthday button opens them
		c = open(b, "isUserBday", "0", "friendId", b, "isDownload", "1");
		ZalleVoPartyVideo list = c.get();
		waitFor(() -> ((ListView) list.findViewById(R.id.listView_party_video)).getAdapter().getCount() == 1);
		View r = row(list);
		assertEquals("Ann", ((android.widget.TextView) r.findViewById(R.id.textView_party_name)).getText().toString());
		// Before downloading, play streams the remote URL the backend listed.
		assertEquals(url, play(list));
		r.findViewById(R.id.button_party_download).performClick();
		waitFor(() -> "Download sucessfully.".equals(ShadowToast.getTextOfLatestToast()));
		// After the download, play starts from a local file under "Winkle Meet Party Video/" that
		// holds the same bytes.
		String local = play(list);
		assertTrue(local, local.contains("Winkle Meet Party Video/"));
		assertArrayEquals(video, FileHandeling.convertStreamToByteArray(new java.io.FileInputStream(local)));
		c.pause().stop().destroy();

		c = open(a, "isUserBday", "0", "friendId", a, "isDownload", "1");
		// Ann has received no videos, so her list shows this dialog.
		waitFor(() -> "No video found.".equals(dialogMessage()));
		c.pause().stop().destroy();
	}
}
