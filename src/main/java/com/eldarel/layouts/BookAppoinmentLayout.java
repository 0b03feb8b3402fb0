/*
 * Builds the screen for booking an appointment for the user, an existing relative or a new
 * relative typed into an inline form. Views, the context, the doctor and schedule ids and the
 * selected patient name are held in static fields, so the static entry points (setValues,
 * setRelatives, setCities, bookForRelative) work only after an instance has been built with the
 * (Context, ViewPager) constructor. The checkboxes are kept to one checked box through unCheckAll,
 * and formOpen records whether the new-relative form is showing. Book now picks a patient id and
 * sends the booking through WebTask, taking the doctor and schedule ids from setValues and the
 * date, insurance and reason from HomeLayout.
 */
package com.eldarel.layouts;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.eldarel.classes.AreaCodes;
import com.eldarel.classes.City;
import com.eldarel.classes.Country;
import com.eldarel.classes.Relatives;
import com.eldarel.globals.Globals;
import com.eldarel.helpers.Loading;
import com.eldarel.helpers.WebTask;
import com.ixvavik.eldarel.R;
import com.example.eldarel.DashBoardActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Because most fields are static, every instance shares the same views and state, and the last one
 * built owns them.
 */
public class BookAppoinmentLayout extends RelativeLayout {
	/**
	 * Underlined link that opens the new-relative form; it is hidden while the form is shown.
	 */
	static TextView tvSelectOthers;
	public static LinearLayout llFormLayout, llRelatives;
	static CheckBox cbMySelf;
	static Country countryMain;
	static String patientName, doctorId, scheduleId;

	TableLayout form;
	EditText etFirstName, etMiddleName, etLastName, etMobile, etEmail;
	static TextView etAreaCode, tvCountry, tvCity;
	TextView tvRelationship, tvGender, tvDob;
	static CheckBox formTerms;
	static Context context;
	static ArrayList<City> citiesMain = new ArrayList<City>();
	/**
	 * True only while the new-relative form is in llFormLayout; it decides whether Book now saves
	 * a new relative or books a checked relative.
	 */
	static boolean formOpen = false;
	final CharSequence[] arrayItems = { "Male", "Female" };
	final CharSequence[] arrayItemsAR = { "ذكر", "أنثى" };
	static ArrayList<AreaCodes> areaCodesArrayList = new ArrayList<AreaCodes>();
	boolean myself = true;
	Button bBack, bBookNow, bCancel;
	ViewPager pager;

	/**
	 * Only this constructor assigns the static context and the pager used by the Back button and
	 * by every dialog.
	 */
	public BookAppoinmentLayout(Context context, ViewPager pager) {
		super(context);
		BookAppoinmentLayout.context = context;
		this.pager = pager;
		init();
	}

	public BookAppoinmentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		RelativeLayout lytContainer = (RelativeLayout) View.inflate(
				getContext(), R.layout.book_apointment_screen2, null);
		this.addView(lytContainer);

		bBack = (Button) findViewById(R.id.button_backBookAppointment);
		bBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Jumps the pager to page 9 without animation.
				pager.setCurrentItem(9, false);
			}
		});

		tvSelectOthers = (TextView) findViewById(R.id.textView_someoneElse);
		tvSelectOthers.setPaintFlags(tvSelectOthers.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		// Uses a touch listener instead of a click listener so the text can turn blue on press and
		// black on release, and the form opens only on release. Returning true consumes the whole
		// gesture.
		tvSelectOthers.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tvSelectOthers.setTextColor(getResources().getColor(
							R.color.blue));
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					tvSelectOthers.setTextColor(getResources().getColor(
							R.color.black));
					showForm();
				}

				return true;
			}
		});

		llFormLayout = (LinearLayout) this.findViewById(R.id.linearlayout_form);

		llRelatives = (LinearLayout) this.findViewById(R.id.checkBox_container);

		bBookNow = (Button) this.findViewById(R.id.button_bookAppoi);
		bBookNow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Chooses the patient: the user's own id when myself is checked; otherwise either
				// saves the form as a new relative or books the first checked relative. If no
				// relative is checked, the id passed on is null.
				if (cbMySelf.isChecked()) {
					patientName = cbMySelf.getText().toString();
					bookAppointment(String.valueOf(Globals
							.getUserID(BookAppoinmentLayout.context)));
				} else {
					if (formOpen) {
						returnNewRelativeID();
					} else {
						bookAppointment(returnRelativeCheckedID());
					}

				}
			}
		});

		cbMySelf = (CheckBox) this.findViewById(R.id.checkBox_myself);
		cbMySelf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking "myself" directly, with no relative checked and the form closed,
				// checks it again; otherwise it is cleared through unCheckAll.
				if (isChecked) {
					// Checking myself closes any open form and shows the link again before the
					// other boxes are cleared.
					llFormLayout.removeAllViews();
					tvSelectOthers.setVisibility(View.VISIBLE);
					unCheckAll(cbMySelf);
				} else if (!formOpen && returnRelativeCheckedID() == null) {
					cbMySelf.setChecked(true);
				}
			}
		});
	}

	/**
	 * Stores the doctor and schedule ids that bookAppointment puts in the request; call it before
	 * booking or both go out as "null".
	 */
	public static void setValues(String docId, String scheId) {
		BookAppoinmentLayout.doctorId = docId;
		BookAppoinmentLayout.scheduleId = scheId;
	}

	public static void setTime(String string) {
	}

	/**
	 * The date picked is formatted as yyyy-MM-dd into tvDob, the text saveRelative sends.
	 * monthOfYear is zero-based, so month 0 formats as "01". The dialog is created with a fixed
	 * date and then moved to today's date after it is shown.
	 */
	private void datePickerDialog() {

		DatePickerDialog dateDlg = new DatePickerDialog(
				((DashBoardActivity) context),
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Time chosenDate = new Time();
						chosenDate.set(dayOfMonth, monthOfYear, year);
						long dtDob = chosenDate.toMillis(true);
						CharSequence strDate = DateFormat.format("yyyy-MM-dd",
								dtDob);
						tvDob.setText(strDate);

					}
				}, 2011, 0, 1);
		// When Globals.language is 1 the alternate message is used; this same test picks the texts
		// and arrays in every dialog below.
		if (Globals.language == 1) {
			dateDlg.setMessage("الرجاء الإختيار التسجيل");
		} else {
			dateDlg.setMessage("Pick a date.");
		}
		dateDlg.show();
		Calendar cal = Calendar.getInstance();
		int iDay = cal.get(Calendar.DAY_OF_MONTH);
		int iMonth = cal.get(Calendar.MONTH);
		int iYear = cal.get(Calendar.YEAR);
		dateDlg.updateDate(iYear, iMonth, iDay);
	}

	/**
	 * Puts the label of the chosen item into tvGender, so the gender sent by saveRelative is the
	 * displayed text in the current language.
	 */
	private void genderPickerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Globals.language == 1) {
			builder.setTitle("الرجاء الإختيار بين الجنسين");
			builder.setItems(arrayItemsAR,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							tvGender.setText(arrayItemsAR[which]);
							dialog.dismiss();
						}
					});
		} else {
			builder.setTitle("Select gender");
			builder.setItems(arrayItems,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							tvGender.setText(arrayItems[which]);
							dialog.dismiss();
						}
					});
		}

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Sets formOpen before unCheckAll so the myself listener sees the form open when myself is
	 * cleared and does not check it again. The new CheckBox passed in is never added to the
	 * screen, so after the call every visible box is unchecked.
	 */
	private void showForm() {
		formOpen = true;
		unCheckAll(new CheckBox(context));
		form = (TableLayout) LayoutInflater.from(context).inflate(
				R.layout.form_relative, null);
		tvSelectOthers.setVisibility(View.GONE);
		// Each call inflates a new form and rebinds all form fields to it; the checkbox handlers
		// clear the container with removeAllViews.
		llFormLayout.addView(form);

		etFirstName = (EditText) form.findViewById(R.id.editText1);
		etMiddleName = (EditText) form.findViewById(R.id.editText2);
		etLastName = (EditText) form.findViewById(R.id.editText3);
		etAreaCode = (TextView) form.findViewById(R.id.editText4);
		etMobile = (EditText) form.findViewById(R.id.editText5);
		etEmail = (EditText) form.findViewById(R.id.editText6);

		tvRelationship = (TextView) form.findViewById(R.id.textView1);
		tvCountry = (TextView) form.findViewById(R.id.textView2);
		tvCity = (TextView) form.findViewById(R.id.textView3);
		tvGender = (TextView) form.findViewById(R.id.textView4);
		tvDob = (TextView) form.findViewById(R.id.textView5);

		formTerms = (CheckBox) form.findViewById(R.id.checkBox_formTerms);

		tvRelationship.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				relationPickerDialog();
			}
		});

		tvCountry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offers the country names held in HomeLayout.spinnerArry; the chosen index is
				// later used to pick from HomeLayout.CountryObjects.
				countryPickerDialog(HomeLayout.spinnerArry);
			}
		});

		tvGender.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				genderPickerDialog();
			}
		});

		tvDob.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				datePickerDialog();
			}
		});

		String[] areaCodes = null;
		if (Globals.language == 1) {
			areaCodes = getResources().getStringArray(R.array.areaCodes2AR);
		} else {
			areaCodes = getResources().getStringArray(R.array.areaCodes2);
		}
		// The list is cleared first so opening the form again does not duplicate the codes. It is
		// rebuilt in the language now active.
		areaCodesArrayList.clear();
		// Each entry holds the code after the last '|' and the country name after the last '#'
		for (int i = 0; i < areaCodes.length; i++) {
			Log.d("areaCodes", areaCodes[i]);
			// An entry with no comma leaves splits with one element, and reading splits[1] throws.
			// With no '|' or '#', lastIndexOf gives -1 and the whole part is kept; for example
			// "+12,X" gives code "+12" and name "X".
			String splits[] = areaCodes[i].split(",");
			Log.i("splits[0]", splits[0]);
			Log.i("splits[1]", splits[1]);
			String code = splits[0].substring(splits[0].lastIndexOf("|") + 1,
					splits[0].length());
			Log.e("code", code);
			String name = splits[1].substring(splits[1].lastIndexOf("#") + 1,
					splits[1].length());
			Log.e("name", name);
			areaCodesArrayList.add(new AreaCodes(code, name));
		}

		etAreaCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Builds the display strings at click time from areaCodesArrayList, so they match
				// the list as last rebuilt in showForm.
				String[] codes = new String[areaCodesArrayList.size()];
				for (int i = 0; i < areaCodesArrayList.size(); i++) {
					codes[i] = areaCodesArrayList.get(i).getAreaCodeWithCountry();
				}
				areaCodePickerDialog(codes);
			}
		});
	}

	/**
	 * Resets the screen to the default state of myself checked and form closed, then builds one
	 * checkbox per relative. Each tag holds that relative's id, which returnRelativeCheckedID
	 * reads back.
	 */
	public static void setRelatives(ArrayList<Relatives> relativesArrayList) {
		formOpen = false;
		cbMySelf.setChecked(true);
		llRelatives.removeAllViews();
		for (int i = 0; i < relativesArrayList.size(); i++) {
			Log.e("relativesArrayList", "" + relativesArrayList.get(i).getId());
			final CheckBox cb = new CheckBox(context);
			cb.setTag(relativesArrayList.get(i).getId());
			cb.setButtonDrawable(R.drawable.checkbox);
			cb.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small);
			cb.setTextColor(context.getResources().getColor(R.color.black));
			cb.setText(relativesArrayList.get(i).getName());
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
							// Checking a relative closes the form and makes this the only checked
							// box; unchecking does nothing here.
							if (isChecked) {
								formOpen = false;
								llFormLayout.removeAllViews();
								tvSelectOthers.setVisibility(View.VISIBLE);
								unCheckAll(cb);
							}
				}
			});
			llRelatives.addView(cb);
		}
	}

	/**
	 * Clears myself and every relative box, then checks only the given box. Each setChecked call
	 * fires that box's listener, so the myself listener runs during this loop.
	 */
	private static void unCheckAll(CheckBox checked) {
		cbMySelf.setChecked(false);
		for (int i = 0; i < llRelatives.getChildCount(); i++) {
			CheckBox cb = (CheckBox) llRelatives.getChildAt(i);
			cb.setChecked(false);
		}
		checked.setChecked(true);
	}

	/**
	 * Scans the relative boxes in order and returns the tag of the first checked one, recording
	 * its text as patientName as a side effect; returns null and leaves patientName unchanged when
	 * none is checked.
	 */
	private String returnRelativeCheckedID() {
		for (int i = 0; i < llRelatives.getChildCount(); i++) {
			CheckBox cb = (CheckBox) llRelatives.getChildAt(i);
			if (cb.isChecked()) {
				patientName = cb.getText().toString();
				return (String) llRelatives.getChildAt(i).getTag();
			}
		}
		return null;
	}

	/**
	 * Starts the request to save the form as a new relative; it returns before that request ends.
	 */
	private String returnNewRelativeID() {
		saveRelative();
		return null;
	}

	private String returnMyselfCheckedID() {
		return String.valueOf(Globals.getUserID(context));
	}

	/**
	 * Selecting a country stores its name, sets countryMain from HomeLayout.CountryObjects at the
	 * same index, and requests that country's cities with a loading indicator shown. The index is
	 * valid only if CountryObjects lines up with spinnerArry. If HomeLayout.returnCountryID gives
	 * null, only the text is updated and no cities are requested.
	 */
	private static void countryPickerDialog(final String[] spinnerArry) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Globals.language == 1) {
			builder.setTitle("اختيار الدولة");
		} else {
			builder.setTitle("Select city");
		}
		builder.setItems(spinnerArry, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				tvCountry.setText(spinnerArry[which]);
				String countryID = HomeLayout.returnCountryID(spinnerArry[which]);
				if (countryID != null) {
					countryMain = HomeLayout.CountryObjects.get(which);
					Log.e("countryMain", "index: " + countryMain.getCountry());
					Loading loading = new Loading(context);
					loading.show();
					WebTask.getCitiesByCountryID(((DashBoardActivity) context),
							loading, countryID);
					dialog.dismiss();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The names come from setCities, so the city list shown always belongs to the last country
	 * whose cities were loaded.
	 */
	private static void cityPickerDialog(final String[] citiesArray) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Globals.language == 1) {
			builder.setTitle("اختيار المنطقة");
		} else {
			builder.setTitle("Select area");
		}
		builder.setItems(citiesArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				tvCity.setText(citiesArray[which]);
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private static void areaCodePickerDialog(final String[] codes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Globals.language == 1) {
			builder.setTitle("اختر منطقة كود");
		} else {
			builder.setTitle("Select Area Code");
		}
		builder.setItems(codes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Maps the chosen "code with country" string back to the bare code; with duplicate
				// display strings the first match wins, and null is shown if nothing matches.
				String id = returnAreacodeID(codes[which]);
				etAreaCode.setText(id);
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void relationPickerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String[] relations = null;
		if (Globals.language == 1) {
			builder.setTitle("علاقة");
			relations = context.getResources().getStringArray(
					R.array.releationshipsAR);
		} else {
			builder.setTitle("Select relationship");
			relations = context.getResources().getStringArray(
					R.array.releationships);
		}
		final String[] ss = relations;
		builder.setItems(relations, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				tvRelationship.setText(ss[which]);
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Keeps the list for returnCityID and replaces tvCity's click handler. Until this runs,
	 * tapping the city field does nothing, and it needs showForm to have set tvCity already.
	 */
	public static void setCities(ArrayList<City> cityArrayList) {

		citiesMain = cityArrayList;

		String[] citiesArray = new String[cityArrayList.size()];

		ArrayList<String> names = new ArrayList<String>();

		for (int i = 0; i < cityArrayList.size(); i++) {
			names.add(cityArrayList.get(i).getName());
		}
		// toArray fills citiesArray in place since it was sized to the list, so cityNames holds
		// every name in list order.
		final String[] cityNames = names.toArray(citiesArray);

		tvCity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cityPickerDialog(cityNames);

			}
		});
	}

	private void saveRelative() {
		String fName = etFirstName.getText().toString();
		String mName = etMiddleName.getText().toString();
		String lName = etLastName.getText().toString();
		String areaCode = etAreaCode.getText().toString();
		String mobile = etMobile.getText().toString();
		String email = etEmail.getText().toString();
		String relationship = tvRelationship.getText().toString();
		String country = tvCountry.getText().toString();
		String city = tvCity.getText().toString();
		String gender = tvGender.getText().toString();
		String dob = tvDob.getText().toString();

		// Every field except the middle name must be non-empty; on failure only a toast is shown
		// and nothing is sent.
		if (fName.equals("") || lName.equals("") || areaCode.equals("")
				|| mobile.equals("") || email.equals("")
				|| relationship.equals("") || country.equals("")
				|| city.equals("") || gender.equals("") || dob.equals("")) {

			if (Globals.language == 1) {
				Globals.showToast(context, "الرجاء إدخال جميع التفاصيل");
			} else {
				Globals.showToast(context, "Please fill in all fields");
			}

		} else {
			if (Globals.isEmailValid(email)) {
				int relationshipVal = returnRelationshipID(relationship);
				Log.d("relationshipVal", relationshipVal + "");
				String relation = String.valueOf(relationshipVal);
				// countryMain comes from the last country chosen in the picker; cityID is null
				// when the city text matches no loaded city.
				String countryID = countryMain.getId();
				String cityID = returnCityID(city);

				Loading loading = new Loading(context);
				loading.show();
				// Sends both the display texts and the resolved ids of the country and city, plus
				// the relationship as its number.
				WebTask.addRelative(((DashBoardActivity) context), loading,
						fName, mName, lName, areaCode, mobile, email,
						relation, country, city, gender, dob, countryID,
						cityID);
			} else {
				if (Globals.language == 1) {
					Globals.showToast(context, "البريد الالكتروني غير صالح");
				} else {
					Globals.showToast(context, "Email is not valid");
				}

			}
		}
	}

	/**
	 * Linear search by exact name; the first match wins and null is returned on no match.
	 */
	private static String returnCityID(String value) {
		for (int i = 0; i < citiesMain.size(); i++) {
			if (value.equals(citiesMain.get(i).getName())) {
				return citiesMain.get(i).getId();
			}
		}
		return null;
	}

	private static String returnAreacodeID(String value) {
		for (int i = 0; i < areaCodesArrayList.size(); i++) {
			if (value.equals(areaCodesArrayList.get(i).getAreaCodeWithCountry())) {
				return areaCodesArrayList.get(i).getAreaCode();
			}
		}
		return null;
	}

	/**
	 * Returns the 1-based position of the text in the relationships array, so the third entry
	 * gives 3; -1 means no entry matched. Only the array without the AR suffix is searched.
	 */
	private int returnRelationshipID(String relationship) {
		String[] relations = context.getResources().getStringArray(
				R.array.releationships);

		for (int i = 0; i < relations.length; i++) {
			if (relationship.equals(relations[i])) {
				return (i + 1);
			}
		}

		return -1;
	}

	/**
	 * Public entry that sets patientName from the first name and books for the given id; the last
	 * name is not used.
	 */
	public static void bookForRelative(String id, String fName, String lName) {
		Log.d("bookForRelative", "bookForRelative:  " + id);
		patientName = fName;
		bookAppointment(id);
	}

	/**
	 * Builds the query string; only the appointment date goes through WebTask.encodeThis. For
	 * example, patient 5, doctor 7 and schedule 3 give
	 * "task=appointmentBook&patientId=5&doctorId=7&scheduleId=3&appointmentDate=" plus the encoded
	 * date, and insurance and reason are appended only when HomeLayout holds non-null values.
	 */
	private static void bookAppointment(String patientId) {
		String WebURL = "task=appointmentBook&patientId=" + patientId
				+ "&doctorId=" + doctorId + "&scheduleId=" + scheduleId
				+ "&appointmentDate="
				+ WebTask.encodeThis(HomeLayout.final_date);
		if (HomeLayout.insuranceID != null) {
			WebURL = WebURL + "&insuranceId=" + HomeLayout.insuranceID;
		}
		if (HomeLayout.reasonID != null) {
			WebURL = WebURL + "&reasonId=" + HomeLayout.reasonID;
		}
		Log.e("bookAppointment", "" + WebURL);
		Loading loading = new Loading(context);
		loading.show();
		WebTask.bookAppointment(((DashBoardActivity) context), loading, WebURL);
	}

	public static void gotAreaCodes(JSONObject json) {
	}
}
