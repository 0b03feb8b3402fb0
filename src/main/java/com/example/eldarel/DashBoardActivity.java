/*
 * Hosts the main tabbed screen: a ten-page ViewPager whose pages are layout objects kept in static
 * fields, plus three tab buttons. The first two tabs show pages 0 and 1, and the third opens
 * MoreActivity. When launched with extras it shows a Loading dialog and asks WebTask for country
 * info. The got*, rescheduleSuccess and related methods parse JSON responses into model lists and
 * push them into static HomeLayout menus or into page5, page7 and page10. These callbacks rely on
 * onCreate having already built the static pages, because they write straight into them.
 */
package com.example.eldarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldarel.classes.City;
import com.eldarel.classes.Country;
import com.eldarel.classes.Insurance;
import com.eldarel.classes.Plan;
import com.eldarel.classes.Reasons;
import com.eldarel.classes.Relatives;
import com.eldarel.classes.Schedule;
import com.eldarel.classes.SearchResult;
import com.eldarel.classes.Speciality;
import com.eldarel.globals.Globals;
import com.eldarel.helpers.Loading;
import com.eldarel.helpers.WebTask;
import com.eldarel.layouts.AppointmentDetailLayout;
import com.eldarel.layouts.AppointmentLayout;
import com.eldarel.layouts.BookAppoinmentLayout;
import com.eldarel.layouts.BookedSuccessLayout;
import com.eldarel.layouts.HomeLayout;
import com.eldarel.layouts.RescheduleLayout;
import com.eldarel.layouts.SearchDetailLayout;
import com.eldarel.layouts.SearchDetailLayout2;
import com.eldarel.layouts.SearchResultsLayout;
import com.eldarel.layouts.SettingsLayout;
import com.ixvavik.eldarel.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick handler serves all three tab views, switching on
 * the clicked view's id.
 */
public class DashBoardActivity extends FragmentActivity implements View.OnClickListener{
	Context context = this;
	RelativeLayout bTab1,bTab2,bTab3;
	ImageView imTab1,imTab2,imTab3;
	/**
	 * Holds the most recently created instance, so code outside this class can reach the activity
	 * without being handed a reference.
	 */
	public static Activity dashboard;
	ViewPager pager;
	/**
	 * Static so callbacks and other classes can reach the pages directly. Each is rebuilt on every
	 * onCreate. Adapter positions follow page1..page10 order, so page5 is position 4 and page2 is
	 * position 1.
	 */
	public static HomeLayout page1;
	public static AppointmentLayout page2;
	public static AppointmentDetailLayout page3;
	public static SettingsLayout page4;
	public static SearchResultsLayout page5;
	public static SearchDetailLayout page6;
	public static BookAppoinmentLayout page7;
	public static BookedSuccessLayout page8;
	public static RescheduleLayout page9;
	public static SearchDetailLayout2 page10;
	
	/**
	 * Reused across responses. gotInfo clears all four lists before refilling them, and
	 * gotSearchResults also clears and refills reasonsArrayList.
	 */
	ArrayList<City> citiesArrayList = new ArrayList<City>();
	ArrayList<Speciality> specialityArrayList = new ArrayList<Speciality>();
	ArrayList<Reasons> reasonsArrayList = new ArrayList<Reasons>();
	ArrayList<Insurance> insuranceArrayList = new ArrayList<Insurance>();
	/**
	 * Only created when the launch intent carries extras. WebTask receives it for the country-info
	 * request, so in every other case it stays null.
	 */
	Loading loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before any other setup, so the static reference already points at this instance
		// while the pages are built and when later callbacks arrive.
		dashboard=this; 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_screen);

		bTab1 = (RelativeLayout)findViewById(R.id.button_tab1);
		bTab2 = (RelativeLayout)findViewById(R.id.button_tab2);
		bTab3 = (RelativeLayout)findViewById(R.id.button_tab3);
		
		imTab1 = (ImageView) findViewById(R.id.imageView1);
		imTab2 = (ImageView) findViewById(R.id.imageView2);
		imTab3 = (ImageView) findViewById(R.id.imageView3);

		bTab1.setOnClickListener(this);
		bTab2.setOnClickListener(this);
		bTab3.setOnClickListener(this);
		
		// The pages must exist before MyPagerAdapter is built, because its constructor copies the
		// static page fields. Building the adapter first would fill it with nulls.
		pager = (ViewPager) findViewById(R.id.pager);
		page1 = new HomeLayout(context,pager);
		page2 = new AppointmentLayout(context,pager);
		page3 = new AppointmentDetailLayout(context,pager);
		page4 = new SettingsLayout(context,pager);
		page5 = new SearchResultsLayout(context,pager);
		page6 = new SearchDetailLayout(context,pager);
		page7 = new BookAppoinmentLayout(context,pager);
		page8 = new BookedSuccessLayout(context,pager);
		page9 = new RescheduleLayout(context,pager);
		page10 = new SearchDetailLayout2(context,pager);
		
		MyPagerAdapter adapter = new MyPagerAdapter(this);
		pager.setAdapter(adapter );
		
		// Only pages 0 and 1 repaint the tab bar. Selecting any page from 2 to 9 leaves the tab
		// backgrounds and icons as they were.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int page)
			{
				if(page == 0){
					bTab1.setBackgroundResource(R.drawable.menu_selected);
					bTab2.setBackgroundResource(R.drawable.menu_unselected);
					bTab3.setBackgroundResource(R.drawable.menu_unselected);

					imTab1.setBackgroundResource(R.drawable.find_doc2);
					imTab2.setBackgroundResource(R.drawable.my_appointments1);
					imTab3.setBackgroundResource(R.drawable.more_menu1);
					
				}
				else if(page == 1){
					bTab1.setBackgroundResource(R.drawable.menu_unselected);
					bTab2.setBackgroundResource(R.drawable.menu_selected);
					bTab3.setBackgroundResource(R.drawable.menu_unselected);

					imTab1.setBackgroundResource(R.drawable.find_doc1);
					imTab2.setBackgroundResource(R.drawable.my_appointments2);
					imTab3.setBackgroundResource(R.drawable.more_menu1);
				}
			}


			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
				@Override
				public void onPageScrollStateChanged(int state) {}
			});
		
		// getInt returns 0 when "countryID" is absent, so any non-null extras bundle still
		// triggers a country-info request. With "noti" true, appointments are also fetched and
		// page 1 is shown without animation. The two requests are not ordered against each other.
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			int countryID = extras.getInt("countryID");
			loading = new Loading(context);
			loading.show();
			WebTask.getCountryInfo(this,loading,String.valueOf(countryID));
			boolean gotoAppointments = extras.getBoolean("noti");
			if(gotoAppointments)
			{
				AppointmentLayout.getAppointments();
				pager.setCurrentItem(1, false);
			}
		}
	}
    @Override
	public void onClick(View v) {
    	// Tab 3 opens MoreActivity and then resets the pager to page 0, so returning to this
    	// screen lands on the home page.
    	switch(v.getId()){
		case R.id.button_tab1:
			pager.setCurrentItem(0, false);
			break;
		case R.id.button_tab2:
			AppointmentLayout.getAppointments();
			pager.setCurrentItem(1, false);
			break;
		case R.id.button_tab3:
			startActivity(new Intent(context, MoreActivity.class));
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			pager.setCurrentItem(0, false);
			break;
    	}
		
	}

	/**
	 * Holds the same ten view instances for its whole life. instantiateItem attaches the stored
	 * view and returns it as the page key, so isViewFromObject is a plain identity check, and
	 * destroyItem only detaches it. Views are therefore reused rather than recreated when paging
	 * back and forth.
	 */
	class MyPagerAdapter extends PagerAdapter {
		
	    private ArrayList<RelativeLayout> views=new ArrayList<RelativeLayout>();
	    public MyPagerAdapter(Context context) {
	        super();
	        views.add(page1);
	        views.add(page2);
	        views.add(page3);
	        views.add(page4);
	        views.add(page5);
	        views.add(page6);
	        views.add(page7);
	        views.add(page8);
	        views.add(page9);
	        views.add(page10);
	    }
	    @Override
	    public void destroyItem(View container, int position, Object object) {
	        ((ViewPager) container).removeView((RelativeLayout)object);
	    }
	 
	    @Override
	    public void finishUpdate(View container) {
	    }
	 
	    @Override
	    public int getCount() {
	        return views.size();
	    }
	 
	    @Override
	    public Object instantiateItem(View container, int position) {
	        View v = views.get(position);
	        ((ViewPager) container).addView(v);
	        return v;
	    }
	 
	    @Override
	    public boolean isViewFromObject(View view, Object o) {
	        return view == o;
	    }
	 
	    @Override
	    public void restoreState(Parcelable state, ClassLoader loader) {
	    }
	 
	    /**
	     * Returning null means the pager keeps no adapter state across a save and restore.
	     */
	    @Override
	    public Parcelable saveState() {
	        return null;
	    }
	 
	    @Override
	    public void startUpdate(View container) {
	    }
	}
	@Override
	public void onBackPressed() {
		// Back never steps through earlier pages. On page 0 it closes the activity. On any other
		// page, such as the search results at 4, it clears four HomeLayout text fields and jumps
		// straight to page 0.
		if(pager.getCurrentItem() == 0)
			finish();
		else
		{
			HomeLayout.tvSpeciality.setText("");
			HomeLayout.tvArea.setText("");
			HomeLayout.tvDate.setText("");
			HomeLayout.tvInsurance.setText("");
			pager.setCurrentItem(0, false);
		}
	}
	/**
	 * Rebuilds the home menus. Specialities from the string-array resource come first, and the
	 * server's specialities are appended after them. The AR resource array is chosen when
	 * Globals.language is 1.
	 */
	public void gotInfo(JSONObject result)
	{
		Log.e("gotInfo", "gotInfo");
		citiesArrayList.clear();
		specialityArrayList.clear();
		reasonsArrayList.clear();
		insuranceArrayList.clear();
		
		String CopiedSpeciality[] ;
		
		if(Globals.language ==1)
			CopiedSpeciality = getResources().getStringArray(R.array.CommonSpecialityAR);
		else
			CopiedSpeciality = getResources().getStringArray(R.array.CommonSpeciality);

		
		for(int i=0;i<CopiedSpeciality.length;i++){
			Log.d("commonSpecialty", CopiedSpeciality[i]);

			// Each resource entry is split on commas. The code is the text after the last '|' in
			// the first part, and the name is the text after the last '#' in the second part. For
			// example, "a|12,b#Cardio" gives code "12" and name "Cardio". If the marker is
			// missing, lastIndexOf gives -1, so the whole part is kept. An entry with no comma
			// throws ArrayIndexOutOfBoundsException here, outside the try block.
			String spl[]=CopiedSpeciality[i].split(",");
			Log.i("splits[0]",spl[0]);
			Log.i("splits[1]",spl[1]);
			String code=spl[0].substring(spl[0].lastIndexOf("|") + 1, spl[0].length());
			Log.e("code", code);
			
			String nameSpecialty =spl[1].substring(spl[1].lastIndexOf("#") + 1, spl[1].length());
			Log.e("name", nameSpecialty);
			
			specialityArrayList.add(new Speciality(code, nameSpecialty));
		}
		// All four wrapper objects are read before any menu is touched. A missing key throws
		// JSONException, which is caught and printed, leaving only the resource specialities in
		// the cleared lists.
		try{
			JSONObject cityObj = result.getJSONObject("city");
			JSONObject specialityObj = result.getJSONObject("speciality");
			JSONObject reasonsObj = result.getJSONObject("reasons");
			
			JSONObject insuranceObj = result.getJSONObject("insurance");

			JSONArray cityJsonArray =  cityObj.getJSONArray("cityList");
			JSONArray specialityJsonArray =  specialityObj.getJSONArray("specialityList");
			JSONArray reasonsJsonArray =  reasonsObj.getJSONArray("reasonsList");
			JSONArray insuranceJsonArray =  insuranceObj.getJSONArray("insuranceList");
			
			// A fixed "geo" entry always goes first, so position 0 of the city menu is the
			// search-nearby option. Its label is Arabic when Globals.language is 1.
			if(Globals.language == 1)
			{
				citiesArrayList.add(new City("geo", "استخدام موقعي الحالي"));
			}
			else
				citiesArrayList.add(new City("geo", "Search Nearby"));
			
			for(int i=0;i<cityJsonArray.length();i++)
			{
				JSONObject obj = cityJsonArray.getJSONObject(i);
				citiesArrayList.add(new City(obj.getString("id"), obj.getString("name")));
			}
			// Menus are pushed in the order cities, specialities, insurance. A parse error in a
			// later array leaves the earlier menus already updated.
			HomeLayout.setMenu2(citiesArrayList);
			
			for(int i=0;i<specialityJsonArray.length();i++)
			{
				JSONObject obj = specialityJsonArray.getJSONObject(i);
				specialityArrayList.add(new Speciality(obj.getString("id"), obj.getString("name")));
			}
			
			HomeLayout.setMenu1(specialityArrayList);

			for(int i=0;i<insuranceJsonArray.length();i++)
			{
				JSONObject obj = insuranceJsonArray.getJSONObject(i);
				insuranceArrayList.add(new Insurance(obj.getString("id"), obj.getString("name")));
			}
			
			HomeLayout.setMenu4(insuranceArrayList);
			
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	public void gotCountries(ArrayList<Country> arrayList)
	{
		HomeLayout.setCountries(arrayList);
	}
	/**
	 * Shows the search results page (position 4) at once. When isEmpty is true the search is new:
	 * page5's lists are cleared and later replaced. When it is false the next page of results is
	 * appended. Parsing goes into temporary lists, so an append that fails partway leaves the
	 * existing results unchanged.
	 */
	public void gotSearchResults(JSONObject result,boolean isEmpty)
	{
		pager.setCurrentItem(4, false);
		if(isEmpty)
		{
			page5.resultsArrayList.clear();
			page5.relatedResultsArrayList.clear();
		}
		ArrayList<SearchResult> tmpResultsArrayList = new ArrayList<SearchResult>();
		ArrayList<SearchResult> tmpRelatedResultsArrayList = new ArrayList<SearchResult>();
		try {
			JSONObject resultObj = result.getJSONObject("results");
			JSONArray jsonArraySearchResults =  resultObj.getJSONArray("search");
			
			for(int i=0;i<jsonArraySearchResults.length();i++)
			{
				String id = jsonArraySearchResults.getJSONObject(i).getString("id");
				String fullName = jsonArraySearchResults.getJSONObject(i).getString("fullName");
				String image = jsonArraySearchResults.getJSONObject(i).getString("image");
				String clinicName = jsonArraySearchResults.getJSONObject(i).getString("clinicName");
				String txt_Block = jsonArraySearchResults.getJSONObject(i).getString("txt_Block");
				String txt_Floor = jsonArraySearchResults.getJSONObject(i).getString("txt_Floor");
				String txt_Street = jsonArraySearchResults.getJSONObject(i).getString("txt_Street");
				String txt_Unit = jsonArraySearchResults.getJSONObject(i).getString("txt_Unit");
				String txt_Suite = jsonArraySearchResults.getJSONObject(i).getString("txt_Suite");
				String distance = jsonArraySearchResults.getJSONObject(i).getString("distance");
				
				String cityCountry = jsonArraySearchResults.getJSONObject(i).getString("area");
				int schedulesCounter = jsonArraySearchResults.getJSONObject(i).getInt("schedulesCounter");
				boolean scheduleBoolean = jsonArraySearchResults.getJSONObject(i).getBoolean("scheduleBoolean");
				JSONObject scheduleNext = null;
				ArrayList<Schedule> schedulesArrayList = new ArrayList<Schedule>(); 
				// When scheduleBoolean is true, the slots come from "schedules"."schedules" and
				// scheduleNext stays null. When it is false, scheduleNext is read from
				// "scheduleNext"."scheduleNext" and the schedules list stays empty. Each Schedule
				// also records the result id it belongs to.
				if(scheduleBoolean)
				{
					JSONObject scheduleObjects = jsonArraySearchResults.getJSONObject(i).getJSONObject("schedules");
					JSONArray schedulesArray =  scheduleObjects.getJSONArray("schedules");
					for(int j=0;j<schedulesArray.length();j++)
					{
						JSONObject schedule = schedulesArray.getJSONObject(j);
						schedulesArrayList.add(new Schedule(schedule.getString("scheduleID"), id,schedule.getString("scheduleTime"), schedule.getString("scheduleDate")));
					}
				}
				else
				{
					JSONObject scheduleNextObjects = jsonArraySearchResults.getJSONObject(i).getJSONObject("scheduleNext");
					scheduleNext = scheduleNextObjects.getJSONObject("scheduleNext");
				}
				boolean isMale = jsonArraySearchResults.getJSONObject(i).getBoolean("gender");
				ArrayList<Speciality> specialityNames = new ArrayList<Speciality>(); 
				// Specialities for a result are read from a "specialty" object wrapping a
				// "specialty" array, each entry giving specialtyID and specialtyName.
				JSONObject specialityObj = jsonArraySearchResults.getJSONObject(i).getJSONObject("specialty");
				JSONArray specialityJSONArray =  specialityObj.getJSONArray("specialty");
				for(int y=0;y<specialityJSONArray.length();y++)
				{
					JSONObject speciality = specialityJSONArray.getJSONObject(y);
					specialityNames.add(new Speciality(speciality.getString("specialtyID"),speciality.getString("specialtyName")));
				}
				
				tmpResultsArrayList.add(new SearchResult(id,fullName,image, clinicName, txt_Block, txt_Floor, txt_Street, txt_Unit, txt_Suite, cityCountry, schedulesCounter, scheduleBoolean, specialityNames, scheduleNext, schedulesArrayList, isMale,distance));
			}
			
			// Related results use the same field layout and parsing as the main results, but land
			// in their own temporary list.
			JSONObject relatedResultObj = result.getJSONObject("relatedSearch");
			JSONArray relatedJsonArraySearchResults =  relatedResultObj.getJSONArray("search");
			for(int i=0;i<relatedJsonArraySearchResults.length();i++)
			{
				String id = relatedJsonArraySearchResults.getJSONObject(i).getString("id");
				String fullName = relatedJsonArraySearchResults.getJSONObject(i).getString("fullName");
				String image = relatedJsonArraySearchResults.getJSONObject(i).getString("image");
				String clinicName = relatedJsonArraySearchResults.getJSONObject(i).getString("clinicName");
				String txt_Block = relatedJsonArraySearchResults.getJSONObject(i).getString("txt_Block");
				String txt_Floor = relatedJsonArraySearchResults.getJSONObject(i).getString("txt_Floor");
				String txt_Street = relatedJsonArraySearchResults.getJSONObject(i).getString("txt_Street");
				String txt_Unit = relatedJsonArraySearchResults.getJSONObject(i).getString("txt_Unit");
				String txt_Suite = relatedJsonArraySearchResults.getJSONObject(i).getString("txt_Suite");
				String distance = relatedJsonArraySearchResults.getJSONObject(i).getString("distance");
				
				String cityCountry = relatedJsonArraySearchResults.getJSONObject(i).getString("area");
				int schedulesCounter = relatedJsonArraySearchResults.getJSONObject(i).getInt("schedulesCounter");
				boolean scheduleBoolean = relatedJsonArraySearchResults.getJSONObject(i).getBoolean("scheduleBoolean");
				JSONObject scheduleNext = null;
				ArrayList<Schedule> schedulesArrayList = new ArrayList<Schedule>(); 
				if(scheduleBoolean)
				{
					JSONObject scheduleObjects = relatedJsonArraySearchResults.getJSONObject(i).getJSONObject("schedules");
					JSONArray schedulesArray =  scheduleObjects.getJSONArray("schedules");
					for(int j=0;j<schedulesArray.length();j++)
					{
						JSONObject schedule = schedulesArray.getJSONObject(j);
						schedulesArrayList.add(new Schedule(schedule.getString("scheduleID"), id,schedule.getString("scheduleTime"), schedule.getString("scheduleDate")));
					}
				}
				else
				{
					JSONObject scheduleNextObjects = relatedJsonArraySearchResults.getJSONObject(i).getJSONObject("scheduleNext");
					scheduleNext = scheduleNextObjects.getJSONObject("scheduleNext");
				}
				boolean isMale = relatedJsonArraySearchResults.getJSONObject(i).getBoolean("gender");
				ArrayList<Speciality> specialityNames = new ArrayList<Speciality>(); 
				
				JSONObject specialityObj = relatedJsonArraySearchResults.getJSONObject(i).getJSONObject("specialty");
				JSONArray specialityJSONArray =  specialityObj.getJSONArray("specialty");
				for(int y=0;y<specialityJSONArray.length();y++)
				{
					JSONObject speciality = specialityJSONArray.getJSONObject(y);
					specialityNames.add(new Speciality(speciality.getString("specialtyID"),speciality.getString("specialtyName")));
				}
				tmpRelatedResultsArrayList.add(new SearchResult(id,fullName,image, clinicName, txt_Block, txt_Floor, txt_Street, txt_Unit, txt_Suite, cityCountry, schedulesCounter, scheduleBoolean, specialityNames, scheduleNext, schedulesArrayList, isMale,distance));
			}
			
			// Refills the shared reasons list from "reasonList" and hands it to HomeLayout's third
			// menu, replacing whatever gotInfo left there.
			reasonsArrayList.clear();
			
			JSONObject reasonsObj = result.getJSONObject("reasonList");
			JSONArray reasonsJsonArray =  reasonsObj.getJSONArray("reasonList");
			
			for(int i=0;i<reasonsJsonArray.length();i++)
			{
				JSONObject reason = reasonsJsonArray.getJSONObject(i);
				reasonsArrayList.add(new Reasons(reason.getString("id"),reason.getString("name")));
			}
			
			HomeLayout.setMenu3(reasonsArrayList);
			
			// Clears the results container before the lists change. "page_total" is read as an
			// int, while "page_number" arrives as a string and is parsed, so a non-numeric value
			// throws NumberFormatException, which the JSON catch block does not handle.
			SearchResultsLayout.llFormLayout.removeAllViews();
			SearchResultsLayout.totalPages = result.getInt("page_total");
			SearchResultsLayout.currentPage = Integer.parseInt(result.getString("page_number"));
			// On append, items are copied into page5's existing lists and refreshList is called.
			// On a new search, page5 takes the temporary lists themselves and setResult rebuilds
			// the display.
			if(!isEmpty)
			{
				for(int z=0;z<tmpResultsArrayList.size();z++)
					page5.resultsArrayList.add(tmpResultsArrayList.get(z));
				for(int z=0;z<tmpRelatedResultsArrayList.size();z++)
					page5.relatedResultsArrayList.add(tmpRelatedResultsArrayList.get(z));
				page5.refreshList();
			}
			else
			{
				page5.resultsArrayList = tmpResultsArrayList;
				page5.relatedResultsArrayList = tmpRelatedResultsArrayList;
				page5.setResult();
			}
			// Runs last, so a missing "scheduleDate" or "date" key throws only after the result
			// lists have already been updated.
			SearchResultsLayout.setDate(result.getString("scheduleDate"),result.getString("date"));
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Shows a localized toast, switches to the appointments page (position 1) and refetches
	 * appointments so the rescheduled slot appears.
	 */
	public void rescheduleSuccess(JSONObject result)
	{
		if(Globals.language == 1)
			Globals.showToast(context, " ناجع: إعادة جدولة موعد");
		else
			Globals.showToast(context, "Appointment successfully rescheduled");
		pager.setCurrentItem(1, false);
		AppointmentLayout.getAppointments();
	}
	
	public void gotReasonAndInsurance(JSONObject results)
	{
		// These locals shadow the activity's fields of the same name, so this response never
		// touches the lists shared with gotInfo and gotSearchResults.
		ArrayList<Reasons> reasonsArrayList = new ArrayList<Reasons>();
		ArrayList<Insurance> insuranceArrayList = new ArrayList<Insurance>();
		try {
			JSONArray reasonArray = results.getJSONObject("result1").getJSONArray("reason");
			for(int i=0;i<reasonArray.length();i++)
				reasonsArrayList.add(new Reasons(reasonArray.getJSONObject(i).getString("id"), reasonArray.getJSONObject(i).getString("name")));
			JSONArray insuranceArray = results.getJSONObject("result2").getJSONArray("insurance");
			for(int i=0;i<insuranceArray.length();i++)
				insuranceArrayList.add(new Insurance(insuranceArray.getJSONObject(i).getString("id"),insuranceArray.getJSONObject(i).getString("name")));
			// Reached only when both "result1" and "result2" parse. A failure in either leaves
			// page10 unchanged.
			page10.setArrays(reasonsArrayList, insuranceArrayList);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}    
	}
	public void gotRelatives(JSONObject result)
	{
		// Only the id and first name of each relative are kept before the list is passed to page7.
		ArrayList<Relatives> relativesArrayList = new ArrayList<Relatives>();
		try {
			JSONArray relativesArray = result.getJSONObject("result").getJSONArray("relative");
			for(int i=0;i<relativesArray.length();i++)
			{
				JSONObject relative = relativesArray.getJSONObject(i);
				relativesArrayList.add(new Relatives(relative.getString("id"),relative.getString("txt_firstname")));
			}
			page7.setRelatives(relativesArrayList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void gotCities(JSONObject result)
	{
		// Builds a separate list for page7 with no "geo" entry, independent of the home menu's
		// city list.
		ArrayList<City> cityArrayList = new ArrayList<City>();
		try {
			JSONArray citiesArray = result.getJSONObject("result").getJSONArray("cities");
			for(int i=0;i<citiesArray.length();i++)
			{
				JSONObject city = citiesArray.getJSONObject(i);
				cityArrayList.add(new City(city.getString("id"),city.getString("name")));
			}
			page7.setCities(cityArrayList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A true "status" passes the new "InsertId", along with the names the caller supplied, to
	 * page7.bookForRelative. A false status only shows a localized toast saying the relative
	 * already exists.
	 */
	public void gotRelativeID(JSONObject result,String fName,String lName)
	{
		try {
			boolean status = result.getBoolean("status");
			if(status)
			{
				String relativeID = result.getString("InsertId");
				page7.bookForRelative(relativeID,fName,lName);
			}
			else
			{
				if(Globals.language == 1)
					Globals.showToast(context, "هذا نسبي موجود بالفعل");
				else
					Globals.showToast(context, "This relative already exists");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void gotPlans(JSONObject result)
	{
		try{
			
			ArrayList<Plan> plansArrayList = new ArrayList<Plan>();
			// Plans are read from the "languages" array under "result", each with an id and a
			// name.
			JSONArray plansJSONArray = result.getJSONObject("result").getJSONArray("languages");
			for(int i=0;i<plansJSONArray.length();i++)
			{
				JSONObject plan = plansJSONArray.getJSONObject(i);
				plansArrayList.add(new Plan(plan.getString("id"),plan.getString("name")));
			}
			// The names array follows plansArrayList order, so picker index i matches
			// plansArrayList.get(i). Because it is sized exactly, toArray fills it in place.
			String plansNames [] = new String[plansArrayList.size()];
			ArrayList<String> list = new ArrayList<String>();
			for(int i=0;i<plansArrayList.size();i++)
				list.add(plansArrayList.get(i).getName());
			
			plansNames = list.toArray(plansNames);
			page5.plansArrayList = plansArrayList;
			// The anonymous listener can capture only a final variable, hence this copy. Each call
			// replaces tvPlan's listener, so the picker always shows the latest plan names.
			final String plansNamesFinal[] = plansNames;
			page5.tvPlan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					page5.planPickerDialog(plansNamesFinal);
				}
			});
			
		}catch(JSONException e)
		{
			e.printStackTrace();
		} 
	}
}
