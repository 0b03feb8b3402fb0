/*
 * Lets the user request a password reset. The Verify button sends the entered text to
 * WebTask.forgotPassword while a Loading indicator is shown. Cancel and the back key both return
 * to LoginActivity with a right-slide animation and finish this screen.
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

public class ForgotPassActivity extends Activity {

	Button bVerify, bCancel;
	EditText etCode;
	Context context = this;
	/**
	 * Created once in onCreate and reused for every Verify press.
	 */
	Loading loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_pass);

		bVerify = (Button) findViewById(R.id.button_findAdoctor);
		bCancel = (Button) findViewById(R.id.button_Cancel);
		etCode = (EditText) findViewById(R.id.editText_code);

		loading = new Loading(context);

		bCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, LoginActivity.class));
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);
				finish();
			}
		});

		bVerify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = etCode.getText().toString();
				// Only empty text is rejected and there is no format check, so any non-empty
				// input, even spaces, is sent. A language value of 1 selects the first message;
				// any other value selects the English one.
				if (email.equals("") || email.length() <= 0) {
					if (Globals.language == 1){
						Globals.showToast(context, "أدخل عنوان بريد إلكتروني صالح");
					} else {
						Globals.showToast(context, "Enter valid email address.");
					}
				} else {
					// The indicator is shown before the request and passed to WebTask along with
					// this activity.
					loading.show();
					WebTask.forgotPassword(ForgotPassActivity.this,
							loading, etCode.getText().toString());
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		startActivity(new Intent(context, LoginActivity.class));
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		finish();
	}
}
