/*
 * Shows the user's appointments in an expandable list with an upcoming group and a previous group,
 * built from a JSON response. getAppointments shows a Loading dialog and starts
 * WebTask.myAppointments. gotAppoinments parses the response into the two static lists and
 * replaces the list's adapter. Tapping a child stores that appointment's ids and date in public
 * static fields, switches the pager to page 2, and fills AppointmentDetailLayout, flagging
 * previous-group entries as old. Because the state is static, the ViewPager constructor must run
 * before either static method, which both rely on context or expList.
 */
package com.eldarel.layouts;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.eldarel.classes.Appointment;
import com.eldarel.globals.Globals;
import com.eldarel.helpers.ExpandListAdapter;
import com.eldarel.helpers.ExpandListGroup;
import com.eldarel.helpers.Loading;
import com.eldarel.helpers.WebTask;
import com.ixvavik.eldarel.R;
import com.example.eldarel.DashBoardActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentLayout extends RelativeLayout {

	static Context context;
	/**
	 * Child positions in group 1 index into this list, filled by gotAppoinments.
	 */
	static ArrayList<Appointment> appointmentsListPrevious = new ArrayList<Appointment>();
	/**
	 * Child positions in group 0 index into this list.
	 */
	static ArrayList<Appointment> appointmentsListUpcoming = new ArrayList<Appointment>();
	static ExpandableListView expList;
	static ExpandListAdapter adapter;
	ViewPager pager;
	
	
	/**
	 * Selection state, overwritten on every child click.
	 */
	public static String AppoiID = null,DocID;
	/**
	 * Joined with hyphens and no zero padding, so a month of "3" stays "3" in the result.
	 */
	public static String appoiDate;

	public AppointmentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AppointmentLayout(Context context, ViewPager pager) {
		super(context);
		this.context = context;
		this.pager = pager;
		init();
	}

	private void init() {
		RelativeLayout lytContainer = (RelativeLayout) View.inflate(
				getContext(), R.layout.appointments_screen, null);
		addView(lytContainer);

		expList = (ExpandableListView) findViewById(R.id.expandableListView1);

		expList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				Appointment app = null;

				// Group 0 is upcoming and group 1 previous, matching the order in which
				// gotAppoinments adds the groups.
				if (groupPosition == 0) {
					app = appointmentsListUpcoming.get(childPosition);
					AppoiID = app.getId();
					DocID = app.getDoctorId();
					appoiDate = app.getYear()+"-"+ app.getMonth()+"-"+app.getDay();
					
					// The page switches before setValues fills the detail views; both happen
					// within the same click.
					pager.setCurrentItem(2, false);

					AppointmentDetailLayout.setValues(
							app.getFullName(),
							app.getArea(),
							app.getAppointmentDate() + " - "
									+ app.getAppointmentTime(),
							app.getReason_name(), app.getInsurance_name(),
							app.getImage(), app.getLatitude(),
							app.getLongitude(),false);

				} else if (groupPosition == 1) {
					app = appointmentsListPrevious.get(childPosition);
					AppoiID = app.getId();
					DocID = app.getDoctorId();
					appoiDate = app.getYear()+"-"+ app.getMonth()+"-"+app.getDay();
					pager.setCurrentItem(2, false);

					AppointmentDetailLayout.setValues(
							app.getFullName(),
							app.getArea(),
							app.getAppointmentDate() + " - "
									+ app.getAppointmentTime(),
							app.getReason_name(), app.getInsurance_name(),
							app.getImage(), app.getLatitude(),
							app.getLongitude(),true);
				}

				// Returning false reports the click as not consumed.
				return false;
			}
		});
	}

	public static void getAppointments() {

		Loading loading = new Loading(context);
		loading.show();
		// context must be a DashBoardActivity here, or the cast throws ClassCastException.
		WebTask.myAppointments((DashBoardActivity) context, loading);
	}

	public static void gotAppoinments(JSONObject json) {
		// Cleared first so a repeated response replaces the lists instead of appending duplicates.
		appointmentsListPrevious.clear();
		appointmentsListUpcoming.clear();

		try {

			// A missing key or object throws JSONException, caught below. Parsing then stops
			// partway, and the adapter is not rebuilt.
			JSONObject resultPast = json.getJSONObject("resultPast");
			JSONArray previousAappointments = resultPast
					.getJSONArray("previousAappointments");

			for (int i = 0; i < previousAappointments.length(); i++) {
				JSONObject app = previousAappointments.getJSONObject(i);

				// Every field is read with getString, so numeric JSON values arrive as their
				// string form.
				appointmentsListPrevious.add(new Appointment(app
						.getString("appointmentDate"), app
						.getString("appointmentTime"), app.getString("id"), app
						.getString("doctorId"), app.getString("fullName"), app
						.getString("image"), app.getString("area"), app
						.getString("insurance_name"),
						app.getString("insurance_id"),
						app.getString("reason_name"),
						app.getString("reason_id"), app.getString("year"), app
								.getString("month"), app.getString("day"), app
								.getString("latitude"),
						app.getString("longitude"), app
								.getString("releativeName")));
			}

			JSONObject resultfuture = json.getJSONObject("resultfuture");
			JSONArray futureAappointments = resultfuture
					.getJSONArray("futureAappointments");

			for (int i = 0; i < futureAappointments.length(); i++) {
				JSONObject app = futureAappointments.getJSONObject(i);

				appointmentsListUpcoming.add(new Appointment(app
						.getString("appointmentDate"), app
						.getString("appointmentTime"), app.getString("id"), app
						.getString("doctorId"), app.getString("fullName"), app
						.getString("image"), app.getString("area"), app
						.getString("insurance_name"),
						app.getString("insurance_id"),
						app.getString("reason_name"),
						app.getString("reason_id"), app.getString("year"), app
								.getString("month"), app.getString("day"), app
								.getString("latitude"),
						app.getString("longitude"), app
								.getString("releativeName")));
			}

			int upcomingSize = appointmentsListUpcoming.size();
			int previousSize = appointmentsListPrevious.size();

			// Both sizes are logged at error level after parsing.
			Log.e("upcomingSize", "" + upcomingSize);
			Log.e("previousSize", "" + previousSize);

			ArrayList<ExpandListGroup> group = new ArrayList<ExpandListGroup>();
			ExpandListGroup group1 = new ExpandListGroup();

			if (Globals.language == 1)
				group1.setName("مواعيدي القادمة");
			else
				group1.setName("UPCOMING");
			group1.setItems(appointmentsListUpcoming);
			group.add(group1);

			ExpandListGroup group2 = new ExpandListGroup();

			if (Globals.language == 1)
				group2.setName("مواعيدي السابقة");
			else
				group2.setName("PREVIOUS");

			group2.setItems(appointmentsListPrevious);
			group.add(group2);

			// A fresh adapter is built on each response, with the upcoming group first and the
			// previous group second.
			adapter = new ExpandListAdapter(context, group);
			expList.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			// Both groups are expanded so entries show without the user tapping a header.
			expList.expandGroup(0);
			expList.expandGroup(1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
