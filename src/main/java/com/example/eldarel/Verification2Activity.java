/*
 * Lets the user replace their mobile number by picking an area code from a dialog and typing the
 * number. Update sends both through WebTask.updateMobileNumber behind a loading indicator, and the
 * reply arrives in updateResult. On success the stored IDs are cleared, sign-up is opened and any
 * open dashboard is closed. The fromVerification extra decides whether Cancel and Back just
 * finish, returning to VerificationActivity, or open MyAccountActivity.
 */
package com.example.eldarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldarel.classes.AreaCodes;
import com.eldarel.globals.Globals;
import com.eldarel.helpers.Loading;
import com.eldarel.helpers.WebTask;
import com.ixvavik.eldarel.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Verification2Activity extends Activity {

	Context context = this;

	Button bUpdate;
	Button bCancel;

	EditText etNumber;

	TextView tvAreaCode;

	Loading loading;
	
	ArrayList<AreaCodes> areaCodesArrayList = new ArrayList<AreaCodes>();
	
	boolean fromVerification = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification_screen2);
		bUpdate = (Button) findViewById(R.id.button_updateNum);
		bCancel = (Button) findViewById(R.id.button_Cancel);

		etNumber = (EditText) findViewById(R.id.editText5);

		tvAreaCode = (TextView) findViewById(R.id.textView4);
		
		// VerificationActivity passes true; a caller that omits the key gets false, which sends
		// Cancel and Back to My account.
		fromVerification =  getIntent().getExtras().getBoolean("fromVerification");
		 
		bCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(fromVerification){
					finish();	
				}else{
					startActivity(new Intent(context, MyAccountActivity.class));
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_right); 
					finish();
				}
				
			}
		});

		bUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the number and the area code must be non-empty; in this code the area code
				// text is set only by the picker dialog.
				if (!etNumber.getText().toString().equals("")
						&& etNumber.getText().toString().length() > 0 && !tvAreaCode.getText().toString().equals("")
						&& tvAreaCode.getText().toString().length() > 0	) {
					String areaCode = tvAreaCode.getText().toString();
					String mobile = etNumber.getText().toString();
					loading = new Loading(context);
					loading.show();
					WebTask.updateMobileNumber(Verification2Activity.this,
							loading, areaCode,mobile);
				} else {
					if (Globals.language == 1) {
						Globals.showToast(context, "أدخل رقم الهاتف النقال");
					} else {
						Globals.showToast(context, "Enter mobile number");
						
					}
				}
			}
		});
		
		String[] areaCodes;
		if(Globals.language == 1){
			areaCodes = getResources().getStringArray(R.array.areaCodes2AR);
		}else{
			areaCodes = getResources().getStringArray(R.array.areaCodes2);	
		}
        
		// Each entry holds the code after '|' and the country name after '#', separated by a comma
		areaCodesArrayList.clear();
		// For an entry like "a|965,b#Kuwait" the split gives "a|965" and "b#Kuwait", so code is
		// "965" and name is "Kuwait"; a part with no marker keeps its whole text, since
		// lastIndexOf returns -1.
		for(int i=0;i< areaCodes.length;i++){
			Log.d("areaCodes",areaCodes[i]);
			String[] splits = areaCodes[i].split(",");
			Log.i("splits[0]", splits[0]);
			Log.i("splits[1]", splits[1]);
			String code = splits[0].substring(splits[0].lastIndexOf("|")+1, splits[0].length());
			Log.e("code", code);
			String name = splits[1].substring(splits[1].lastIndexOf("#")+1, splits[1].length());
			Log.e("name", name);
			areaCodesArrayList.add(new AreaCodes(code,name));
		}
		
		
		tvAreaCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Labels are rebuilt on each click in list order, so the dialog index matches the
				// list position.
				String[] codes = new String[areaCodesArrayList.size()];
				for(int i=0;i< areaCodesArrayList.size();i++){
					codes[i] = areaCodesArrayList.get(i).getAreaCodeWithCountry();
				}
				areaCodePickerDialog(codes);
			}
		});

	
	}

	public void gotAreaCodes(JSONObject result) {
		
	}

	private void areaCodePickerDialog(final String[] codes) {
		// setup the alert builder
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Globals.language == 1) {
			builder.setTitle("اختر منطقة كود");
		} else {
			builder.setTitle("Select Area Code");
		}

		builder.setItems(codes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen label is mapped back to its bare code, so only the code, not the
				// country name, is shown and later sent on Update.
				String id = returnAreaCode(codes[which]);
				tvAreaCode.setText(id);
				dialog.dismiss();
			}
		});

		// create and show the alert dialog
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Searches linearly and returns the first entry whose label matches, so duplicate labels
	 * resolve to the earliest code; no match gives null.
	 */
	private String returnAreaCode(String label) {
		for (int i = 0; i < areaCodesArrayList.size(); i++) {
			if (label.equals(areaCodesArrayList.get(i).getAreaCodeWithCountry())) {
				return areaCodesArrayList.get(i).getAreaCode();
			}
		}
		return null;

	}

	public void updateResult(JSONObject result) {
		try {
			boolean status = result.getBoolean("status");
			if (status) {
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
				finish();
				
				// Clearing the stored IDs makes the next launch route to sign-up.
				// The dashboard is open only when the number is changed from My account.
				Globals.setUserID(null);
				Globals.setCountryID(null);
				
				startActivity(new Intent(context, SignUpActivity.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
				// The dashboard is reached through its static reference and finished, so Back
				// cannot return to a screen built on the cleared IDs.
				if (DashBoardActivity.dashboard != null)
					DashBoardActivity.dashboard.finish();
			} else {
				// On failure the server message is shown and the screen stays open so the user can
				// correct the number and retry.
				Globals.showToast(context, result.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Mirrors the Cancel button so both exits lead to the same place for each entry path.
		if(fromVerification){
			finish();	
		}else{
			startActivity(new Intent(context, MyAccountActivity.class));
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right); 
			finish();
		}
		
	}
}
