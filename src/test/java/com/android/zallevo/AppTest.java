package com.android.zallevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.zallevo.common.UserFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Base of the app's tests: they run against the backend replacement that .ci/run starts on
 * 127.0.0.1:8084. Screens post their replies to the main looper, so waitFor runs it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static int count;

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until cond holds, for 20 s at most. */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (cond.call()) return;
			} catch (RuntimeException e) {
			}
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(50);
		}
	}

	/** Posts a form to the backend through the app's own UserFunctions. */
	protected static JSONObject post(String... fields) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < fields.length; i += 2) params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		return new UserFunctions(app()).CommonObject(params);
	}

	protected static String email() {
		return "user" + System.nanoTime() + (count++) + "@test.com";
	}

	/** A small PNG file of one colour, as the gallery or crop would leave it. */
	protected static File picture(String name) throws Exception {
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		File f = new File(app().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** Signs a user up at the backend (as UserProfile does) and returns the id. */
	protected static String newUser(String name, String email, String dob, String lat, String lon) throws Exception {
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		String[] fields = { "mode", "addUser", "profilestatus", "Hi", "name", name, "emailid", email, "password", "secret1",
				"dateofbirth", dob, "gender", "Female", "lookingfor", "Friendship", "aboutyourself", "About " + name,
				"latitude", lat, "longitude", lon, "deviceType", "2", "deviceToken", "" };
		for (int i = 0; i < fields.length; i += 2) entity.addPart(fields[i], new StringBody(fields[i + 1]));
		entity.addPart("imageupload", new FileBody(picture("p" + count++ + ".png")));
		JSONObject json = new UserFunctions(app()).SetProfile(entity);
		return json.getJSONObject("results").getString("user_id");
	}

	protected static String newUser(String name) throws Exception {
		return newUser(name, email(), "01/01/1990", "", "");
	}

	/** Stores the user as Login does after a log-in, with a location as MyLocation stores it. */
	protected static void logIn(String id, String lat, String lon) {
		app().getSharedPreferences("user_id_share", Context.MODE_PRIVATE).edit().putString("UserId", id)
				.putString("latitude", lat).putString("longitude", lon).commit();
	}

	protected static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the activity that `from` started last, checking its class. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}
}
