/*
 * Builds the manifest's launcher activity from its launch intent, prints its visible texts, then
 * waits until it either starts another activity or shows a dialog. When an activity was started,
 * its intent is built into that activity and its texts are printed; otherwise the dialog's texts
 * are printed.
 */
package com.example.eldarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric: the launcher activity that the manifest names, against the
 * stand-ins, then prints the screen it reaches. Run by name (see README); not part of the tests.
 */
public class Start extends AppTest {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started " + launcher.getSimpleName() + ": " + visibleTexts(splash.getWindow().getDecorView()));
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
		// returns it; a null there means the wait ended on a dialog.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
				|| (latestDialog() != null && latestDialog().isShowing()));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) {
			Dialog dialog = latestDialog();
			System.out.println("Screen reached: " + launcher.getSimpleName() + " with a dialog: "
					+ visibleTexts(dialog.getWindow().getDecorView()));
			return;
		}
		Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
		System.out.println("Screen reached: " + screen.getClass().getSimpleName() + ": "
				+ visibleTexts(screen.getWindow().getDecorView()));
	}
}
