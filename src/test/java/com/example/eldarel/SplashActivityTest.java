/*
 * Checks where the launcher activity leads for each stored state: with nothing stored it opens
 * sign-up and finishes, a user without a country goes to the country picker, a user and country
 * open the dashboard with that country id, and when the service reports a newer version a dialog
 * offers the update.
 */
package com.example.eldarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.eldarel.globals.Globals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends AppTest {

	/** Starts the launcher activity the manifest names, as the home screen does. */
	private SplashActivity launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
	}

	private static void store(String userID, String countryID) {
		Globals.getUserID(RuntimeEnvironment.getApplication());
		Globals.setUserID(userID);
		Globals.setCountryID(countryID);
	}

	@Test
	public void withNothingStoredTheLauncherOpensSignUp() {
		SplashActivity splash = launch();
		waitFor(splash, SignUpActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aStoredUserWithoutCountryPicksACountry() {
		store("7", null);
		waitFor(launch(), CountryActivity.class);
		assertEquals(7, Globals.userID);
	}

	@Test
	public void aStoredUserAndCountryOpenTheDashboardOfThatCountry() {
		store("7", "2");
		DashBoardActivity dashboard = waitFor(launch(), DashBoardActivity.class);
		assertEquals(2, dashboard.getIntent().getIntExtra("countryID", 0));
		assertEquals(2, Globals.countryID);
	}

	@Test
	public void anOlderVersionAsksForTheUpdate() {
		// The service reports 2.0 as current, so the app's version check finds itself older.
		stub.setCurrentVersion("2.0");
		SplashActivity splash = launch();
		waitUntil(() -> latestDialog() != null && latestDialog().isShowing());
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The neutral button finishes the splash, and the next started activity opens the app's
		// store listing.
		waitUntil(() -> splash.isFinishing());
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.ixvavik.eldarel", store.getDataString());
	}
}
