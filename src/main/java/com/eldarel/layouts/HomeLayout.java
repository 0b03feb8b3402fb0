/*
 * Runs the home search screen. It inflates the search form, lets the user pick a country,
 * specialty, area, date and insurance through dialogs, and turns the choices into a doctor-search
 * query for SearchResultsLayout. Every field and view is static: each init overwrites the shared
 * views, and the setMenu and setCountries loaders and searchNow act on the most recently built
 * layout. Choices are kept only as the text shown in the TextViews. searchNow maps them back to
 * IDs by exact name match against the lists that the loaders stored, so a loader must run before
 * its picker is opened.
 */
package com.eldarel.layouts;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarel.classes.City;
import com.eldarel.classes.Country;
import com.eldarel.classes.Insurance;
import com.eldarel.classes.Reasons;
import com.eldarel.classes.Speciality;
import com.eldarel.globals.Globals;
import com.eldarel.helpers.GPSTracker;
import com.eldarel.helpers.Loading;
import com.eldarel.helpers.SpecialtyAdapter;
import com.eldarel.helpers.WebTask;
import com.ixvavik.eldarel.R;
import com.example.eldarel.DashBoardActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class HomeLayout extends RelativeLayout {

	/**
	 * Static so the static loaders and searchNow can reach them; each new instance replaces them
	 * with its own views.
	 */
	static RelativeLayout bMenu1, bMenu2, bMenu3, bMenu4;
	static Button bSearchDoc;
	static Context context;
	static ViewPager pager;
	static TextView spSelectCountry;
	public static TextView tvSpeciality, tvArea, tvDate, tvInsurance;
	/**
	 * Name arrays built in the same order as the matching Main lists, so a dialog index i names
	 * element i of that list.
	 */
	public static String[] specialityArray;
	public static String[] citiesArray;
	public static String[] insuranceArray;
	public static String[] reasonsArray;
	public static Loading loading;
	public static boolean selection = false;
	/**
	 * Set by setCountries to the position of the stored country in the list; stays -1 when none
	 * matches.
	 */
	public static int spinnersIndex = -1;
	/**
	 * Replaced by reference, not copied, by the setters; the return*ID lookups scan these lists.
	 */
	public static ArrayList<Country> CountryObjects = new ArrayList<Country>();
	public static ArrayList<Speciality> specialityMain = new ArrayList<Speciality>();
	public static ArrayList<Reasons> reasonsMain = new ArrayList<Reasons>();
	public static ArrayList<City> citiesMain = new ArrayList<City>();
	public static ArrayList<Insurance> insuranceMain = new ArrayList<Insurance>();
	/**
	 * Country names for the country dialog; null until setCountries has run.
	 */
	public static String spinnerArry[];
	
	/**
	 * searchNow records the last search's area, insurance, specialty and date here; final_date is
	 * either today, the date field, or the caller's date.
	 */
	public static String final_date = null, reason = "", insurance = "", speciality = "", area = "";
	public static String reasonID = null, insuranceID = null;

	private void init() {

		// Inflated without a root and then added, so the findViewById calls below search this
		// layout's own subtree and find the form's views.
		RelativeLayout lytContainer = (RelativeLayout) View.inflate(getContext(), R.layout.home_screen, null);
		addView(lytContainer);

		spSelectCountry = (TextView) findViewById(R.id.spinner_country);
		tvSpeciality = (TextView) findViewById(R.id.textView1);
		tvArea = (TextView) findViewById(R.id.textView2);
		tvDate = (TextView) findViewById(R.id.textView_country);
		tvInsurance = (TextView) findViewById(R.id.textView4);

		bMenu1 = (RelativeLayout) findViewById(R.id.button_menu1);
		bMenu2 = (RelativeLayout) findViewById(R.id.button_menu2);
		bMenu3 = (RelativeLayout) findViewById(R.id.button_menu3);
		bMenu4 = (RelativeLayout) findViewById(R.id.button_menu4);

		bSearchDoc = (Button) findViewById(R.id.button1);
		bSearchDoc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a specialty is required; area, date and insurance may stay empty and are
				// then left out of the query or defaulted.
				if (tvSpeciality.getText().length() > 0) {
					// The empty date is ignored because fromHere=true makes searchNow read the
					// date field itself.
					searchNow("", true);
				} else {
					// Language 1 is Arabic
					if(Globals.language != 1){
						Globals.showToast(context, "Please select specialty.");
					}else{
						Globals.showToast(context, "الرجاء اختيار التخصص");
					}
					
				}
			}
		});

		spSelectCountry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the static array at click time, so the list loaded by the latest
				// setCountries call is shown.
				countryPickerDialog(spinnerArry);
			}
		});
		
		// Each tile swaps to its pressed drawable on down and back on up, then opens its picker.
		// Returning true claims the down event, which is what lets the up event reach this
		// listener.
		bMenu1.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bMenu1.setBackgroundResource(R.drawable.menu1_2);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					bMenu1.setBackgroundResource(R.drawable.menu1_1);
					specialityPickerDialog();
				}
				return true;
			}
		});
		bMenu2.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bMenu2.setBackgroundResource(R.drawable.menu2_2);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					bMenu2.setBackgroundResource(R.drawable.menu2_1);
					cityPickerDialog();
				}
				return true;
			}
		});
		bMenu3.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bMenu3.setBackgroundResource(R.drawable.menu4_2);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					bMenu3.setBackgroundResource(R.drawable.menu4_1);
					datePickerDialog();
				}
				return true;
			}
		});
		bMenu4.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bMenu4.setBackgroundResource(R.drawable.menu4_2);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					bMenu4.setBackgroundResource(R.drawable.menu4_1);
					insurancePickerDialog();
				}
				return true;
			}
		});

		// Clears the four fields each time a layout is built.
		resetTextViews();
	}

	/**
	 * A reload of specialities, cities or insurances clears all four fields, because a selection
	 * is later mapped back to its ID by display name and may not exist in the new list.
	 */
	public static void setMenu1(ArrayList<Speciality> specialityArrayList) {
		resetTextViews();

		// Kept by reference; the names are added in list order so the dialog index matches this
		// list.
		specialityMain = specialityArrayList;
		specialityArray = new String[specialityArrayList.size()];
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < specialityArrayList.size(); i++) {
			names.add(specialityArrayList.get(i).getName());
		}

		specialityArray = names.toArray(specialityArray);
	}

	public static void setMenu2(ArrayList<City> citiesArrayList) {
		resetTextViews();

		citiesMain = citiesArrayList;
		citiesArray = new String[citiesArrayList.size()];
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < citiesArrayList.size(); i++) {
			names.add(citiesArrayList.get(i).getName());
		}
		Log.e("citiesArray", "setMenu2");
		citiesArray = names.toArray(citiesArray);
	}

	/**
	 * Unlike the other loaders this one leaves the four fields untouched.
	 */
	public static void setMenu3(ArrayList<Reasons> reasonsArrayList) {
		reasonsMain = reasonsArrayList;
		reasonsArray = new String[reasonsArrayList.size()];
		for (int i = 0; i < reasonsArrayList.size(); i++) {
			// Filled by index, so reasonsArray[i] names reasonsMain.get(i).
			reasonsArray[i] = reasonsArrayList.get(i).getName();
		}
	}

	public static void setMenu4(ArrayList<Insurance> insuranceArrayList) {
		resetTextViews();

		// Same scheme as setMenu1: the list is stored and the names copied in order for the
		// dialog.
		insuranceMain = insuranceArrayList;
		insuranceArray = new String[insuranceArrayList.size()];
		for (int i = 0; i < insuranceArrayList.size(); i++) {
			insuranceArray[i] = insuranceArrayList.get(i).getName();
		}
	}

	/**
	 * Precondition: setMenu1 must have run, since Arrays.asList needs a non-null specialityArray.
	 * The tapped name goes into tvSpeciality, and searchNow later turns it back into an ID.
	 */
	private void specialityPickerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Globals.language != 1) {
			builder.setTitle("Select specialty");
		} else {
			builder.setTitle("الرجاء اختيار التخصص");
		}
		
		// Copies into an ArrayList so the adapter gets its own resizable list instead of a
		// fixed-size view of the array.
		ArrayList<String> strings = new ArrayList<String>(Arrays.asList(specialityArray));
		builder.setAdapter(new SpecialtyAdapter(context, R.layout.speciality_item, strings), 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tvSpeciality.setText(specialityArray[which]);
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void reasonPickerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Globals.language != 1) {
			builder.setTitle("Select reason");
		} else {
			builder.setTitle("اختر سببا لزيارتك");
		}
		builder.setItems(reasonsArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Appends to whatever specialty text is already there, separated by " - ".
				tvSpeciality.setText(tvSpeciality.getText() + " - " + reasonsArray[which]);
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void cityPickerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Globals.language != 1) {
			builder.setTitle("Select area");
		} else {
			builder.setTitle("الرجاء اختيار المنطقة");
		}
		// An entry whose ID is "geo" makes searchNow send GPS coordinates instead of a city ID.
		builder.setItems(citiesArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				tvArea.setText(citiesArray[which]);
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The parameter shadows the static field and is final so the click listener can read it.
	 */
	private void countryPickerDialog(final String[] spinnerArry) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Globals.language != 1) {
			builder.setTitle("Select city");
		} else {
			builder.setTitle("اختيار الدولة");
		}

		builder.setItems(spinnerArry, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				spSelectCountry.setText(spinnerArry[which]);
				// If no country has this exact name, the name is still shown but nothing is stored
				// and no request is sent.
				String countryID = returnCountryID(spinnerArry[which]);
				if (countryID != null) {
					// parseInt throws NumberFormatException if the country's ID is not a decimal
					// integer.
					Globals.countryID = Integer.parseInt(countryID);
					Globals.getCountryID(context);
					// Stores both the ID and the display name in Globals. searchNow and
					// previousCountryIndex read the ID back through Globals.getCountryID.
					Globals.setCountryID(countryID);

					Globals.getCountryName(context);
					Globals.setCountryName(spinnerArry[which]);

					Log.e("countryPickerDialog", "countryID: " + countryID);
					loading = new Loading(context);
					loading.show();
					// The cast needs context to be a DashBoardActivity, otherwise
					// ClassCastException. The loading dialog shown above is handed to the request
					// together with the country ID.
					WebTask.getCountryInfo((DashBoardActivity) context, loading, "" + Globals.countryID);
					dialog.dismiss();
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void datePickerDialog() {
		DatePickerDialog dateDlg = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						Date d = new Date();
						Calendar c = Calendar.getInstance();
						// Only year, month and day change; c keeps the current clock time. Because
						// d was created just before c, picking today yields a time a few
						// milliseconds later than d and passes the check.
						c.set(year, monthOfYear, dayOfMonth);
						
						// Only today or a future date may be searched
						if(c.getTime().getTime() >= d.getTime()) {
							Time chosenDate = new Time();
							// Time.set takes day, month, year in that order. Its month is
							// zero-based like the picker's, so picker month 0 is formatted as 01.
							chosenDate.set(dayOfMonth, monthOfYear, year);
							long dateMillis = chosenDate.toMillis(true);
							CharSequence strDate = DateFormat.format("yyyy-MM-dd", dateMillis);
							tvDate.setText(strDate);
						}else{
							if(Globals.language != 1){
								Globals.showToast(context, "Cannot search on past date");
							}else{
								Globals.showToast(context, "لا يمكنك البحث بتاريخ سابق");
							}
							// A past pick also clears any earlier valid date.
							tvDate.setText("");
						}

					}
				}, 2011, 0, 1);
		if (Globals.language != 1) {
			dateDlg.setMessage("Select a date");
		} else {
			dateDlg.setMessage("الرجاء الإختيار التسجيل");
		}
		dateDlg.show();

		Calendar cal = Calendar.getInstance();
		int iDay = cal.get(Calendar.DATE);
		int iMonth = cal.get(Calendar.MONTH);
		int iYear = cal.get(Calendar.YEAR);
		dateDlg.updateDate(iYear, iMonth, iDay);
	}

	private void insurancePickerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Globals.language != 1) {
			builder.setTitle("Select payment method");
		} else {
			builder.setTitle("الرجاء اختيار التأمين الخاصة بك");
		}
		builder.setItems(insuranceArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				tvInsurance.setText(insuranceArray[which]);
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Used when the layout is inflated from XML; this path sets neither context nor pager, so the
	 * dialogs use whatever context an earlier instance stored.
	 */
	public HomeLayout(Context con, AttributeSet attrs) {
		super(con, attrs);
		init();
	}

	public HomeLayout(Context con, ViewPager pager) {
		super(con);
		// Must be assigned before init, since the dialogs and toasts built from the listeners read
		// this static context.
		context = con;
		HomeLayout.pager = pager;
		init();
	}
	
	public static void setCountries(ArrayList<Country> country) {
		CountryObjects = country;
		ArrayList<String> CountryNames = new ArrayList<String>();
		for (int j = 0; j < country.size(); j++) {
			CountryNames.add(country.get(j).getCountry());
		}

		spinnerArry = new String[CountryNames.size()];
		spinnerArry = CountryNames.toArray(spinnerArry);

		// Shows the previously stored country if its ID is in the new list, otherwise a prompt.
		// The method runs its scan twice when a match exists.
		if (previousCountryIndex() >= 0) {
			spinnersIndex = previousCountryIndex();
			spSelectCountry.setText(spinnerArry[spinnersIndex]);
		} else {
			if (Globals.language != 1) {
				spSelectCountry.setText("Select City");
			} else {
				spSelectCountry.setText("اختيار الدولة");
			}
		}
	}

	private static int previousCountryIndex() {
		// Reads the stored ID back from Globals. Returns the first index whose ID string equals
		// it, or -1 when nothing is stored or nothing matches.
		String countryID = Globals.getCountryID(context);
		if (countryID != null) {
			for (int i = 0; i < CountryObjects.size(); i++) {
				if (countryID.equals(CountryObjects.get(i).getId())) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Builds the query in a fixed order: country, location, date, insurance, specialty. For
	 * example, with city ID 7, an empty date field, no matching insurance and specialty ID 3 the
	 * result is task=docSearch&country=<id>&lat=0&long=0&city=7&date=<today>&speciality=3.
	 */
	public static void searchNow(String date, boolean fromHere) {
		String webUrl = "task=docSearch&country=";
		webUrl += Globals.getCountryID(context);

		/* Location: the selected city, or the current GPS position for the "geo" entry */
		area = tvArea.getText().toString();
		if (!area.equals("")&& area.length() > 0) {
			String cityID = returnCityID(area);
			// A name not found in citiesMain adds no location parameters at all, not even lat and
			// long.
			if (cityID != null) {
				if (cityID.equals("geo")) {
					// GPS
					GPSTracker gps = new GPSTracker(context);

					gps.getLocation();
					// getLocation is called twice; only the second call's result decides whether
					// coordinates are used.
					if (gps.getLocation() != null) {
						double latitude = gps.getLatitude();
						double longitude = gps.getLongitude();

						// The coordinates are passed through WebTask.encodeThis before being added
						// to the query.
						webUrl += "&lat=" + WebTask.encodeThis(String.valueOf(latitude))
								+ "&long=" + WebTask.encodeThis(String.valueOf(longitude));
					} else {
						couldNotFetchLocation();
						// When no fix is available, the query falls back to lat=0&long=0&city=geo
						// after the alert is shown.
						webUrl += "&lat=0" + "&long=0";
						webUrl += "&city=" + cityID;
					}
				} else {
					// Enter city id
					webUrl += "&lat=0" + "&long=0";
					webUrl += "&city=" + cityID;
				}
			}
		} else {
			// No city is selected
			webUrl += "&lat=0" + "&long=0";
		}

		/* Date from the date field (today if empty) or from the caller */
		if (fromHere) {
			if (tvDate.getText().toString().equals("")) {
				webUrl += "&date=" + todayDate();
				final_date = (String) todayDate();
			} else {
				webUrl += "&date=" + tvDate.getText().toString();
				final_date = tvDate.getText().toString();
			}
		} else {
			// The caller's date is used as given, without the empty check or today default applied
			// above.
			final_date = date;
			webUrl += "&date=" + final_date;
		}

		/* Insurance ID */
		insurance = tvInsurance.getText().toString();
		// Parameters are appended only when the field's text exactly matches a loaded name;
		// otherwise the query has no insurance filter.
		insuranceID = returnInsuranceID(insurance);
		if (insuranceID != null) {
			webUrl += "&insurance=" + insuranceID;
		}

		/* Speciality ID */
		speciality = tvSpeciality.getText().toString();
		String specialityID = returnSpecialityID(speciality);
		if (specialityID != null) {
			webUrl += "&speciality=" + specialityID;
		}

		Log.e("webUrl", "" + webUrl);
		// Hands over the query with the first page number; SearchResultsLayout takes it from here.
		SearchResultsLayout.setUrl(webUrl, "&page_num=0", true);
	}

	/**
	 * Linear scan for an exact, case-sensitive name match. The first match wins, so duplicate
	 * names resolve to the earliest entry, and null is returned when nothing matches. Value must
	 * be non-null because equals is called on it.
	 */
	static String returnCityID(String value) {
		String id = null;
		for (int i = 0; i < citiesMain.size(); i++) {
			if (value.equals(citiesMain.get(i).getName())) {
				id = citiesMain.get(i).getId();
				break;
			}
		}
		return id;
	}

	/**
	 * Same lookup over country names; the country dialog relies on a null result to skip storing
	 * an unknown country.
	 */
	static String returnCountryID(String value) {
		String id = null;
		for (int i = 0; i < CountryObjects.size(); i++) {
			if (value.equals(CountryObjects.get(i).getCountry())) {
				id = CountryObjects.get(i).getId();
				break;
			}
		}
		return id;
	}

	static String returnInsuranceID(String value) {
		String id = null;
		for (int i = 0; i < insuranceMain.size(); i++) {
			if (value.equals(insuranceMain.get(i).getName())) {
				id = insuranceMain.get(i).getId();
				break;
			}
		}
		return id;
	}

	static String returnSpecialityID(String value) {
		String id = null;
		for (int i = 0; i < specialityMain.size(); i++) {
			if (value.equals(specialityMain.get(i).getName())) {
				id = specialityMain.get(i).getId();
				break;
			}
		}
		return id;
	}

	static String returnReasonID(String value) {
		String id = null;
		for (int i = 0; i < reasonsMain.size(); i++) {
			if (value.equals(reasonsMain.get(i).getName())) {
				id = reasonsMain.get(i).getId();
				break;
			}
		}
		return id;
	}
	
	/**
	 * Precondition: init must have run, or these static views are null. setMenu1, setMenu2 and
	 * setMenu4 all call this, so they need a built layout too.
	 */
	private static void resetTextViews(){
		tvSpeciality.setText("");
		tvArea.setText("");
		tvDate.setText("");
		tvInsurance.setText("");
	}

	/**
	 * Whether the calendar's day is today. The day-stepping pages keep their calendar at midnight,
	 * which is already past during the day itself.
	 */
	static boolean isToday(Calendar calendar) {
		// Compares day strings, so the calendar's time of day does not affect the result.
		return DateFormat.format("yyyy-MM-dd", calendar).toString().equals(todayDate().toString());
	}

	static CharSequence todayDate() {
		Calendar cal = Calendar.getInstance();
		int iDay = cal.get(Calendar.DATE);
		int iMonth = cal.get(Calendar.MONTH);
		int iYear = cal.get(Calendar.YEAR);
		
		Time chosenDate = new Time();
		// Rebuilds today at midnight local time from the Calendar fields, then formats it as
		// yyyy-MM-dd.
		chosenDate.set(iDay, iMonth, iYear);
		long dateMillis = chosenDate.toMillis(true);
		CharSequence strDate = DateFormat.format("yyyy-MM-dd", dateMillis);
		return strDate;
	}

	/**
	 * show() returns at once, so searchNow keeps going and sends the fallback query while this
	 * alert is still on screen.
	 */
	private static void couldNotFetchLocation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String title, message, button;
		
		if (Globals.language != 1) {
			title = "EldaRel";
			message = "Could not fetch your current location make sure your GPS is enabled.";
			button = "Ok";
		} else {
			title = "أبي دوك";
			message = "لا يمكن جلب موقعك الحالي تأكد من تمكين GPS الخاص";
			button = "حسنا";
		}
		
		builder.setTitle(title);
		builder.setMessage(message);
		
		builder.setNegativeButton(button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
}
