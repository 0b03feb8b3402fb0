/*
 * Tests the My appointments flow of the dashboard: the list, the detail, settings, calendar, map,
 * directions, cancelling, rescheduling and the reminder notification. Before each test the web
 * service is given a signed-in account with one upcoming and one past booking, plus an upcoming
 * booking for a relative, all made directly over HTTP with ask. Each test opens the dashboard on
 * its appointments tab and waits for the list to load. It then moves through pager items 1, 2, 3
 * and 8, which hold the list and the views of page3, page4 and page9. Checks read the shown texts,
 * the server's upcoming bookings and the events in the calendar provider.
 */
package com.example.eldarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixvavik.eldarel.R;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AppointmentsTest extends AppTest {

	/**
	 * The expected rows pair AHMED with doctor 1's bookings and SARA with doctor 2's.
	 */
	private static final String AHMED = "Dr. Ahmed Al Mansouri", SARA = "Dr. Sara Khan";
	/** Flat rows of the list: UPCOMING, Sara's, Omar's, PREVIOUS, Sara's past one. */
	private static final int MINE = 1, OMARS = 2, PAST = 4;

	/**
	 * Every booking date and every expected row is an offset from this one value.
	 */
	private final LocalDate today = LocalDate.now();
	/**
	 * me is the signed-in account id; upcomingId is its booking two days ahead, used to check that
	 * cancel and reschedule act on that booking.
	 */
	private String me, upcomingId;
	private DashBoardActivity dashboard;

	/** The slot of doctor 1 or 2 (both work every day) on that date: k 1..5 by time. */
	private static int slot(int doctor, LocalDate date, int k) {
		// Hundreds give the doctor, five slots per weekday with Monday first, and k the slot
		// within the day: doctor 1 on a Wednesday (day 3) with k 2 gives 100 + 10 + 2 = 112.
		return doctor * 100 + (date.getDayOfWeek().getValue() - 1) * 5 + k;
	}

	private static String book(String patient, int doctor, LocalDate date, int k, String insurance, String reason)
			throws Exception {
		// Query values are not escaped; an empty insurance or reason is sent as an empty
		// parameter.
		JSONObject booked = ask("task=appointmentBook&patientId=" + patient + "&doctorId=" + doctor + "&scheduleId="
				+ slot(doctor, date, k) + "&appointmentDate=" + date + "&insuranceId=" + insurance + "&reasonId=" + reason);
		// The reply's text is the failure message, so a refused booking shows the service's
		// answer.
		assertTrue(booked.toString(), booked.getBoolean("status"));
		return booked.getString("appointmentId");
	}

	/**
	 * Sara's booking with doctor 1 in two days at 10:00 (Self pay, Consultation), hers with doctor 2
	 * two days ago at 14:00 (AXA, Follow-up), and her relative Omar's with doctor 2 in five days at
	 * 09:30 with nothing specified.
	 */
	@Before
	public void bookings() throws Exception {
		me = account("sara@example.com", "pw", true);
		signedIn(me, "1");
		upcomingId = book(me, 1, today.plusDays(2), 2, "1", "1");
		book(me, 2, today.minusDays(2), 4, "2", "2");
		// The relative is registered with parent_id and names only; its InsertId is read as a
		// string here, while account reads it as an int.
		String omar = ask("task=registerationUser&parent_id=" + me + "&firstName=Omar&lastName=Khan").getString("InsertId");
		// Empty insurance and reason are what make the detail show Not specified.
		book(omar, 2, today.plusDays(5), 2, "", "");
	}

	/** Starts the dashboard as the app does and opens My appointments with its tab. */
	private ExpandableListView myAppointments() {
		// The dashboard is started with countryID 1 and noti false in its intent and kept, so
		// page() can read its pager.
		dashboard = Robolectric.buildActivity(DashBoardActivity.class,
				new Intent().putExtra("countryID", 1).putExtra("noti", false)).setup().get();
		// Tab 2 brings the pager to item 1, which the first test asserts.
		dashboard.findViewById(R.id.button_tab2).performClick();
		return loadedList(dashboard);
	}

	private static ExpandableListView loadedList(DashBoardActivity dashboard) {
		ExpandableListView list = (ExpandableListView) dashboard.findViewById(R.id.expandableListView1);
		// getCount counts flat positions and getChildCount counts laid-out views, so once an
		// adapter is set and the two are equal, every row is on screen, which visibleTexts relies
		// on.
		waitUntil(() -> list.getExpandableListAdapter() != null && list.getChildCount() == list.getCount());
		return list;
	}

	private int page() {
		return ((ViewPager) dashboard.findViewById(R.id.pager)).getCurrentItem();
	}

	/** Taps the row at that flat position of the list. */
	private static void tapRow(ExpandableListView list, int flat) {
		// getChildAt takes an index among laid-out views, so the flat position is shifted by the
		// first visible one.
		View row = list.getChildAt(flat - list.getFirstVisiblePosition());
		// Goes through the list's own group and child click handling, as a tap would.
		list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens that row's detail, then its settings page. */
	private void openSettings(int flat) {
		tapRow((ExpandableListView) dashboard.findViewById(R.id.expandableListView1), flat);
		DashBoardActivity.page3.findViewById(R.id.button_settings).performClick();
		assertEquals(3, page());
	}

	private static void tapSetting(int id) {
		DashBoardActivity.page4.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog waitForAlert(String message) {
		// The shadow returns a CharSequence, hence String.valueOf. The wait lasts until the latest
		// dialog is a showing alert with exactly that message.
		waitUntil(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf((AlertDialog) latestDialog()).getMessage())));
		return (AlertDialog) latestDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The calendar's events: title to start time. */
	private static Map<String, Long> events() {
		Map<String, Long> events = new LinkedHashMap<String, Long>();
		// Reads the provider registered in setUpStandIns; titles are map keys, so two events with
		// one title keep only the last start.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI,
				new String[] { Events.TITLE, Events.DTSTART }, null, null, null)) {
			while (c.moveToNext())
				events.put(c.getString(0), c.getLong(1));
		}
		return events;
	}

	private static long minute(LocalDate date, String time) {
		// Whole minutes in the default zone, matched against an event's start in ms divided by
		// 60000, so seconds of the stored start don't count.
		return date.atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() / 60000;
	}

	private static String row(String doctor, LocalDate date, String time) {
		// Doctor name, a newline, then the SHOWN date and the time, e.g. name + "\nMon Jan 05,
		// 2015 - 10:00".
		return doctor + "\n" + SHOWN.format(date) + " - " + time;
	}

	private JSONArray upcomingOnServer() throws Exception {
		// Includes the relative's booking, as the cancel test's counts of 2 before and 1 after
		// show.
		return ask("task=viewAppointments&patientId=" + me).getJSONObject("resultfuture").getJSONArray("futureAappointments");
	}

	@Test
	public void myAppointmentsListsUpcomingAndPreviousBookingsWithTheRelativesAndARowOpensItsDetail() {
		ExpandableListView list = myAppointments();
		assertEquals(1, page());
		// The relative's row adds the relative's first name as its own text after the booking
		// line.
		assertEquals(Arrays.asList("UPCOMING", row(AHMED, today.plusDays(2), "10:00"), row(SARA, today.plusDays(5), "09:30"),
				"Omar", "PREVIOUS", row(SARA, today.minusDays(2), "14:00")), visibleTexts(list));
		// Tapping the relative's booking opens the detail at pager item 2, showing that booking's
		// date and time.
		tapRow(list, OMARS);
		assertEquals(2, page());
		TextView when = (TextView) DashBoardActivity.page3.findViewById(R.id.textView_whenDateTime);
		assertEquals(SHOWN.format(today.plusDays(5)) + " - 09:30", when.getText().toString());
	}

	@Test
	public void theDetailTellsTheBookingAndItsSettingsOfferReschedulingAndCancellingOnlyWhenUpcoming() {
		myAppointments();
		// The past booking hides both reschedule and cancel; the detail texts are read from page3,
		// while the settings buttons sit on page4.
		openSettings(PAST);
		assertEquals(View.GONE, DashBoardActivity.page4.findViewById(R.id.button_reschedule).getVisibility());
		assertEquals(View.GONE, DashBoardActivity.page4.findViewById(R.id.button_cancelAppoi).getVisibility());
		assertEquals(Arrays.asList("Back", "Appointment", SARA, "Dubai, United Arab Emirates", "When",
				SHOWN.format(today.minusDays(2)) + " - 14:00", "Reason for visit", "Follow-up", "Payment method", "AXA",
				"Settings"), visibleTexts(DashBoardActivity.page3));
		// Back from settings returns to the detail at item 2, and back from the detail returns to
		// the list at item 1.
		tapSetting(R.id.button_backSettings);
		assertEquals(2, page());
		DashBoardActivity.page3.findViewById(R.id.button_backDetail1).performClick();
		assertEquals(1, page());

		// The relative's upcoming booking, with no insurance or reason, shows both actions and Not
		// specified twice.
		openSettings(OMARS);
		assertEquals(View.VISIBLE, DashBoardActivity.page4.findViewById(R.id.button_reschedule).getVisibility());
		assertEquals(View.VISIBLE, DashBoardActivity.page4.findViewById(R.id.button_cancelAppoi).getVisibility());
		assertEquals(Arrays.asList("Back", "Appointment", SARA, "Dubai, United Arab Emirates", "When",
				SHOWN.format(today.plusDays(5)) + " - 09:30", "Reason for visit", "Not specified", "Payment method",
				"Not specified", "Settings"), visibleTexts(DashBoardActivity.page3));
	}

	@Test
	public void settingsAddTheBookingToTheCalendarAndOpenTheMapAndDirections() {
		myAppointments();
		openSettings(MINE);
		// Exactly one event is written, titled with the app prefix, doctor, date and time, and
		// starting at the booking's minute.
		tapSetting(R.id.button_addToCalendar);
		assertEquals("This appointment has been successfully added to your calendar", ShadowToast.getTextOfLatestToast());
		String title = "EldaRel: Doctor " + AHMED + " " + SHOWN.format(today.plusDays(2)) + " - 10:00";
		assertEquals(Arrays.asList(title), List.copyOf(events().keySet()));
		assertEquals(minute(today.plusDays(2), "10:00"), events().get(title) / 60000);

		// Location starts a geo view intent at fixed coordinates, addressed to one maps package.
		tapSetting(R.id.button_location);
		Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:25.2048,55.2708?q=25.2048,55.2708(EldaRel)", map.getDataString());
		assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());

		// The first tap has neither permission nor GPS, so the app shows an alert, which the
		// neutral button closes. Permission, an enabled GPS provider and a simulated fix then let
		// the second tap start directions from that fix.
		tapSetting(R.id.button_directions);
		press(waitForAlert("EldaRel is unable to get your current location. Make sure GPS is enabled."),
				DialogInterface.BUTTON_NEUTRAL);
		assertFalse(latestDialog().isShowing());
		LocationManager locations = (LocationManager) dashboard.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.1);
		here.setLongitude(55.2);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(here);
		tapSetting(R.id.button_directions);
		Intent directions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		assertEquals("http://maps.google.com/maps?saddr=25.1,55.2&daddr=25.2048,55.2708", directions.getDataString());
	}

	@Test
	public void cancellingAfterConfirmationCancelsOnTheServerRemovesTheEventAndTheRow() throws Exception {
		ExpandableListView list = myAppointments();
		openSettings(MINE);
		tapSetting(R.id.button_addToCalendar);
		assertEquals(1, events().size());
		// Negative on the confirmation leaves both upcoming bookings on the server; positive
		// cancels, and the neutral button on the result alert returns to the list.
		tapSetting(R.id.button_cancelAppoi);
		press(waitForAlert("Are you sure you want to cancel this appointment?"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, upcomingOnServer().length());

		tapSetting(R.id.button_cancelAppoi);
		press(waitForAlert("Are you sure you want to cancel this appointment?"), DialogInterface.BUTTON_POSITIVE);
		press(waitForAlert("Appointment cancelled"), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(1, page());
		// Four flat rows remain: two headers, the relative's booking and the past one.
		waitUntil(() -> list.getCount() == 4 && list.getChildCount() == 4);
		assertEquals(Arrays.asList("UPCOMING", row(SARA, today.plusDays(5), "09:30"), "Omar", "PREVIOUS",
				row(SARA, today.minusDays(2), "14:00")), visibleTexts(list));
		JSONArray upcoming = upcomingOnServer();
		assertEquals(1, upcoming.length());
		// The remaining upcoming booking has another id, and the calendar event added first was
		// removed along with the booking.
		assertFalse(upcomingId.equals(upcoming.getJSONObject(0).getString("id")));
		assertTrue(events().isEmpty());
	}

	/** Taps that time on the reschedule page, which shows that day, and confirms. */
	private static void rescheduleTo(LocalDate day, String time) {
		ArrayList<View> slot = new ArrayList<View>();
		// Matches views whose text contains the time, ignoring case, and the first match is
		// tapped; the confirmation message uses LocalDate's ISO form, e.g. 2015-01-05 16:00.
		DashBoardActivity.page9.findViewById(R.id.timetable1).findViewsWithText(slot, time, View.FIND_VIEWS_WITH_TEXT);
		slot.get(0).performClick();
		press(waitForAlert("Are you sure you want to reschedule to " + day + " " + time + "?"), DialogInterface.BUTTON_POSITIVE);
		waitForToast("Appointment successfully rescheduled");
	}

	private static String rescheduleDate() {
		return ((TextView) DashBoardActivity.page9.findViewById(R.id.textView2)).getText().toString();
	}

	private static List<String> slots() {
		return visibleTexts(DashBoardActivity.page9.findViewById(R.id.timetable1));
	}

	/** Steps a day with that button and waits for that day's slots. */
	private static void step(int button, LocalDate to) {
		DashBoardActivity.page9.findViewById(button).performClick();
		// A day counts as loaded when the header shows it and the timetable holds times; an entry
		// starting with Next is the no-slots notice that links to the next free day.
		waitUntil(() -> rescheduleDate().equals(SHOWN.format(to)) && !slots().isEmpty() && !slots().get(0).startsWith("Next"));
	}

	@Test
	public void reschedulingShowsTheDaysSlotsAndMovesTheBookingAndItsCalendarEvent() throws Exception {
		ExpandableListView list = myAppointments();
		openSettings(MINE);
		tapSetting(R.id.button_addToCalendar);
		tapSetting(R.id.button_reschedule);
		// Pager item 8 holds the reschedule page, which opens on the booking's own day.
		waitUntil(() -> page() == 8 && !slots().isEmpty() && !slots().get(0).startsWith("Next"));
		assertEquals(SHOWN.format(today.plusDays(2)), rescheduleDate());
		// The booking's own 10:00 is absent from its day, while the day before lists it.
		assertEquals(Arrays.asList("09:00", "11:00", "16:00", "17:00"), slots());
		step(R.id.button_selectPrevious, today.plusDays(1));
		assertEquals(Arrays.asList("09:00", "10:00", "11:00", "16:00", "17:00"), slots());
		// Toasts are reset so the step back to today can be shown to raise none; one more step
		// back, into the past, raises the past-date toast.
		ShadowToast.reset();
		DashBoardActivity.page9.findViewById(R.id.button_selectPrevious).performClick(); // today
		waitForReply();
		assertNull(ShadowToast.getTextOfLatestToast());
		DashBoardActivity.page9.findViewById(R.id.button_selectPrevious).performClick();
		assertEquals("Cannot search on past date", ShadowToast.getTextOfLatestToast());
		// Stepping forward again passes the booking's day and reaches the day after it.
		step(R.id.button_selectNext, today.plusDays(1));
		step(R.id.button_selectNext, today.plusDays(2));
		step(R.id.button_selectNext, today.plusDays(3));

		rescheduleTo(today.plusDays(3), "16:00");
		waitUntil(() -> page() == 1 && visibleTexts(list).contains(row(AHMED, today.plusDays(3), "16:00")));
		JSONObject moved = upcomingOnServer().getJSONObject(0);
		// Rescheduling keeps the booking's id and changes its date and time; the calendar event is
		// replaced by one for the new slot, not added to.
		assertEquals(upcomingId, moved.getString("id"));
		assertEquals(SHOWN.format(today.plusDays(3)), moved.getString("appointmentDate"));
		assertEquals("16:00", moved.getString("appointmentTime"));
		String title = "EldaRel: Doctor " + AHMED + " " + SHOWN.format(today.plusDays(3)) + " - 16:00";
		assertEquals(Arrays.asList(title), List.copyOf(events().keySet()));
		assertEquals(minute(today.plusDays(3), "16:00"), events().get(title) / 60000);
	}

	@Test
	public void reschedulingOntoTheNextFreeDayMovesTheBookingToThatDay() throws Exception {
		// next is strictly after today plus two days, so this Monday is at least three days away.
		LocalDate monday = today.plusDays(2).with(TemporalAdjusters.next(DayOfWeek.MONDAY));
		// A second account replaces me, so its single booking is flat row 1 of its list.
		me = account("amal@example.com", "pw", true);
		signedIn(me, "1");
		// slot(4, monday, 1) gives 400 + 0 + 1 = 401.
		String id = book(me, 4, monday, 1, "", ""); // Dr. Layla Haddad works Monday, Wednesday and Friday
		myAppointments();
		openSettings(1);
		tapSetting(R.id.button_reschedule);
		waitUntil(() -> page() == 8 && rescheduleDate().equals(SHOWN.format(monday)));
		// One step forward shows the date two days on, with only a Next Available entry; its own
		// button moves the timetable there before 10:30 is picked.
		DashBoardActivity.page9.findViewById(R.id.button_selectNext).performClick();
		waitUntil(() -> rescheduleDate().equals(SHOWN.format(monday.plusDays(2))));
		assertEquals(Arrays.asList("Next Available - " + SHOWN.format(monday.plusDays(2))), slots());
		DashBoardActivity.page9.findViewById(R.id.button_nextAvailable).performClick();
		rescheduleTo(monday.plusDays(2), "10:30");
		JSONArray upcoming = upcomingOnServer();
		// The date and time of the matching booking are compared as one string against the new
		// slot.
		for (int i = 0; i < upcoming.length(); i++)
			if (upcoming.getJSONObject(i).getString("id").equals(id))
				assertEquals(SHOWN.format(monday.plusDays(2)) + " 10:30", upcoming.getJSONObject(i).getString("appointmentDate")
						+ " " + upcoming.getJSONObject(i).getString("appointmentTime"));
	}

	@Test
	public void openingTheReminderLandsOnMyAppointmentsWithTheBookingsLoaded() {
		Context app = RuntimeEnvironment.getApplication();
		// The receiver is called directly with the message extra; it posts one notification whose
		// text is that message, and the intent saved in its pending intent then starts the
		// dashboard.
		new AlarmReceiver().onReceive(app, new Intent().putExtra("alarm_message", "Dr. Ahmed Al Mansouri at 10:00"));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Dr. Ahmed Al Mansouri at 10:00", shadowOf(posted.get(0)).getContentText());
		Intent opened = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		dashboard = Robolectric.buildActivity(DashBoardActivity.class, opened).setup().get();
		ExpandableListView list = loadedList(dashboard);
		// That intent alone must land on item 1, with tab 2 drawn as selected and all six texts of
		// the list loaded.
		assertEquals(1, page());
		assertEquals(R.drawable.menu_selected,
				shadowOf(dashboard.findViewById(R.id.button_tab2).getBackground()).getCreatedFromResId());
		assertEquals(6, visibleTexts(list).size());
		assertEquals(row(AHMED, today.plusDays(2), "10:00"), visibleTexts(list).get(1));
	}
}
