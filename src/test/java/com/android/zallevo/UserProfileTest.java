/*
 * Robolectric tests of the UserProfile screen in its sign-up, edit and logout roles, plus the
 * change-password screen and failed network requests. Each test types into views, clicks, and then
 * idles the main looper so posted work runs. Dialogs and activity results are answered through
 * shadows: the picker and crop results are fed back by hand, and the test writes the cropped PNG
 * itself. Results are checked both on screen and at the backend, through editUser and
 * userAuthenticate requests. Pictures are compared byte for byte with what the server returns.
 */
package com.android.zallevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.zallevo.common.GetJsonWithCallBack;
import com.android.zallevo.common.JSONParserFileUpload;
import com.android.zallevo.common.MyClass;
import com.zallevo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserProfileTest extends AppTest {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after each click lets handlers and dialogs created by the click finish before the
		// test reads the screen.
		idle();
	}

	static void pickDate(UserProfile p, int y, int m, int d) {
		click(p, R.id.tableRow_birth_date);
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so (1990, 4, 15) means 15 May 1990.
		dp.updateDate(y, m, d);
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Picks a picture from the library for view v, crops it to a square of one colour; returns the bytes. */
	static byte[] pickPicture(UserProfile p, View v, int colour) throws Exception {
		v.performClick();
		// The second child of the chooser dialog's view is expected to be the library button.
		Button lib = (Button) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1);
		assertEquals("Photo Library", lib.getText());
		lib.performClick();
		IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.fromFile(picture("g.png"));
		// Returning the picked file's URI makes the screen start a crop of that same URI, which is
		// checked below.
		shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		// The crop writes to the file named by its "output" extra, so the test writes a 30 × 30
		// PNG of the given colour there before reporting success.
		File out = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		Bitmap b = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		FileOutputStream o = new FileOutputStream(out);
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		byte[] bytes = Files.readAllBytes(out.toPath());
		// The crop result carries no data; the screen has to read the file it named itself.
		shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, null);
		return bytes;
	}

	static JSONObject profile(String id) throws Exception {
		// editUser returns the stored profile under "results", which the tests read as the
		// backend's view of the user.
		return post("mode", "editUser", "user_id", id).getJSONObject("results");
	}

	@Test
	public void signUpCreatesTheUserWithPictureAndVideoAndOpensHome() throws Exception {
		Login l = Robolectric.buildActivity(Login.class).setup().get();
		click(l, R.id.button_Sign_Up);
		IntentForResult s = shadowOf(l).getNextStartedActivityForResult();
		// Login waits on request code 900 for the sign-up result, which it is handed again at the
		// end of the test.
		assertEquals(900, s.requestCode);
		UserProfile p = Robolectric.buildActivity(UserProfile.class, s.intent).setup().get();
		// The address gets a "+z" tag and a "my-" domain prefix, so email validation must accept
		// both characters.
		String email = email().replace("@", "+z@my-");
		type(p, R.id.editText_status, "Hi all");
		type(p, R.id.editText_name, "Sam");
		type(p, R.id.editText_email, email);
		type(p, R.id.editText_password, "secret1");
		pickDate(p, 1990, 4, 15);
		// The chosen day shows on its own button; month 4 is stored later as 05.
		assertEquals("15", text(p, R.id.btn_day));
		((Spinner) p.findViewById(R.id.spinner_gender)).setSelection(1);
		((Spinner) p.findViewById(R.id.spinner_look)).setSelection(2);
		// Idling lets the spinner selection listeners copy index 1 ("Female") and index 2 ("Just
		// some fun") into their buttons.
		idle();
		assertEquals("Female", text(p, R.id.button_select_gender));
		assertEquals("Just some fun", text(p, R.id.button_looking_for));
		type(p, R.id.editText_about_your_self, "About Sam");
		// slot one tapped and its picker cancelled: the main picture's crop still goes to the main picture
		click(p, R.id.imgvw_add_profile_pic_1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		byte[] pic = pickPicture(p, p.findViewById(R.id.imageView_profile_picture), 0xffcc0000);
		// The video is requested with code 200, and the test writes three bytes to the
		// EXTRA_OUTPUT file as the recording.
		click(p, R.id.button_upload_video);
		IntentForResult v = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(200, v.requestCode);
		File video = new File(((Uri) v.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(video.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(p).receiveResult(v.intent, Activity.RESULT_OK, null);
		click(p, R.id.button_Submit);
		// Submitting uploads in the background, so the test waits for the screen to finish before
		// reading its result code.
		waitFor(() -> p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		// Logging in with the new address and password proves the account exists and gives its id.
		JSONObject a = post("mode", "userAuthenticate", "emailid", email, "Password", "secret1");
		assertEquals("Ok", a.getString("status"));
		JSONObject r = profile(a.getString("user_id"));
		assertEquals("Hi all|Sam|15/05/1990|Female|Just some fun|About Sam", r.getString("profilestatus") + "|" + r.getString("name") + "|"
				+ r.getString("dateofbirth") + "|" + r.getString("gender") + "|" + r.getString("lookingfor") + "|" + r.getString("aboutyourself"));
		// The uploaded picture must equal the PNG written at the crop step, byte for byte.
		assertArrayEquals(pic, new URL(r.getString("imageupload")).openStream().readAllBytes());
		assertFalse(r.getString("videoupload").isEmpty());
		// Handing RESULT_OK back to Login for request 900 should make it open Home.
		shadowOf(l).receiveResult(s.intent, Activity.RESULT_OK, null);
		assertEquals(Home.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
	}

	static UserProfile screen(String mode) {
		// The "Submit_Button" extra picks the screen's role: "Submit" for sign-up and "Update
		// Profile" for editing.
		return Robolectric.buildActivity(UserProfile.class, new Intent(app(), UserProfile.class).putExtra("Submit_Button", mode)).setup().get();
	}

	@Test
	public void signUpRefusesMissingFieldsMinorsAndUsedAddresses() throws Exception {
		String used = email(), bad = app().getString(R.string.email_validation);
		newUser("Ann", used, "01/01/1990", "", "");
		UserProfile p = screen("Submit");
		// Entries come in threes: a field id (0 means type nothing), the text to type, and the
		// dialog message expected after Submit. Each fix moves validation on to the next field,
		// for example "abc12" has five characters and fails the six-character minimum.
		Object[] steps = { 0, "", "Please enter Status", R.id.editText_status, "Hi", "Please enter Name", R.id.editText_name, "Ann", bad,
				R.id.editText_email, "ann@test", bad, R.id.editText_email, used, "Please enter Password",
				R.id.editText_password, "abc12", "Password should be of minimum 6 characters", R.id.editText_password, "secret1", "Please enter Date of birth" };
		for (int i = 0; i < steps.length; i += 3) {
			if ((Integer) steps[i] != 0) type(p, (Integer) steps[i], (String) steps[i + 1]);
			click(p, R.id.button_Submit);
			assertEquals(steps[i + 2], dialogMessage());
		}
		int y = Calendar.getInstance().get(Calendar.YEAR);
		// A birth date in January 17 years ago is under 18, so the dialog shows and the three date
		// buttons go back to their DD, MM and YYYY placeholders.
		pickDate(p, y - 17, 0, 1);
		assertEquals("You must be 18+ to use this application", dialogMessage());
		assertEquals("DD/MM/YYYY", text(p, R.id.btn_day) + "/" + text(p, R.id.btn_month) + "/" + text(p, R.id.btn_year));
		pickDate(p, y - 30, 0, 1);
		click(p, R.id.button_Submit);
		// A valid date moves the check on to the about text, which has not been filled in yet.
		assertEquals("Please enter About your self", dialogMessage());
		type(p, R.id.editText_about_your_self, "About Ann");
		pickPicture(p, p.findViewById(R.id.imageView_profile_picture), 0xff00cc00);
		click(p, R.id.button_Submit);
		// The used address passes every check on the device and is only refused by the server, so
		// the screen must stay open.
		waitFor(() -> "This e-mail id is already registered.".equals(dialogMessage()));
		assertFalse(p.isFinishing());
	}

	@Test
	public void editProfileShowsTheStoredProfileAndSavesChangesAndANewPicture() throws Exception {
		String email = email(), id = newUser("Eve", email, "05/03/1990", "", "");
		logIn(id, "", "");
		ActivityController<Home> h = Robolectric.buildActivity(Home.class).setup();
		click(h.get(), R.id.button_profile);
		IntentForResult r = shadowOf(h.get()).getNextStartedActivityForResult();
		UserProfile p = Robolectric.buildActivity(UserProfile.class, r.intent).setup().get();
		// The profile loads from the server, and gender "Female" appearing shows that loading is
		// done.
		waitFor(() -> "Female".equals(text(p, R.id.button_select_gender)));
		// The date buttons drop leading zeros, so 05/03/1990 shows as 5/3/1990.
		assertEquals("Hi|Eve|" + email + "|5/3/1990|Update Profile", text(p, R.id.editText_status) + "|" + text(p, R.id.editText_name) + "|"
				+ text(p, R.id.editText_email) + "|" + text(p, R.id.btn_day) + "/" + text(p, R.id.btn_month) + "/" + text(p, R.id.btn_year) + "|" + text(p, R.id.button_Submit));
		// The old picture is read first so that the upload can be shown to have replaced it.
		byte[] before = new URL(profile(id).getString("imageupload")).openStream().readAllBytes();
		type(p, R.id.editText_name, "Eva");
		type(p, R.id.editText_about_your_self, "New about");
		byte[] pic = pickPicture(p, p.findViewById(R.id.imageView_profile_picture), 0xff0000cc);
		click(p, R.id.button_Submit);
		waitFor(() -> p.isFinishing());
		JSONObject res = profile(id);
		// The birth date is saved in its stored padded form even though it shows unpadded.
		assertEquals("Eva|New about|05/03/1990", res.getString("name") + "|" + res.getString("aboutyourself") + "|" + res.getString("dateofbirth"));
		byte[] now = new URL(res.getString("imageupload")).openStream().readAllBytes();
		assertArrayEquals(pic, now);
		assertFalse(Arrays.equals(before, now));
		h.pause().stop().destroy();
	}

	@Test
	public void changePasswordChecksTheFieldsAndTheOldPassword() throws Exception {
		String email = email();
		logIn(newUser("Cy", email, "01/01/1990", "", ""), "", "");
		UserProfile p = screen("Update Profile");
		click(p, R.id.button_Change_Password);
		ChangePassword c = next(p, ChangePassword.class);
		// Entries come in fours: old password, new password, confirmation, and expected message.
		// "wrong11" passes the local checks, so only the server refuses it.
		String[] steps = { "", "newpass1", "newpass1", "Please Enter Old Password", "secret1", "", "", "Please Enter New Password",
				"secret1", "newpass1", "newpass2", "Password Does not Match", "wrong11", "newpass1", "newpass1", "Password changed fail..! Please try again.",
				"secret1", "newpass1", "newpass1", "Password changed successfully." };
		for (int i = 0; i < steps.length; i += 4) {
			type(c, R.id.editText_Old_Password, steps[i]);
			type(c, R.id.editText_New_Password, steps[i + 1]);
			type(c, R.id.EditText01, steps[i + 2]);
			click(c, R.id.button_Change_Password);
			String msg = steps[i + 3];
			waitFor(() -> msg.equals(dialogMessage()));
		}
		// After a success, all three fields are cleared.
		assertEquals("", text(c, R.id.editText_Old_Password) + text(c, R.id.editText_New_Password) + text(c, R.id.EditText01));
		assertEquals("Ok", post("mode", "userAuthenticate", "emailid", email, "Password", "newpass1").getString("status"));
	}

	@Test
	public void logOutClearsTheUserAndTheDatabaseAndOpensLogin() throws Exception {
		logIn(newUser("Lo"), "", "");
		File db = new File("/data/data/com.zallevo/databases/ZalleVo.sqlite");
		// The database file is created first, so its removal at logout can be seen.
		new MyClass().copyDataBase(app());
		assertTrue(db.exists());
		ActivityController<Home> h = Robolectric.buildActivity(Home.class).setup();
		click(h.get(), R.id.button_profile);
		IntentForResult r = shadowOf(h.get()).getNextStartedActivityForResult();
		UserProfile p = Robolectric.buildActivity(UserProfile.class, r.intent).setup().get();
		waitFor(() -> "Female".equals(text(p, R.id.button_select_gender)));
		click(p, R.id.button_logout);
		assertEquals("Are you sure you want to logout?", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Logout should empty the whole preferences file, not just the user id.
		assertTrue(app().getSharedPreferences("user_id_share", Context.MODE_PRIVATE).getAll().isEmpty());
		assertFalse(db.exists());
		assertEquals("You are successfully logout.", ShadowToast.getTextOfLatestToast());
		waitFor(() -> Login.class.getName().equals(shadowOf(app()).getNextStartedActivity().getComponent().getClassName()));
		assertTrue(p.isFinishing());
		// Result code 111 tells Home that the user logged out; passing it back should make Home
		// finish as well.
		assertEquals(111, shadowOf(p).getResultCode());
		shadowOf(h.get()).receiveResult(r.intent, shadowOf(p).getResultCode(), null);
		assertTrue(h.get().isFinishing());
		h.pause().stop().destroy();
	}

	@Test
	public void aFailedRequestReachesItsCallerAsAFailure() throws Exception {
		newUser("Up");
		// Nothing listens on port 1 of the loopback address, so the connection fails and the
		// parser returns null instead of throwing.
		assertNull(new JSONParserFileUpload().getJSONFromUrl("http://127.0.0.1:1/", new MultipartEntity()));
		final String[] got = new String[1];
		// The callback receives the parsed JSON, a success flag and a message; on failure the test
		// expects false and "Please try again...".
		new GetJsonWithCallBack(app(), new ArrayList<NameValuePair>(), 1, (json, ok, msg) -> got[0] = ok + " " + msg).execute();
		waitFor(() -> got[0] != null);
		assertEquals("false Please try again...", got[0]);
	}
}
