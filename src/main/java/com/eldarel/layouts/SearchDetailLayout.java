/*
 * Shows one doctor's detail page inside a ViewPager: name, area, photo, language, professional
 * statement and education, and a grid of bookable time slots for one day. Almost all state is
 * static, so every instance, the click handlers and the static entry points share one context,
 * pager, calendar and slot list, and the constructor taking the pager must have run first.
 * setValues starts the availability request for a doctor and day and resets the grid to a single
 * next-available button. gotDocDetail fills the page and slot list from a JSON object, so it must
 * follow a setValues call whose button it labels, and openTimeTable lays the slots out four to a
 * row. Picking a slot opens the booking page, and appointmentBookingResult schedules two reminders
 * from the booked day and time before showing the success page.
 */
package com.eldarel.layouts;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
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
import com.eldarel.helpers.GPSTracker;
import com.eldarel.helpers.HAlertDialog;
import com.eldarel.helpers.Loading;
import com.eldarel.helpers.WebTask;
import com.ixvavik.eldarel.R;
import com.example.eldarel.AlarmReceiver;
import com.example.eldarel.DashBoardActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDetailLayout extends RelativeLayout {

	/**
	 * Shared by all instances and set only by the constructor that takes it; used to switch pages:
	 * 4 on back, 5 when details arrive, 7 after booking, 9 when a slot is picked.
	 */
	static ViewPager pager;
	/**
	 * Shared context; setValues and the slot handlers cast it to DashBoardActivity, so it must be
	 * that activity.
	 */
	static Context context;
	Button bBack;
	/**
	 * When true, the next setValues call builds calendar from HomeLayout.final_date and clears the
	 * flag; later calls keep the day the arrows have moved to.
	 */
	public static boolean firstTime;
	/**
	 * Day the previous and next arrows step from; null until a setValues call runs with firstTime
	 * set, so until then the arrows do nothing.
	 */
	static Calendar calendar;
	/**
	 * Number of parsed slots, set by gotDocDetail once the slots and image are read; zero makes
	 * both next-available buttons do nothing.
	 */
	static int schedule_count = 0;
	/**
	 * Slots of the current day in reply order; cleared and refilled by gotDocDetail and read by
	 * index from the grid's click handlers.
	 */
	static ArrayList<Schedule> scheduleArrayList = new ArrayList<Schedule>();
	/**
	 * Recreated on each setValues call, so gotDocDetail can label it only after at least one
	 * setValues has run.
	 */
	static Button bTableNextAvailable;
	static TableLayout tbTable;
	private static TextView tvEducation;

	private static TextView tvProfessional;

	private static TextView tvLanguage;

	/**
	 * Doctor of the shown page, reused by the day arrows and by the reason and insurance request
	 * made when a slot is picked.
	 */
	public static String DocID;

	/**
	 * Only this constructor stores the shared context and pager that the static methods depend on.
	 */
	public SearchDetailLayout(Context context, ViewPager pager) {
		super(context);
		SearchDetailLayout.context = context;
		SearchDetailLayout.pager = pager;
		init();
	}

	/**
	 * Inflates the page but leaves the shared context and pager as they were, so this page works
	 * only after the other constructor has run.
	 */
	public SearchDetailLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	Button btPrevious, btNext, bMap;
	static Button bNextAvailable;
	/**
	 * Image name as received in the last detail object, kept even when no image was loaded.
	 */
	static String DocPicture;
	/**
	 * Doctor coordinates as text, put unchanged into the directions and map URIs.
	 */
	static String DocLatitude = null;
	static String DocLongitude = null;
	/**
	 * Order matters: the dialog handler treats index 0 as directions and 1 as location, in both
	 * languages.
	 */
	final CharSequence[] shareItems = { "Get Directions", "View Location" };
	final CharSequence[] shareItemsAR = { "المسار", "الموقع" };

	/**
	 * Inflates the page layout, then looks up every view the static methods write to; each new
	 * instance overwrites the shared static views with its own.
	 */
	private void init() {
		RelativeLayout lytContainer = (RelativeLayout) View
				.inflate(getContext(), R.layout.search_result_detail_screen,
						null);
		addView(lytContainer);

		bBack = (Button) findViewById(R.id.button_backSearchDetail);
		bBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pager.setCurrentItem(4, false);

			}
		});

		bNextAvailable = (Button) findViewById(R.id.button_nextAvailable);
		bNextAvailable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count comes from the last gotDocDetail; with no slots the press is ignored.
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
		btPrevious.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps back one day and refuses to go before the current instant, undoing the
				// step. Today is accepted too, though its midnight is already past.
				if (calendar != null) {
					calendar.add(Calendar.DATE, -1);
					int iDay = calendar.get(Calendar.DATE);
					int iMonth = calendar.get(Calendar.MONTH);
					int iYear = calendar.get(Calendar.YEAR);
					Date date = new Date();

					if (calendar.getTime().getTime() >= date.getTime() || HomeLayout.isToday(calendar)) {
						// Calendar and Time both count months from 0, so the fields pass across
						// unchanged; toMillis(true) ignores the Time's own daylight-saving flag
						// when turning the day into millis.
						Time chosenDate = new Time();
						chosenDate.set(iDay, iMonth, iYear);
						long dateMillis = chosenDate.toMillis(true);
						CharSequence strDate = DateFormat
								.format("yyyy-MM-dd", dateMillis);
						// The next setValues call made while firstTime is set parses this value
						// back into calendar.
						HomeLayout.final_date = strDate.toString();
						Log.d("btPrevious", "" + strDate);

						setValues(DocID, strDate.toString());

					} else {
						// Undoes the step so calendar stays on the last allowed day.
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
		btNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (calendar != null) {
					// Moves one day forward with no upper limit, stores the day as yyyy-MM-dd in
					// HomeLayout.final_date and reloads the slots, as the previous arrow does.
					calendar.add(Calendar.DATE, 1);
					int iDay = calendar.get(Calendar.DATE);
					int iMonth = calendar.get(Calendar.MONTH);
					int iYear = calendar.get(Calendar.YEAR);
					Time chosenDate = new Time();
					chosenDate.set(iDay, iMonth, iYear);
					long dateMillis = chosenDate.toMillis(true);
					CharSequence strDate = DateFormat.format("yyyy-MM-dd",
							dateMillis);
					HomeLayout.final_date = strDate.toString();

					Log.d("btNext", "" + strDate);
					setValues(DocID, strDate.toString());

				}
			}
		});

		// Map button set
		bMap = (Button) findViewById(R.id.button_map);
		bMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showMap();

			}

		});

	}

	/**
	 * Starts the availability request for the doctor and day, passing it the loading indicator,
	 * then resets the grid to one row holding a fresh next-available button whose label
	 * gotDocDetail sets later.
	 */
	public static void setValues(String DocId, String date) {
		tvDate.setText("");
		Loading loading = new Loading(context);
		loading.show();
		WebTask.availableAppointment((DashBoardActivity) context, loading,
				DocId, date, true);
		DocID = DocId;
		// Clears any slot grid left from the previous doctor or day.
		tbTable.removeAllViews();
		TableRow tbRow = new TableRow(context);
		tbTable.addView(tbRow);

		bTableNextAvailable = new Button(context);
		bTableNextAvailable.setBackgroundResource(R.drawable.available_appointment_next);
		bTableNextAvailable.setTextColor(context.getResources().getColor(R.color.blue));
		bTableNextAvailable.setTypeface(Typeface.DEFAULT_BOLD);
		bTableNextAvailable.setPadding(0, 0, 0, 5);

		// Fixed height from resources, with the width wrapping the label.
		int height = (int) context.getResources().getDimension(
				R.dimen.nextbutton_timecell);
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, height);
		tbRow.addView(bTableNextAvailable, params);

		bTableNextAvailable.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (schedule_count > 0) {
					openTimeTable();

				}
			}
		});

		// Example: on the 31st of a 31-day month, roll moves to the 1st of the same month without
		// changing the month; that day is kept only when final_date fails to parse, otherwise the
		// parsed day replaces it.
		if (firstTime) {
			calendar = Calendar.getInstance();
			calendar.roll(Calendar.DAY_OF_MONTH, true);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
					Locale.US);

			try {
				Date myDate = dateFormat.parse(HomeLayout.final_date);
				calendar.setTime(myDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			firstTime = false;
		}

	}

	static TextView tvName, tvLocation, tvDate;
	static ImageView imvThumb;
	static LinearLayout languageContainer, professionalContainer,
			educationContainer;

	/**
	 * Fills the page from a detail object: switches to page 5, resets the slot list, then reads
	 * date, doctorList and scheduleList. A missing key or wrong type ends the method at that point
	 * through JSONException, leaving later views with their old values and, if it fails before the
	 * slots are counted, schedule_count at zero.
	 */
	public static void gotDocDetail(JSONObject json) {
		pager.setCurrentItem(5, false);
		scheduleArrayList.clear();
		schedule_count = 0;
		try {

			String date = json.getString("date");
			tvDate.setText(date);
			// Also kept in SearchResultsLayout.dateForCalendar for the reminders; tvDate's text
			// later gives the booking date through sentDate.
			SearchResultsLayout.dateForCalendar = date;
			if (Globals.language == 1) {
				bNextAvailable.setText(date + " - اقرب موعد يوم");
				bTableNextAvailable.setText(date + " - اقرب موعد يوم");
			} else {
				bNextAvailable.setText("Next Available - " + date);
				bTableNextAvailable.setText("Next Available - " + date);
			}
			JSONObject object = json.getJSONObject("doctor");
			object = object.getJSONObject("doctorList");
			DocLatitude = object.getString("txt_Latitude");
			DocLongitude = object.getString("txt_Meridians");
			String name = object.getString("fullName");
			tvName.setText(name);
			String location = object.getString("area");
			tvLocation.setText(location);
			JSONArray array = json.getJSONObject("schedule").getJSONArray(
					"scheduleList");

			// Each slot keeps its schedule id, doctor id and display time, in the array's order.
			for (int i = 0; i < array.length(); i++) {
				JSONObject temp = array.getJSONObject(i);
				Schedule schedule = new Schedule(temp.getString("scheduleId"),
						temp.getString("doctorId"), temp.getString("time"));
				scheduleArrayList.add(schedule);
			}
			// Only an image name holding a dot is loaded; otherwise the thumbnail is cleared so
			// the previous doctor's photo does not remain.
			if (object.getString("image").contains(".")
					&& !object.getString("image").equals("")
					&& !object.getString("image").equals("null")) {
				Globals.initializeImageLoader(context);

				Globals.imageLoader.displayImage("http://www.clinicapp.example/images/"
						+ object.getString("image"), imvThumb);

			} else {
				imvThumb.setImageBitmap(null);

			}

			DocPicture = object.getString("image");

			// Set number of time slots
			schedule_count = scheduleArrayList.size();
			Log.e("scheduleArrayList.size()", "" + scheduleArrayList.size());
			// Set language professionalStatement education
			String language = object.getString("language");
			String profStatement = object.getString("professionalStatement");
			String education = object.getString("education");

			// Cleared first so repeated calls do not stack old text.
			languageContainer.removeAllViews();
			professionalContainer.removeAllViews();
			educationContainer.removeAllViews();

			// The section and its heading show only when the value is neither empty nor the text
			// "null"; the text is right-aligned when Globals.language is 1 and left-aligned
			// otherwise.
			if (!language.equals("") && !language.equals("null")) {
				tvLanguage.setVisibility(TextView.VISIBLE);
				// Load Data of each Language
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

			// Same rule as the language section.
			if (!profStatement.equals("") && !profStatement.equals("null")) {
				tvProfessional.setVisibility(TextView.VISIBLE);
				// Load Data of each Processional Statement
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

			// Same rule as the language section.
			if (!education.equals("") && !education.equals("null")) {
				tvEducation.setVisibility(TextView.VISIBLE);
				// Load Data of each Education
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

			// When the object sets this flag, the grid opens at once instead of waiting for a
			// next-available press.
			if (json.getBoolean("status_next_available")) {
				openTimeTable();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// Dyanamically creates Timeslots for doctors
	private static void openTimeTable() {
		// Rows hold four cells: the row count is count / 4, plus one for a remainder. Example: 10
		// slots give 2 full rows and 1 more, 12 cells, the last two drawn empty with no handler.
		if (scheduleArrayList.size() > 0) {
			tbTable.removeAllViews();

			int numOfRows = schedule_count / 4;
			int modRows = schedule_count % 4;

			if (modRows > 0) {
				numOfRows += 1;
			}

			int index = 0;
			for (int i = 0; i < numOfRows; i++) {
				TableRow tbRow = new TableRow(context);
				tbTable.addView(tbRow);

				// Every row gets all four cells so the grid stays rectangular.
				for (int j = 0; j < 4; j++) {
					Button bCell = new Button(context);
					bCell.setPadding(0, 0, 0, 5);
					bCell.setTextAppearance(context,
							android.R.style.TextAppearance_Small);
					bCell.setGravity(Gravity.CENTER);
					bCell.setTextColor(context.getResources().getColor(
							R.color.blue));
					tbRow.addView(bCell);

					int cellWidth = (int) context.getResources().getDimension(
							R.dimen.time_cell_width);
					int cellHieght = (int) context.getResources()
							.getDimension(R.dimen.time_cell_hieght);

					TableRow.LayoutParams params = new TableRow.LayoutParams();
					params.width = cellWidth;
					params.height = cellHieght;
					Log.e("int size", ""
							+ context.getResources().getDimension(
									R.dimen.time_cell_text));
					Log.e("dp size", ""
							+ Globals.pxToDp(
									context,
									context.getResources().getDimension(
											R.dimen.time_cell_text)));

					// The resource dimension is in pixels and is converted with Globals.pxToDp
					// before setTextSize.
					bCell.setTextSize(Globals.pxToDp(
							context,
							context.getResources().getDimension(
									R.dimen.time_cell_text)));
					bCell.setLayoutParams(params);
					// Cells past the last slot get the empty box and no text or listener.
					if (index > schedule_count - 1) {
						bCell.setBackgroundResource(R.drawable.available_appointment_time_box_mid_no_time);
					} else {

						bCell.setText(scheduleArrayList.get(index).getTime());

						// In the last row, column 0 takes the left corner and column 3 the right
						// corner, overriding the mid box set just before; all other cells use the
						// mid box.
						if (i == numOfRows - 1) {
							if (j == 0)
								bCell.setBackgroundResource(R.drawable.available_appointment_time_box_left_corner);
							else
								bCell.setBackgroundResource(R.drawable.available_appointment_time_box_mid);

							if (j == 3) {
								bCell.setBackgroundResource(R.drawable.available_appointment_time_box_right_corner);
							}
						} else {
							bCell.setBackgroundResource(R.drawable.available_appointment_time_box_mid);
						}
						// Copied to a final local so each handler books its own slot.
						final int position = index;
						bCell.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// Open Book Appointment Screen
								pager.setCurrentItem(9, false);
								Loading loading = new Loading(context);
								loading.show();
								WebTask.getReasonAndInsuranceByDocID(
										(DashBoardActivity) context, loading,
										DocID);

								// Hands the slot's doctor id and schedule id to the booking page.
								BookAppoinmentLayout.setValues(
										scheduleArrayList.get(position)
												.getDoctorId(), scheduleArrayList.get(position)
												.getScheduleId());
								// Set Values Date and Time for Calendar
								SearchResultsLayout.timeForCalendar = bCell
										.getText().toString();
								// The booking is for the day whose slots are shown: the next
								// free day when the day asked for has none.
								HomeLayout.final_date = sentDate(tvDate.getText().toString());
							}
						});
					}
					// Counts empty cells too, which is how cells past the last slot are detected.
					index++;
				}
			}
		}
	}

	/**
	 * Schedules the reminders, then shows the success page; the steps have separate try blocks, so
	 * a reminder failure of any kind still lets the success page appear.
	 */
	public static void appointmentBookingResult(JSONObject json) {

        // Add Notifications
        try {
            // The reminders name the booked doctor, also when the slot was taken from the results.
            tvName.setText(json.getString("doctorName"));
            AddAlarmNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }

		try {

			// A missing patientName or doctorName skips the success page.
			String patientName = json.getString("patientName");
			String doctorName = json.getString("doctorName");
			BookedSuccessLayout.setSuccess(patientName, doctorName);
			pager.setCurrentItem(7, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Builds both reminders from dateForCalendar and timeForCalendar with all whitespace removed.
     * The first three characters are skipped, the month is 3..5, the day runs up to the last
     * comma, the year is the four characters after it, and the hour runs from the character after
     * the year's separator to the last colon. For example "Mon Jan 5, 2015 - 9:30" becomes
     * "MonJan5,2015-9:30", giving Jan, 5, 2015, 9 and 30.
     */
    private static void AddAlarmNotification(){

        String Datetime = SearchResultsLayout.dateForCalendar + " - " + SearchResultsLayout.timeForCalendar;
        Datetime = Datetime.replaceAll("\\s", "");
        Log.d("Calendar c", ""+Datetime);

        String month = Datetime.substring(3,6);
        String day = Datetime.substring(6,Datetime.lastIndexOf(","));
        String year = Datetime.substring((Datetime.lastIndexOf(",")+1),Datetime.lastIndexOf(",")+5);
        String hourOfTheday = Datetime.substring(Datetime.lastIndexOf(",")+6,Datetime.lastIndexOf(":"));
        String minutes = Datetime.substring((Datetime.lastIndexOf(":")+1),Datetime.length());

        Log.e("hourOfTheday c", ";" + hourOfTheday);
        Log.e("minutes c", ";" + minutes);

        // A part that is not a number throws NumberFormatException, which appointmentBookingResult
        // catches, so neither reminder is set.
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

        // Calendar.set fixes date, hour of day and minute; seconds and milliseconds keep those of
        // the current instant.
        Calendar calObj24 = Calendar.getInstance();
        calObj24.set(Year,Month,Day,hour,min);

        String theMessage = tvName.getText()+ " " +SearchResultsLayout.dateForCalendar + " - " + SearchResultsLayout.timeForCalendar;
        Log.d("Alarm mesg", "," + theMessage);

        Intent intent24 = new Intent(context.getApplicationContext(), AlarmReceiver.class);
        intent24.putExtra("alarm_message", theMessage);
        intent24.putExtra("notiID", 494949);

        // FLAG_UPDATE_CURRENT with a fixed request code reuses one PendingIntent, so a later
        // booking replaces this reminder instead of adding another.
        PendingIntent sender24 = PendingIntent.getBroadcast(context.getApplicationContext(), 34, intent24, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am24=(AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // 24h warning
        am24.set(AlarmManager.RTC_WAKEUP, calObj24.getTimeInMillis() - 24*60*60*1000, sender24);

        //3min warning
        Calendar calObj3 = Calendar.getInstance();
        calObj3.set(Year,Month,Day,hour,min);

        String theMessage3 = tvName.getText()+ " " + SearchResultsLayout.dateForCalendar + " - " + SearchResultsLayout.timeForCalendar;
        Log.d("Alarm mesg", "," + theMessage3);

        Intent intent3 = new Intent(context.getApplicationContext(), AlarmReceiver.class);
        intent3.putExtra("alarm_message", theMessage3);
        intent3.putExtra("notiID", 595959);

        // Own request code so this alarm does not replace the 24h one
        PendingIntent sender3 = PendingIntent.getBroadcast(context.getApplicationContext(), 35, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am3=(AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // 180,000 ms is three minutes before the slot.
        am3.set(AlarmManager.RTC_WAKEUP, calObj3.getTimeInMillis() - (3*60*1000), sender3);

    }

	private void showMap() {
		// Both coordinates must be non-null, non-empty and not the text "null", otherwise only a
		// toast is shown.
		if (DocLatitude != null && DocLongitude != null) {
			if (!DocLatitude.equals("") && !DocLongitude.equals("")
					&& !DocLatitude.equals("null") && !DocLongitude.equals("null")) {
				// Lets the user choose between directions from the current position and the
				// doctor's location on a map.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("");

				if (Globals.language == 1) {

					builder.setItems(shareItemsAR,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									if (item == 0) {
										Directions();
									} else if (item == 1) {
										Map();
									}

								}
							});
				} else {
					builder.setItems(shareItems,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									if (item == 0) {
										Directions();
									} else if (item == 1) {
										Map();
									}

								}
							});
				}

				AlertDialog alert = builder.create();
				alert.show();
			} else {
				if (Globals.language == 1) {
					Globals.showToast(context,
							"عذرا الموقع غير موجودة في هذا الوقت");
				} else {

					Globals.showToast(context,
							"Sorry no location present at this time.");
				}
			}

		} else {

			if (Globals.language == 1) {
				Globals.showToast(context,
						"عذرا الموقع غير موجودة في هذا الوقت");
			} else {
				Globals.showToast(context,
						"Sorry no location present at this time.");
			}
		}
	}

	/**
	 * Calls getLocation twice and checks the second result; with a location it opens a maps URL
	 * from the current coordinates to the doctor's, otherwise it shows a dialog asking for GPS
	 * whose button only closes it.
	 */
	public void Directions() {
		GPSTracker gps = new GPSTracker(context);
		gps.getLocation();
		if (gps.getLocation() != null) {// check if a location is available

			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();

			Log.e(" MY Latitude , MY Longitude", latitude + " , " + longitude);
			Log.e(" DocLatitude , DocLongitude", DocLatitude + " , "
					+ DocLongitude);

			Intent intent1 = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?saddr=" + latitude
							+ "," + longitude + "&daddr=" + DocLatitude + ","
							+ DocLongitude));
			context.startActivity(intent1);

		} else {

			// can't get location

			if (Globals.language == 1) {
				new HAlertDialog(
						context,
						"",
						"ClinicApp غير قادر على الحصول على موقعك الحالي جعل من تمكين GPS متأكد",
						"حسنا", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.cancel();

							}
						});
			} else {

				new HAlertDialog(context, "",
						"ClinicApp is unable to get your current location. Make sure GPS is enabled.",
						"Ok", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.cancel();

							}
						});
			}

		}

	}

	/**
	 * Opens the doctor's coordinates as a geo URI in the Google Maps activity named by explicit
	 * component. If that activity is missing, the Play Store page for Maps opens through the
	 * market scheme, and if nothing handles that, the same page opens on the web.
	 */
	public void Map() {
		Log.e(" DocLatitude , DocLongitude", DocLatitude + " , "
				+ DocLongitude);
		String label = "ClinicApp";
		try {
			Intent intent1 = new Intent(Intent.ACTION_VIEW,
					Uri.parse("geo:" + DocLatitude + "," + DocLongitude + "?q="
							+ DocLatitude + "," + DocLongitude + "(" + label
							+ ")"));
			intent1.setComponent(new ComponentName("com.google.android.apps.maps",
					"com.google.android.maps.MapsActivity"));
			context.startActivity(intent1);

		} catch (ActivityNotFoundException innerEx) {

			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.google.android.apps.maps")));
			} catch (ActivityNotFoundException anfe) {
				context.startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.apps.maps")));
			}
			innerEx.printStackTrace();

		}
	}

	/**
	 * A day as the doctor page shows it, "Mon Jan 05, 2015", in the form requests send,
	 * "2015-01-05"; unchanged when it does not parse.
	 */
	static String sentDate(String shown) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(
					new SimpleDateFormat("EEEE MMM dd,yyyy", Locale.US).parse(shown));
		} catch (ParseException e) {
			e.printStackTrace();
			return shown;
		}
	}

    /**
     * Matches case-sensitive three-letter English abbreviations to Calendar's 0-based month
     * constants; any other text gives -1.
     */
    public static int ReturnMonth(String Month){
        int monthNo = -1;
        if (Month.equals("Jan")){
            monthNo = Calendar.JANUARY;
        }else if (Month.equals("Feb")){
            monthNo = Calendar.FEBRUARY;
        }else if (Month.equals("Mar")){
            monthNo = Calendar.MARCH;
        }else if (Month.equals("Apr")){
            monthNo = Calendar.APRIL;
        }else if (Month.equals("May")){
            monthNo = Calendar.MAY;
        }else if (Month.equals("Jun")){
            monthNo =Calendar.JUNE;
        }else if (Month.equals("Jul")){
            monthNo = Calendar.JULY;
        }else if (Month.equals("Aug")){
            monthNo = Calendar.AUGUST;
        }else if (Month.equals("Sep")){
            monthNo = Calendar.SEPTEMBER;
        }else if (Month.equals("Oct")){
            monthNo = Calendar.OCTOBER;
        }else if (Month.equals("Nov")){
            monthNo = Calendar.NOVEMBER;
        }else if (Month.equals("Dec")){
            monthNo = Calendar.DECEMBER;
        }

        return monthNo;
    }

}
