/*
 * Shows the confirmation screen after an appointment is booked and offers to add it to the device
 * calendar. Construction inflates the screen and wires two buttons. Back jumps the pager to
 * another page. Add-to-calendar parses the shared date and time strings held in
 * SearchResultsLayout into a Calendar and passes it to Globals.addCalendarEvent. The text views
 * are static so setSuccess can fill them without an instance, but only after a layout has been
 * constructed; each new instance replaces them.
 */
package com.eldarel.layouts;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarel.globals.Globals;
import com.ixvavik.eldarel.R;

import java.util.Calendar;

public class BookedSuccessLayout extends RelativeLayout {

	/**
	 * Static, and assigned only by the ViewPager constructor; the calendar button and the toast
	 * both use it.
	 */
	static Context context;
	Button bBack;
	/**
	 * Set only by the two-argument constructor; the back button relies on it.
	 */
	ViewPager pager;
	Button bAddtoCalendar;
	static TextView tvPatientName;
	static TextView tvDoctorName;
	static TextView tvDateTime;

	public BookedSuccessLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BookedSuccessLayout(Context context, ViewPager pager) {
		super(context);
		this.context = context;
		this.pager = pager;
		init();
	}

	/**
	 * The screen is inflated and added before any findViewById, since the buttons and text views
	 * live in that inflated child.
	 */
	private void init() {
		RelativeLayout lytContainer = (RelativeLayout) View.inflate(getContext(),
				R.layout.book_apointment_success_screen, null);
		addView(lytContainer);

		bBack = (Button) findViewById(R.id.button_backBookAppointmentSuccess);
		bBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches to page index 4 with no scroll animation.
				pager.setCurrentItem(4, false);
			}
		});
		bAddtoCalendar = (Button) findViewById(R.id.button1);
		bAddtoCalendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String c = SearchResultsLayout.dateForCalendar + " - " + SearchResultsLayout.timeForCalendar;
				// Removing all whitespace is what makes the fixed offsets below work, e.g.
				// "MonJan5,2015-10:30" yields month "Jan", day "5", year "2015", hour "10" and
				// minutes "30".
				c = c.replaceAll("\\s", "");
				Log.d("Calendar c", "" + c);

				// Split the whitespace-free date/time text at fixed positions and separators
				String month = c.substring(3, 6);
				// The text must contain a comma and a colon, and a four-digit year after the comma.
				// Otherwise substring throws or picks up the wrong characters.
				String day = c.substring(6, c.lastIndexOf(","));
				String year = c.substring(c.lastIndexOf(",") + 1, c.lastIndexOf(",") + 5);
				// The hour starts six characters after the comma, skipping the four-digit year and
				// the dash.
				String hourOfTheday = c.substring(c.lastIndexOf(",") + 6, c.lastIndexOf(":"));
				String minutes = c.substring(c.lastIndexOf(":") + 1, c.length());

				Log.e("hourOfTheday c", ";" + hourOfTheday);
				Log.e("minutes c", ";" + minutes);

				int Year = Integer.parseInt(year);
				// An unrecognised abbreviation gives -1, which goes into Calendar.set unchanged.
				int Month = ReturnMonth(month);
				int Day = Integer.parseInt(day);
				int hour = Integer.parseInt(hourOfTheday);
				int min = Integer.parseInt(minutes);
				Log.i("Year c", ";" + Year);
				Log.i("Month c", ";" + Month);
				Log.i("Day c", ";" + Day);
				Log.i("hour c", ";" + hour);
				Log.i("min c", ";" + min);
				Calendar calObj = Calendar.getInstance();
				// Only year through minute are set, so seconds and milliseconds keep their values
				// from the current time.
				calObj.set(Year, Month, Day, hour, min);

				// The toast appears only when addCalendarEvent reports success; the event title
				// carries the doctor name from the detail screen plus the unparsed date and time
				// text.
				if (Globals.addCalendarEvent(calObj, context, "EldaRel: Doctor " + SearchDetailLayout.tvName.getText()
						+ " " + SearchResultsLayout.dateForCalendar + " - " + SearchResultsLayout.timeForCalendar, "")) {
					Log.d("title",
							"EldaRel: Doctor " + SearchDetailLayout.tvName.getText() + " "
									+ SearchResultsLayout.dateForCalendar + " - "
									+ SearchResultsLayout.timeForCalendar);
					Globals.showToast(context, "Appointment has been successfully added to your calendar");

				}
			}
		});

		tvPatientName = (TextView) findViewById(R.id.textView_patientName);
		tvDoctorName = (TextView) findViewById(R.id.textView_doctorName);
		tvDateTime = (TextView) findViewById(R.id.textView_dateTime);
	}

	/**
	 * Maps a case-sensitive three-letter English month abbreviation to Calendar's zero-based month
	 * constant, so "Jan" gives 0 and "Dec" gives 11; anything else returns -1.
	 */
	public int ReturnMonth(String Month) {

		int monthReturn = -1;

		if (Month.equals("Jan")) {
			monthReturn = Calendar.JANUARY;
		} else if (Month.equals("Feb")) {
			monthReturn = Calendar.FEBRUARY;
		} else if (Month.equals("Mar")) {
			monthReturn = Calendar.MARCH;
		} else if (Month.equals("Apr")) {
			monthReturn = Calendar.APRIL;
		} else if (Month.equals("May")) {
			monthReturn = Calendar.MAY;
		} else if (Month.equals("Jun")) {
			monthReturn = Calendar.JUNE;
		} else if (Month.equals("Jul")) {
			monthReturn = Calendar.JULY;
		} else if (Month.equals("Aug")) {
			monthReturn = Calendar.AUGUST;
		} else if (Month.equals("Sep")) {
			monthReturn = Calendar.SEPTEMBER;
		} else if (Month.equals("Oct")) {
			monthReturn = Calendar.OCTOBER;
		} else if (Month.equals("Nov")) {
			monthReturn = Calendar.NOVEMBER;
		} else if (Month.equals("Dec")) {
			monthReturn = Calendar.DECEMBER;
		}

		return monthReturn;
	}

	/**
	 * The date line uses the same shared strings that the calendar button parses.
	 */
	public static void setSuccess(String patientName, String doctorName) {

		tvPatientName.setText(patientName);
		tvDoctorName.setText(doctorName);
		tvDateTime.setText(SearchResultsLayout.dateForCalendar + " - " + SearchResultsLayout.timeForCalendar);
	}
}
