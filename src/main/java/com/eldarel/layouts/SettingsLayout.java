/*
 * Provides the appointment settings page in a view pager: add the appointment shown on
 * AppointmentDetailLayout to the device calendar, reschedule, cancel, go back, or open the
 * doctor's location and directions in maps. Adding and deleting parse the detail screen's
 * date-time text the same way and build the same title, so a delete targets the event that was
 * added. Cancelling asks for confirmation in the current language, shows a loading indicator,
 * starts the web request with AppointmentLayout.AppoiID and then removes the calendar entry. The
 * static canceledAppoi then reports the result, reloads appointments and returns to page 1.
 * Context and pager are static and set by the pager constructor, so that callback uses the last
 * instance's values.
 */
package com.eldarel.layouts;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.eldarel.globals.Globals;
import com.eldarel.helpers.GPSTracker;
import com.eldarel.helpers.HAlertDialog;
import com.eldarel.helpers.Loading;
import com.eldarel.helpers.WebTask;
import com.ixvavik.eldarel.R;
import com.example.eldarel.DashBoardActivity;

import java.util.Calendar;

import org.json.JSONObject;

public class SettingsLayout extends RelativeLayout
{

	public SettingsLayout(Context context,AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SettingsLayout(Context context,ViewPager pager) {
		super(context);
		// Stored statically so the static canceledAppoi can show dialogs and switch pages.
		SettingsLayout.context=context;
		SettingsLayout.pager=pager;
		init();
	}

	private void init() {

		LayoutInflater inflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout lytContainer=(RelativeLayout) inflater.inflate(R.layout.settings_screen,null);
		addView(lytContainer);

		bAddToCalendar=(Button) findViewById(R.id.button_addToCalendar);
		bReschedule=(Button) findViewById(R.id.button_reschedule);
		bCancelAppoi=(Button) findViewById(R.id.button_cancelAppoi);
		bBack=(Button) findViewById(R.id.button_backSettings);
		bLocation=(Button) findViewById(R.id.button_location);
		bDirections=(Button) findViewById(R.id.button_directions);


		bAddToCalendar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// All whitespace is removed so fixed offsets can be used. For example,
				// "xxxJan15,2015?09:30" gives month "Jan", day "15", year "2015", hour "09" and
				// minutes "30". The character after the year is skipped.
				String time=AppointmentDetailLayout.tvDateTime.getText().toString().replaceAll("\\s","");
                
                Log.d("Calendar c",""+time);
				
				// Date/time text is read at fixed positions once whitespace is stripped
				String month = time.substring(3,6);
				// The day runs from index 6 up to the last comma, so both one- and two-digit days
				// parse.
				String day = time.substring(6,time.lastIndexOf(","));
				// The year is the four digits after the comma.
				String year = time.substring(time.lastIndexOf(",") +1,time.lastIndexOf(",") +5);				
				// The hour ends just before the last colon and the minutes take the rest. Text
				// without a comma or colon, or shorter than these offsets, throws
				// StringIndexOutOfBoundsException, and non-digit parts throw NumberFormatException
				// from parseInt.
				String hourOfTheday = time.substring(time.lastIndexOf(",") +6,time.lastIndexOf(":"));
				String minutes = time.substring(time.lastIndexOf(":")+1,time.length());				
								
				Log.e("hourOfTheday c",";"+hourOfTheday);
				Log.e("minutes c",";"+minutes);
				
				int Year= Integer.parseInt(year);
				// ReturnMonth gives the zero-based Calendar constant that Calendar.set expects,
				// and -1 for an unknown abbreviation.
				int Month= ReturnMonth(month);
				int Day= Integer.parseInt(day);
				
				int hour= Integer.parseInt(hourOfTheday);
				int min= Integer.parseInt(minutes);
				
				
				Log.i("Year c",";"+Year);
				Log.i("Month c",";"+Month);
				Log.i("Day c",";"+Day);
				
				Log.i("hour c",";"+hour);
				Log.i("min c",";"+min);
		
				
				Calendar calObj = Calendar.getInstance();
				// This overload leaves seconds and milliseconds at their values from getInstance,
				// which is the current time.
				calObj.set(Year, Month, Day, hour, min);
                
				// The title is built the same way as the one in deleteFromCalendar, so keep the
				// two in step. The toast shows only when the call returns true.
				if( Globals.addCalendarEvent(calObj ,context , "EldaRel: Doctor "+  AppointmentDetailLayout.tvName.getText()+" "+AppointmentDetailLayout.tvDateTime.getText(),"")){
					Log.d("title","EldaRel: Doctor "+  AppointmentDetailLayout.tvName.getText()+" "+AppointmentDetailLayout.tvDateTime.getText());
					Globals. showToast( context, "This appointment has been successfully added to your calendar");   
				}
			}
		});
		
		bReschedule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				RescheduleLayout.setValues(AppointmentLayout.DocID,AppointmentLayout.appoiDate, true);		
			}
		});

		bCancelAppoi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Language 1 selects the Arabic dialog text; any other value uses English.
				if (Globals.language == 1)
					cancelAppoiArabic();
				else
					cancelAppoi();
			}
		});

		bBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns to pager page 2 with no animation.
				pager.setCurrentItem(2, false);
			}
		});

		bLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map();
			}
		});
		bDirections.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Directions();
			}
		});
	}
	private void cancelAppoi() {
		new HAlertDialog(context, "Cancel Appointment",
				"Are you sure you want to cancel this appointment?", "Yes",
				"No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Order on Yes: close the dialog, show loading, start the cancel request,
						// then delete the calendar entry. The deletion runs as soon as the request
						// starts, without waiting for its result.
						dialog.cancel();
						loading=new Loading(context);
						loading.show();
						WebTask.cancelAppointment((DashBoardActivity)context,
								loading, AppointmentLayout.AppoiID);
						deleteFromCalendar();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
	}
	/**
	 * Repeats the add handler's parsing so the same time and title identify the event. A change to
	 * the date text format must be made in both places.
	 */
	public void deleteFromCalendar(){
		
		 String time=AppointmentDetailLayout.tvDateTime.getText().toString().replaceAll("\\s","");
         
        Log.d("Calendar c",""+time);
		
		String month = time.substring(3,6);
		String day = time.substring(6,time.lastIndexOf(","));
		String year = time.substring(time.lastIndexOf(",") +1,time.lastIndexOf(",") +5);				
		String hourOfTheday = time.substring(time.lastIndexOf(",") +6,time.lastIndexOf(":"));
		String minutes = time.substring(time.lastIndexOf(":")+1,time.length());				
				
		Log.e("hourOfTheday c",";"+hourOfTheday);
		Log.e("minutes c",";"+minutes);
		
		int Year= Integer.parseInt(year);
		int Month= ReturnMonth(month);
		int Day= Integer.parseInt(day);
		
		int hour= Integer.parseInt(hourOfTheday);
		int min= Integer.parseInt(minutes);
		
		
		Log.i("Year c",";"+Year);
		Log.i("Month c",";"+Month);
		Log.i("Day c",";"+Day);
		
		Log.i("hour c",";"+hour);
		Log.i("min c",";"+min);
		
		Calendar calObj = Calendar.getInstance();
		calObj.set(Year, Month, Day, hour, min);
     
		// The title must match the one built when adding. The log below uses a different prefix
		// case, but it only affects the log.
		if( Globals.deleteCalendarEvent(calObj ,context , "EldaRel: Doctor "+  AppointmentDetailLayout.tvName.getText()+" "+AppointmentDetailLayout.tvDateTime.getText(),"")){
			Log.d("title","Eldarel: Doctor "+  AppointmentDetailLayout.tvName.getText()+" "+AppointmentDetailLayout.tvDateTime.getText());
			
		}
		
	}

	private void cancelAppoiArabic() {

		new HAlertDialog(
				context,
				"الموعد إلغاء",
				"هل أنت متأكد أنك تريد إلغاء هذا تعيين؟",
				"نعم",
				"ليس",	
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.cancel();
						loading=new Loading(context);
						loading.show();

						WebTask.cancelAppointment(
								(DashBoardActivity)context,
								loading,
								AppointmentLayout.AppoiID);
						deleteFromCalendar();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				});
	}

	/**
	 * Static callback for the cancel response; the json argument is not read. Pressing OK reloads
	 * the appointment list and moves the pager to page 1.
	 */
	public static void canceledAppoi (JSONObject json) {

		if(Globals.language==1)
		{
			new HAlertDialog(
					context,
					"أبي دوك",
					"موعد يتطلب إلغاء",
					"حسنا",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							dialog.cancel();

							AppointmentLayout.getAppointments();
							pager.setCurrentItem(1, false);
						}
					});
			
		}
		else
		{
			new HAlertDialog(
					context,
					"EldaRel",
					"Appointment cancelled",
					"Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							dialog.cancel();

							AppointmentLayout.getAppointments();
							pager.setCurrentItem(1, false);
						}
					});
					
		}
	}

	public void Directions(){
		
		 String uri = null;
		 // Both doctor coordinates must be non-empty and not the literal text "null" before any
		 // map action.
		 if(!AppointmentDetailLayout.docLatitude.equals("")&& !AppointmentDetailLayout.docLongitude.equals("")
				 && !AppointmentDetailLayout.docLatitude.equals("null") && !AppointmentDetailLayout.docLongitude.equals("null"))
		 {
			 GPSTracker gps =new GPSTracker(context);
			 gps.getLocation();
			 // The result of this second getLocation call decides the branch. When it is null, a
			 // dialog asks the user to enable GPS.
			 if(gps.getLocation()!=null)
				{
				 double lat =gps.getLatitude();
				 double lng =gps.getLongitude();
					 
				// Start and destination go in saddr and daddr, and the URL is opened by any app
				// that handles ACTION_VIEW for it.
				uri="http://maps.google.com/maps?saddr="+lat+","+lng+"&daddr="+AppointmentDetailLayout.docLatitude+","+AppointmentDetailLayout.docLongitude;
				
				Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(uri));  
				context.startActivity(intent); 

				}
			 else 
			 {
				 if(Globals.language==1)
					 new HAlertDialog(context, "", "EldaRel غير قادر على الحصول على موقعك الحالي جعل من تمكين GPS متأكد", "حسنا",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.cancel();
							}
						});
				 
				 else
					 new HAlertDialog(context, "", "EldaRel is unable to get your current location. Make sure GPS is enabled.", "Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									dialog.cancel();
								}
							});
			 }

		 }
		 
		 else{
			 
			 if(Globals.language==1)
				 Globals.showToast(context,"عذرا الموقع غير موجودة في هذا الوقت" );
			 
			 else
				 Globals.showToast(context,"Sorry no location present at this time." );

		 }
		 
	}
	
	public void Map(){
			
			 if(!AppointmentDetailLayout.docLatitude.equals("")&& !AppointmentDetailLayout.docLongitude.equals("")
				 && !AppointmentDetailLayout.docLatitude.equals("null") && !AppointmentDetailLayout.docLongitude.equals("null"))
			 {
				 Log.e(" DocLatitude , DocLongitude" ,""+AppointmentDetailLayout.docLatitude+" , "+AppointmentDetailLayout.docLongitude ); 

				 String label = "EldaRel";
				 String uriBegin = "geo:" +AppointmentDetailLayout.docLatitude+","+AppointmentDetailLayout.docLongitude;
				 String query = AppointmentDetailLayout.docLatitude+","+AppointmentDetailLayout.docLongitude + "(" + label + ")";
				 // With coordinates 24.7 and 46.6 this gives geo:24.7,46.6?q=24.7,46.6(EldaRel),
				 // so the pin carries the label.
				 String uri = uriBegin + "?q=" + query  ;
				 Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(uri));
				 // The explicit component targets the Maps activity. If it is absent, the Play
				 // Store market link is tried, then the web store page.
				 intent.setComponent(new ComponentName( "com.google.android.apps.maps","com.google.android.maps.MapsActivity"));
				 try {
					 context.startActivity(intent);
				 } catch (ActivityNotFoundException innerEx) {
					 try {
						 context.startActivity(new Intent(
								 Intent.ACTION_VIEW,  Uri.parse("market://details?id=com.google.android.apps.maps")));
					 } catch (ActivityNotFoundException innerInnerEx) {
						 context.startActivity(new Intent(
								 Intent.ACTION_VIEW,  Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.apps.maps")));
					 }
					 // Printed only after the fallback has been attempted; a failure of the web
					 // store intent is not caught here.
					 innerEx.printStackTrace();
				 }
			 }
			 else{
				 
				 if(Globals.language==1)
					 Globals.showToast(context,"عذرا الموقع غير موجودة في هذا الوقت" );
				 
				 else
					 Globals.showToast(context,"Sorry no location present at this time." ); 
			 }
	}
	
	/**
	 * Matches three-letter English abbreviations exactly and case-sensitively. For example "Jan"
	 * gives 0 and "Dec" gives 11; anything else gives -1.
	 */
	public int ReturnMonth(String Month){
		int month =-1;
		 if(Month.equals("Jan")) month=Calendar.JANUARY;
		 else if (Month.equals("Feb")) month=Calendar.FEBRUARY;
		 else if (Month.equals("Mar")) month=Calendar.MARCH;
		 else if (Month.equals("Apr")) month=Calendar.APRIL;
		 else if (Month.equals("May")) month=Calendar.MAY;
		 else if (Month.equals("Jun")) month=Calendar.JUNE;
		 else if (Month.equals("Jul")) month=Calendar.JULY;
		 else if (Month.equals("Aug")) month=Calendar.AUGUST;
		 else if (Month.equals("Sep")) month=Calendar.SEPTEMBER;
		 else if (Month.equals("Oct")) month=Calendar.OCTOBER;
		 else if (Month.equals("Nov")) month=Calendar.NOVEMBER;
		 else if (Month.equals("Dec")) month=Calendar.DECEMBER;
		return month;
	}
	
	
	Button bAddToCalendar;
	public static Button bCancelAppoi;
	public static Button bReschedule;
	Button bBack;
	Button bLocation,bDirections;
	Loading loading;

	static ViewPager pager;
	static Context context;
	String AppoiID;


}
