/*
 * Sends every request the app makes to one web service and hands each parsed reply back to the
 * screen that asked for it. Each static method builds a query string from a task name and
 * URL-encoded parameters, appends it to base_URL and logs it. It then issues an asynchronous GET
 * through a fresh AsyncHttpClient. The handlers share one shape: on network failure the caller's
 * Loading dialog is cancelled and a generic toast is shown. On success the body is parsed as JSON,
 * usually gated on its boolean status field, and passed to a callback on the activity or to a
 * static layout method. These methods never show the Loading dialog and only cancel it, so the
 * caller opens it before the call.
 */
package com.eldarel.helpers;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.eldarel.classes.Country;
import com.eldarel.classes.Patient;
import com.eldarel.globals.Globals;
import com.eldarel.layouts.AppointmentLayout;
import com.eldarel.layouts.RescheduleLayout;
import com.eldarel.layouts.SearchDetailLayout;
import com.eldarel.layouts.SettingsLayout;
import com.example.eldarel.CountryActivity;
import com.example.eldarel.DashBoardActivity;
import com.example.eldarel.ForgotPassActivity;
import com.example.eldarel.LoginActivity;
import com.example.eldarel.MyAccountActivity;
import com.example.eldarel.RegisterActivity;
import com.example.eldarel.SplashActivity;
import com.example.eldarel.Verification2Activity;
import com.example.eldarel.VerificationActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state and every member is static. Each call creates its own client, so
 * concurrent requests share only the constants, the logger and Globals.
 */
public class WebTask 
{
	/**
	 * The default address ends with '?', so every method appends a query string that starts
	 * directly with task=. A JVM system property with the given name overrides the default when
	 * the class loads, and because the field is final the value cannot change after that.
	 */
	static final String base_URL=System.getProperty("eldarel.base_url", "http://service.example/webservice/execute.php?");
	/**
	 * Milliseconds passed to AsyncHttpClient.setTimeout on every client; 30000 gives each request
	 * thirty seconds before onFailure runs.
	 */
	static final int timeout=30000;
	public static final String photo_URL="http://www.service.example/images/";
	
	/**
	 * One logger for the whole class; request URLs and raw response bodies go through it, with
	 * password parameters replaced before logging.
	 */
	static HLog hLog=new HLog(WebTask.class);
	
	/**
	 * Percent-encodes one query value as UTF-8 form encoding, so it cannot split into extra
	 * parameters; for example "a b&c" becomes "a+b%26c". UTF-8 is a charset every Java platform
	 * must support, so the catch branch and its null return are not expected to occur. A null
	 * input makes URLEncoder throw NullPointerException instead.
	 */
	public static String encodeThis(String string)
	{
		String strg=null;
		try 
		{
			strg=URLEncoder.encode(string,"UTF-8");
		} catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		return strg;
	}
	
	/**
	 * First registration request: sends email, area code, mobile and password together with the
	 * device and app version. On a true status it passes the server's InsertId to process1Result.
	 * The same task name is reused by registerUserStep2 and addRelative with different parameters.
	 */
	public static void registerUserStep1(final RegisterActivity delegate,final Loading loading,String email,String code,String mobile,
			String password)
	{
		// Stays empty when the package lookup fails, so the request then carries an empty version
		// parameter instead of aborting.
		String appVersion = "";
		try {
			PackageInfo pInfo = delegate.getPackageManager().getPackageInfo(delegate.getPackageName(), 0);
			// A versionName of 1.2 becomes v1.2; encoding leaves that unchanged but would turn a
			// space into a plus.
			appVersion = encodeThis("v" + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		// Maker and model are joined by a colon and encoded, so maker:X1 becomes maker%3AX1.
		String mobileMakeModel = encodeThis(Build.MANUFACTURER + ":" + Build.MODEL);

		AsyncHttpClient client=new AsyncHttpClient();
		client.setTimeout(timeout);
		
		// Globals.language is appended without encoding; every request in this class carries it
		// except checkVersion.
		String url="task=registerationUser&email="+encodeThis(email)+"&areaCode="+encodeThis(code)+"&mobile="+encodeThis(mobile)+
				"&password="+encodeThis(password)+"&device="+mobileMakeModel+"&version="+appVersion+"&language="+Globals.language;
		
		// the password is masked in the log
		hLog.v(base_URL+url.replace("&password="+encodeThis(password), "&password=***"));
		
		client.get(base_URL+url,null, new AsyncHttpResponseHandler() 
		{
			@Override
			public void onFailure(Throwable error, String content) 
			{
				// The library calls this for connection errors, timeouts and error HTTP responses.
				// The same body appears in every method here: close the dialog, then show
				// Globals.failureMesg().
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) 
			{
				super.onSuccess(respone);
				hLog.v(respone+"");
				try 
				{
					// A body that is not a JSON object throws JSONException, which is only
					// printed; the user then sees no message.
					JSONObject json = new JSONObject(respone);
					if(json.getBoolean("status"))
					{
						// InsertId is read as an int, so a missing or non-numeric value throws
						// JSONException and no callback runs.
						int userID = json.getInt("InsertId");
						hLog.d("UserID : " +userID);
						delegate.process1Result(userID);
					}
					else
						Globals.showToast(delegate, json.getString("message"));
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				// Placed after the try/catch so the dialog closes for a true status, a false
				// status and unparsable JSON alike. The other handlers cancel before parsing,
				// which has the same effect.
				loading.cancel();
			}
		});
	}

	/**
	 * Second registration request: sends names, birth date and gender tied to an existing user
	 * through lastId. On a true status it calls process2Result with no data; otherwise it shows
	 * the server's message.
	 */
	public static void registerUserStep2(final RegisterActivity delegate,final Loading loading,
			String userID, String fName, String mName, String lName,
			String dob, String sex) 
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url = "task=registerationUser&lastId="+encodeThis(userID)+"&firstName="+encodeThis(fName)
				+"&txt_middlename="+encodeThis(mName)+"&lastName="+encodeThis(lName)+"&birthday="+encodeThis(dob)+"&gender="+encodeThis(sex)+
				"&language="+Globals.language;
		hLog.v(base_URL+url);
		client.get(base_URL+url, null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone + " ");
				// Cancelled before parsing so a JSONException cannot leave the dialog open.
				loading.cancel();
				try {
					JSONObject json = new JSONObject(respone);
					// A missing status or message key throws JSONException, which is caught and
					// printed with no toast.
					if(json.getBoolean("status"))
						delegate.process2Result();
					else
						Globals.showToast(delegate, json.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends the code the user typed for the given patient id. A true status calls webResult and a
	 * false one shows the server's message; malformed JSON only prints a stack trace.
	 */
	public static void verification(final VerificationActivity delegate,final Loading loading, String userID, String code) 
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url = "task=patientVerification&patientId="+encodeThis(userID)+"&vCode="+encodeThis(code)+
				"&language="+Globals.language;
		hLog.v(base_URL+url);
		client.get(base_URL+url, null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone + " ");
				loading.cancel();
				try 
				{
					JSONObject json=new JSONObject(respone);
					if(json.getBoolean("status"))
					{
						delegate.webResult();
					}
					else
						Globals.showToast(delegate, json.getString("message"));
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Logs in with email and password. The reply's status decides between an error toast and a
	 * second check on the active flag.
	 */
	public static void logIn(final LoginActivity delegate,final Loading loading,final String email,final String password)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url = "task=login&email="+encodeThis(email)+"&password="+encodeThis(password)+"&language="+Globals.language;
		// the password is masked in the log
		hLog.v(base_URL+url.replace("&password="+encodeThis(password), "&password=***"));
		client.get(base_URL+url, null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone+" ");
				loading.cancel();
				JSONObject json;
				try {
					json = new JSONObject(respone);
					if(json.getBoolean("status"))
					{
						// A true active flag selects gotoHome and a false one selects notVerified;
						// both receive the patientId string from the reply.
						if(json.getBoolean("active"))
							delegate.gotoHome(json.getString("patientId"));
						else
							delegate.notVerified(json.getString("patientId"));
					}
					else
						Globals.showToast(delegate, json.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
					// Unlike most handlers here, unparsable JSON or a missing status, active or
					// patientId key also produces the generic failure toast.
					Globals.showToast(delegate, Globals.failureMesg());
				}
			}
		});
	}

	/**
	 * Fetches the country list and gives CountryActivity a list of Country objects built from
	 * result.countries. A false status produces no callback and no message, only the closed
	 * dialog.
	 */
	public static void countryList(final CountryActivity delegate,final Loading loading)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url = "task=countryList&language="+Globals.language;
		hLog.v(base_URL+url);
		client.get(base_URL+url,null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone+" ");
				loading.cancel();
				try {
					JSONObject json = new JSONObject(respone);
					if(json.getBoolean("status"))
					{
						// Any missing level (result, countries, or an entry's id or name) throws
						// and discards the whole list. An empty array yields an empty list that is
						// still delivered.
						JSONArray countries = json.getJSONObject("result").getJSONArray("countries");
						ArrayList<Country> country = new ArrayList<Country>();
						for(int i=0;i<countries.length();i++)
						{
							JSONObject jo = countries.getJSONObject(i);
							country.add(new Country(jo.getString("id"), jo.getString("name")));
						}
						delegate.gotCountries(country);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Two chained requests: the searchPage reply for a country is held while the country list is
	 * fetched. DashBoardActivity receives both replies only when the second request succeeds.
	 */
	public static void getCountryInfo(final DashBoardActivity delegate, final Loading loading, String countryID) 
	{

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		// countryID is concatenated as given, so the caller passes a value that is already valid
		// inside a query string.
		String url = "task=searchPage&country=" +countryID+"&language="+Globals.language;
		hLog.v(base_URL + url);
		client.get(base_URL + url, null, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}

			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone + " ");
				// There is no loading.cancel() on this path, so the dialog stays up until the
				// chained countryList request finishes and cancels it. Only a parse failure here,
				// which ends the chain, closes it.
				try {
					JSONObject json = new JSONObject(respone);
					// The searchPage reply is passed along without its status being examined.
					countryList(json, delegate, loading);
				} catch (JSONException e) {
					e.printStackTrace();
					loading.cancel();
				}
			}
		});
	}
	
	/**
	 * Private overload that repeats the public country-list request but carries the earlier
	 * searchPage JSON for the dashboard. A network failure here drops that JSON and shows the
	 * generic toast.
	 */
	private static void countryList(final JSONObject infoJson, final DashBoardActivity delegate,final Loading loading)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url = "task=countryList&language="+Globals.language;
		hLog.v(base_URL+url);
		client.get(base_URL+url,null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone+" ");
				loading.cancel();
				try {
					JSONObject json = new JSONObject(respone);
					if(json.getBoolean("status"))
					{
						JSONArray countries = json.getJSONObject("result").getJSONArray("countries");
						ArrayList<Country> country = new ArrayList<Country>();
						for(int i=0;i<countries.length();i++)
						{
							JSONObject jo = countries.getJSONObject(i);
							country.add(new Country(jo.getString("id"), jo.getString("name")));
						}
						// gotInfo runs before gotCountries, so the dashboard already holds the
						// search-page data when the countries arrive. A false status calls
						// neither.
						delegate.gotInfo(infoJson);
						delegate.gotCountries(country);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs a search whose query, including its task parameter, the caller builds entirely in
	 * webUrl; only the language is added here. The whole reply goes to gotSearchResults without a
	 * status check, with clearOrNot passed through unchanged.
	 */
	public static void search(final DashBoardActivity delegate,final Loading loading,String webUrl,
			final boolean clearOrNot)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url = webUrl+"&language="+Globals.language;
		// Request and reply are logged through hLog.e here, where the other methods use hLog.v.
		hLog.e(base_URL+url);
		client.get(base_URL+url, null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.e(respone+" ");
				loading.cancel();
				try {
					JSONObject json = new JSONObject(respone);
					delegate.gotSearchResults(json,clearOrNot);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * Fetches a doctor's profile and schedule for a date and routes the reply to one of two static
	 * layout handlers; the date is encoded and the doctor id is appended as given.
	 */
	public static void availableAppointment(final DashBoardActivity delegate, final Loading loading,
			String docID, String date, final boolean fromSearch) 
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url="task=getProfileAndSchedule&doctorId="+docID+"&date="+encodeThis(date)+"&language="+Globals.language;
		hLog.v(base_URL+url);
		client.get(base_URL+url,null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) 
			{
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) 
			{
				super.onSuccess(respone);
				hLog.v(respone+" ");
				loading.cancel();
				try 
				{
					JSONObject json= new JSONObject(respone);
					// fromSearch true sends the JSON to SearchDetailLayout and false sends it to
					// RescheduleLayout. Neither path checks status, so each layout receives false
					// replies too.
					if(fromSearch)
						SearchDetailLayout.gotDocDetail(json);
					else
						RescheduleLayout.gotDocDetail(json);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		});		
	}

	/**
	 * Completes a booking whose query the caller builds. Device and version are added the same way
	 * as in registerUserStep1.
	 */
	public static void bookAppointment(final DashBoardActivity delegate, final Loading loading,String url) 
	{
		String appVersion = "";
		try {
			PackageInfo pInfo = delegate.getPackageManager().getPackageInfo(delegate.getPackageName(), 0);
			appVersion = encodeThis("v" + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		String mobileMakeModel = encodeThis(Build.MANUFACTURER + ":" + Build.MODEL);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		// The caller's url must already start with the task parameter, because base_URL ends in
		// '?' and these parameters are appended with their own leading '&'.
		url += "&device="+mobileMakeModel+"&version="+appVersion+"&language="+Globals.language;
		hLog.v(base_URL+url);
		client.get(base_URL+url,null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) 
			{
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) 
			{
				super.onSuccess(respone);
				hLog.v(respone+" ");
				loading.cancel();
				try 
				{
					JSONObject json= new JSONObject(respone);
					// A false status shows the server's message. Only a true one reaches
					// SearchDetailLayout.appointmentBookingResult, so that handler sees only
					// successful bookings.
					if(!json.getBoolean("status"))
					{
						Globals.showToast(delegate, json.getString("message"));
					}
					else
						SearchDetailLayout.appointmentBookingResult(json);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		});	
	}

	/**
	 * Loads appointments for the user id from Globals.getUserID. It hands the reply to the static
	 * AppointmentLayout.gotAppoinments without checking status.
	 */
	public static void myAppointments(final DashBoardActivity delegate, final Loading loading)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url = "task=viewAppointments&patientId="+Globals.getUserID(delegate)+"&language="+Globals.language;
		hLog.v(base_URL+url);
		client.get(base_URL+url, null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone+" ");
				loading.cancel();
				try {
					JSONObject json = new JSONObject(respone);
					AppointmentLayout.gotAppoinments(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Cancels one appointment by id. The delegate is the dashboard activity, yet the reply goes to
	 * the static SettingsLayout.canceledAppoi with status unchecked; the delegate is used only for
	 * the failure toast.
	 */
	public static void cancelAppointment(final DashBoardActivity delegate, final Loading loading, String appoiID)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url = "task=appointmentCancel&appointmentId="+encodeThis(appoiID)+"&language="+Globals.language;
		hLog.v(base_URL+url);
		client.get(base_URL+url, null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) 
			{
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone+" ");
				loading.cancel();
				try {
					JSONObject json = new JSONObject(respone);
					SettingsLayout.canceledAppoi(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Requests a password reset for an email address.
	 */
	public static void forgotPassword(final ForgotPassActivity delegate, final Loading loading, String email)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url = "task=forgetPassword&email="+encodeThis(email)+"&language="+Globals.language;
		hLog.v(base_URL+url);
		client.get(base_URL+url, null , new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone+" ");
				loading.cancel();
				try {
					JSONObject json = new JSONObject(respone);
					// The server's message is shown for both a true and a false status, so that
					// text is the only feedback the user gets.
					Globals.showToast(delegate, json.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same request and parsing as the CountryActivity overload, but the list goes to
	 * MyAccountActivity.gotCountries. The overload is chosen by the delegate's static type.
	 */
	public static void countryList(final MyAccountActivity delegate, final Loading loading) 
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url = "task=countryList&language="+Globals.language;
		hLog.v(base_URL+url);
		client.get(base_URL+url,null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone+" ");
				loading.cancel();
				try {
					JSONObject json = new JSONObject(respone);
					if(json.getBoolean("status"))
					{
						JSONArray countries = json.getJSONObject("result").getJSONArray("countries");
						ArrayList<Country> country = new ArrayList<Country>();
						for(int i=0;i<countries.length();i++)
						{
							JSONObject jo = countries.getJSONObject(i);
							country.add(new Country(jo.getString("id"), jo.getString("name")));
						}
						delegate.gotCountries(country);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Loads the logged-in patient by the id from Globals.getUserID. Only a true status calls
	 * gotProfile; a false one is silent apart from closing the dialog.
	 */
	public static void patientProfile(final MyAccountActivity delegate,final Loading loading) 
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url = "task=getPatientByID&patientId="+Globals.getUserID(delegate)+"&language="+Globals.language;
		hLog.v(base_URL+url);
		client.get(base_URL+url,null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone+" ");
				loading.cancel();
				try {
					JSONObject json = new JSONObject(respone);
					if(json.getBoolean("status"))
					{
						delegate.gotProfile(json);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Sends the Patient fields back for the stored user id. nationality comes from getCountry, and
	 * ddl_Country and ddl_City are always sent empty.
	 */
	public static void updatePatientProfile(final MyAccountActivity delegate, final Loading loading, Patient patient)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url = "task=updatePatient&patient_id="+Globals.getUserID(delegate)+"&nationality="+encodeThis(patient.getCountry())+
				"&txt_firstname="+encodeThis(patient.getTxt_firstname())+"&txt_middlename="+encodeThis(patient.getTxt_middlename()) +
				"&txt_lastname="+encodeThis(patient.getTxt_lastname()) + "&dob="+encodeThis(patient.getDob())+
				"&rdo_sex="+encodeThis(patient.getSex())+"&txt_phone="+encodeThis(patient.getTxt_phone())+
				"&txt_password="+encodeThis(patient.getPassword())+"&ddl_Country="+
				"&ddl_City="+"&txt_areacode="+encodeThis(patient.getTxt_areaCode())+"&language="+Globals.language;
		
		// the password is masked in the log
		hLog.v(base_URL+url.replace("&txt_password="+encodeThis(patient.getPassword()), "&txt_password=***"));
		client.get(base_URL+url,null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone+" ");
				loading.cancel();
				try {
					JSONObject json = new JSONObject(respone);
					// Only a true status calls updated with the full reply; otherwise no message
					// is shown.
					if(json.getBoolean("status"))
						delegate.updated(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends the old and new password for the stored user id. Only a true status reaches changed,
	 * with the full reply.
	 */
	public static void changePassword(final MyAccountActivity delegate, final Loading loading,
			String oldPass, String newPass) 
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url = "task=updatePatientPassword&patient_id="+Globals.getUserID(delegate)+"&old_password="
				+encodeThis(oldPass)+"&new_password="+encodeThis(newPass)+"&language="+Globals.language;
		// the passwords are masked in the log
		hLog.v(base_URL+url.replace("&old_password="+encodeThis(oldPass), "&old_password=***")
				.replace("&new_password="+encodeThis(newPass), "&new_password=***"));
		client.get(base_URL+url,null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone+" ");
				loading.cancel();
				try {
					JSONObject json = new JSONObject(respone);
					if(json.getBoolean("status"))
						delegate.changed(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Moves an appointment to another schedule slot and date. rescheduleSuccess is called only on
	 * a true status, and a false one shows nothing.
	 */
	public static void rescheduleAppointment(final DashBoardActivity delegate, final Loading loading,
			String appoiID, String scheduleID, String date) 
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url = "task=appointmentReschedule&appointmentId="+encodeThis(appoiID)+"&scheduleId="
				+encodeThis(scheduleID)+"&appointmentDate="+encodeThis(date)+"&language="+Globals.language;
		
		hLog.v(base_URL+url);
		client.get(base_URL+url,null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone+" ");
				loading.cancel();
				try {
					JSONObject json = new JSONObject(respone);
					if(json.getBoolean("status"))
						delegate.rescheduleSuccess(json);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Fetches reasons and insurance data for a doctor id. gotReasonAndInsurance runs only when
	 * status is true.
	 */
	public static void getReasonAndInsuranceByDocID(final DashBoardActivity delegate, final Loading loading, String docID)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url = "task=getReasonAndInsuranceByDocID&docID="+encodeThis(docID)+"&language="+Globals.language;
		hLog.v(base_URL+url);
		client.get(base_URL+url,null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone+" ");
				loading.cancel();
				try {
					JSONObject json = new JSONObject(respone);
					if(json.getBoolean("status"))
						delegate.gotReasonAndInsurance(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Loads the relatives linked to the given patient id. gotRelatives receives every parsed
	 * reply, whether status is true or false.
	 */
	public static void getAllRelationships(final DashBoardActivity delegate, final Loading loading, String userID) 
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url = "task=getRelativeByPatientID&patient_id="+encodeThis(userID)+"&language="+Globals.language;
		hLog.v(base_URL+url);
		client.get(base_URL+url,null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone+" ");
				loading.cancel();
				try {
					JSONObject json = new JSONObject(respone);
					delegate.gotRelatives(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Loads cities for a country id. String.valueOf returns a String argument unchanged, or the
	 * text null for a null id. The reply reaches gotCities with status unchecked.
	 */
	public static void getCitiesByCountryID(final DashBoardActivity delegate, final Loading loading, String id) 
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url = "task=cityList&country="+encodeThis(String.valueOf(id))+"&language="+Globals.language;
		hLog.v(base_URL+url);
		client.get(base_URL+url,null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone+" ");
				loading.cancel();
				try {
					JSONObject json = new JSONObject(respone);
					delegate.gotCities(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Registers a relative through the same registerationUser task as sign-up, with an empty
	 * password and lastId and a parent_id set to the current user. It also sends relation,
	 * nationality, and the country and city ids.
	 */
	public static void addRelative(final DashBoardActivity delegate, final Loading loading,
			final String fName, String mName, final String lName, String areaCode, String mobile, 
			String email, String relationship, String country,
			String city, String gender, String dob,String countryID,String cityID) 
	{
		// String.valueOf turns any null argument into the text null before encoding, so no
		// parameter here makes encodeThis throw.
		String url="task=registerationUser&email="+encodeThis(String.valueOf(email))
				+"&areaCode="+encodeThis(String.valueOf(areaCode))+
				"&mobile="+encodeThis(String.valueOf(mobile))+"&password="+
				"&lastId="+"&firstName="+encodeThis(String.valueOf(fName))+
				"&lastName="+encodeThis(String.valueOf(lName))
				+"&birthday="+encodeThis(String.valueOf(dob))+"&gender="+
				encodeThis(String.valueOf(gender))+"&txt_middlename="+
				encodeThis(String.valueOf(mName))+"&relation="+
				encodeThis(String.valueOf(relationship))+"&nationality="+
				encodeThis(String.valueOf(country))+"&parent_id="
				+encodeThis(String.valueOf(Globals.getUserID(delegate)))+"&ddl_Country="+encodeThis(String.valueOf(countryID))
				+"&ddl_City="+encodeThis(String.valueOf(cityID))+"&language="+Globals.language;
		

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		
		hLog.v(base_URL+url);
		client.get(base_URL+url,null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone+" ");
				loading.cancel();
				try {
					JSONObject json = new JSONObject(respone);
					// fName and lName are final so the handler can hand them to gotRelativeID
					// together with the parsed reply.
					delegate.gotRelativeID(json,fName,lName);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Asks the server to resend the verification code for a patient id, which is appended as
	 * given.
	 */
	public static void reVerification(final VerificationActivity delegate, final Loading loading, String id) 
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url = "task=resendSMS&patient_id="+id+"&language="+Globals.language;
		hLog.v(base_URL+url);
		client.get(base_URL+url,null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone+" ");
				loading.cancel();
				try {
					JSONObject json = new JSONObject(respone);
					// A false status shows the server's message. A true one shows the fixed
					// confirmation in the first string when Globals.language is 1, and the English
					// text otherwise.
					if(!json.getBoolean("status"))
						Globals.showToast(delegate, json.getString("message"));
					else if(Globals.language==1)
						Globals.showToast(delegate,"لقد تم إرسال رمز التفعيل ");
					else
						Globals.showToast(delegate, "Verification code resent");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Changes the area code and phone number for Globals.userID, read here as a field and not
	 * through getUserID(delegate). The whole reply goes to updateResult.
	 */
	public static void updateMobileNumber(final Verification2Activity delegate, final Loading loading, 
			String areaCode, String mobile) 
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url = "task=updateMobile&patient_id="+Globals.userID+"&txt_areacode="+encodeThis(areaCode)
				+"&txt_phone="+encodeThis(mobile)+"&language="+Globals.language;
		hLog.v(base_URL+url);
		client.get(base_URL+url,null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone+" ");
				loading.cancel();
				try {
					JSONObject json = new JSONObject(respone);
					delegate.updateResult(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Fetches plans for an insurance id; gotPlans receives every parsed reply regardless of
	 * status.
	 */
	public static void getPlanByInsuranceID(final DashBoardActivity delegate, final Loading loading,
			String returnInsuranceID) 
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url = "task=getPlanByInsuranceID&insurance_id="+returnInsuranceID+"&language="+Globals.language;
		hLog.v(base_URL+url);
		client.get(base_URL+url,null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loading.cancel();
				Globals.showToast(delegate, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone+" ");
				loading.cancel();
				try {
					JSONObject json = new JSONObject(respone);
					delegate.gotPlans(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reports the app version and a type to the server from the splash screen. There is no Loading
	 * dialog and no language parameter here. A failure only shows the toast, and any parsed reply,
	 * whatever its status, goes to gotResult.
	 */
	public static void checkVersion(final SplashActivity splashActivity, int type,String version)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		String url = "task=checkVersion&version="+version+"&type="+type;
		hLog.v(base_URL+url);
		client.get(base_URL+url, null, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Globals.showToast(splashActivity, Globals.failureMesg());
			}
			
			@Override
			public void onSuccess(String respone) {
				super.onSuccess(respone);
				hLog.v(respone+" ");
				try {
					JSONObject json = new JSONObject(respone);
					splashActivity.gotResult(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
