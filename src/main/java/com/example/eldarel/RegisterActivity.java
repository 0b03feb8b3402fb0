/*
 * Runs a three-page sign-up form in a ViewFlipper, with the int steps naming the visible page.
 * Page 1 (email, area code, mobile and password) is sent through WebTask.registerUserStep1, and
 * the flipper moves on only when process1Result stores the returned id in Globals.userID. Page 2
 * (names) is checked locally and flips straight to page 3, whose birthday and gender go out with
 * that id through registerUserStep2. process2Result then opens VerificationActivity. Pickers fill
 * TextViews from lists built in onCreate, and every user-facing string switches on
 * Globals.language == 1.
 */
package com.example.eldarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.eldarel.classes.AreaCodes;
import com.eldarel.globals.Globals;
import com.eldarel.helpers.Loading;
import com.eldarel.helpers.TestAdapter;
import com.eldarel.helpers.WebTask;
import com.ixvavik.eldarel.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener
{

	Context context = this;
	TestAdapter db;
	ImageView imHeader;
	Button bCancel, bDone, bTerms;
	/**
	 * Current page, from 1 to 3. onClick dispatches the Done button on it, and it is incremented
	 * only in the page 2 branch, in process1Result and in process2Result.
	 */
	int steps = 1;
	EditText etEmail, etPassword, etConfirmPassword, etMobile;
	TextView tvAreaCode, tvNationality;
	EditText etFirstname, etMiddlename, etLastname;
	TextView tvBday, tvGender;
	/**
	 * Index-aligned with arrayItemsAR, so the dialog's which index means the same choice in either
	 * language. The chosen label text is what tvGender holds and what page 3 sends.
	 */
	final CharSequence[] arrayItems = { "Male", "Female" };
	final CharSequence[] arrayItemsAR = { "ذكر", "أنثى" };
	ViewFlipper vflipper;
	Loading loading;
	private LinearLayout termsContainer;

	/**
	 * True while tvTermsAndConditions is attached to termsContainer. showTerms flips it together
	 * with each add or remove, so the view is never added twice.
	 */
	private boolean isTermsVisible = false;
	private TextView tvTermsAndConditions;

	// Showing area codes and names separately
	ArrayList<AreaCodes> areaCodesArrayList = new ArrayList<AreaCodes>();
	/**
	 * Replaced in onCreate by the list read from the countries database, then shown by the
	 * nationality picker.
	 */
	ArrayList<String> countriesArrayList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_screen);

		imHeader = (ImageView) findViewById(R.id.imageView1);
		bCancel = (Button) findViewById(R.id.button_Cancel);
		bDone = (Button) findViewById(R.id.button_Done);
		bCancel.setOnClickListener(this);
		bDone.setOnClickListener(this);

		etEmail = (EditText) findViewById(R.id.editText_Email);

		etPassword = (EditText) findViewById(R.id.editText_Password);
		etConfirmPassword = (EditText) findViewById(R.id.editText_ConfirmPassword);

		tvAreaCode = (TextView) findViewById(R.id.editText_AreaCode);
		etMobile = (EditText) findViewById(R.id.editText_Mobile);

		etFirstname = (EditText) findViewById(R.id.editText_Firstname);
		etMiddlename = (EditText) findViewById(R.id.editText_Middlename);
		etLastname = (EditText) findViewById(R.id.editText_Lastname);

		tvBday = (TextView) findViewById(R.id.textview_Bday);
		tvGender = (TextView) findViewById(R.id.textview_Gender);
		tvNationality = (TextView) findViewById(R.id.textview_Nationality);
		
		termsContainer = (LinearLayout) findViewById(R.id.linearLayout4);

		bTerms = (Button) findViewById(R.id.button_Terms);

		tvBday.setOnClickListener(this);
		tvGender.setOnClickListener(this);
		bTerms.setOnClickListener(this);

		vflipper = (ViewFlipper) findViewById(R.id.viewFlipper1);

		vflipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
		vflipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
		
		loading = new Loading(context);
		
		// One instance is built here and reused. showTerms adds it to and removes it from
		// termsContainer.
		tvTermsAndConditions = new TextView(context);
		tvTermsAndConditions.setTag(49);
		if (Globals.language == 1)
			tvTermsAndConditions.setText(Globals.termsAR);
		else
			tvTermsAndConditions.setText(Globals.terms);
		tvTermsAndConditions.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small);
		tvTermsAndConditions.setTextColor(getResources().getColor(R.color.blue));
		tvTermsAndConditions.setBackgroundColor(getResources().getColor(R.color.white));
		// getDimension returns a pixel value already scaled for the screen, truncated to int and
		// used for all four sides.
		float padd = getResources().getDimension(R.dimen.time_cell_text);
		tvTermsAndConditions.setPadding((int) padd, (int) padd, (int) padd, (int) padd);
		
		
		
		// Get area codes for the country code picker
		String areaCodes[] = null;
		// Picks the Arabic or the default string array; both are parsed the same way below.
		if (Globals.language == 1)
			areaCodes = getResources().getStringArray(R.array.areaCodes2AR);
		else
			areaCodes = getResources().getStringArray(R.array.areaCodes2);

		areaCodesArrayList.clear();

		// Getting area codes and names
		for (int i = 0; i < areaCodes.length; i++)
		{
			Log.d("areaCodes", areaCodes[i]);
			// Each entry must contain a comma, or splits[1] throws. The code is the text after the
			// last "|" in the part before the first comma, and the name is the text after the last
			// "#" in the part after it. For an entry such as "a|44,b#Kingdom" this gives code "44"
			// and name "Kingdom"; parts after a second comma are ignored.
			String[] splits = areaCodes[i].split(",");
			
			Log.i("splits[0]", splits[0]);
			Log.i("splits[1]", splits[1]);

			String code = splits[0].substring(splits[0].lastIndexOf("|") + 1, splits[0].length());
			Log.e("code", code);

			String name = splits[1].substring(splits[1].lastIndexOf("#") + 1, splits[1].length());
			Log.e("name", name);

			areaCodesArrayList.add(new AreaCodes(code, name));
		}

		tvAreaCode.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Labels are rebuilt on each tap in list order, so the dialog's which index
				// matches positions in areaCodesArrayList.
				String[] codes = new String[areaCodesArrayList.size()];
				for (int i = 0; i < areaCodesArrayList.size(); i++)
				{
					codes[i] = areaCodesArrayList.get(i).getAreaCodeWithCountry();
				}
				areaCodePickerDialog(codes);
			}
		});

		// Get countries list for the nationality picker
		db = new TestAdapter(context);
		// The adapter is opened after createDatabase and before getCountries. The list is read
		// once here and the adapter closed, so later picker taps use the in-memory copy.
		db.createDatabase();
		db.open();
		countriesArrayList = db.getCountries();
		db.close();

		tvNationality.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String[] countries = new String[countriesArrayList.size()];
				// toArray fills the presized array in list order.
				countriesArrayList.toArray(countries); // fill the array
				nationalityPickerDialog(countries);
			}
		});

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.button_Cancel:
				// Cancel goes back to SignUpActivity with the reverse slide and finishes this
				// activity, discarding anything entered.
				startActivity(new Intent(context, SignUpActivity.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
				finish();
				break;
			case R.id.button_Done:
				// A steps value above 3 makes Done do nothing.
				if (steps <= 3)
				{
					if (steps == 1)
					{
						// Checks for empty fields first, then email format, then that both
						// password fields match. Each failing check shows its own toast, and the
						// request goes out only when all three pass.
						if (isStep1Valid())
						{
							if (Globals.isEmailValid(etEmail.getText().toString()))
							{
								String email = etEmail.getText().toString();
								String areaCode = tvAreaCode.getText().toString();
								String mobile = etMobile.getText().toString();
								String password = etPassword.getText().toString();
								String confirmPassword = etConfirmPassword.getText().toString();
								if (password.equals(confirmPassword))
								{

									// The loading indicator is shown before the request and handed
									// to WebTask along with this activity. steps stays at 1 until
									// process1Result runs.
									loading.show();

									WebTask.registerUserStep1(RegisterActivity.this, loading, email, areaCode, mobile, password);
								}
								else
								{
									if (Globals.language == 1)
										Globals.showToast(context, "لا يطابق كلمة السر");
									else
										Globals.showToast(context, "Password does not match");
								}
							}
							else
							{
								if (Globals.language == 1)
									Globals.showToast(context, "الرجاء إدخال بريد إلكتروني صالح");
								else
									Globals.showToast(context, "Please enter a valid email address.");
							}
						}
						else
						{
							if (Globals.language == 1)
								Globals.showToast(context, "الرجاء إدخال جميع التفاصيل");
							else
								Globals.showToast(context, "Please fill in all fields.");
						}
					}
					else if (steps == 2)
					{
						// Page 2 makes no network call. First and last names must be non-empty and
						// the middle name may be blank; success switches the header to the page 3
						// image and flips forward.
						if (isStep2Valid())
						{
							if (Globals.language == 1)
								imHeader.setBackgroundResource(R.drawable.reg3_ar);
							else
								imHeader.setBackgroundResource(R.drawable.reg3);
							steps++;
							vflipper.showNext();
							if (Globals.language == 1)
								bDone.setText("التالي");
							else
								bDone.setText("Next");
						}
						else
						{
							if (Globals.language == 1)
								Globals.showToast(context, "الرجاء إدخال جميع التفاصيل");
							else
								Globals.showToast(context, "Please fill in all fields.");
						}
					}
					else if (steps == 3)
					{
						// Globals.userID > -1 requires page 1's id to have been stored. Otherwise
						// the same fill-in-all-fields toast appears even when both page 3 fields
						// are set.
						if (isStep3Valid() && Globals.userID > -1)
						{
							String firstName = etFirstname.getText().toString();
							String middleName = etMiddlename.getText().toString();
							String lastName = etLastname.getText().toString();
							// The birthday is the yyyy-MM-dd text written by datePickerDialog, and
							// the gender is the label in the current language.
							String birthday = tvBday.getText().toString();
							String gender = tvGender.getText().toString();

							loading.show();

							WebTask.registerUserStep2(RegisterActivity.this, loading, String.valueOf(Globals.userID), firstName, middleName, lastName, birthday, gender);
						}
						else
						{
							if (Globals.language == 1)
								Globals.showToast(context, "الرجاء إدخال جميع التفاصيل");
							else
								Globals.showToast(context, "Please fill in all fields.");
						}
					}
				}
				break;
			case R.id.textview_Bday:
				datePickerDialog();
				break;
			case R.id.textview_Gender:
				genderPickerDialog();
				break;
			case R.id.button_Terms:
				showTerms();
				break;
		}
	}

	/**
	 * Toggles the terms text inside termsContainer. The first tap attaches it with a top margin
	 * from R.dimen.termsMagrin, and the next tap detaches it.
	 */
	private void showTerms()
	{
		
		if (!isTermsVisible)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = (int) (context.getResources().getDimension(R.dimen.termsMagrin));
			termsContainer.addView(tvTermsAndConditions, params);
			isTermsVisible = true;
		}
		else
		{
			termsContainer.removeView(tvTermsAndConditions);
			isTermsVisible = false;
		}
	}

	/**
	 * Opens a date dialog whose pick is written to tvBday as yyyy-MM-dd.
	 */
	private void datePickerDialog()
	{
		DatePickerDialog dateDlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				Time chosenDate = new Time();
				// Time.set takes day, month and year in that order, and its month is zero-based
				// like the picker's. Picking 5 March 1990 arrives as monthOfYear 2 and is
				// formatted as "1990-03-05".
				chosenDate.set(dayOfMonth, monthOfYear, year);
				// toMillis(true) ignores daylight saving when converting, and DateFormat then
				// formats the millis in the local zone.
				long dtDob = chosenDate.toMillis(true);

				CharSequence strDate = DateFormat.format("yyyy-MM-dd", dtDob);

				tvBday.setText(strDate);
			}
		}, 2011, 0, 1);
		if (Globals.language == 1)
			dateDlg.setMessage("الرجاء الإختيار التسجيل");
		else
			dateDlg.setMessage("Select Date of Birth");
		
		dateDlg.show();
		
		// The dialog is built with 1 January 2011 and moved to today's date after show, so it
		// opens on the current day.
		Calendar cal = Calendar.getInstance();
		int iDay = cal.get(Calendar.DAY_OF_MONTH);
		int iMonth = cal.get(Calendar.MONTH);
		int iYear = cal.get(Calendar.YEAR);

		dateDlg.updateDate(iYear, iMonth, iDay);
	}

	/**
	 * Lists the two genders in the current language; tapping one writes that label into tvGender.
	 */
	private void genderPickerDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		if (Globals.language == 1)
		{
			builder.setTitle("الرجاء الإختيار بين الجنسين");
			builder.setItems(arrayItemsAR, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					tvGender.setText(arrayItemsAR[which]);
					dialog.dismiss();
				}
			});
		}
		else {
			builder.setTitle("Select Gender");
			
			builder.setItems(arrayItems, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					tvGender.setText(arrayItems[which]);
					dialog.dismiss();
				}
			});
		}
		
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Checks only that the five page 1 fields are non-empty. The format and match checks happen in
	 * onClick.
	 */
	private boolean isStep1Valid()
	{
		String email = etEmail.getText().toString();
		String areaCode = tvAreaCode.getText().toString();
		String mobile = etMobile.getText().toString();
		String password = etPassword.getText().toString();
		String confirmPassword = etConfirmPassword.getText().toString();
		if (!email.equals("") && !areaCode.equals("") && !mobile.equals("") && !password.equals("") && !confirmPassword.equals(""))
		{
			return true;
		}
		return false;
	}

	private boolean isStep2Valid()
	{
		String fName = etFirstname.getText().toString();
		String lName = etLastname.getText().toString();
		if (!fName.equals("") && !lName.equals(""))
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns true only when both picker-filled fields hold text.
	 */
	private boolean isStep3Valid()
	{
		String bday = tvBday.getText().toString();
		String gender = tvGender.getText().toString();
		if (!bday.equals("") && !gender.equals(""))
		{
			return true;
		}
		return false;
	}

	/**
	 * Stores the id that page 1 produced, which page 3 sends, then moves to page 2.
	 */
	public void process1Result(int id)
	{
		// The id is kept in Globals, and the page 3 Done handler sends nothing until it is above
		// -1.
		Globals.userID = id;
		if (Globals.language == 1)
			imHeader.setBackgroundResource(R.drawable.reg2_ar);
		else
			imHeader.setBackgroundResource(R.drawable.reg2);
		// Moves steps from 1 to 2 together with the flipper, so onClick's page dispatch follows
		// the page shown.
		steps++;
		vflipper.showNext();
	}

	/**
	 * Ends registration by opening VerificationActivity with the forward slide and finishing this
	 * activity.
	 */
	public void process2Result()
	{
		startActivity(new Intent(context, VerificationActivity.class));
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		finish();

		steps++;
	}

	public void gotAreaCodes(JSONObject json)
	{

	}

	/**
	 * Shows the code-with-country labels. The selection is turned back into the bare code through
	 * returnAreaCode, so tvAreaCode holds only the code that page 1 sends.
	 */
	private void areaCodePickerDialog(final String[] codes)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		if (Globals.language == 1)
		builder.setTitle("اختر رمز الدولة");
		 else
		builder.setTitle("Select Country Code");
		
		builder.setItems(codes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String id = returnAreaCode(codes[which]);
				tvAreaCode.setText(id);
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Linear search comparing value with each entry's getAreaCodeWithCountry. It returns the first
	 * match's getAreaCode, or null when nothing matches, so duplicate labels resolve to the
	 * earliest entry.
	 */
	private String returnAreaCode(String value)
	{
		String areaCode = null;
		for (int i = 0; i < areaCodesArrayList.size(); i++)
		{
			if (value.equals(areaCodesArrayList.get(i).getAreaCodeWithCountry()))
			{
				areaCode = areaCodesArrayList.get(i).getAreaCode();
				break;
			}
		}
		return areaCode;
	}

	/**
	 * Unlike the area code picker, this one writes the chosen label to tvNationality unchanged.
	 */
	private void nationalityPickerDialog(final String[] codes)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		if (Globals.language == 1)
		builder.setTitle("اختر الجنسية");
		else
		builder.setTitle("Select Nationality");
		
		builder.setItems(codes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				tvNationality.setText(codes[which]);
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
}
