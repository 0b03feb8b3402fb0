/*
 * Robolectric tests that walk the dashboard's pager through a booking: home menus, the results
 * list, the doctor page, the reason and payment page, the booking form and its confirmation, then
 * the calendar entry and reminders the booking leaves. Before each test two accounts are created
 * and the second is signed in, the activity is built with country 1, and the wait on the country
 * spinner's text means the first replies are in before anything is tapped. The private helpers
 * turn screens into lists of strings, so a whole page is checked with one assertEquals, while ask
 * reads back what the server stored. Dates are worked out from today, and laylas finds days on or
 * off LAYLA's working days, so expected texts don't go stale.
 */
package com.example.eldarel;

import static com.example.eldarel.DashBoardActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.eldarel.globals.Globals;
import com.ixvavik.eldarel.R;

import java.time.*;
import java.util.*;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BookingTest extends AppTest {

	/**
	 * Both are fixed once when the class loads, so every test and every expected string share one
	 * today; TOMORROW is the usual search day, so the asserted slot times don't depend on the hour
	 * the tests run.
	 */
	private static final LocalDate TODAY = LocalDate.now(), TOMORROW = TODAY.plusDays(1);
	/**
	 * Full doctor names as the screens and replies show them; expected rows are built by joining
	 * these with times, distances and dates.
	 */
	private static final String AHMED = "Dr. Ahmed Al Mansouri", SARA = "Dr. Sara Khan", LAYLA = "Dr. Layla Haddad";
	/**
	 * The weekdays on which the tests expect LAYLA to have slots; laylas, and every expected
	 * next-available date, depends on this list agreeing with the schedule the server holds.
	 */
	private static final List<DayOfWeek> LAYLAS_DAYS = List.of(DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY, DayOfWeek.FRIDAY);
	/**
	 * The application context, used for the location, alarm and notification services, the
	 * calendar content resolver and Globals.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private DashBoardActivity dashboard;
	/**
	 * The signed-in user's id as account returned it, sent as patientId or parent_id when a test
	 * asks the server directly.
	 */
	private String me;

	@Before
	public void openTheDashboardSignedIn() throws Exception {
		account("first@example.com", "pw", true); // so that the user's id (2) is not the country's (1)
		me = account("sara@example.com", "pw", true);
		// Country "1" matches the countryID extra below; the reminder test later expects that same
		// id both in Globals and in the notification's intent.
		signedIn(me, "1");
		// noti false opens the dashboard as the launcher would, not as from a reminder; the last
		// test checks that a reminder's tap sets it to true.
		dashboard = Robolectric.buildActivity(DashBoardActivity.class,
				new Intent().putExtra("countryID", 1).putExtra("noti", false)).setup().get();
		waitUntil(() -> text(page1, R.id.spinner_country).length() > 0);
	}

	private static List<String> items() {
		// Labels of the latest dialog's item list, in order; the cast fails unless the latest
		// dialog is an AlertDialog, so this is called right after the tap that opens a menu.
		return Arrays.stream(shadowOf((AlertDialog) latestDialog()).getItems()).map(String::valueOf).collect(Collectors.toList());
	}

	/** General Practice in the area at that place of the area menu, on that day (null: today). */
	private static void search(int area, LocalDate day) {
		// Specialty position 0 is the first of the most common specialties; for areas, 0 is
		// "Search Nearby" and 1 the first city, in the order the home menu test asserts.
		search(0, area, day);
	}

	private static void type(View page, int id, String text) {
		((TextView) page.findViewById(id)).setText(text);
	}

	/** Picks an item from the list that view opens. */
	private static void choose(View page, int id, int item) {
		// The click opens the list and the pick chooses from it; idle then runs any work the pick
		// posted, so the chosen label is on the view when the test reads it.
		click(page, id);
		pick(item);
		idle();
	}

	/** The results as read: headings, then each doctor with distance, slots or next free day. */
	private static List<String> results() {
		// Each group view is built as expanded and each child row with no view to reuse, so the
		// strings come from the adapter's data, not from which rows happen to be laid out on
		// screen.
		ExpandableListView list = resultList();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> rows = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			rows.addAll(visibleTexts(adapter.getGroupView(g, true, null, list)));
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, list);
				// A row string starts with the name, then the visible texts of distance,
				// next-available button and slots in that order, joined by spaces: three slots
				// read "NAME 09:00 10:00 11:00 more", a search by position "NAME 0.0 km ...".
				List<String> texts = new ArrayList<>(List.of(text(row, R.id.docName)));
				for (int part : new int[] { R.id.distance, R.id.button_nextAvailabilty, R.id.linearLayout_availableAppoi })
					texts.addAll(visibleTexts(row.findViewById(part)));
				rows.add(String.join(" ", texts));
			}
		}
		return rows;
	}

	/** The rows, those with slots cut down to the doctor's name. */
	private static List<String> names(List<String> rows) {
		// The pattern removes a run of " HH:MM" times only when " more" ends the row: "NAME 09:00
		// 10:00 11:00 more" becomes "NAME", while headings and "Next Available - ..." rows, which
		// don't end in "more", stay whole.
		return rows.stream().map(row -> row.replaceAll("( \\d\\d:\\d\\d)+ more$", "")).collect(Collectors.toList());
	}

	private void openDoctor(String doctor) {
		// getPositionForView only finds a row the list holds among its children, which is why the
		// paging test scrolls to the end before opening a doctor from the second page;
		// performItemClick runs the list's click listener as a tap would.
		View row = row(doctor);
		int position = resultList().getPositionForView(row);
		resultList().performItemClick(row, position, resultList().getItemIdAtPosition(position));
		// The doctor page fills from a reply; only after it is in are the pager index (5, the
		// sixth page) and the name checked.
		waitForReply();
		assertEquals(5, dashboard.pager.getCurrentItem());
		assertEquals(doctor, text(page6, R.id.docName));
	}

	private static List<String> timetable() {
		// The timetable's visible texts: slot times such as "09:00", or a single "Next Available -
		// <date>" entry when the shown day has none.
		return visibleTexts(page6.findViewById(R.id.timetable1));
	}

	private void bookAhmedTomorrowAtNine() {
		// AHMED's first slot button tomorrow is 09:00, as the results test asserts; the calendar
		// and reminder tests compute their expected times from that.
		search(1, TOMORROW);
		takeSlot(AHMED, R.id.button1);
		bookNow();
	}

	private JSONObject booked() throws Exception {
		// Element 0 of the future appointments; every caller has booked exactly once through the
		// app before reading it.
		return ask("task=viewAppointments&patientId=" + me).getJSONObject("resultfuture")
				.getJSONArray("futureAappointments").getJSONObject(0);
	}

	/** The first day from that one on which Dr. Layla Haddad works, or does not. */
	private static LocalDate laylas(LocalDate from, boolean working) {
		// Steps forward a day at a time until being on the list equals working; as the list holds
		// some but not all weekdays, it ends within six steps. From a Tuesday, working true gives
		// the next Wednesday; from a Monday, working false gives the Tuesday after.
		while (LAYLAS_DAYS.contains(from.getDayOfWeek()) != working)
			from = from.plusDays(1);
		return from;
	}

	/** The app's times keep the seconds of the moment they were set. */
	private static void assertSameMinute(LocalDate day, int hour, int minute, long offset, long actual) {
		// Expected is that wall-clock time in the system zone as epoch milliseconds, less offset,
		// and actual must fall within the following minute. For a reminder a day ahead, offset
		// 86,400,000 with day tomorrow puts expected at 09:00 today, and anything from 09:00:00 to
		// 09:00:59.999 passes.
		long expected = day.atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - offset;
		assertTrue("expected " + expected + " to the minute, was " + actual, actual >= expected && actual < expected + 60000);
	}

	private void locate(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is switched on before the position is pushed; tests that never call
		// this run with no position at all, which is the case the location warnings are checked
		// against.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(fix);
	}

	// ---- 1. home ----

	@Test
	public void theHomeMenusComeFromTheServerAndTheCountryPickerReloadsThem() {
		// The specialties dialog has its own row views with section headings, so texts are
		// gathered from each view rather than through items(); the common specialties appear again
		// in the full list.
		tap(page1.findViewById(R.id.button_menu1));
		AlertDialog dialog = (AlertDialog) latestDialog();
		ListAdapter specialities = dialog.getListView().getAdapter();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < specialities.getCount(); i++)
			shown.addAll(visibleTexts(specialities.getView(i, null, dialog.getListView())));
		assertEquals(List.of("Most Common Specialties", "General Practice", "Pediatrics", "Dentistry", "Dermatology",
				"All Specialties", "General Practice", "Pediatrics", "Dentistry", "Dermatology", "Cardiology",
				"Ophthalmology", "Orthopedics", "Gynecology"), shown);
		dialog.dismiss();
		tap(page1.findViewById(R.id.button_menu2));
		assertEquals(List.of("Search Nearby", "Dubai", "Abu Dhabi", "Sharjah"), items());
		tap(page1.findViewById(R.id.button_menu4));
		assertEquals(List.of("Self pay", "AXA", "Daman"), items());

		// Picking the second country sends a request; after its reply the spinner, the stored
		// country id and the area menu all follow the new country.
		click(page1, R.id.spinner_country);
		assertEquals(List.of("United Arab Emirates", "Kuwait", "Qatar"), items());
		pick(1);
		waitForReply();
		assertEquals("Kuwait", text(page1, R.id.spinner_country));
		assertEquals("2", Globals.getCountryID(app));
		tap(page1.findViewById(R.id.button_menu2));
		assertEquals(List.of("Search Nearby", "Kuwait City", "Hawalli"), items());
	}

	@Test
	public void theHomeRefusesAPastDateAndASearchWithoutSpecialty() {
		tap(page1.findViewById(R.id.button_menu3));
		// A date before today gives a toast and leaves the date field empty; tomorrow is then
		// shown in yyyy-MM-dd form, as LocalDate.toString writes it.
		setDate(TODAY.minusDays(1));
		assertEquals("Cannot search on past date", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(page1, R.id.textView_country));
		tap(page1.findViewById(R.id.button_menu3));
		setDate(TOMORROW);
		assertEquals(TOMORROW.toString(), text(page1, R.id.textView_country));
		// With no specialty picked the search button only toasts, and the pager stays on page 0.
		click(page1, R.id.button1);
		assertEquals("Please select specialty.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, dashboard.pager.getCurrentItem());
	}

	@Test
	public void searchNearbySendsTheDevicePositionOrWarnsWithoutAFix() {
		// No position has been given yet, so this search ends in the location alert; the results
		// page's back button then returns home for the second attempt.
		search(0, TOMORROW);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("Could not fetch your current location"));
		alert.dismiss();
		click(page5, R.id.button_backSearch);

		locate(25.0772, 55.1396); // at Dr. Sara Khan's clinic
		search(0, TOMORROW);
		List<String> nearest = results();
		// With a position, doctors are ordered by distance: row 0 is the heading, the clinic at
		// the device's position reads 0.0 km, and the others show one decimal.
		assertTrue(nearest.get(1), nearest.get(1).startsWith(SARA + " 0.0 km "));
		assertTrue(nearest.get(2), nearest.get(2).matches(LAYLA + " \\d+\\.\\d km .*"));
		assertTrue(nearest.get(3), nearest.get(3).matches(AHMED + " \\d+\\.\\d km .*"));
	}

	// ---- 2. results ----

	@Test
	public void resultsGroupExactAndApproximateMatchesWithTheirSlots() {
		search(1, TOMORROW);
		// A search moves the pager to index 4, the fifth page; a row shows at most three slots
		// followed by "more", with exact and approximate matches in separate groups.
		assertEquals(4, dashboard.pager.getCurrentItem());
		assertEquals(SHOWN.format(TOMORROW), text(page5, R.id.textView2));
		assertEquals(List.of("Exact Matches", AHMED + " 09:00 10:00 11:00 more", SARA + " 08:30 09:30 10:30 more",
				"Dr. John Miller 10:00 11:30 13:00 more", "Approximate Matches", "Dr. Omar Farouk 08:00 09:00 10:00 more"),
				results());
	}

	@Test
	public void resultsStepToTheNextAndPreviousDayButNotIntoThePast() {
		// Picks the third payment item on the home page before searching today (null day).
		menu(R.id.button_menu4, 2);
		search(1, null);
		List<String> daman = List.of("Exact Matches", AHMED, "Dr. John Miller", "Approximate Matches"); // paid by Daman
		assertEquals(SHOWN.format(TODAY), text(page5, R.id.textView2));
		// Stepping back from today is refused at once, without waiting for a reply.
		click(page5, R.id.button_selectPrevious);
		assertEquals("Cannot search on past date", ShadowToast.getTextOfLatestToast());
		for (LocalDate day : List.of(TOMORROW, TOMORROW.plusDays(1))) {
			click(page5, R.id.button_selectNext);
			waitForReply();
			assertEquals(SHOWN.format(day), text(page5, R.id.textView2));
			// Only the first four rows are compared, the exact matches and the heading after them;
			// what lies under the approximate heading isn't fixed by this test.
			assertEquals(daman, names(results()).subList(0, 4));
		}
		click(page5, R.id.button_selectPrevious);
		waitForReply();
		assertEquals(SHOWN.format(TOMORROW), text(page5, R.id.textView2));
		assertEquals(AHMED + " 09:00 10:00 11:00 more", results().get(1));
		assertEquals(daman, names(results()).subList(0, 4));
		// The toast is cleared so the null below proves that stepping back from tomorrow to today
		// raised none.
		ShadowToast.reset();
		click(page5, R.id.button_selectPrevious);
		waitForReply();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(SHOWN.format(TODAY), text(page5, R.id.textView2));
		click(page5, R.id.button_selectPrevious);
		assertEquals("Cannot search on past date", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refiningSearchesAgainWithSpecialityAreaPaymentPlanReasonLanguageAndGender() {
		// A day LAYLA doesn't work, so she can only be listed with her next free day.
		LocalDate day = laylas(TOMORROW, false);
		search(1, day);
		click(page5, R.id.button_refineSearch);
		View form = page5.findViewById(R.id.refineSearchContainer);
		// The refine form opens filled with the search's specialty and area.
		assertEquals("General Practice Dubai", text(form, R.id.textView2) + " " + text(form, R.id.textView4));
		choose(form, R.id.textView6, 1);
		// The wait lets the reply to the payment choice arrive before the plan menu is opened.
		waitForReply();
		click(form, R.id.textView7);
		assertEquals(List.of("Basic", "Premium"), items());
		pick(1);
		// Reason, language and gender are picked by position: 0, 2 and 1.
		choose(form, R.id.textView9, 0);
		choose(form, R.id.textView11, 2);
		choose(form, R.id.textView13, 1);
		assertEquals("AXA Premium Consultation French Female", String.join(" ", text(form, R.id.textView6),
				text(form, R.id.textView7), text(form, R.id.textView9), text(form, R.id.textView11), text(form, R.id.textView13)));
		click(form, R.id.button_searchRefinedNow);
		waitForReply();
		// Only LAYLA matches every refinement, shown with her next working day after the searched
		// day and 09:00; the rest fall under approximate matches.
		assertEquals(List.of("Exact Matches", LAYLA + " Next Available - " + SHOWN.format(laylas(day, true)) + " - 09:00",
				"Approximate Matches", AHMED, SARA, "Dr. John Miller", "Dr. Omar Farouk"), names(results()));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageWhoseDoctorOpensOnHisNextFreeDay() {
		LocalDate day = laylas(TOMORROW, false);
		String next = SHOWN.format(laylas(day, true));
		ExpandableListView list = resultList();
		for (int search = 0; search < 2; search++) { // each search asks each page once
			click(page5, R.id.button_backSearch);
			search(1, day);
			assertEquals(List.of("Exact Matches", AHMED, SARA, "Dr. John Miller", "Approximate Matches", "Dr. Omar Farouk"),
					names(results()));
			// Selecting the last row and letting the main looper idle triggers the next page; its
			// reply adds LAYLA to the exact matches, above the approximate heading.
			list.setSelection(list.getCount() - 1);
			idle();
			waitForReply();
			assertEquals(List.of("Exact Matches", AHMED, SARA, "Dr. John Miller", LAYLA + " Next Available - " + next + " - 09:00",
					"Approximate Matches", "Dr. Omar Farouk"), names(results()));
		}

		// Scrolled to the end again so LAYLA's row is among the list's children, as openDoctor
		// needs.
		list.setSelection(list.getCount() - 1);
		idle();
		openDoctor(LAYLA);
		// The doctor page opens on her next free day rather than the searched one, and its
		// timetable holds just the next-available entry.
		assertEquals(next, text(page6, R.id.textView2));
		assertEquals(List.of("Next Available - " + next), timetable());
		((ViewGroup) ((ViewGroup) page6.findViewById(R.id.timetable1)).getChildAt(0)).getChildAt(0).performClick();
		// Tapping that entry, the first child of the first row, shows the day's four times, 45
		// minutes apart.
		assertEquals(List.of("09:00", "09:45", "10:30", "11:15"), timetable());
	}

	// ---- 3. doctor page ----

	@Test
	public void theDoctorPageShowsProfileAndSlotsStepsThroughDaysAndOpensMapAndDirections() {
		search(1, TOMORROW);
		openDoctor(AHMED);
		assertEquals("Dubai, United Arab Emirates", text(page6, R.id.locationPlace));
		assertEquals(SHOWN.format(TOMORROW), text(page6, R.id.textView2));
		List<String> profile = visibleTexts(page6);
		assertTrue(profile.toString(), profile.containsAll(List.of("Languages", "English, Arabic", "Professional statement",
				"Family doctor caring for adults and children for over 15 years.", "Education",
				"MBBS, University of Sharjah; Board certified in Family Medicine")));
		// The doctor page lists all five of tomorrow's slots, where the results row showed three.
		assertEquals(List.of("09:00", "10:00", "11:00", "16:00", "17:00"), timetable());

		ShadowToast.reset();
		click(page6, R.id.button_selectPrevious); // today: its free slots, or the next free day
		waitForReply();
		// A null toast shows that stepping back to today was accepted.
		assertNull(ShadowToast.getTextOfLatestToast());
		click(page6, R.id.button_selectPrevious);
		assertEquals("Cannot search on past date", ShadowToast.getTextOfLatestToast());
		for (LocalDate day : List.of(TOMORROW, TOMORROW.plusDays(1))) {
			click(page6, R.id.button_selectNext);
			waitForReply();
			assertEquals(SHOWN.format(day), text(page6, R.id.textView2));
		}
		click(page6, R.id.button_selectPrevious);
		waitForReply();
		assertEquals(SHOWN.format(TOMORROW), text(page6, R.id.textView2));

		click(page6, R.id.button_map);
		// The map button offers two actions; item 1 starts an ACTION_VIEW intent with a geo URI of
		// the clinic's coordinates.
		assertEquals(List.of("Get Directions", "View Location"), items());
		pick(1);
		Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:25.2048,55.2708?q=25.2048,55.2708(ClinicApp)", map.getDataString());

		// Item 0 asks for directions: with no device position it only warns, and after locate it
		// starts a maps URL from the device's position to the clinic.
		choose(page6, R.id.button_map, 0);
		assertEquals("ClinicApp is unable to get your current location. Make sure GPS is enabled.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		locate(25.0772, 55.1396);
		choose(page6, R.id.button_map, 0);
		assertEquals("http://maps.google.com/maps?saddr=25.0772,55.1396&daddr=25.2048,55.2708",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void aSlotOfTheDoctorsNextFreeDayIsBookedForThatDay() throws Exception {
		LocalDate day = laylas(TOMORROW, false), free = laylas(day, true);
		search(3, 1, day); // Dermatology in Dubai: only Dr. Layla Haddad
		openDoctor(LAYLA);
		// The next-available button moves the page to LAYLA's free day; the second slot of the
		// timetable's first row is 09:45.
		click(page6, R.id.button_nextAvailable);
		((ViewGroup) ((ViewGroup) page6.findViewById(R.id.timetable1)).getChildAt(0)).getChildAt(1).performClick();
		waitForReply();
		click(page10, R.id.continue1);
		waitForReply();
		bookNow();
		// Both the confirmation page and the stored appointment carry the free day, not the
		// searched one.
		assertEquals(SHOWN.format(free) + " - 09:45", text(page8, R.id.textView_dateTime));
		assertEquals(SHOWN.format(free), booked().getString("appointmentDate"));
	}

	// ---- 4. reason, payment and booking ----

	@Test
	public void bookingForMyselfSendsReasonAndPaymentOrTellsThatTheSlotWasTaken() throws Exception {
		search(1, TOMORROW);
		// Another account books the same first slot directly, using the slot id that the results
		// row keeps as button1's tag, so the app's own booking of it must come back refused.
		ask("task=appointmentBook&patientId=" + account("omar@example.com", "pw", true) + "&doctorId=1&scheduleId="
				+ row(AHMED).findViewById(R.id.button1).getTag() + "&appointmentDate=" + TOMORROW);
		takeSlot(AHMED, R.id.button1);
		bookNow();
		// The refusal comes in a reply, hence waiting for the toast rather than reading it at
		// once.
		waitForToast("This time slot is already booked");

		// Back through the booking page, the reason page and the doctor page to the results, then
		// the second slot, 10:00.
		click(page7, R.id.button_backBookAppointment);
		click(page10, R.id.button_backSearchDetail2);
		click(page6, R.id.button_backSearchDetail);
		row(AHMED).findViewById(R.id.button2).performClick();
		waitForReply();
		click(page10, R.id.textView5);
		// Position 1 of the reason menu and of the payment menu is chosen; both names are checked
		// below as stored.
		assertEquals(List.of("Consultation", "Follow-up", "Check-up"), items());
		pick(1);
		click(page10, R.id.textView3);
		assertEquals(List.of("Self pay", "AXA", "Daman"), items());
		pick(1);
		click(page10, R.id.continue1);
		waitForReply();
		CheckBox myself = (CheckBox) page7.findViewById(R.id.checkBox_myself);
		assertTrue(myself.isChecked());
		myself.performClick(); // nobody else is chosen, so it stays checked
		assertTrue(myself.isChecked());
		bookNow();
		// The confirmation page names the patient by first name, the doctor, and the date with
		// time.
		assertEquals(List.of("Sara", AHMED, SHOWN.format(TOMORROW) + " - 10:00"), List.of(text(page8, R.id.textView_patientName),
				text(page8, R.id.textView_doctorName), text(page8, R.id.textView_dateTime)));
		JSONObject booked = booked();
		assertEquals("10:00 Follow-up AXA", booked.getString("appointmentTime") + " " + booked.getString("reason_name")
				+ " " + booked.getString("insurance_name"));
	}

	@Test
	public void bookingForAListedRelative() throws Exception {
		// A relative is added for the signed-in user straight through the registration task with
		// parent_id, before the booking page loads its list.
		ask("task=registerationUser&parent_id=" + me + "&firstName=Omar&lastName=Khan&email=omar@example.com");
		search(1, TOMORROW);
		takeSlot(AHMED, R.id.button1);
		ViewGroup relatives = (ViewGroup) page7.findViewById(R.id.checkBox_container);
		// The booking page shows that one relative as a checkbox; checking it clears the myself
		// box.
		assertEquals(1, relatives.getChildCount());
		CheckBox omar = (CheckBox) relatives.getChildAt(0);
		assertEquals("Omar", omar.getText().toString());
		omar.performClick();
		assertFalse(((CheckBox) page7.findViewById(R.id.checkBox_myself)).isChecked());
		bookNow();
		assertEquals("Omar", text(page8, R.id.textView_patientName));
		// The stored appointment keeps the relative's first name next to the doctor's full name.
		assertEquals("Omar " + AHMED, booked().getString("releativeName") + " " + booked().getString("fullName"));
	}

	@Test
	public void bookingForANewRelativeChecksTheFormThenAddsAndBooksForThem() throws Exception {
		// The same relative is added first, so entering those names in the form meets the
		// duplicate check.
		ask("task=registerationUser&parent_id=" + me + "&firstName=Omar&lastName=Khan&email=omar@example.com");
		search(1, TOMORROW);
		takeSlot(AHMED, R.id.button1);
		tap(page7.findViewById(R.id.textView_someoneElse));
		// An empty form is refused at once with a toast.
		bookNow();
		assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());

		type(page7, R.id.editText1, "Omar");
		type(page7, R.id.editText3, "Khan");
		// Form menus are picked by position; the country pick is followed by a wait because its
		// city list comes in a reply.
		choose(page7, R.id.editText4, 0);
		type(page7, R.id.editText5, "501112233");
		type(page7, R.id.editText6, "omar-at-example");
		choose(page7, R.id.textView1, 2);
		choose(page7, R.id.textView2, 0);
		waitForReply();
		click(page7, R.id.textView3);
		assertEquals(List.of("Dubai", "Abu Dhabi", "Sharjah"), items());
		pick(1);
		choose(page7, R.id.textView4, 0);
		click(page7, R.id.textView5);
		setDate(TODAY.minusYears(10));
		assertEquals(List.of("971", "Son", "United Arab Emirates", "Abu Dhabi", "Male", TODAY.minusYears(10).toString()),
				List.of(text(page7, R.id.editText4), text(page7, R.id.textView1), text(page7, R.id.textView2),
						text(page7, R.id.textView3), text(page7, R.id.textView4), text(page7, R.id.textView5)));
		// A malformed email is refused at once; a valid one then reaches the server, whose refusal
		// arrives as a toast after its reply.
		bookNow();
		assertEquals("Email is not valid", ShadowToast.getTextOfLatestToast());
		type(page7, R.id.editText6, "omar@example.com");
		bookNow();
		waitForToast("This relative already exists");

		// A new first name makes the relative new, so the booking goes through to the confirmation
		// page at pager index 7.
		type(page7, R.id.editText1, "Ali");
		bookNow();
		assertEquals(7, dashboard.pager.getCurrentItem());
		assertEquals("Ali", text(page8, R.id.textView_patientName));
		assertEquals("Ali", booked().getString("releativeName"));
	}

	// ---- 5. calendar ----

	@Test
	public void addToCalendarPutsTheDoctorDateAndTimeInTheCalendar() {
		bookAhmedTomorrowAtNine();
		// The confirmation page's first button adds the event; the query reads back what the
		// calendar provider holds for Events.CONTENT_URI.
		click(page8, R.id.button1);
		assertEquals("Appointment has been successfully added to your calendar", ShadowToast.getTextOfLatestToast());
		try (Cursor events = app.getContentResolver().query(Events.CONTENT_URI,
				new String[] { Events.TITLE, Events.DTSTART }, null, null, null)) {
			// Exactly one event, with the app's title form and a start at 09:00 tomorrow to the
			// minute.
			assertEquals(1, events.getCount());
			events.moveToFirst();
			assertEquals("EldaRel: Doctor " + AHMED + " " + SHOWN.format(TOMORROW) + " - 09:00", events.getString(0));
			assertSameMinute(TOMORROW, 9, 0, 0, events.getLong(1));
		}
	}

	// ---- 6. reminders ----

	@Test
	public void bookingSetsTwoRemindersWhoseNotificationOpensTheAppointments() {
		bookAhmedTomorrowAtNine();
		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// Sorted by trigger time, one alarm fires a day (86,400,000 ms) before the appointment and
		// the other three minutes (180,000 ms) before, so for 09:00 tomorrow they are 09:00 today
		// and 08:57 tomorrow.
		assertEquals(2, alarms.size());
		List<Long> times = alarms.stream().map(a -> a.triggerAtTime).sorted().collect(Collectors.toList());
		assertSameMinute(TOMORROW, 9, 0, 24 * 60 * 60 * 1000, times.get(0));
		assertSameMinute(TOMORROW, 9, 0, 3 * 60 * 1000, times.get(1));

		// Each alarm's saved intent is handed to the receiver directly, as the alarm would deliver
		// it, so both notifications are posted now.
		for (ScheduledAlarm alarm : alarms)
			new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(2, posted.size()); // the second reminder neither replaces the first nor cancels its tap
		assertFalse(shadowOf(posted.get(0).contentIntent).isCanceled());
		assertEquals(AHMED + " " + SHOWN.format(TOMORROW) + " - 09:00",
				posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Its tap opens the dashboard with noti true and the country id that Globals holds.
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(DashBoardActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("noti", false));
		assertEquals("1", Globals.getCountryID(app));
		assertEquals(1, open.getIntExtra("countryID", 0));
	}
}
