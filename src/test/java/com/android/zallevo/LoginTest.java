/*
 * Tests the Login and ForgotPassword screens. login() clears the static Login.regId, builds the
 * screen and waits until push registration has filled it and stored the same value in the "Login"
 * preferences under registration_id, so a test only submits once registration is done. submit
 * fills both fields and taps Log In. Input checks show their dialog at once, so they are asserted
 * directly, while backend answers are awaited with waitFor.
 */
package com.android.zallevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.zallevo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

	static Login login() throws Exception {
		// Clearing it first stops the wait below from passing on an id left over from an earlier
		// test.
		Login.regId = "";
		Login l = Robolectric.buildActivity(Login.class).setup().get();
		// Both checks are needed: a filled regId alone does not show that it was saved to the
		// preferences.
		waitFor(() -> !Login.regId.isEmpty() && Login.regId.equals(app().getSharedPreferences("Login", Context.MODE_PRIVATE).getString("registration_id", "")));
		return l;
	}

	static void submit(Login l, String email, String pass) {
		((EditText) l.findViewById(R.id.editText_email)).setText(email);
		((EditText) l.findViewById(R.id.editText_password)).setText(pass);
		l.findViewById(R.id.button_Log_In).performClick();
	}

	@Test
	public void logInRegistersForPushesStoresTheUserAndOpensHome() throws Exception {
		// The user is created with the password "secret1", which the tests then submit.
		String email = email().replace("@", "+z@my-"), id = newUser("Lou", email, "01/01/1990", "", "");
		Login l = login();
		submit(l, email, "secret1");
		waitFor(() -> shadowOf(l).peekNextStartedActivity() != null);
		assertEquals(Home.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
		// A successful login stores the backend's user id under UserId in the user_id_share
		// preferences.
		assertEquals(id, app().getSharedPreferences("user_id_share", Context.MODE_PRIVATE).getString("UserId", ""));
		assertTrue(l.isFinishing());
	}

	@Test
	public void logInRefusesMissingOrWrongInput() throws Exception {
		String email = email();
		newUser("Lia", email, "01/01/1990", "", "");
		Login l = login();
		// A single space counts as no address.
		submit(l, " ", "secret1");
		assertEquals("Please enter your EmailId", dialogMessage());
		submit(l, "lia@test", "secret1");
		assertEquals("Invalid EmailId", dialogMessage());
		submit(l, email, " ");
		assertEquals("Please enter your Password", dialogMessage());
		// The message for a wrong password is taken from the backend first, so the screen's dialog
		// is compared with the backend's own text.
		String msg = post("mode", "userAuthenticate", "emailid", email, "Password", "wrong1").getString("message");
		submit(l, email, "wrong1");
		waitFor(() -> msg.equals(dialogMessage()));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the dismissal take effect before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertFalse(l.isFinishing());
		assertNull(shadowOf(l).getNextStartedActivity());
		// After a failed login nothing is stored and no screen is started.
		assertEquals("", app().getSharedPreferences("user_id_share", Context.MODE_PRIVATE).getString("UserId", ""));
	}

	@Test
	public void forgotPasswordChecksTheAddressAndResetsTheBackendPassword() throws Exception {
		String email = email().replace("@", "+z@my-");
		newUser("Flo", email, "01/01/1990", "", "");
		Login l = login();
		l.findViewById(R.id.button_Forgot_Password).performClick();
		ForgotPassword f = next(l, ForgotPassword.class);
		EditText field = f.findViewById(R.id.editText_email);
		field.setText("flo@test");
		f.findViewById(R.id.button_Send).performClick();
		// Exactly one dialog is shown, the local format message, so a malformed address is refused
		// before any request is sent.
		assertEquals(f.getString(R.string.email_validation), dialogMessage());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// The prefix makes an address the backend does not know, which gives the failure message.
		field.setText("x" + email);
		f.findViewById(R.id.button_Send).performClick();
		waitFor(() -> "Password recover fail..! Please try again.".equals(dialogMessage()));
		field.setText(email);
		f.findViewById(R.id.button_Send).performClick();
		waitFor(() -> "A new password has been sent to your e-mail id.".equals(dialogMessage()));
		// Once the password is reset, the old "secret1" is refused with status "Error".
		assertEquals("Error", post("mode", "userAuthenticate", "emailid", email, "Password", "secret1").getString("status"));
	}
}
