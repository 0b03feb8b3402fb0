/*
 * Inflates an appointment detail screen into this RelativeLayout and keeps its views in static
 * fields, so the static setValues can fill them without an instance. setValues records whether the
 * appointment is a past one in isPrevious. The settings button reads that flag when it switches
 * the pager to page 3, hiding or showing SettingsLayout's reschedule and cancel buttons. The back
 * button returns to page 1. A constructor must run before setValues, because setValues writes to
 * the static views and uses the context that only the ViewPager constructor assigns.
 */
package com.eldarel.layouts;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarel.globals.Globals;
import com.ixvavik.eldarel.R;

public class AppointmentDetailLayout extends RelativeLayout {

	/**
	 * Assigned only by the ViewPager constructor; setValues hands it to
	 * Globals.initializeImageLoader.
	 */
	static Context context;
	static TextView tvName, tvLocation, tvDateTime, tvReason, tvInsurance;
	static FrameLayout bSettings;
	static Button bBack;
	static ImageView imThumb;
	ViewPager pager;
	/**
	 * Written by setValues and read on each settings click, so the settings page follows the
	 * appointment last shown.
	 */
	public static boolean isPrevious=false;

	/**
	 * Coordinates from the most recent setValues call, kept as the raw strings passed in.
	 */
	static String docLatitude, docLongitude;

	public AppointmentDetailLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AppointmentDetailLayout(Context context, ViewPager pager) {

		super(context);
		this.context = context;
		this.pager = pager;
		init();
	}

	private void init() {

		RelativeLayout lytContainer = (RelativeLayout) View.inflate(
				getContext(), R.layout.appointment_detail_screen, null);
		addView(lytContainer);
		tvName = (TextView) findViewById(R.id.textView_name);
		tvLocation = (TextView) findViewById(R.id.textView_location);
		tvDateTime = (TextView) findViewById(R.id.textView_whenDateTime);
		tvReason = (TextView) findViewById(R.id.textView_reason);
		tvInsurance = (TextView) findViewById(R.id.textView_insurance);
		bSettings = (FrameLayout) findViewById(R.id.button_settings);
		bSettings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pager.setCurrentItem(3, false);
				// Past appointments get GONE rather than INVISIBLE buttons, so the hidden
				// reschedule and cancel controls take no space.
				if(isPrevious){
					SettingsLayout. bReschedule.setVisibility(View.GONE);
		        	SettingsLayout. bCancelAppoi.setVisibility(View.GONE);
				}else{
					SettingsLayout. bReschedule.setVisibility(View.VISIBLE);
		        	SettingsLayout. bCancelAppoi.setVisibility(View.VISIBLE);
				}
			}
		});

		bBack = (Button) findViewById(R.id.button_backDetail1);
		bBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pager.setCurrentItem(1, false);
			}
		});

		imThumb = (ImageView) findViewById(R.id.imageView1);
	}

	public static void setValues(String name, String location, String dateTime,
			String reason, String insurance, String url, String latitude,
			String longitude,boolean isOldAppointments) {

		isPrevious=isOldAppointments;
		
		tvName.setText(name);
		tvLocation.setText(location);
		tvDateTime.setText(dateTime);
		tvReason.setText(reason);
		tvInsurance.setText(insurance);

		docLatitude = latitude;
		docLongitude = longitude;

		// An empty reason or insurance is replaced by a placeholder whose wording depends on
		// Globals.language, checked against 1.
		if (Globals.language == 1) {
			if (reason.equals(""))
				tvReason.setText("لم يتم تحديده");
			if (insurance.equals(""))
				tvInsurance.setText("لم يتم تحديده");
		} else {
			if (reason.equals(""))
				tvReason.setText("Not specified");
			if (insurance.equals(""))
				tvInsurance.setText("Not specified");
		}

		// The thumbnail is cleared unless url contains a dot; for example "doc12.jpg" is appended
		// to the fixed image path, while "" or "null" clears it.
		if (!url.contains(".") || url.equals("") || url.equals("null")) {
			imThumb.setImageBitmap(null);
		} else {

			// The image loader is initialised on every call that displays an image.
			Globals.initializeImageLoader(context);
			Globals.imageLoader.displayImage("http://www.medbook.example/images/"
					+ url, imThumb);
		}
	}
}
