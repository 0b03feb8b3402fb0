/*
 * Collects an email and password and hands them to WebTask.logIn with a Loading indicator.
 * notVerified and gotoHome are the public entry points for moving on after login: each stores the
 * numeric user id in Globals, then opens the verification screen, country selection or the
 * dashboard. Cancel opens SignUpActivity, and the forgot-password button opens ForgotPassActivity
 * without finishing this screen.
 */
package com.example.eldarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.eldarel.globals.Globals;
import com.eldarel.helpers.Loading;
import com.eldarel.helpers.WebTask;
import com.ixvavik.eldarel.R;

public class LoginActivity extends Activity {
	Button bCancel;
	Button bForgotPass;
	Button bDone;
	EditText etEmail, etPassword;
	Context context = this;
	CheckBox cbRememberMe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_screen);

		bCancel = (Button) findViewById(R.id.button_Cancel);
		bDone = (Button) findViewById(R.id.button_Done);
		bForgotPass = (Button) findViewById(R.id.button_forgotPass);

		etEmail = (EditText) findViewById(R.id.editText_Email);
		etPassword = (EditText) findViewById(R.id.editText_Password);

		cbRememberMe = (CheckBox)findViewById(R.id.checkBox1);
		
		bCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(context, SignUpActivity.class));
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);
				finish();
			}
		});

		bDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = etEmail.getText().toString();
				String password = etPassword.getText().toString();
				// Both fields must be non-empty. A fresh Loading is built for each attempt and
				// passed to WebTask with this activity.
				if (!email.equals("") && !password.equals("")) {
					Loading loading = new Loading(context);
					loading.show();
					WebTask.logIn(LoginActivity.this, loading, email, password);
				} else {
					if (Globals.language == 1){
						Globals.showToast(context, "الرجاء إدخال البريد الإلكتروني وكلمة السر");
					} else {
						Globals.showToast(context, "Please enter email and password.");
					}
				}
			}
		});

		bForgotPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This activity is not finished here, so it stays beneath the reset screen.
				startActivity(new Intent(context, ForgotPassActivity.class));
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
			}
		});
	}

	/**
	 * Stores the id, then opens VerificationActivity. Integer.parseInt throws
	 * NumberFormatException on a non-numeric id, before anything is stored or started.
	 */
	public void notVerified(String id) {
		Globals.userID = Integer.parseInt(id);
		Globals.getUserID(context);
		Globals.setUserID(id);
		startActivity(new Intent(context, VerificationActivity.class));
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		finish();
	}

	public void gotoHome(String id) {
		Globals.userID = Integer.parseInt(id);
		Globals.getUserID(context);
		Globals.setUserID(id);

		// A null stored country sends the user to CountryActivity first. Otherwise the stored
		// string is parsed to an int and passed as countryID, with noti set to false, so that
		// string must be numeric.
		if (Globals.getCountryID(context) == null) {
			startActivity(new Intent(context, CountryActivity.class));
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			finish();
		} else {
			startActivity(new Intent(context, DashBoardActivity.class)
					.putExtra("countryID", Integer.parseInt(Globals.getCountryID(context)))
					.putExtra("noti", false));
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			finish();
		}
	}
}
