/*
 * Base class for the app-level tests. Before each test it resets the web service, registers the
 * calendar provider and clears the static Globals and dashboard state. Tests then drive screens
 * with taps, clicks and dialog buttons. Web calls run asynchronously, so helpers that send one end
 * in waitUntil, which idles the main looper in a polling loop until a condition holds or 15
 * seconds pass. Screen helpers reach pages through DashBoardActivity's static page fields, so a
 * dashboard must already be set up when they run. next and waitFor take the intent the app last
 * started from the application shadow and build that activity themselves.
 */
package com.example.eldarel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.eldarel.globals.Globals;
import com.eldarel.stubs.CalendarProviderStub;
import com.eldarel.stubs.WebServiceStub;
import com.ixvavik.eldarel.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the web service and calendar stand-ins, the way a user
 * meets it: screens are started as the app starts them and driven through their views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.loopj.android.http", shadows = AppTest.KeptReplies.class)
public abstract class AppTest {

	/**
	 * loopj 1.4.4 reaches a reply's callback only through a WeakReference until the main looper
	 * runs it, so a garbage collection in between (frequent while Robolectric warms up) drops the
	 * reply. A device's looper runs at once; here the test idles it, so the callbacks are kept.
	 */
	@Implements(AsyncHttpResponseHandler.class)
	public static class KeptReplies {
		/**
		 * Holds every handler made since the last setUpStandIns by strong reference; clearing it
		 * there lets earlier tests' handlers be collected.
		 */
		static final List<Object> KEPT = new ArrayList<>();
		@RealObject AsyncHttpResponseHandler real;

		/**
		 * The real constructor runs first, so the handler is fully built before it is kept.
		 */
		@Implementation
		protected void __constructor__() {
			Shadow.invokeConstructor(AsyncHttpResponseHandler.class, real);
			KEPT.add(real);
		}
	}


	/** The form of the dates the web service gives and the app shows, e.g. "Mon Jan 05, 2015". */
	protected static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("EEE MMM dd, yyyy", Locale.US);

	/**
	 * Set up before every test; account reads verification codes from it through lastCode.
	 */
	protected WebServiceStub stub;

	@Before
	public void setUpStandIns() {
		// reset follows start so every test begins from the service's initial data.
		stub = WebServiceStub.start();
		stub.reset();
		KeptReplies.KEPT.clear();
		// Registered under the platform calendar authority, so the app's calendar inserts, queries
		// and deletes reach CalendarProviderStub.
		Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
		// Static fields survive from test to test in one JVM, so language, ids and the dashboard
		// reference are put back to their starting values here.
		Globals.language = 0;
		Globals.userID = -1;
		Globals.countryID = -1;
		DashBoardActivity.dashboard = null;
		// As in a fresh process: the preferences Globals writes are this run's.
		Globals.getUserID(RuntimeEnvironment.getApplication());
	}

	/** Asks the web service directly, as another client would. */
	protected static JSONObject ask(String query) throws Exception {
		// The base address comes from the eldarel.base_url system property and the query is
		// appended unencoded, so callers pass values with nothing to escape; the whole body must
		// parse as one JSON object.
		try (InputStream in = new URL(System.getProperty("eldarel.base_url") + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** An account made through the web service, named Sara Khan; returns its id. */
	protected String account(String email, String password, boolean active) throws Exception {
		// Registration takes two calls: the first, with contact details, returns InsertId; the
		// second fills name, birthday and gender for that id.
		String id = String.valueOf(ask("task=registerationUser&email=" + email
				+ "&areaCode=971&mobile=501234567&password=" + password).getInt("InsertId"));
		ask("task=registerationUser&lastId=" + id + "&firstName=Sara&lastName=Khan&birthday=1990-03-05&gender=Female");
		if (active)
			ask("task=patientVerification&patientId=" + id + "&vCode=" + stub.lastCode(id));
		return id;
	}

	/** Stores the ids as a signed-in start of the app has them. */
	protected static void signedIn(String userID, String countryID) {
		// Sets both the stored preferences and the in-memory ints. A null country is stored but
		// leaves Globals.countryID at the -1 that setUpStandIns set; a non-numeric id throws
		// NumberFormatException.
		Globals.setUserID(userID);
		Globals.setCountryID(countryID);
		Globals.userID = Integer.parseInt(userID);
		if (countryID != null)
			Globals.countryID = Integer.parseInt(countryID);
	}

	/** A finger pressing and lifting on the view. */
	protected static void tap(View view) {
		// Both events share one down time, and the up comes 50 ms later, giving a short press at
		// point (1, 1) of the view.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Picks an item of the list dialog shown last. */
	protected static void pick(int item) {
		// Throws ClassCastException if the latest dialog is not an AlertDialog.
		shadowOf((AlertDialog) latestDialog()).clickOnItem(item);
	}

	/** Idles the main looper until the condition holds, letting web replies arrive. */
	protected static void waitUntil(BooleanSupplier condition) {
		// The deadline is wall-clock. The looper is idled before every check, so a condition that
		// is true once queued work has run returns without any sleep.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for the app");
			try {
				// The pause gives HTTP threads time to post their replies to the main looper,
				// where the next idle runs them.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts and shows the activity the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Takes the intent off the recorded queue, so each started activity is consumed once and a
		// second call sees the next one.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started from " + from, intent);
		try {
			Class<T> started = (Class<T>) Class.forName(intent.getComponent().getClassName());
			if (!expected.equals(started))
				fail("expected " + expected.getSimpleName() + " but got " + started.getSimpleName());
			// setup creates, starts, resumes and shows the activity with the same intent, so its
			// extras reach it.
			return Robolectric.buildActivity(started, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the activity the given one starts next, then shows it. */
	protected static <T extends Activity> T waitFor(Activity from, Class<T> expected) {
		// peek leaves the intent queued so that next can take it.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next(from, expected);
	}

	protected static void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	protected static void click(View page, int id) {
		page.findViewById(id).performClick();
		idle();
	}

	/** Waits for the progress dialog that a web request shows to go. */
	protected static void waitForReply() {
		// Requires that a dialog has already been shown; the latest one is the progress dialog the
		// request opened.
		waitUntil(() -> !latestDialog().isShowing());
	}

	/** Picks an item from the home menu's list (the menus take touches, not clicks). */
	protected static void menu(int menu, int item) {
		// page1 is static on DashBoardActivity, so a dashboard must already be set up.
		tap(DashBoardActivity.page1.findViewById(menu));
		pick(item);
		idle();
	}

	protected static void setDate(LocalDate day) {
		DatePickerDialog dialog = (DatePickerDialog) latestDialog();
		// DatePicker months are zero-based while LocalDate months run 1 to 12: 5 March 1990
		// becomes (1990, 2, 5).
		dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The speciality at that place of its menu, in that area, on that day (null: today). */
	protected static void search(int speciality, int area, LocalDate day) {
		// Speciality, then area, then the date if one is given; with null the date already set on
		// the page is kept.
		menu(R.id.button_menu1, speciality);
		menu(R.id.button_menu2, area);
		if (day != null) {
			tap(DashBoardActivity.page1.findViewById(R.id.button_menu3));
			setDate(day);
		}
		click(DashBoardActivity.page1, R.id.button1);
		waitForReply();
	}

	protected static ExpandableListView resultList() {
		return (ExpandableListView) DashBoardActivity.page5.findViewById(R.id.listView1);
	}

	/** That doctor's row on the screen. */
	protected static View row(String doctor) {
		ExpandableListView list = resultList();
		// Only rows currently laid out as children of the list are searched, so a row scrolled off
		// screen is not found; children without a docName view are skipped.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.docName) != null && text(list.getChildAt(i), R.id.docName).equals(doctor))
				return list.getChildAt(i);
		throw new AssertionError(doctor + " is not on the screen");
	}

	/** Taps a slot on the doctor's row of the results and continues past reason and payment. */
	protected static void takeSlot(String doctor, int slot) {
		// slot is a view id inside the row. One reply is awaited after the slot tap, and another
		// after continue on page10.
		row(doctor).findViewById(slot).performClick();
		waitForReply();
		click(DashBoardActivity.page10, R.id.continue1);
		waitForReply();
	}

	protected static void bookNow() {
		click(DashBoardActivity.page7, R.id.button_bookAppoi);
		waitForReply();
	}

	/** The texts a person sees on the screen, in order. */
	protected static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE ends the walk for its whole subtree; empty texts are skipped;
		// the order is depth-first in child order.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
