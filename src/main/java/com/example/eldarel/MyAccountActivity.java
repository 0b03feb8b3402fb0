/*
 * Shows the signed-in patient's profile and lets it be edited. onCreate makes every field
 * read-only, loads country names from the local database, and starts WebTask.patientProfile with
 * this activity and a loading dialog. The public methods gotProfile, updated and changed take the
 * JSON replies: gotProfile fills the screen and keeps patientOriginal, updated locks the screen
 * again after a save, and changed only reports a password change. The edit/save button uses count
 * as a two-step switch between unlocking the fields and sending WebTask.updatePatientProfile.
 * Back, logout and change-mobile leave for other activities.
 */
package com.example.eldarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarel.classes.Country;
import com.eldarel.classes.Patient;
import com.eldarel.globals.Globals;
import com.eldarel.helpers.Loading;
import com.eldarel.helpers.TestAdapter;
import com.eldarel.helpers.WebTask;
import com.ixvavik.eldarel.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends Activity
{
	TextView tvCountry, tvDOB, tvGender, tvChangePass, tvChangeMobile;
	EditText etName, etLastName, etEmail, etMobileNum, etAreaCode, etPassword;
	Button bBack, bLogout, bEditSave;
	Context context  = this;
	String[] spinnerArry;
	// 0: viewing profile, 1: editing (next click saves)
	int count = 0;
	/**
	 * Profile as last parsed by gotProfile, and null until a parse succeeds. A save reuses its
	 * password and middle name, and the edit button does nothing while it is null.
	 */
	Patient patientOriginal;
	ArrayList<String> CountryNames = new ArrayList<String>();
	ArrayList<Country> CountryObjects = new ArrayList<Country>();
	/**
	 * Gender choices per language. The picker writes the chosen label itself into tvGender, and
	 * that text is what a save sends, so the sent value depends on the display language.
	 */
	final CharSequence[] arrayItems = { "Male", "Female" };
	final CharSequence[] arrayItemsAR = {"ذكر", "أنثى"};
	TestAdapter db;
	/**
	 * Country names read from the local database in onCreate for the country picker. This is
	 * separate from CountryNames, which only gotCountries fills.
	 */
	ArrayList<String> countriesArrayList = new ArrayList<String>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account_screen);
        
        tvCountry = (TextView) findViewById(R.id.textView_country);
        tvDOB = (TextView) findViewById(R.id.textView_dob);
        tvGender = (TextView) findViewById(R.id.textView_gender);
        tvChangePass = (TextView) findViewById(R.id.textView_changePass);
        tvChangeMobile = (TextView) findViewById(R.id.textView_changeMobile);
        
        // All inputs start locked; the first edit click unlocks some of them and updated locks
        // them again.
        tvCountry.setEnabled(false);
        tvDOB.setEnabled(false);
        tvGender.setEnabled(false);
        tvChangePass.setEnabled(false);
        tvChangeMobile.setEnabled(false);
        
        tvChangePass.setVisibility(View.GONE);
        tvChangeMobile.setVisibility(View.GONE);
        
        etName = (EditText) findViewById(R.id.editText_name);
        etLastName = (EditText) findViewById(R.id.editText_lastName);
        etEmail = (EditText) findViewById(R.id.editText_email);
        etAreaCode = (EditText) findViewById(R.id.editText_areacode);
        etMobileNum = (EditText) findViewById(R.id.editText_mobile);
        etPassword = (EditText) findViewById(R.id.editText_password);
        
        etName.setEnabled(false);
        etLastName.setEnabled(false);
        etEmail.setEnabled(false);
        etAreaCode.setEnabled(false);
        etMobileNum.setEnabled(false);
        etPassword.setEnabled(false);
        
        bBack = (Button) findViewById(R.id.button_backAccount);
        bBack.setOnClickListener(new OnClickListener() 
		{		
			@Override
			public void onClick(View v) 
			{			
				startActivity(new Intent(context, MoreActivity.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
				finish();
			}
		});
        
        bLogout = (Button) findViewById(R.id.button_logout);
        bLogout.setOnClickListener(new OnClickListener() 
		{		
			@Override
			public void onClick(View v) 
			{	
				// Clearing the global user and country IDs signs the user out before
				// SignUpActivity opens.
				Globals.setUserID(null);
				Globals.setCountryID(null);
				
				finish();
				startActivity(new Intent(context, SignUpActivity.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
				// The dashboard is finished through its static reference so that the sign-up
				// screen is not left with it behind in the back stack.
				DashBoardActivity.dashboard.finish();
			}
		});
        
        bEditSave = (Button) findViewById(R.id.button_saveEdit);
        bEditSave.setOnClickListener(new OnClickListener() 
		{		
			@Override
			public void onClick(View v) 
			{	
				// Saving sends the loaded profile's password, so nothing is edited without one
				if(patientOriginal == null)
					return;
				// Both ifs run in one click. Step 1 enters edit mode while count is 0; the
				// increment at the end then makes count 1, so the save branch waits for the next
				// click.
				if(count == 0)
				{
					if(Globals.language == 1)
						bEditSave.setText("حفظ التغييرات");
					else
						bEditSave.setText("Save changes");
					// Only first and last name become typeable. The other text fields get new
					// backgrounds but stay disabled, and mobile and password are changed through
					// the two links made visible below.
					etName.setEnabled(true);
					etLastName.setEnabled(true);
					
					etName.setBackgroundResource(R.drawable.txt_field_verification1);
					etLastName.setBackgroundResource(R.drawable.txt_field_verification1);
					etEmail.setBackgroundResource(R.drawable.txt_field_verification1);
					etAreaCode.setBackgroundResource(R.drawable.txt_field_small);
					etMobileNum.setBackgroundResource(R.drawable.txt_field_verification1);
					etPassword.setBackgroundResource(R.drawable.txt_field_verification1);
				
					tvCountry.setEnabled(true);
					tvDOB.setEnabled(true);
					tvGender.setEnabled(true);
					tvChangePass.setEnabled(true);
					tvChangeMobile.setEnabled(true);
					if(Globals.language == 1)
					{
						tvCountry.setBackgroundResource(R.drawable.drop_down_large_arabic);
						tvDOB.setBackgroundResource(R.drawable.drop_down_large_arabic);
						tvGender.setBackgroundResource(R.drawable.drop_down_large_arabic);
					}
					else
					{
						tvCountry.setBackgroundResource(R.drawable.drop_down_large);
						tvDOB.setBackgroundResource(R.drawable.drop_down_large);
						tvGender.setBackgroundResource(R.drawable.drop_down_large);
					}
					
					tvChangePass.setVisibility(View.VISIBLE);
					tvChangePass.setTextColor(context.getResources().getColor(R.color.blue));
					tvChangePass.setPaintFlags(tvChangePass.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					
					tvChangeMobile.setVisibility(View.VISIBLE);
					tvChangeMobile.setTextColor(context.getResources().getColor(R.color.blue));
					tvChangeMobile.setPaintFlags(tvChangeMobile.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				}
				// Trace of the save click: count is 1, and valid input sends the update, after
				// which the increment makes count 2. While count is 2, further clicks match
				// neither branch and only keep incrementing until updated resets count to 0.
				if(count == 1)
				{
					String email = etEmail.getText().toString();
					String name = etName.getText().toString();
					String lastName = etLastName.getText().toString();
					String areacode = etAreaCode.getText().toString();
					String mobile = etMobileNum.getText().toString();
					String dob = tvDOB.getText().toString();
					String gender = tvGender.getText().toString();
					String country = tvCountry.getText().toString();
					
					// Every shown value except email must be non-empty; email is sent as it
					// stands.
					if(!name.equals("") && !lastName.equals("") && !areacode.equals("") && !mobile.equals("") && !dob.equals("") && !gender.equals("") && !country.equals(""))
					{
						// The id is sent as an empty string, and the password and middle name come
						// from the loaded profile, not from the screen.
						Patient patientNew = new Patient("", email, patientOriginal.getPassword(), gender, name, 
								patientOriginal.getTxt_middlename(), lastName, areacode, mobile, dob, country);
						
						Loading loading = new Loading(context);
						loading.show();
						WebTask.updatePatientProfile(MyAccountActivity.this, loading, patientNew);
					}
					else
					{
						if(Globals.language == 1)
							Globals.showToast(context, "الرجاء إدخال جميع التفاصيل");
						else
							Globals.showToast(context, "Please fill in all fields.");
						// stay in edit mode so the next click saves again
						count--;
					}
				}
				count++;
			}
		});
        
        // The adapter is opened only for the getCountries read and closed again, before any dialog
        // uses the list.
        db = new TestAdapter(context);
        db.createDatabase();
        db.open();
        countriesArrayList = db.getCountries();
        db.close();
        
        tvCountry.setOnClickListener(new OnClickListener() 
	    {		
	    	@Override
	    	public void onClick(View v) 
	    	{
	    		// setItems takes an array, so the list is copied into one sized to match on each
	    		// click.
	    		String[] countries = new String[countriesArrayList.size()];
				countriesArrayList.toArray(countries);
				countryPicker(countries);
	    	}
		});
        
        tvDOB.setOnClickListener(new OnClickListener() 
	    {		
	    	@Override
	    	public void onClick(View v) 
	    	{
	    		datePickerDialog();
	    	}
		});
        
        tvGender.setOnClickListener(new OnClickListener() 
	    {		
	    	@Override
	    	public void onClick(View v) 
	    	{
	    		genderPickerDialog();
	    	}
		});
        
        tvChangePass.setOnClickListener(new OnClickListener() 
	    {		
	    	@Override
	    	public void onClick(View v) 
	    	{
	    		change_passDialog();
	    	}
		});
        
        tvChangeMobile.setOnClickListener(new OnClickListener() 
	    {		
	    	@Override
	    	public void onClick(View v) 
	    	{
	    		// This screen is finished first, and Verification2Activity opens with
	    		// fromVerification set to false.
	    		finish();
	    		startActivity(new Intent(context, Verification2Activity.class).putExtra("fromVerification", false));
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	    	}
		});
         
        // The profile request starts last, after every listener is set, and the loading dialog
        // goes with it to WebTask.
        Loading loading = new Loading(context);
		loading.show();
		WebTask.patientProfile(MyAccountActivity.this, loading);
    }
    
    /**
     * Keeps the given Country objects and appends their names to CountryNames, then rebuilds
     * spinnerArry from the whole list. The names list is never cleared, so a second call appends
     * the same names again.
     */
    public void gotCountries(ArrayList<Country> country)
    {
		CountryObjects = country;
    	for (int j = 0; j < country.size(); j++)
    	{
    		CountryNames.add(country.get(j).getCountry());
    	}
    	
    	spinnerArry = new String[CountryNames.size()];
		spinnerArry = CountryNames.toArray(spinnerArry);
	}
    
    /**
     * The index given to the click handler points into the same array that was shown, so
     * countries[which] is the tapped name.
     */
    private void countryPicker(final String[] countries) 
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	if(Globals.language == 1)
    		builder.setTitle("اختر الدولة");
    	else
    		builder.setTitle("Select Country");

    	builder.setItems(countries, new DialogInterface.OnClickListener() 
    	{
	    	public void onClick(DialogInterface dialog, int which) 
	    	{
	    		tvCountry.setText(countries[which]);
    	    	dialog.dismiss();
	    	}
    	});
    	
    	AlertDialog alert = builder.create();
        alert.show();
	}
    
    /**
     * The dialog is built on 1 January 2011 (month 0), but updateDate after show moves it to
     * today's date.
     */
    private void datePickerDialog() 
	{
	    DatePickerDialog dateDlg = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() 
	    {
	    	@Override
	        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
	        {
	            Time chosenDate = new Time();
	            // Time.set takes day, month, year, with a 0-based month. Picking 5 March 1990
	            // arrives as monthOfYear 2 and is written as "1990-03-05".
	            chosenDate.set(dayOfMonth, monthOfYear, year);
	            // Passing true to toMillis ignores daylight saving when computing the instant that
	            // is then formatted.
	            long dtDob = chosenDate.toMillis(true);
	            CharSequence strDate = DateFormat.format("yyyy-MM-dd", dtDob);
	            tvDOB.setText(strDate);
	        }
	    }, 2011, 0, 1);
	    
	    if(Globals.language == 1)
	    {
	    	dateDlg.setMessage("الرجاء الإختيار التسجيل");
		}
		else
		{
			dateDlg.setMessage("Pick a date.");
		}
		   
		dateDlg.show();
		
		Calendar cal = Calendar.getInstance();
		int iDay = cal.get(Calendar.DAY_OF_MONTH);
		int iMonth = cal.get(Calendar.MONTH);
		int iYear = cal.get(Calendar.YEAR);
		
		dateDlg.updateDate(iYear,iMonth,iDay);
	}
    
    /**
     * Both branches do the same thing with the Arabic or English item array; the click handler
     * reads the same array it showed.
     */
    private void genderPickerDialog()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	
    	if(Globals.language == 1)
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
    	else
    	{
    		builder.setTitle("Select gender.");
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
     * Reads the first element of result.patients. Any missing key throws JSONException, which is
     * only printed, so patientOriginal keeps its earlier value (null on a first failure) and the
     * screen stays partly filled.
     */
    public void gotProfile(JSONObject json)
    {
    	try 
    	{
			JSONObject result = json.getJSONObject("result");
			JSONObject patient = result.getJSONArray("patients").getJSONObject(0);
			
			String id = patient.getString("id");
			String email = patient.getString("email");
			String password = patient.getString("password");
			String sex = patient.getString("sex");
			String txt_firstname = patient.getString("txt_firstname");
			String txt_middlename = patient.getString("txt_middlename");
			String txt_lastname = patient.getString("txt_lastname");
			String txt_areaCode = patient.getString("txt_areaCode");
			String txt_phone = patient.getString("txt_phone");
			String dob = patient.getString("dob");
			String country = patient.getString("nationality");
			
			// patientOriginal is assigned before any view is touched, so it holds the full server
			// record, including the real password.
			patientOriginal = new Patient(id, email, password, sex, txt_firstname, txt_middlename, 
					txt_lastname, txt_areaCode, txt_phone, dob, country);
			
			tvDOB.setText(dob);
			tvGender.setText(sex);
			// The password field shows the literal word "password", not the stored password.
			etPassword.setText("password");
			etName.setText(txt_firstname);
			etLastName.setText(txt_lastname);
			etEmail.setText(email);
			etAreaCode.setText(txt_areaCode);
			etMobileNum.setText(txt_phone);
			// An empty nationality falls back to the name returned by Globals.getCountryName.
			if(country.equals(""))
			{
				tvCountry.setText(Globals.getCountryName(context));
			}
			else
			{
				tvCountry.setText(country);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
    }
    
    /**
     * Called after a successful save. Setting count back to 0 makes the next button click enter
     * edit mode again, and the rest restores the locked state from onCreate.
     */
    public void updated(JSONObject json)
    {
    	if(Globals.language == 1)
    		Globals.showToast(context, "معلومات التحديث");
    	else
    		Globals.showToast(context, "Info Updated");
    	
    	count = 0;
    	bEditSave.setText(R.string.edit);
    	tvCountry.setEnabled(false);
        tvDOB.setEnabled(false);
        tvGender.setEnabled(false);
        tvChangePass.setEnabled(false);
        tvChangeMobile.setEnabled(false);
        
        tvChangePass.setVisibility(View.GONE);
        tvChangeMobile.setVisibility(View.GONE);
        
        etName.setEnabled(false);
        etLastName.setEnabled(false);
        etEmail.setEnabled(false);
        etAreaCode.setEnabled(false);
        etMobileNum.setEnabled(false);
        etPassword.setEnabled(false);
    }
    
    /**
     * Builds a new, empty change-password dialog, because the one whose button was pressed has
     * closed.
     */
    private void forceOpen()
	{
		change_passDialog();
	}
    
    /**
     * Builds the change-password dialog from the change_pass layout, with Arabic or English text
     * and the same checks in both branches. It cannot be cancelled by touching outside it or by
     * back; only its two buttons close it.
     */
    private void change_passDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		final LinearLayout form = (LinearLayout) this.getLayoutInflater().inflate(R.layout.change_pass, null);
		builder.setView(form).setCancelable(false);
		
		if(Globals.language == 1)
		{
			builder.setTitle("تغيير كلمة  السر");
			builder.setPositiveButton("حسنا", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					EditText oldPass = (EditText) form.findViewById(R.id.OldPassword);
					EditText newPass = (EditText) form.findViewById(R.id.NewPassword);
					EditText confirmPass = (EditText) form.findViewById(R.id.ConfirmPassword);
					
					String oldp = oldPass.getText().toString();
					String newp = newPass.getText().toString();
					String confirm = confirmPass.getText().toString();
					
					// All three fields must be filled and the new password must match the
					// confirmation. Otherwise a toast is shown and forceOpen shows a fresh dialog,
					// so whatever was typed is lost.
					if(!oldp.equals("") && !newp.equals("") && !confirm.equals(""))
					{
						if(newp.equals(confirm))
						{
							Loading loading = new Loading(context);
							loading.show();
							// The old and new passwords go to WebTask.changePassword together with
							// the loading dialog; the confirmation is only checked here.
							WebTask.changePassword(MyAccountActivity.this, loading, oldPass.getText().toString(), newPass.getText().toString());
							
							dialog.dismiss();
						}
						else
						{
							Globals.showToast(context, "لا تتطابق كلمات المرور");
							forceOpen();
						}
					}
					else
					{
						Globals.showToast(context, "الرجاء إدخال جميع التفاصيل");
						forceOpen();
					}
				}
			});
			builder.setNegativeButton("إلغاء", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					dialog.dismiss();
				}
			});
		}
		else
		{
			builder.setTitle("Change Password");
			builder.setPositiveButton("Done", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					EditText oldPass = (EditText) form.findViewById(R.id.OldPassword);
					EditText newPass = (EditText) form.findViewById(R.id.NewPassword);
					EditText confirmPass = (EditText) form.findViewById(R.id.ConfirmPassword);
					
					String oldp = oldPass.getText().toString();
					String newp = newPass.getText().toString();
					String confirm = confirmPass.getText().toString();
					
					// Same checks as the Arabic branch, with English messages.
					if(!oldp.equals("") && !newp.equals("") && !confirm.equals(""))
					{
						if(newp.equals(confirm))
						{
							Loading loading = new Loading(context);
							loading.show();
							WebTask.changePassword(MyAccountActivity.this, loading, oldPass.getText().toString(), newPass.getText().toString());
							
							dialog.dismiss();
						}
						else
						{
							Globals.showToast(context, "Passwords do not match.");
							forceOpen();
						}
					}
					else
					{
						Globals.showToast(context, "Please fill in all fields.");
						forceOpen();
					}
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					dialog.dismiss();
				}
			});
		}
		
		AlertDialog alert = builder.create();
		alert.show();	
	}
    
    /**
     * Only shows a toast; nothing on screen changes after a password change.
     */
    public void changed(JSONObject json)
    {
    	if(Globals.language == 1)
    		Globals.showToast(context, "تغيير كلمة  السر");
    	else
    		Globals.showToast(context, "Password changed.");
    }
    
    /**
     * Back always returns to DashBoardActivity, passing the global country ID as the countryID
     * extra.
     */
    @Override
	public void onBackPressed() 
    {
    	super.onBackPressed();
		
    	startActivity(new Intent(context, DashBoardActivity.class).
    			putExtra("countryID", Globals.countryID));
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		finish();
	}
}
