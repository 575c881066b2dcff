/*
 * Robolectric tests of Splash's two routes, chosen by whether the "user_id_share" preferences hold
 * a logged-in user. With none stored, Splash should open Login, start the MyLocation service and
 * leave the database file on disk; with a user, it should open Home.
 */
package com.android.zallevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.android.zallevo.common.MyLocation;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SplashTest extends AppTest {

	@Test
	public void withNoStoredUserSplashInstallsTheDatabaseAndOpensLogin() throws Exception {
		// commit() writes at once, so Splash cannot read a user left behind by an earlier test.
		app().getSharedPreferences("user_id_share", Context.MODE_PRIVATE).edit().clear().commit();
		final ActivityController<Splash> c = Robolectric.buildActivity(Splash.class).setup();
		// Splash starts its next screen only after a while; peek leaves the intent in the queue so
		// the next line can take it.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertEquals(MyLocation.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		// This is the app's default database path for the com.zallevo package.
		assertTrue(new File("/data/data/com.zallevo/databases/ZalleVo.sqlite").exists());
	}

	@Test
	public void withAStoredUserSplashOpensHome() throws Exception {
		logIn(newUser("Splash"), "", "");
		Robolectric.buildActivity(Splash.class).setup();
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(Home.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}
}
