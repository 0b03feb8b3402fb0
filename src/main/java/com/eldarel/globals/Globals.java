/*
 * Gathers static state shared across screens: the language flag, the in-memory user and country
 * ids, the terms texts, the image loader, the preference-backed ids and device calendar events.
 * The setters write through whichever SharedPreferences the last getter opened, so some getter
 * must run in the process before any setter. Calendar events are found by title alone; adding
 * builds a half-hour event from the Calendar's instant, and updating moves every event that
 * carries the old title.
 */
package com.eldarel.globals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Patterns;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App-wide state and helpers. The stored ids live in shared preferences: each getX(Context)
 * reads them and remembers the preferences, which the matching setX(String) then writes; null
 * removes the value.
 */
public class Globals {

	private static final String PREFS = "eldarel";
	private static final long EVENT_LENGTH = 30 * 60 * 1000;

	/** 1 is Arabic, anything else English. */
	public static int language = 0;
	/**
	 * -1 stands for no user in memory, and countryID uses the same default; the tests wait for
	 * userID to rise above -1 after the first registration step.
	 */
	public static int userID = -1;
	public static int countryID = -1;

	/**
	 * English text, with termsAR as the Arabic one; the tests expect the register screen to show
	 * the terms exactly as this string.
	 */
	public static String terms = "Terms and Conditions\n\nEldaRel helps you find a doctor and book an appointment. "
			+ "The doctor's clinic confirms each booking. Please cancel a booking you cannot keep. "
			+ "Your details are shared only with the clinics you book with.";
	public static String termsAR = "الشروط والأحكام\n\nيساعدك EldaRel على إيجاد طبيب وحجز موعد. "
			+ "تؤكد عيادة الطبيب كل حجز. يرجى إلغاء الحجز الذي لا يمكنك حضوره. "
			+ "لا تتم مشاركة بياناتك إلا مع العيادات التي تحجز لديها.";

	public static ImageLoader imageLoader;

	/**
	 * Null until the first read; write reuses it rather than opening its own.
	 */
	private static SharedPreferences preferences;

	public static boolean isArabicLanguage() {
		// Refreshes language from the device locale on every call, so failureMesg follows the
		// locale as of the last check; a locale of ar gives 1.
		language = Locale.getDefault().getLanguage().equals("ar") ? 1 : 0;
		return language == 1;
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static String failureMesg() {
		if (language == 1)
			return "تعذر الاتصال بالخادم، يرجى المحاولة مرة أخرى";
		return "Could not reach the server. Please try again.";
	}

	public static boolean isEmailValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static float pxToDp(Context context, float px) {
		// Divides by the screen density; e.g. 300 px at density 2.0 gives 150 dp.
		return px / context.getResources().getDisplayMetrics().density;
	}

	public static String getUserID(Context context) {
		return read(context, "userID");
	}

	public static void setUserID(String id) {
		write("userID", id);
	}

	public static String getCountryID(Context context) {
		return read(context, "countryID");
	}

	public static void setCountryID(String id) {
		write("countryID", id);
	}

	public static String getCountryName(Context context) {
		return read(context, "countryName");
	}

	public static void setCountryName(String name) {
		write("countryName", name);
	}

	private static String read(Context context, String key) {
		// The private preferences named by PREFS are opened on every read and kept for write; a
		// missing key gives null.
		preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return preferences.getString(key, null);
	}

	private static void write(String key, String value) {
		// commit writes at once, so a read straight after sees the change; null removes the key
		// instead of storing it.
		if (value == null)
			preferences.edit().remove(key).commit();
		else
			preferences.edit().putString(key, value).commit();
	}

	public static void initializeImageLoader(Context context) {
		imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, so its configuration is built only on the first
		// call.
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
	}

	/** Adds an event with this title at the given time to the device calendar. */
	public static boolean addCalendarEvent(Calendar calendar, Context context, String title,
			String description) {
		ContentValues values = eventValues(calendar, title);
		// The event goes into the calendar with id 1; insert gives null when nothing is stored,
		// which turns into false.
		values.put(CalendarContract.Events.CALENDAR_ID, 1);
		values.put(CalendarContract.Events.DESCRIPTION, description);
		return context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values) != null;
	}

	/** Removes the event with this title. */
	public static boolean deleteCalendarEvent(Calendar calendar, Context context,
			String title, String description) {
		// Matches on the exact title only, so every event with that title is removed whatever its
		// time; true means at least one row was deleted.
		return context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
				CalendarContract.Events.TITLE + "=?", new String[] { title }) > 0;
	}

	/** Finds the event by its old title and moves it to the new time and title. */
	public static boolean updateCalendarEvent(Calendar calendar, Context context, String oldTitle,
			String description, String newTitle) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(CalendarContract.Events.CONTENT_URI,
				new String[] { CalendarContract.Events._ID }, CalendarContract.Events.TITLE + "=?",
				new String[] { oldTitle }, null);
		// A null cursor returns false without changing any event.
		if (cursor == null)
			return false;
		boolean updated = false;
		// Each row's _ID from column 0 gives that event's URI; updated turns true once any update
		// changes a row and stays true after that.
		while (cursor.moveToNext()) {
			Uri event = Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI, cursor.getString(0));
			updated |= resolver.update(event, eventValues(calendar, newTitle), null, null) > 0;
		}
		cursor.close();
		return updated;
	}

	private static ContentValues eventValues(Calendar calendar, String title) {
		ContentValues values = new ContentValues();
		// Start is the Calendar's instant in milliseconds and the end adds EVENT_LENGTH, 30 * 60 *
		// 1000 = 1,800,000; e.g. a start of 1,000,000 gives an end of 2,800,000, in the device's
		// default zone.
		values.put(CalendarContract.Events.DTSTART, calendar.getTimeInMillis());
		values.put(CalendarContract.Events.DTEND, calendar.getTimeInMillis() + EVENT_LENGTH);
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		return values;
	}
}
