/*
 * Shows a screen for moving an existing appointment to another day and time slot. setValues
 * requests the slots for a doctor and date through WebTask and resets the table to one
 * next-available button. gotDocDetail reads a JSON object with date, doctor and schedule sections
 * into the views and scheduleArrayList. openTimeTable then draws the slot grid, and tapping a slot
 * opens a confirmation dialog that sends the reschedule request and updates a device calendar
 * event by parsing the shown date text. The fields are static and shared, so the two-argument
 * constructor must run before any static method uses context or pager.
 */
package com.eldarel.layouts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.eldarel.classes.Schedule;
import com.eldarel.globals.Globals;
import com.eldarel.helpers.HAlertDialog;
import com.eldarel.helpers.Loading;
import com.eldarel.helpers.WebTask;
import com.ixvavik.eldarel.R;
import com.example.eldarel.DashBoardActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ResourceAsColor", "SimpleDateFormat", "DefaultLocale" })
public class RescheduleLayout extends RelativeLayout {
	Button bBack;
	Button btPrevious, btNext;
	// These views and data are static so that the static entry points can reach them, and each
	// construction rebinds them to the newest instance's views.
	static Button bNextAvailable;
	static TextView tvName, tvLocation;
	static ImageView imvThumb;
	static TextView tvDate;
	private static TextView tvLanguage;
	private static TextView tvProfessional;
	private static TextView tvEducation;
	static Button bTableNextAvailable;
	// This holds the day browsed with the previous and next buttons. It stays null until setValues
	// runs with first_time true, and both day buttons do nothing while it is null.
	static Calendar calendar;
	static TableLayout tbTable;
	// This is the number of slots openTimeTable draws. gotDocDetail resets it to 0 at its start
	// and sets it from scheduleArrayList once all slots are read.
	static int schedule_count = 0;
	static String DocPicture;
	static LinearLayout languageContainer, professionalContainer,
			educationContainer;
	// Only the two-argument constructor assigns this. setValues and showConfirmation cast it to
	// DashBoardActivity, so any other Context type throws ClassCastException there.
	static Context context;
	static ViewPager pager;
	static ArrayList<Schedule> scheduleArrayList = new ArrayList<Schedule>();

	// This is the doctor id last passed to setValues, and the day buttons reuse it to request the
	// neighbouring day.
	public static String DocID;

	// This constructor leaves context and pager unset, so the back button and the static methods
	// rely on an earlier two-argument construction having set them.
	public RescheduleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	// The shared context and pager are set before init, because init's click handlers and the
	// static methods read them.
	public RescheduleLayout(Context context, ViewPager pager) {
		super(context);
		this.context = context;
		this.pager = pager;
		init();
	}

	// The screen is added as a child before the lookups, so findViewById searches the inflated
	// tree.
	private void init() {
		RelativeLayout lytContainer = (RelativeLayout) View.inflate(
				getContext(), R.layout.reschedule_screen, null);
		addView(lytContainer);

		bBack = (Button) findViewById(R.id.button_backSearchDetail);
		bBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(3, false);
			}
		});

		bNextAvailable = (Button) findViewById(R.id.button_nextAvailable);
		bNextAvailable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until gotDocDetail has loaded at least one slot.
				if (schedule_count > 0) {
					openTimeTable();
				}
			}
		});

		tbTable = (TableLayout) findViewById(R.id.timetable1);
		tvName = (TextView) findViewById(R.id.docName);
		tvLocation = (TextView) findViewById(R.id.locationPlace);
		tvDate = (TextView) findViewById(R.id.textView2);
		imvThumb = (ImageView) findViewById(R.id.imageView1);

		tvLanguage = (TextView) findViewById(R.id.textView3);
		tvProfessional = (TextView) findViewById(R.id.textView4);
		tvEducation = (TextView) findViewById(R.id.textView5);
		languageContainer = (LinearLayout) findViewById(R.id.language_container);
		professionalContainer = (LinearLayout) findViewById(R.id.professional_container);
		educationContainer = (LinearLayout) findViewById(R.id.education_container);

		btPrevious = (Button) findViewById(R.id.button_selectPrevious);
		btNext = (Button) findViewById(R.id.button_selectNext);

		btPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (calendar != null) {
					// The day is stepped first and checked afterwards, so calendar briefly holds
					// the earlier day before the check decides to keep or undo it.
					calendar.add(Calendar.DATE, -1);
					final int iDay = calendar.get(Calendar.DAY_OF_MONTH);
					final int iMonth = calendar.get(Calendar.MONTH);
					final int iYear = calendar.get(Calendar.YEAR);
					Date date = new Date();
					// This compares full timestamps against the current instant. A calendar parsed
					// at midnight counts as past once that day has started, so today is let through
					// on its own.
					if ((calendar.getTime().getTime() >= date.getTime()) || HomeLayout.isToday(calendar)) {
						// Time.set takes a 0-based month like Calendar and builds local midnight,
						// which is then formatted as yyyy-MM-dd; 5 January 2015 (month 0) becomes
						// 2015-01-05.
						final Time chosenDate = new Time();
						chosenDate.set(iDay, iMonth, iYear);
						final long dateMillis = chosenDate.toMillis(true);
						CharSequence strDate = DateFormat.format("yyyy-MM-dd",
								dateMillis);
						// The shared appoiDate is the value setValues parses when first_time is
						// true.
						AppointmentLayout.appoiDate = strDate.toString();
						Log.d("btPrevious", "" + strDate);
						setValues(DocID, strDate.toString(), false);
					} else {
						// going back before today is not allowed, undo the step
						calendar.add(Calendar.DATE, 1);
						if (Globals.language == 1) {
							Globals.showToast(context,
									"لا يمكنك البحث بتاريخ سابق");
						} else {
							Globals.showToast(context,
									"Cannot search on past date");
						}
					}
				}
			}
		});

		btNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (calendar != null) {
					// Unlike the previous button, this has no bound, so any future day is
					// requested.
					calendar.add(Calendar.DATE, 1);
					final int iDay = calendar.get(Calendar.DAY_OF_MONTH);
					final int iMonth = calendar.get(Calendar.MONTH);
					final int iYear = calendar.get(Calendar.YEAR);

					final Time chosenDate = new Time();
					chosenDate.set(iDay, iMonth, iYear);
					final long dateMillis = chosenDate.toMillis(true);

					CharSequence strDate = DateFormat.format("yyyy-MM-dd", dateMillis);
					AppointmentLayout.appoiDate = strDate.toString();
					Log.d("btNext", "" + strDate);
					setValues(DocID, strDate.toString(), false);
				}
			}
		});
	}

	// Starts the slot request for id on date (yyyy-MM-dd) with a Loading indicator shown, then
	// records the id and clears the table down to a single row holding a new next-available
	// button. With first_time true it also seeds calendar from AppointmentLayout.appoiDate.
	public static void setValues(String id, String date,
			boolean first_time) {
		Loading loading = new Loading(context);
		loading.show();
		WebTask.availableAppointment((DashBoardActivity) context, loading, id,
				date, false);
		DocID = id;
		// Removing all rows also drops any slot buttons left from an earlier openTimeTable.
		tbTable.removeAllViews();
		final TableRow tbRow = new TableRow(context);
		tbTable.addView(tbRow);
		// bTableNextAvailable is recreated on every call, and gotDocDetail writes its label. At least one setValues
		// call must therefore come before gotDocDetail.
		bTableNextAvailable = new Button(context);
		bTableNextAvailable.setBackgroundResource(R.drawable.available_appointment_next);
		bTableNextAvailable.setTextColor(context.getResources().getColor(R.color.blue));
		bTableNextAvailable.setTypeface(Typeface.DEFAULT_BOLD);
		bTableNextAvailable.setPadding(0, 0, 0, 5);

		// The button height comes from a dimension resource, and its width wraps the label.
		int height = (int) context.getResources().getDimension(
				R.dimen.nextbutton_timecell);
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, height);

		tbRow.addView(bTableNextAvailable, params);
		bTableNextAvailable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (schedule_count > 0) {
					openTimeTable();
				}
			}
		});
		if (first_time) {
			calendar = Calendar.getInstance();
			// roll changes only the day field. The result stays only when the stored date fails to
			// parse, because setTime below replaces it otherwise.
			calendar.roll(Calendar.DAY_OF_MONTH, true);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date myDate;
			try {
				// A date that does not parse leaves the rolled value, and the failure is only
				// printed.
				myDate = dateFormat.parse(AppointmentLayout.appoiDate);
				calendar.setTime(myDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	}

	// Replaces the table with a four-column grid of slot buttons for entries up to schedule_count,
	// and does nothing when scheduleArrayList is empty.
	private static void openTimeTable() {
		if (scheduleArrayList.size() > 0) {
			tbTable.removeAllViews();

			// four time cells per row
			int number_rows = schedule_count / 4;
			int remainder = schedule_count % 4;
			if (remainder > 0) {
				number_rows++;
			}
			int index = 0;

			for (int i = 0; i < number_rows; i++) {
				TableRow tbRow = new TableRow(context);
				tbTable.addView(tbRow);
				for (int j = 0; j < 4; j++) {
					final Button bCell = new Button(context);
					bCell.setPadding(0, 0, 0, 5);
					bCell.setTextAppearance(context,
							android.R.style.TextAppearance_Small);
					bCell.setGravity(Gravity.CENTER);

					bCell.setTextColor(context.getResources().getColor(
							R.color.blue));
					tbRow.addView(bCell);
					// Cell size is read in pixels for every cell, and the text size resource is
					// passed through Globals.pxToDp before setTextSize.
					final int cellWidth = (int) context.getResources()
							.getDimension(R.dimen.time_cell_width);
					int cellHieght = (int) context.getResources().getDimension(
							R.dimen.time_cell_hieght);

					TableRow.LayoutParams params = new TableRow.LayoutParams();
					params.width = cellWidth;
					params.height = cellHieght;
					bCell.setTextSize(Globals.pxToDp(
							context,
							context.getResources().getDimension(
									R.dimen.time_cell_text)));

					bCell.setLayoutParams(params);
					if (index > schedule_count - 1) {
						bCell.setBackgroundResource(R.drawable.available_appointment_time_box_mid_no_time);
					} else {
						bCell.setText(scheduleArrayList.get(index).getTime());
						// Only filled cells in the last row get corner backgrounds: column 0 gets
						// the left corner, columns 1 and 2 get mid, and column 3 gets mid first,
						// which is then replaced by the right corner.
						if (i == number_rows - 1) {
							if (j == 0) {
								bCell.setBackgroundResource(R.drawable.available_appointment_time_box_left_corner);
							} else {
								bCell.setBackgroundResource(R.drawable.available_appointment_time_box_mid);
							}
							if (j == 3) {
								bCell.setBackgroundResource(R.drawable.available_appointment_time_box_right_corner);
							}
						} else
							bCell.setBackgroundResource(R.drawable.available_appointment_time_box_mid);
						// index keeps changing, so copying it into a final local ties each
						// listener to its own slot.
						final int position = index;
						bCell.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The new day is the one whose slots are shown: the next free
								// day when the day asked for has none.
								AppointmentLayout.appoiDate = SearchDetailLayout.sentDate(tvDate.getText().toString());
								// The cell text is the slot time, shown in the prompt and appended
								// to tvDate for the calendar event's new title and date.
								showConfirmation(AppointmentLayout.AppoiID,
										scheduleArrayList.get(position)
												.getScheduleId(),
										AppointmentLayout.appoiDate, bCell
												.getText().toString());
							}
						});

					}
					index++;

				}

			}
		}
	}

	// Shows a Yes/No dialog in English when Globals.language is 0 and in Arabic otherwise. Yes
	// sends the reschedule request for scheduleId on AppointmentLayout.appoiDate and then updates
	// the calendar event; No closes the dialog.
	private static void showConfirmation(final String appoiID,
			final String scheduleId, String appoiDate, final String time) {
		if (Globals.language == 0) {
			new HAlertDialog(context, "Reschedule Appointment",
					"Are you sure you want to reschedule to " + appoiDate + " "
							+ time + "?", "Yes", "No",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							Loading loading = new Loading(context);
							loading.show();
							WebTask.rescheduleAppointment(
									(DashBoardActivity) context, loading,
									AppointmentLayout.AppoiID, scheduleId,
									AppointmentLayout.appoiDate);

							// The old title is rebuilt from AppointmentDetailLayout's name and
							// date-time text. The new date is tvDate plus " - " plus the slot
							// time, the shape rescheduleEventIfPresent parses.
							rescheduleAppointment(
									"EldaRel: Doctor "
											+ AppointmentDetailLayout.tvName.getText()
											+ " "
											+ AppointmentDetailLayout.tvDateTime
													.getText(),// oldTitle
									"EldaRel: Doctor " + AppointmentDetailLayout.tvName.getText() + " "
											+ tvDate.getText() + " - " + time,// newTitle
									tvDate.getText() + " - " + time);// newDate
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
		} else {
			// This does the same as the English branch, and only the dialog text differs.
			new HAlertDialog(context, " تغير الحجز",
					"تأكيد: تغير الحجزإلى تاريخ " + appoiDate
							+ " في الساعة  " + time + " ؟", "Yes", "No",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							Loading loading = new Loading(context);
							loading.show();
							WebTask.rescheduleAppointment(
									(DashBoardActivity) context, loading,
									AppointmentLayout.AppoiID, scheduleId,
									AppointmentLayout.appoiDate);

							rescheduleAppointment(
									"EldaRel: Doctor "
											+ AppointmentDetailLayout.tvName.getText()
											+ " "
											+ AppointmentDetailLayout.tvDateTime
													.getText(),// oldTitle
									"EldaRel: Doctor " + AppointmentDetailLayout.tvName.getText() + " "
											+ tvDate.getText() + " - " + time,// newTitle
									tvDate.getText() + " - " + time);// newDate
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
		}
	}

	// The titles and date pass unchanged to rescheduleEventIfPresent.
	private static void rescheduleAppointment(String OldTitle, String newTitle,
			String newDate) {
		rescheduleEventIfPresent(OldTitle, newTitle, newDate);
	}

	// Switches the pager to page 8, empties the slot list, and then fills the date labels, doctor
	// name, area, picture and profile sections from json. When status_next_available is true it
	// also draws the slot grid. A missing key throws JSONException, which is printed and skips
	// every later step, so views not yet reached keep their earlier content.
	public static void gotDocDetail(JSONObject json) {
		pager.setCurrentItem(8, false);
		scheduleArrayList.clear();
		schedule_count = 0;
		try {
			String date = json.getString("date");
			tvDate.setText(date);
			if (Globals.language == 1) {
				bNextAvailable.setText(date + " - المقبل متاحة");
				bTableNextAvailable.setText(date + " - المقبل متاحة");
			} else {
				bNextAvailable.setText("Next Available - " + date);
				bTableNextAvailable.setText("Next Available - " + date);
			}
			// Doctor fields sit under doctor.doctorList, and slots sit under
			// schedule.scheduleList, each with scheduleId, doctorId and time.
			JSONObject docDetail = json.getJSONObject("doctor")
					.getJSONObject("doctorList");
			String fullName = docDetail.getString("fullName");
			tvName.setText(fullName);
			String area = docDetail.getString("area");
			tvLocation.setText(area);
			JSONArray schedule = json.getJSONObject("schedule").getJSONArray(
					"scheduleList");

			for (int i = 0; i < schedule.length(); i++) {
				JSONObject item = schedule.getJSONObject(i);
				scheduleArrayList.add(new Schedule(item.getString("scheduleId"),
						item.getString("doctorId"), item.getString("time")));
			}
			// An image name is used only if it contains a dot and is not the literal text null.
			// Otherwise the thumbnail is cleared so an earlier doctor's picture does not remain.
			if ((docDetail.getString("image").contains(".")
					&& !docDetail.getString("image").equals("") && !docDetail
					.getString("image").equals("null"))) {

				Globals.initializeImageLoader(context);
				Globals.imageLoader.displayImage(
						"http://www.doctor-portal.example/images/"
								+ docDetail.getString("image"), imvThumb);
			} else {
				imvThumb.setImageBitmap(null);
			}
			DocPicture = docDetail.getString("image");
			// This is assigned only after the loop succeeds. A JSONException earlier leaves the
			// count at 0, and openTimeTable reads only that many slots from scheduleArrayList.
			schedule_count = scheduleArrayList.size();
			Log.e("scheduleArrayList.size()",
					"" + scheduleArrayList.size());

			String language = docDetail.getString("language");
			String profStatement = docDetail.getString("professionalStatement");
			String education = docDetail.getString("education");

			// The containers are emptied before refilling so repeated calls do not stack duplicate
			// entries.
			languageContainer.removeAllViews();
			professionalContainer.removeAllViews();
			educationContainer.removeAllViews();

			// The literal text null is treated like an empty string, and either one hides the
			// section heading.
			if (!language.equals("") && !language.equals("null")) {

				tvLanguage.setVisibility(View.VISIBLE);

				TextView t1 = new TextView(context);
				if (Globals.language == 1) {
					t1.setGravity(Gravity.RIGHT);
				} else {
					t1.setGravity(Gravity.LEFT);
				}
				t1.setTextAppearance(context,
						android.R.style.TextAppearance_DeviceDefault_Small);

				t1.setTextColor(Color.parseColor("#000000"));
				t1.setText(language);

				languageContainer.addView(t1);
			} else {
				tvLanguage.setVisibility(View.GONE);
			}

			if (!profStatement.equals("") && !profStatement.equals("null")) {

				tvProfessional.setVisibility(View.VISIBLE);
				TextView t2 = new TextView(context);
				if (Globals.language == 1) {
					t2.setGravity(Gravity.RIGHT);
				} else {
					t2.setGravity(Gravity.LEFT);
				}
				t2.setTextAppearance(context,
						android.R.style.TextAppearance_DeviceDefault_Small);

				t2.setTextColor(Color.parseColor("#000000"));
				t2.setText(profStatement);

				professionalContainer.addView(t2);
			} else {
				tvProfessional.setVisibility(View.GONE);
			}

			if (!education.equals("") && !education.equals("null")) {

				tvEducation.setVisibility(View.VISIBLE);
				TextView t3 = new TextView(context);
				if (Globals.language == 1) {
					t3.setGravity(Gravity.RIGHT);
				} else {
					t3.setGravity(Gravity.LEFT);
				}
				t3.setTextAppearance(context,
						android.R.style.TextAppearance_DeviceDefault_Small);
				t3.setTextColor(Color.parseColor("#000000"));
				t3.setText(education);

				educationContainer.addView(t3);
			} else {
				tvEducation.setVisibility(View.GONE);
			}
			// When this flag is false, the grid stays closed until a next-available button is
			// tapped.
			if (json.getBoolean("status_next_available")) {
				openTimeTable();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Splits newDate into year, month, day, hour and minute, builds a local Calendar for that
	// moment, and passes it with both titles to Globals.updateCalendarEvent. A true result only
	// logs.
	private static void rescheduleEventIfPresent(String oldTitle,
			String newTitle, String newDate) {

		// ========Update data to event============

		Calendar calObj;
		// Stripping all whitespace first makes the fixed offsets below independent of spacing.
		String time = newDate.replaceAll("\\s", "");
		Log.d("Calendar c", "" + time);
		String month = time.substring(3, 6);
		String day = time.substring(6, time.lastIndexOf(","));

		// The offsets assume the whitespace-free shape of tvDate plus " - " plus the slot time.
		// For example, "Tue Jan 05, 2015 - 10:30" becomes "TueJan05,2015-10:30": month "Jan" at
		// 3..6, day "05" up to the last comma, year "2015" in the four characters after it, and the
		// hour starting after the dash. This only lines up with a three-letter weekday and month.
		// Any other shape makes parseInt throw out of this method.
		String year = time.substring(time.lastIndexOf(",") + 1, time.lastIndexOf(",") + 5);
		// The hour starts six characters past the last comma, skipping the four-digit year and the
		// dash, and ends at the last colon; in "TueJan05,2015-10:30" that gives "10".
		String hourOfTheday = time.substring(time.lastIndexOf(",") + 6, time.lastIndexOf(":"));
		String minutes = time.substring(time.lastIndexOf(":") + 1,
				time.length());

		Log.e("hourOfTheday c", ";" + hourOfTheday);
		Log.e("minutes c", ";" + minutes);

		int Year = Integer.parseInt(year);
		int Month = ReturnMonth(month);
		int Day = Integer.parseInt(day);
		int hour = Integer.parseInt(hourOfTheday);
		int min = Integer.parseInt(minutes);

		Log.i("Year c", ";" + Year);
		Log.i("Month c", ";" + Month);
		Log.i("Day c", ";" + Day);
		Log.i("hour c", ";" + hour);
		Log.i("min c", ";" + min);

		calObj = Calendar.getInstance();

		// This set call leaves the seconds and milliseconds of the current instant in calObj.
		calObj.set(Year, Month, Day, hour, min);
		if (Globals.updateCalendarEvent(calObj, context, oldTitle, "",
				newTitle)) {
			Log.d("title",
					"EldaRel: Doctor " + AppointmentDetailLayout.tvName.getText() + " "
							+ AppointmentDetailLayout.tvDateTime.getText());
		}
	}

	// Maps a case-sensitive three-letter English month name to Calendar's 0-based constant, so
	// "Mar" gives 2. Any other text, including "mar" or "March", gives -1.
	public static int ReturnMonth(String Month) {

		int month = -1;
		if (Month.equals("Jan")) {
			month = Calendar.JANUARY;
		}

		else if (Month.equals("Feb")) {
			month = Calendar.FEBRUARY;
		} else if (Month.equals("Mar")) {
			month = Calendar.MARCH;
		}

		else if (Month.equals("Apr")) {
			month = Calendar.APRIL;
		}

		else if (Month.equals("May")) {
			month = Calendar.MAY;
		}

		else if (Month.equals("Jun")) {
			month = Calendar.JUNE;
		}

		else if (Month.equals("Jul")) {
			month = Calendar.JULY;
		}

		else if (Month.equals("Aug")) {
			month = Calendar.AUGUST;
		}

		else if (Month.equals("Sep")) {
			month = Calendar.SEPTEMBER;
		}

		else if (Month.equals("Oct")) {
			month = Calendar.OCTOBER;
		}

		else if (Month.equals("Nov")) {
			month = Calendar.NOVEMBER;
		}

		else if (Month.equals("Dec")) {
			month = Calendar.DECEMBER;
		}

		return month;
	}
}
