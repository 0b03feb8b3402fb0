/*
 * Supplies an ExpandableListView with groups of search results: each ResultsExpandable group holds
 * SearchResult children. Group rows show the group name, and child rows show one result with its
 * specialities, thumbnail and appointment information. getChildView chooses between slot buttons
 * and a next-available line according to the result's scheduleBoolean. Tapping a slot runs
 * gotoContinue, which records the time, moves the shared pager and starts loading booking data,
 * while the fourth button runs more. Labels switch text and alignment on Globals.language, where 1
 * selects the right-aligned strings.
 */
package com.eldarel.helpers;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarel.classes.Schedule;
import com.eldarel.classes.SearchResult;
import com.eldarel.classes.Speciality;
import com.eldarel.globals.Globals;
import com.eldarel.layouts.BookAppoinmentLayout;
import com.eldarel.layouts.HomeLayout;
import com.eldarel.layouts.SearchDetailLayout;
import com.eldarel.layouts.SearchResultsLayout;
import com.ixvavik.eldarel.R;
import com.example.eldarel.DashBoardActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultsExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<ResultsExpandable> groups;
	/**
	 * gotoContinue moves this pager to index 9 when a slot is tapped.
	 */
	ViewPager pager;

	public ResultsExpandableAdapter(Context context,
			ArrayList<ResultsExpandable> groups, ViewPager pager) {
		this.context = context;
		this.groups = groups;
		this.pager = pager;
	}

	/**
	 * Appends the group only if contains finds no equal entry, so ResultsExpandable's equals
	 * decides what counts as a duplicate. The item then goes to the end of that group's existing
	 * list, and the same list is set back on the group.
	 */
	public void addItem(SearchResult item, ResultsExpandable group) {
		if (!groups.contains(group)) {
			groups.add(group);
		}
		int index = groups.indexOf(group);
		ArrayList<SearchResult> ch = groups.get(index).getItems();
		ch.add(item);
		groups.get(index).setItems(ch);
	}

	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<SearchResult> chList = groups.get(groupPosition).getItems();
		return chList.get(childPosition);
	}

	/**
	 * Child and group ids are simply their positions within their own lists.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		final SearchResult child = (SearchResult) getChild(groupPosition,
				childPosition);
		// A recycled row is reused when one is offered, so every widget below is reset for this
		// child rather than set only when data is present.
		if (view == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = infalInflater.inflate(R.layout.search_item, null);
		}

		TextView name = (TextView) view.findViewById(R.id.docName);
		TextView clinic = (TextView) view.findViewById(R.id.textView_clinic);
		TextView address = (TextView) view.findViewById(R.id.locationPlace);
		TextView availability = (TextView) view
				.findViewById(R.id.button_nextAvailabilty);

		ImageView thumb = (ImageView) view.findViewById(R.id.imageView1);

		name.setText(child.getFullName());
		clinic.setText(child.getClinicName());
		address.setText(child.getCityCountry());

		if (Globals.language == 1) {
			availability.setText("اقرب موعد يوم");
		} else {
			availability.setText("Next Available");
		}

		TextView distance = (TextView) view.findViewById(R.id.distance);
		distance.setText(child.getDistance());

		LinearLayout specialityContainer = (LinearLayout) view
				.findViewById(R.id.textView_specialityname);

		// Cleared first because a recycled row still holds the previous child's speciality views;
		// without this step, entries from different results would pile up.
		specialityContainer.removeAllViews();

		// Each speciality becomes one small black TextView with 5px bottom padding. Language 1
		// right-aligns it and any other language left-aligns it.
		for (int i = 0; i < child.getSpecialityName().size(); i++) {

			TextView t1 = new TextView(context);

			if (Globals.language == 1) {
				t1.setGravity(Gravity.RIGHT);
			} else {
				t1.setGravity(Gravity.LEFT);
			}

			t1.setTextAppearance(context,

					android.R.style.TextAppearance_DeviceDefault_Small);

			t1.setTextColor(Color.BLACK);

			t1.setText(child.getSpecialityName().get(i).getName());

			t1.setPadding(0, 0, 0, 5);

			specialityContainer.addView(t1);

		}

		// For example, "a.jpg" loads the base image path followed by "a.jpg". Values such as
		// "null" or "abc", which have no dot, clear the image instead.
		if (child.getImage().contains(".") && !child.getImage().equals("")
				&& !child.getImage().equals("null")) {
			Globals.initializeImageLoader(context);
			Globals.imageLoader.displayImage("http://www.doctor-directory.example/images/"
					+ child.getImage(), thumb);
		} else {
			// Clearing the bitmap stops a recycled row from showing the previous result's picture.
			thumb.setImageBitmap(null);
		}

		LinearLayout schedules = (LinearLayout) view
				.findViewById(R.id.linearLayout_availableAppoi);
		Button button1 = (Button) view.findViewById(R.id.button1);
		Button button2 = (Button) view.findViewById(R.id.button2);
		Button button3 = (Button) view.findViewById(R.id.button3);
		Button button4 = (Button) view.findViewById(R.id.button4);

		// button4 is always labelled "more", and it is wired to more() only in the case with more
		// than three slots.
		if (Globals.language == 1) {
			button4.setText("المزيد");
		} else {
			button4.setText("more");
		}

		// INVISIBLE keeps the unused slot buttons' space, so the row width stays fixed.
		if (child.isScheduleBoolean()) {

			// Slots replace the single next-available line: the line is removed from the layout
			// and the button row is shown.
			availability.setVisibility(View.GONE);
			schedules.setVisibility(View.VISIBLE);

			// size selects how many buttons get a time, for example 2 gives times on button1 and
			// button2, with button3 and button4 hidden. A size of 0 matches none of the branches.
			int size = child.getSchedules().size();

			if (size == 1) {

				button1.setText(child.getSchedules().get(0).getTime());
				// The tag carries the scheduleId and the onClick handler casts it back to String,
				// so getScheduleId must return a String or the tap throws ClassCastException.
				button1.setTag(child.getSchedules().get(0).getScheduleId());

				button1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoContinue(child.getId(), (String) v.getTag(),
								((Button) v).getText().toString());
					}
				});

				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.INVISIBLE);
				button3.setVisibility(View.INVISIBLE);
				button4.setVisibility(View.INVISIBLE);

			} else if (size == 2) {

				button1.setText(child.getSchedules().get(0).getTime());
				button2.setText(child.getSchedules().get(1).getTime());

				button1.setTag(child.getSchedules().get(0).getScheduleId());
				button2.setTag(child.getSchedules().get(1).getScheduleId());

				button1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoContinue(child.getId(), (String) v.getTag(),
								((Button) v).getText().toString());
					}
				});

				button2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoContinue(child.getId(), (String) v.getTag(),
								((Button) v).getText().toString());

					}
				});

				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.VISIBLE);
				button3.setVisibility(View.INVISIBLE);
				button4.setVisibility(View.INVISIBLE);

			} else if (size == 3) {

				button1.setText(child.getSchedules().get(0).getTime());
				button2.setText(child.getSchedules().get(1).getTime());
				button3.setText(child.getSchedules().get(2).getTime());

				button1.setTag(child.getSchedules().get(0).getScheduleId());
				button2.setTag(child.getSchedules().get(1).getScheduleId());
				button3.setTag(child.getSchedules().get(2).getScheduleId());

				button1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoContinue(child.getId(), (String) v.getTag(),
								((Button) v).getText().toString());
					}
				});

				button2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoContinue(child.getId(), (String) v.getTag(),
								((Button) v).getText().toString());
					}
				});

				button3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoContinue(child.getId(), (String) v.getTag(),
								((Button) v).getText().toString());
					}
				});

				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.VISIBLE);
				button3.setVisibility(View.VISIBLE);
				button4.setVisibility(View.INVISIBLE);

			} else if (size > 3) {

				// With four or more slots only the first three become time buttons, and the fourth
				// shows "more"; for example, seven slots show times 0, 1 and 2 plus more.
				button1.setText(child.getSchedules().get(0).getTime());
				button2.setText(child.getSchedules().get(1).getTime());
				button3.setText(child.getSchedules().get(2).getTime());

				button1.setTag(child.getSchedules().get(0).getScheduleId());
				button2.setTag(child.getSchedules().get(1).getScheduleId());
				button3.setTag(child.getSchedules().get(2).getScheduleId());
				button4.setTag(child.getSchedules().get(3).getScheduleId());

				button1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoContinue(child.getId(), (String) v.getTag(),
								((Button) v).getText().toString());
					}
				});

				button2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoContinue(child.getId(), (String) v.getTag(),
								((Button) v).getText().toString());

					}
				});

				button3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoContinue(child.getId(), (String) v.getTag(),
								((Button) v).getText().toString());
					}
				});

				button4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						more(child.getId());

					}
				});

				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.VISIBLE);
				button3.setVisibility(View.VISIBLE);
				button4.setVisibility(View.VISIBLE);

			}

		} else {

			// Without slots, the button row is removed from the layout and the availability text
			// is built from the result's scheduleNext JSON.
			availability.setVisibility(View.VISIBLE);
			schedules.setVisibility(View.GONE);
			JSONObject json = child.getScheduleNext();
			try {

				// getString throws JSONException when the key is absent, which sends control to
				// the catch block below.
				String date = json.getString("scheduleDate");
				String time = json.getString("scheduleTime");

				// The text is shown unless both values are empty: date "x" with time "" still
				// shows "Next Available - x - ", and only "" with "" shows no appointments.
				if (!(date.length() <= 0 && time.length() <= 0)) {

					if (Globals.language == 1) {
						availability.setText(time + " - " + date
								+ " - اقرب موعد يوم");
					} else {
						availability.setText("Next Available - " + date + " - "
								+ time);
					}

				} else {
					if (Globals.language == 1) {
						availability.setText("لا يوجد مواعيد متاحة");
					} else {
						availability.setText("No appointments available");
					}
				}
			} catch (JSONException e) {
				// A missing key falls back to a no-appointments message. The language-1 text
				// differs from the one used in the empty case above.
				if (Globals.language == 1) {
					availability.setText("لا المواعيد المتاحة");
				} else {
					availability.setText("No appointments available");
				}
				e.printStackTrace();
			}
		}

		return view;
	}

	public int getChildrenCount(int groupPosition) {
		ArrayList<SearchResult> chList = groups.get(groupPosition).getItems();
		return chList.size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * The group row only shows the group's name, reusing a recycled view when one is given.
	 */
	public View getGroupView(int groupPosition, boolean isLastChild, View view,
			ViewGroup parent) {
		ResultsExpandable group = (ResultsExpandable) getGroup(groupPosition);
		if (view == null) {
			LayoutInflater inf = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inf.inflate(R.layout.group_item, null);
		}
		TextView tv = (TextView) view.findViewById(R.id.groupName);
		tv.setText(group.getName());
		return view;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The context must be a DashBoardActivity, because it is cast to that type for the web call;
	 * any other context throws ClassCastException on tap.
	 */
	private void gotoContinue(String docID, String scheduleID, String time) {

		// The time is stored in a static field on SearchResultsLayout before the pager moves, for
		// other screens to read.
		SearchResultsLayout.timeForCalendar = time;

		pager.setCurrentItem(9, false);

		// The loading dialog is shown before the request and handed to the web call along with the
		// activity.
		Loading loading = new Loading(context);
		loading.show();

		WebTask.getReasonAndInsuranceByDocID((DashBoardActivity) context,
				loading, docID);
		// The doctor and schedule ids are passed to the booking layout after the web request
		// starts.
		BookAppoinmentLayout.setValues(docID, scheduleID);
	}

	private void more(String docID) {

		// firstTime is set before setValues, which receives the doctor id and HomeLayout's static
		// final_date.
		SearchDetailLayout.firstTime = true;
		SearchDetailLayout.setValues(docID, HomeLayout.final_date);

	}

}
