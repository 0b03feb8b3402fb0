/*
 * Takes the verification code for the user ID held in Globals and sends it through
 * WebTask.verification; a successful check calls back webResult. Resend shows the loading
 * indicator and requests a new code, Change opens Verification2Activity with fromVerification set,
 * and Cancel returns to sign-up. webResult stores the user ID and moves on to country selection.
 */
package com.example.eldarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eldarel.globals.Globals;
import com.eldarel.helpers.Loading;
import com.eldarel.helpers.WebTask;
import com.ixvavik.eldarel.R;

public class VerificationActivity extends Activity {

	Context context = this;

	Button bVerify;
	Button bCancel;

	EditText etCode;
	Button bResend;
	Loading loading;
	Button bChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification_screen);
		bVerify = (Button) findViewById(R.id.button_findAdoctor);
		bCancel = (Button) findViewById(R.id.button_Cancel);
		etCode = (EditText) findViewById(R.id.editText_code);
		bResend = (Button) findViewById(R.id.button_resend);
		// One Loading instance serves both the verify and resend requests.
		loading = new Loading(context);

		bCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, SignUpActivity.class));
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);
				finish();
			}
		});
		bVerify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!etCode.getText().toString().equals("")
						&& etCode.getText().toString().length() > 0) {
					// The int user ID is turned into a string by concatenation before it is sent
					// with the typed code.
					WebTask.verification(VerificationActivity.this, loading,
							Globals.userID + "", etCode.getText().toString());
				} else {
					if (Globals.language == 1) {
						Globals.showToast(context, "الرجاء إدخال رمز التفعيل");
					} else {
						Globals.showToast(context, "Enter verifcation code.");
					}
				}
			}
		});

		bResend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loading.show();
				WebTask.reVerification(VerificationActivity.this, loading,
						Globals.userID + "");
			}
		});
		
		bChange = (Button) findViewById(R.id.button_editMobileNum);
		
		bChange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This activity is not finished, so when Verification2Activity finishes on its
				// fromVerification path the user lands back here.
				startActivity(new Intent(context, Verification2Activity.class).
						putExtra("fromVerification", true));
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
			}
		});

	}

	public void webResult() {
		// Storing the ID means the next launch skips sign-up and, in SplashActivity, goes to
		// CountryActivity until a country is also stored.
		Globals.setUserID(Globals.userID + "");
		startActivity(new Intent(context, CountryActivity.class));
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		finish();
	}

}
