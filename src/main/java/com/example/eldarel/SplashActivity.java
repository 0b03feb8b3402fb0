/*
 * Shows the splash layout, reads the installed version name and passes it to WebTask.checkVersion
 * with this activity, whose reply comes back through gotResult. A true status routes by the stored
 * IDs: no user ID goes to SignUpActivity, a user without a country goes to CountryActivity, and
 * both go to DashBoardActivity with the country ID as an extra. A false status shows an Arabic or
 * English dialog whose button opens the store listing and closes the app screen.
 */
package com.example.eldarel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.eldarel.globals.Globals;
import com.eldarel.helpers.HAlertDialog;
import com.eldarel.helpers.WebTask;
import com.ixvavik.eldarel.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	Context context = this;

	private static final int SPLASH_DURATION = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		Globals.isArabicLanguage(); 
		  
		PackageInfo pInfo;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Navigation continues in gotResult once the version check returns
			WebTask.checkVersion(SplashActivity.this, 1, pInfo.versionName);

		} catch (PackageManager.NameNotFoundException e) {
			// When the lookup fails, no version check is sent, so no navigation follows from this
			// screen.
			e.printStackTrace();
		} 

	}
	
	public void gotResult(JSONObject result) {
		try {
			// A missing or non-boolean status throws JSONException, which is only printed below,
			// leaving the splash open.
			if (result.getBoolean("status")) {
				if (Globals.getUserID(SplashActivity.this) == null) {
					// Finishing first keeps the splash out of the back stack, and the zero
					// transition switches screens without animation.
					finish();
					Intent i = new Intent(SplashActivity.this,
							SignUpActivity.class);
					startActivity(i);
					overridePendingTransition(0, 0);
				} else if (Globals.getCountryID(SplashActivity.this) == null) {
					// The stored ID is a string; it is parsed into the shared int field that
					// VerificationActivity later sends to the server.
					Globals.userID = Integer.parseInt(Globals
							.getUserID(SplashActivity.this));
					finish();
					Intent i = new Intent(SplashActivity.this,
							CountryActivity.class);
					startActivity(i);
					overridePendingTransition(0, 0);
				} else {
					Globals.userID = Integer.parseInt(Globals
							.getUserID(SplashActivity.this));
					Globals.countryID = Integer.parseInt(Globals
							.getCountryID(SplashActivity.this));
					finish();
					Intent i = new Intent(SplashActivity.this,
							DashBoardActivity.class).putExtra("countryID",
							Globals.countryID);
					startActivity(i);
					overridePendingTransition(0, 0);
				}

				
			}else{

				// A language value of 1 selects Arabic text; any other value selects English.
				if (Globals.language == 1) {
					new HAlertDialog(SplashActivity.this, "EldaRel",
							"\u0647\u0646\u0627\u0643 \u062a\u062d\u062f\u064a\u062b \u0644\u0644Eldarel \u064a\u0631\u062c\u0649 \u062a\u0646\u0632\u064a\u0644 \u0623\u062d\u062f\u062b \u0627\u0644\u062a\u062d\u062f\u064a\u062b",
							"حسنا", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The market URI opens the store page for this package name,
									// and finish stops the outdated version from continuing past
									// the splash.
									final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + context.getPackageName()));
									startActivity(intent);
									finish();
								}
							});
									
				} else {
					new HAlertDialog(SplashActivity.this, "EldaRel",
							"There is an update for Eldarel. Please download the latest update.", "Ok", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + context.getPackageName()));
									startActivity(intent);
									finish();
								}
							});
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
