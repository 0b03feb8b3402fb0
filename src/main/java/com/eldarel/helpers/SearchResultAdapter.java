/*
 * Binds a list of SearchResult entries to rows of the search_item layout and turns taps on a row's
 * time buttons into booking. getView fills each recycled row with name, clinic, location,
 * distance, photo and one text view per specialty. It then shows either up to three slot buttons
 * plus a more button, or a single next-available line built from JSON. Slot taps call
 * gotoContinue, which moves the shared ViewPager and passes ids to the booking layout through
 * static setters, while the more button calls more for the detail layout. Text is Arabic when
 * Globals.language is 1, otherwise English.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarel.classes.SearchResult;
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

public class SearchResultAdapter extends BaseAdapter {

	private Context context;
	LayoutInflater inflater;
	/**
	 * The constructor replaces this with the caller's list by reference, so the caller's later
	 * edits show after notifyDataSetChanged; every bind reads it by position.
	 */
	ArrayList<SearchResult> array = new ArrayList<SearchResult>();
	ViewPager pager;

	public SearchResultAdapter(Context _context, ArrayList<SearchResult> array,
			ViewPager pager) {

		this.context = _context;
		this.array = array;
		inflater = LayoutInflater.from(context);

		this.pager = pager;
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		viewHolder holder = null;

		// A null convertView means no row is free for reuse, so a new one is inflated and given a
		// fresh holder as its tag; a recycled row brings back its holder and still shows the
		// previous entry, so every field below is overwritten.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_item, null);
			holder = new viewHolder();
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		holder.name = (TextView) convertView.findViewById(R.id.docName);
		holder.clinic = (TextView) convertView.findViewById(R.id.textView_clinic);
		holder.address = (TextView) convertView.findViewById(R.id.locationPlace);
		holder.availability = (TextView) convertView.findViewById(R.id.button_nextAvailabilty);
		holder.thumb = (ImageView) convertView.findViewById(R.id.imageView1);

		
		holder.name.setText(array.get(position).getFullName());
		holder.clinic.setText(array.get(position).getClinicName());
		holder.address.setText(array.get(position).getCityCountry());
		
		if(Globals.language == 1){
			holder.availability.setText("المقبل متاح");	
		}else{
			holder.availability.setText("Next Available");	
		}
		
		holder.distance = (TextView) convertView.findViewById(R.id.distance);
		holder.distance.setText(array.get(position).getDistance());
		
		holder.specialityContainer = (LinearLayout) convertView.findViewById(R.id.textView_specialityname);
		
		// Cleared first because a recycled row still holds the specialty views of the entry it
		// showed before; without this the labels would pile up as the list scrolls.
		holder.specialityContainer.removeAllViews();

		for (int i = 0; i < array.get(position).getSpecialityName().size(); i++) {
			
			TextView t1 = new TextView(context);
			// Specialty lines align right in Arabic mode and left otherwise, each with 5 pixels of
			// bottom padding.
			if(Globals.language == 1){
				t1.setGravity(Gravity.RIGHT);	
			}else{
				t1.setGravity(Gravity.LEFT);
			}
			
			t1.setTextAppearance(context,
					android.R.style.TextAppearance_DeviceDefault_Small);
			t1.setTextColor(Color.BLACK);
			t1.setText(array.get(position).getSpecialityName().get(i)
					.getName());
			t1.setPadding(0, 0, 0, 5);
			holder.specialityContainer.addView(t1);
		}
		
		// The photo is loaded only when the image name contains a dot and is neither empty nor the
		// text null; for example doc12.jpg is fetched from the image host, while null or photo
		// clears the thumbnail so a recycled row does not keep another doctor's picture.
		if (array.get(position).getImage().contains(".")
				&& !array.get(position).getImage()
						.equals("")
				&& !array.get(position).getImage()
						.equals("null")) {
			Globals.initializeImageLoader(context);
			Globals.imageLoader
					.displayImage(
							"http://www.medbook.example/images/"
									+ array.get(position).getImage(),
							holder.thumb);
		} else {
			holder.thumb.setImageBitmap(null);
		}
		holder.schedules = (LinearLayout) convertView
				.findViewById(R.id.linearLayout_availableAppoi);
		holder.button1 = (Button) convertView.findViewById(R.id.button1);
		holder.button2 = (Button) convertView.findViewById(R.id.button2);
		holder.button3 = (Button) convertView.findViewById(R.id.button3);
		holder.button4 = (Button) convertView.findViewById(R.id.button4);
		
		if(Globals.language == 1){
			holder.button4.setText("المزيد");	
		}else{
			holder.button4.setText("more");	
		}
		

		// The schedule count picks the buttons: 1, 2 or 3 schedules fill that many, and more than
		// 3 fill three and show the fourth. Unused buttons are INVISIBLE, not GONE, so the row
		// keeps its width. Each slot button carries its schedule id as tag and its time as text,
		// which onClick reads back.
		if (array.get(position).isScheduleBoolean()) {

			holder.availability.setVisibility(View.GONE);
			holder.schedules.setVisibility(View.VISIBLE);

			if (array.get(position).getSchedules().size() == 1) {
				holder.button1.setText(array.get(position).getSchedules()
						.get(0).getTime());
				holder.button1.setTag(array.get(position).getSchedules().get(0)
						.getScheduleId());
				// The id is read from the list at click time through the captured position, and
				// the tag is cast to String, so a schedule id of another type would throw on
				// click.
				holder.button1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoContinue(array.get(position).getId(),(String) v.getTag(), ((Button)v).getText().toString());
					}
				});
				holder.button1.setVisibility(View.VISIBLE);
				holder.button2.setVisibility(View.INVISIBLE);
				holder.button3.setVisibility(View.INVISIBLE);
				holder.button4.setVisibility(View.INVISIBLE);
			} else if (array.get(position).getSchedules().size() == 2) {
				holder.button1.setText(array.get(position).getSchedules()
						.get(0).getTime());
				holder.button2.setText(array.get(position).getSchedules()
						.get(1).getTime());
				holder.button1.setTag(array.get(position).getSchedules().get(0)
						.getScheduleId());
				holder.button2.setTag(array.get(position).getSchedules().get(1)
						.getScheduleId());
				holder.button1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoContinue(array.get(position).getId(),(String) v.getTag(), ((Button)v).getText().toString());
					}
				});
				holder.button2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoContinue(array.get(position).getId(),(String) v.getTag(), ((Button)v).getText().toString());
					}
				});
				holder.button1.setVisibility(View.VISIBLE);
				holder.button2.setVisibility(View.VISIBLE);
				holder.button3.setVisibility(View.INVISIBLE);
				holder.button4.setVisibility(View.INVISIBLE);
			} else if (array.get(position).getSchedules().size() == 3) {
				holder.button1.setText(array.get(position).getSchedules()
						.get(0).getTime());
				holder.button2.setText(array.get(position).getSchedules()
						.get(1).getTime());
				holder.button3.setText(array.get(position).getSchedules()
						.get(2).getTime());
				holder.button1.setTag(array.get(position).getSchedules().get(0)
						.getScheduleId());
				holder.button2.setTag(array.get(position).getSchedules().get(1)
						.getScheduleId());
				holder.button3.setTag(array.get(position).getSchedules().get(2)
						.getScheduleId());
				holder.button1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoContinue(array.get(position).getId(),(String) v.getTag(), ((Button)v).getText().toString());
					}
				});
				holder.button2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoContinue(array.get(position).getId(),(String) v.getTag(), ((Button)v).getText().toString());
					}
				});
				holder.button3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoContinue(array.get(position).getId(),(String) v.getTag(), ((Button)v).getText().toString());
					}
				});
				holder.button1.setVisibility(View.VISIBLE);
				holder.button2.setVisibility(View.VISIBLE);
				holder.button3.setVisibility(View.VISIBLE);
				holder.button4.setVisibility(View.INVISIBLE);

			} else if (array.get(position).getSchedules().size() > 3) {
				holder.button1.setText(array.get(position).getSchedules()
						.get(0).getTime());
				holder.button2.setText(array.get(position).getSchedules()
						.get(1).getTime());
				holder.button3.setText(array.get(position).getSchedules()
						.get(2).getTime());
				holder.button1.setTag(array.get(position).getSchedules().get(0)
						.getScheduleId());
				holder.button2.setTag(array.get(position).getSchedules().get(1)
						.getScheduleId());
				holder.button3.setTag(array.get(position).getSchedules().get(2)
						.getScheduleId());
				holder.button4.setTag(array.get(position).getSchedules().get(3)
						.getScheduleId());

				holder.button1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoContinue(array.get(position).getId(),(String) v.getTag(), ((Button)v).getText().toString());
					}
				});

				holder.button2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoContinue(array.get(position).getId(),(String) v.getTag(), ((Button)v).getText().toString());
					}
				});

				holder.button3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoContinue(array.get(position).getId(),(String) v.getTag(), ((Button)v).getText().toString());
					}
				});

				holder.button4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						more(array.get(position).getId());
					}
				});

				holder.button1.setVisibility(View.VISIBLE);
				holder.button2.setVisibility(View.VISIBLE);
				holder.button3.setVisibility(View.VISIBLE);
				holder.button4.setVisibility(View.VISIBLE);
			}

		} else {

			// Without schedules, one availability line replaces the buttons, built from the
			// scheduleDate and scheduleTime keys of the entry's scheduleNext JSON.
			holder.availability.setVisibility(View.VISIBLE);
			holder.schedules.setVisibility(View.GONE);
			JSONObject json = array.get(position).getScheduleNext();
			try {
				String date = json.getString("scheduleDate");
				String time = json.getString("scheduleTime");

				if(Globals.language == 1){
					// The Arabic text puts time first, then date, then the label; the English text
					// reads label, date, time.
					holder.availability.setText(time + " - " + date + " - المقبل متاح");
				}else{
					holder.availability.setText("Next Available - " + date
						+ " - " + time);	
				}
				
			} catch (final JSONException e) {
				// If either key is missing, the plain label is shown so the row still renders.
				if(Globals.language == 1){
					holder.availability.setText("المقبل متاح");	
				}else{
					holder.availability.setText("Next Available");
				}
				e.printStackTrace();
			}
		}

		return convertView;
	}

	/**
	 * Holds a row's views; one instance is stored as each row's tag and comes back when the row is
	 * recycled.
	 */
	public static class viewHolder {

		TextView name, clinic, address, distance, availability;
		Button button1, button2, button3, button4;

		LinearLayout schedules, specialityContainer;
		ImageView thumb;
	}

	/**
	 * Stores the chosen time in SearchResultsLayout, switches the pager to index 9 without
	 * animation and shows a Loading dialog. It then hands that dialog and the doctor id to
	 * WebTask, and afterwards passes the doctor and schedule ids to BookAppoinmentLayout.
	 */
	private void gotoContinue(String docID, String scheduleID, String time) {

		SearchResultsLayout.timeForCalendar=time;
		pager.setCurrentItem(9, false);
		Loading loading = new Loading(context);
		loading.show();
		// The context is cast to DashBoardActivity here, so this adapter must be built with that
		// activity.
		WebTask.getReasonAndInsuranceByDocID((DashBoardActivity) context,
				loading, docID);
		BookAppoinmentLayout.setValues(docID, scheduleID);
	}

	private void more(String docID) {

		// The flag is set before setValues is called, and the detail layout gets the doctor id
		// with the date held in HomeLayout.final_date.
		SearchDetailLayout.firstTime = true;
		
		SearchDetailLayout.setValues(docID, HomeLayout.final_date);
	}
}
