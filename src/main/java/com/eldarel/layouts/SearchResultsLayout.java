/*
 * Shows search results as a two-group expandable list (exact, then approximate matches) inside a
 * ViewPager page, with day stepping, a refine form and page-by-page loading. Most state is static:
 * the result lists, adapter, calendar, base query and page counters are read and written by the
 * static methods here and by code in other classes. A search goes from searchNow or
 * HomeLayout.searchNow into setUrl, which shows a Loading dialog and passes the query to
 * WebTask.search. setResult rebuilds the adapter from the shared lists and attaches an
 * EndlessScrollListener, which asks for further pages using the stored base query. searchNow reads
 * the refine form's text views, so showForm must have run before it.
 */
package com.eldarel.layouts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarel.classes.Languages;
import com.eldarel.classes.Plan;
import com.eldarel.classes.SearchResult;
import com.eldarel.globals.Globals;
import com.eldarel.helpers.GPSTracker;
import com.eldarel.helpers.Loading;
import com.eldarel.helpers.ResultsExpandable;
import com.eldarel.helpers.ResultsExpandableAdapter;
import com.eldarel.helpers.SpecialtyAdapter;
import com.eldarel.helpers.WebTask;
import com.ixvavik.eldarel.R;
import com.example.eldarel.DashBoardActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsLayout extends RelativeLayout {

	Button bBack, bRefine, bRefineSearch, btPrevious, btNext;
	/**
	 * Static so that the static methods (setUrl, setDate, planPickerDialog) can reach it. Only the
	 * two-argument constructor sets it, and it is cast to DashBoardActivity whenever a request is
	 * sent.
	 */
	static Context context;
	static Calendar calendar;
	static ExpandableListView lvList;
	static TextView tvDateHeading;
	static ViewPager pager;
	static ResultsExpandableAdapter adapter;
	/**
	 * Rows of the first group. Each new search or day change clears this list, so old rows vanish
	 * while the request runs.
	 */
	public static ArrayList<SearchResult> resultsArrayList = new ArrayList<SearchResult>();
	/**
	 * Rows of the second group. When it is empty, setResult gives that group a blank title.
	 */
	public static ArrayList<SearchResult> relatedResultsArrayList = new ArrayList<SearchResult>();
	/**
	 * Plans for the chosen insurance. returnPlansID maps the plan text back to an id by exact
	 * name.
	 */
	public static ArrayList<Plan> plansArrayList = new ArrayList<Plan>();
	public static TextView tvPlan;
	TextView tvSpeciality, tvCity, tvInsurance, tvReason, tvLanguage, tvGender;
	/**
	 * Gender labels per language, index-aligned with arrayItemsAR. The chosen label text itself is
	 * later sent as the gender parameter.
	 */
	final CharSequence[] arrayItems = { "Male", "Female" };
	final CharSequence[] arrayItemsAR = { "ذكر", "أنثى" };
	public static LinearLayout llFormLayout;
	/**
	 * True while the refine form is inflated into llFormLayout. The back button closes the form
	 * first instead of leaving the screen.
	 */
	static boolean formOpened = false;
	ArrayList<Languages> languageArrayList = new ArrayList<Languages>();
	/**
	 * URL keeps the query without a page parameter, so later pages can append "&page_num=N".
	 * webUrl is the last full query sent.
	 */
	static String URL, webUrl;
	static String dateForCalendar = "";
	public static String timeForCalendar = "";
	/**
	 * Created anew by each setUrl call. fetchPlans reuses it, so a search must have run before an
	 * insurance is picked.
	 */
	static Loading loading;
	/**
	 * currentPage serves as the next page to ask for once the listener counts an arrival. No
	 * request is made once currentPage reaches totalPages.
	 */
	public static int currentPage, totalPages;

	/**
	 * This is the only constructor that stores the context and pager used by the static members.
	 */
	public SearchResultsLayout(Context context, ViewPager viewPager) {

		super(context);
		SearchResultsLayout.context = context;
		SearchResultsLayout.pager = viewPager;
		init();
	}

	public SearchResultsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {

		// Inflated without a parent and then added, so the ids below are found in this layout's
		// own subtree.
		RelativeLayout lytContainer = (RelativeLayout) View.inflate(
				getContext(), R.layout.search_result_screen, null);
		addView(lytContainer);

		bBack = (Button) findViewById(R.id.button_backSearch);
		bBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The first press closes an open refine form. The next press clears the home
				// screen's search fields and jumps to the first page without animation.
				if (formOpened) {
					llFormLayout.removeAllViews();
					formOpened = false;
				} else {
					HomeLayout.tvSpeciality.setText("");
					HomeLayout.tvArea.setText("");
					HomeLayout.tvDate.setText("");
					HomeLayout.tvInsurance.setText("");
					pager.setCurrentItem(0, false);
				}
			}
		});

		bRefine = (Button) findViewById(R.id.button_refineSearch);
		bRefine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Guards against inflating a second form. Resetting previousTotal lets rows from
				// the coming search count as growth.
				if (!formOpened) {
					showForm();
					formOpened = true;
					previousTotal = 0;
				}
			}
		});

		lvList = (ExpandableListView) findViewById(R.id.listView1);
		// Groups always stay expanded
		lvList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {

				lvList.expandGroup(groupPosition);
			}
		});
		lvList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// The heading tag holds the originalDate given to setDate. It must parse as "EEEE
				// MMM dd,yyyy" in US English, otherwise the ParseException branch skips opening
				// details. A weekday, month abbreviation, day and four-digit year are turned into
				// yyyy-MM-dd for HomeLayout.final_date.
				String currentDateVal = (String) tvDateHeading.getTag();
				Log.e("currentDateVal", "" + currentDateVal);
				SimpleDateFormat format = new SimpleDateFormat(
						"EEEE MMM dd,yyyy", Locale.US);
				Date myDate;
				try {
					myDate = format.parse(currentDateVal);
					SimpleDateFormat timeFormat = new SimpleDateFormat(
							"yyyy-MM-dd", Locale.US);
					String finalDate = timeFormat.format(myDate);
					HomeLayout.final_date = finalDate;
					Log.d("HomeLayout.final_date", HomeLayout.final_date + "");
					// Group 0 indexes resultsArrayList and group 1 indexes
					// relatedResultsArrayList, in the same order that setResult adds them.
					if (groupPosition == 0) {
						if (resultsArrayList.get(childPosition)
								.isScheduleBoolean()) {
							SearchDetailLayout.firstTime = true;
							SearchDetailLayout.setValues(resultsArrayList.get(
									childPosition).getId(),
									HomeLayout.final_date);
						} else {
							// With no schedule on the chosen day, details open only when the
							// next-schedule object has a non-empty date or time. A missing key
							// throws JSONException, and then nothing opens.
							JSONObject json = resultsArrayList.get(
									childPosition).getScheduleNext();
							try {
								String date = json.getString("scheduleDate");
								String time = json.getString("scheduleTime");
								if (date.length() > 0 || time.length() > 0) {
									SearchDetailLayout.firstTime = true;
									SearchDetailLayout.setValues(
											resultsArrayList
													.get(childPosition).getId(),
											HomeLayout.final_date);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					} else if (groupPosition == 1) {
						if (relatedResultsArrayList.get(childPosition)
								.isScheduleBoolean()) {
							SearchDetailLayout.firstTime = true;
							SearchDetailLayout.setValues(relatedResultsArrayList
									.get(childPosition).getId(),
									HomeLayout.final_date);
						} else {
							JSONObject json = relatedResultsArrayList.get(
									childPosition).getScheduleNext();
							try {
								String date = json.getString("scheduleDate");
								String time = json.getString("scheduleTime");
								if (date.length() > 0 || time.length() > 0) {
									SearchDetailLayout.firstTime = true;
									SearchDetailLayout
											.setValues(
													relatedResultsArrayList.get(
															childPosition)
															.getId(),
													HomeLayout.final_date);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}

				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				// Returning false leaves the click unconsumed.
				return false;
			}
		});

		tvDateHeading = (TextView) findViewById(R.id.textView2);

		btPrevious = (Button) findViewById(R.id.button_selectPrevious);
		btNext = (Button) findViewById(R.id.button_selectNext);

		btPrevious.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// calendar stays null until setDate runs, so until then the button does nothing.
				if (calendar != null) {
					calendar.add(Calendar.DATE, -1);
					int iDay = calendar.get(Calendar.DAY_OF_MONTH);
					int iMonth = calendar.get(Calendar.MONTH);
					int iYear = calendar.get(Calendar.YEAR);
					Date date = new Date();
					// The calendar sits at midnight, so a day is accepted if its start is at or
					// after the current moment, or if it is today. Stepping back to an earlier day
					// is undone below.
					if (calendar.getTime().getTime() >= date.getTime() || HomeLayout.isToday(calendar)) {
						// Time.set takes day, month and year in that order, with a zero-based
						// month like Calendar.MONTH, so the day is rebuilt unchanged before it is
						// formatted as yyyy-MM-dd.
						Time chosenDate = new Time();
						chosenDate.set(iDay, iMonth, iYear);
						long dateMillis = chosenDate.toMillis(true);
						CharSequence strDate = DateFormat.format("yyyy-MM-dd",
								dateMillis);
						// Emptying both lists and resetting previousTotal before the request lets
						// the scroll listener treat the new day's rows as fresh growth.
						resultsArrayList.clear();
						relatedResultsArrayList.clear();
						adapter.notifyDataSetChanged();
						previousTotal = 0;
						HomeLayout.searchNow(strDate.toString(), false);
					} else {
						// Past dates are not allowed, undo the step back
						calendar.add(Calendar.DATE, 1);
						if (Globals.language == 1) {
							Globals.showToast(context,
									"لا يمكنك البحث بتاريخ سابق");
						} else {
							Globals.showToast(context,
									"Cannot search on past date");
						}
					}

				}
			}
		});
		btNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (calendar != null) {
					// Moving forward cannot reach a past day, so there is no date check here.
					calendar.add(Calendar.DATE, 1);
					int iDay = calendar.get(Calendar.DAY_OF_MONTH);
					int iMonth = calendar.get(Calendar.MONTH);
					int iYear = calendar.get(Calendar.YEAR);
					Time chosenDate = new Time();
					chosenDate.set(iDay, iMonth, iYear);
					long dateMillis = chosenDate.toMillis(true);
					CharSequence strDate = DateFormat
							.format("yyyy-MM-dd", dateMillis);
					resultsArrayList.clear();
					relatedResultsArrayList.clear();
					adapter.notifyDataSetChanged();
					previousTotal = 0;
					HomeLayout.searchNow(strDate.toString(), false);
				}
			}
		});

		llFormLayout = (LinearLayout) findViewById(R.id.refineSearchContainer);
	}

	/**
	 * Sends url plus pageNum, so a base query followed by "&page_num=0" asks for the first page.
	 * clearOrNot is passed through unchanged. The static context must be a DashBoardActivity, or
	 * the cast throws.
	 */
	public static void setUrl(String url, String pageNum, boolean clearOrNot) {

		URL = url;
		webUrl = url + pageNum;
		loading = new Loading(context);
		loading.show();
		WebTask.search((DashBoardActivity) context, loading, webUrl,
				clearOrNot);

	}

	/**
	 * Rebuilds the adapter with the exact group first and the related group second. The second
	 * group gets an empty title when it has no rows, and both groups are expanded. Each new
	 * search gets a fresh scroll listener, which counts its page 0 and asks the next pages.
	 */
	public void setResult() {

		formOpened = false;
		Log.e("items", resultsArrayList.size() + "");
		ArrayList<ResultsExpandable> group = new ArrayList<ResultsExpandable>();
		ResultsExpandable group1 = new ResultsExpandable();
		if (Globals.language == 1) {
			group1.setName("نتائج البحث");
		} else {
			group1.setName("Exact Matches");
		}
		group1.setItems(resultsArrayList);
		group.add(group1);

		ResultsExpandable group2 = new ResultsExpandable();
		if (relatedResultsArrayList.size() > 0) {
			if (Globals.language == 1) {
				group2.setName("نتائج مماثلة");
			} else {
				group2.setName("Approximate Matches");
			}
		} else {
			group2.setName("");
		}
		group2.setItems(relatedResultsArrayList);
		group.add(group2);

		// A new adapter is built per search. refreshList only notifies the current one, so
		// setResult must have run before refreshList is called.
		adapter = new ResultsExpandableAdapter(context, group, pager);
		lvList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		lvList.expandGroup(0);
		lvList.expandGroup(1);
		previousTotal = 0;
		lvList.setOnScrollListener(new EndlessScrollListener());
	}

	/**
	 * Redraws the current adapter after the shared lists have changed.
	 */
	public static void refreshList() {

		Log.e("items", resultsArrayList.size() + "");
		adapter.notifyDataSetChanged();
	}

	/**
	 * displayDate is what the heading shows. originalDate is kept as the tag that the child click
	 * parses, so it must be in the "EEEE MMM dd,yyyy" form.
	 */
	public static void setDate(String displayDate, String originalDate) {

		dateForCalendar = originalDate;
		tvDateHeading.setText(displayDate);
		tvDateHeading.setTag(originalDate);
		calendar = Calendar.getInstance();
		// roll moves the day forward without carrying into the month, so on a month's last day it
		// wraps to day 1. This value survives only if final_date fails to parse.
		calendar.roll(Calendar.DATE, true);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.US);
		Date myDate;
		try {
			// Parsing yyyy-MM-dd yields local midnight of that day, which is the value the
			// previous button compares against the current time.
			myDate = dateFormat.parse(HomeLayout.final_date);
			calendar.setTime(myDate);
		} catch (ParseException e) {

			e.printStackTrace();
		}

	}

	private void showForm() {

		// A new form is added on every call. The back button and the search button remove it with
		// removeAllViews.
		RelativeLayout form = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.form_refine_search, null);
		llFormLayout.addView(form);
		bRefineSearch = (Button) form.findViewById(R.id.button_searchRefinedNow);
		bRefineSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Speciality is the only required field. The refined search asks for page 0 with
				// clearing on and reuses the date of the last search.
				if (tvSpeciality.getText().length() > 0) {
					resultsArrayList.clear();
					relatedResultsArrayList.clear();
					adapter.notifyDataSetChanged();

					llFormLayout.removeAllViews();
					formOpened = false;
					searchNow(HomeLayout.final_date, false,
							"&page_num=0", true);

				} else {
					if (Globals.language == 1) {
						Globals.showToast(context, "الرجاء اختيار التخصص");
					} else {
						Globals.showToast(context, "Please select speciality.");
					}
				}
			}
		});

		tvSpeciality = (TextView) form.findViewById(R.id.textView2);
		tvCity = (TextView) form.findViewById(R.id.textView4);
		tvInsurance = (TextView) form.findViewById(R.id.textView6);
		tvPlan = (TextView) form.findViewById(R.id.textView7);
		tvReason = (TextView) form.findViewById(R.id.textView9);
		tvLanguage = (TextView) form.findViewById(R.id.textView11);
		tvGender = (TextView) form.findViewById(R.id.textView13);

		// The fields start blank, and only speciality, area and insurance are carried over from
		// the home screen. Plan, reason, language and gender therefore begin unset each time the
		// form opens.
		tvSpeciality.setText("");
		tvCity.setText("");
		tvInsurance.setText("");
		tvPlan.setText("");
		tvReason.setText("");
		tvLanguage.setText("");
		tvGender.setText("");

		tvSpeciality.setText(HomeLayout.speciality);
		tvCity.setText(HomeLayout.area);
		tvInsurance.setText(HomeLayout.insurance);

		tvLanguage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				languagePickerDialog();
			}
		});

		tvReason.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				reasonPickerDialog();
			}
		});

		tvInsurance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				insurancePickerDialog();
			}
		});

		tvCity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				cityPickerDialog();
			}
		});

		tvSpeciality.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				specialityPickerDialog();
			}
		});

		tvGender.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				genderPickerDialog();
			}
		});
	}

	private void genderPickerDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The label array is chosen once, when the dialog is built, and the same array is indexed
		// by item in the click handler.
		if (Globals.language == 1) {
			builder.setTitle("الرجاء الإختيار بين الجنسين");
			builder.setItems(arrayItemsAR,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int item) {

							tvGender.setText(arrayItemsAR[item]);
							dialog.dismiss();
						}
					});
		} else {
			builder.setTitle("Select gender");
			builder.setItems(arrayItems,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int item) {

							tvGender.setText(arrayItems[item]);
							dialog.dismiss();
						}
					});
		}

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void specialityPickerDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Globals.language == 1) {
			builder.setTitle("الرجاء اختيار التخصص");
		} else {
			builder.setTitle("Select specialty");
		}
		// A copy of specialityArray feeds the adapter. which indexes the same order, so it is used
		// directly on the array.
		ArrayList<String> strings = new ArrayList<String>(
				Arrays.asList(HomeLayout.specialityArray));
		builder.setAdapter(new SpecialtyAdapter(context,
				R.layout.speciality_item, strings),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						tvSpeciality.setText(HomeLayout.specialityArray[which]);
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void cityPickerDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Globals.language == 1) {
			builder.setTitle("الرجاء اختيار المنطقة");
		} else {
			builder.setTitle("Select area");
		}

		builder.setItems(HomeLayout.citiesArray,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						tvCity.setText(HomeLayout.citiesArray[which]);
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void insurancePickerDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Globals.language == 1) {
			builder.setTitle("اختر طريقة الدفع");
		} else {
			builder.setTitle("Select payment method");
		}

		builder.setItems(HomeLayout.insuranceArray,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						tvInsurance.setText(HomeLayout.insuranceArray[which]);
						// Picking an insurance at once asks for its plans, passing the ID that
						// HomeLayout.returnInsuranceID finds for the chosen name.
						fetchPlans(HomeLayout.insuranceArray[which]);
						dialog.dismiss();
					}

				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void fetchPlans(String insurance) {

		loading.show();
		WebTask.getPlanByInsuranceID((DashBoardActivity) context, loading,
				HomeLayout.returnInsuranceID(insurance));
	}

	/**
	 * Static, so it can be shown from outside the class with the chosen insurance's plan names. It
	 * writes into tvPlan, which exists only after showForm has run.
	 */
	public static void planPickerDialog(final String[] plansNames) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Globals.language == 1) {
			builder.setTitle("اختر بوليصة التأمين");
		} else {
			builder.setTitle("Select insurance plan");
		}

		builder.setItems(plansNames, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				tvPlan.setText(plansNames[which]);
				dialog.dismiss();
			}

		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void reasonPickerDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Globals.language == 1) {
			builder.setTitle("اختر سبب الزيارة ");
		} else {
			builder.setTitle("Select reason for visit");
		}
		builder.setItems(HomeLayout.reasonsArray,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						tvReason.setText(HomeLayout.reasonsArray[which]);
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void languagePickerDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String[] languages;
		languageArrayList.clear();

		if (Globals.language == 1) {
			builder.setTitle("اختر اللغة");
			languages = getResources().getStringArray(R.array.languagesAR);
		} else {
			builder.setTitle("Select language");
			languages = getResources().getStringArray(R.array.languages);
		}
		// Each entry holds the code after '|' and the name after '#', split by ','
		for (int i = 0; i < languages.length; i++) {
			Log.d("languages", languages[i]);
			// lastIndexOf returns -1 when a marker is missing, so the whole piece is kept. For
			// example, "a|7,b#Name" gives code "7" and name "Name". An entry without a comma
			// throws at splits[1].
			String[] splits = languages[i].split(",");
			Log.i("splits[0]", splits[0]);
			Log.i("splits[1]", splits[1]);
			String code = splits[0].substring(
					splits[0].lastIndexOf("|") + 1, splits[0].length());
			Log.e("code", code);
			String name = splits[1] .substring(
					splits[1].lastIndexOf("#") + 1, splits[1].length());
			Log.e("name", name);
			languageArrayList.add(new Languages(code, name));
		}
		// Names are shown in array order, and returnLangsID later maps the picked name back to its
		// code.
		final String[] langs = new String[languageArrayList.size()];
		for (int i = 0; i < languageArrayList.size(); i++) {
			langs[i] = languageArrayList.get(i).getName();
		}

		builder.setItems(langs, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				tvLanguage.setText(langs[which]);
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/* Search Here */
	public void searchNow(String date, boolean fromHere, String pageNum,
			boolean clearOrNot) {

		// Builds a query with no host or '?'. setUrl appends the page parameter. Any field whose
		// text maps to no ID is left out of the query.
		String webUrl = "task=docSearch&country="
				+ Globals.getCountryID(context) + "&language="
				+ Globals.language;

		String selectedCity = tvCity.getText().toString();
		// Each refined value is written back to HomeLayout, so the home screen and later searches
		// share it.
		HomeLayout.area = selectedCity;
		String cityID = HomeLayout.returnCityID(selectedCity);
		// A null city ID adds no location parameters at all. "geo" sends the device position, or
		// 0,0 when no location is available. Any other ID sends 0,0 plus the city.
		if (cityID != null) {
			if (cityID.equals("geo")) {
				GPSTracker gps = new GPSTracker(context);
				gps.getLocation();
				if (gps.getLocation() != null) {
					double lat = gps.getLatitude();
					double lng = gps.getLongitude();
					webUrl += "&lat=" + WebTask.encodeThis(lat + "") + "&long="
							+ WebTask.encodeThis(lng + "");
				} else {
					webUrl += "&lat=0" + "&long=0";
				}
			} else {
				webUrl += "&lat=0" + "&long=0";
				webUrl += "&city=" + cityID;
			}
		}

		// Stored back into HomeLayout.final_date, which setDate and the child click read later.
		HomeLayout.final_date = date;
		webUrl += "&date=" + HomeLayout.final_date;

		Log.d("webUrl", webUrl + "");

		HomeLayout.insurance = tvInsurance.getText().toString();

		String insuranceID = HomeLayout.returnInsuranceID(HomeLayout.insurance);
		if (insuranceID != null) {
			webUrl += "&insurance=" + insuranceID;
		}

		HomeLayout.speciality = tvSpeciality.getText().toString();
		String specialityID = HomeLayout.returnSpecialityID(HomeLayout.speciality);
		if (specialityID != null) {
			webUrl += "&speciality=" + specialityID;
		}

		String plansID = returnPlansID(tvPlan.getText().toString());
		if (plansID != null) {
			webUrl += "&plan=" + plansID;
		}

		String reason = tvReason.getText().toString();
		String reasonTrim = reason.trim();
		// The reason text is trimmed before lookup, and the resulting ID is also kept in
		// HomeLayout.reasonID.
		HomeLayout.reasonID = HomeLayout.returnReasonID(reasonTrim);
		if (HomeLayout.reasonID != null) {
			webUrl += "&reason=" + HomeLayout.reasonID;
		}

		String langID = returnLangsID(tvLanguage.getText().toString());
		if (langID != null) {
			webUrl += "&txt_language=" + langID;
		}

		String gender = tvGender.getText().toString();
		// Appended as the displayed label, not as an ID, and only when a gender was picked.
		if (!gender.equals("")) {
			webUrl += "&gender=" + gender;
		}

		Log.d("webUrl", webUrl + "");
		setUrl(webUrl, pageNum, clearOrNot);
	}

	/**
	 * The first plan whose name equals value wins. Empty or unmatched text returns null, which
	 * leaves the plan parameter out.
	 */
	private String returnPlansID(String value) {

		for (int i = 0; i < plansArrayList.size(); i++) {
			if (value.equals(plansArrayList.get(i).getName())) {
				return plansArrayList.get(i).getId();
			}
		}
		return null;
	}

	/**
	 * Same first-match lookup as returnPlansID, over the list rebuilt by the last language dialog.
	 */
	private String returnLangsID(String value) {

		for (int i = 0; i < languageArrayList.size(); i++) {
			if (value.equals(languageArrayList.get(i).getName())) {
				return languageArrayList.get(i).getId();
			}
		}
		return null;
	}

	/**
	 * Advances currentPage itself and then asks for that page using the stored base query, but
	 * only while currentPage is below totalPages.
	 */
	private void loadMore() {

		if (currentPage < totalPages) {
			currentPage = currentPage + 1;
			setUrl(URL, "&page_num=" + currentPage, false);
		}
	}

	/**
	 * Shared with the scroll listener. Every new search resets it to 0, so the next page's row
	 * count is again seen as growth.
	 */
	private int previousTotal = 0;

	/**
	 * Treats growth in the row count as a page arriving. Once the list is scrolled to within
	 * visibleThreshold rows of its end, it asks for currentPage. loading blocks a second request
	 * until the count grows again.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		/**
		 * 0 means the request fires only when the last row is visible.
		 */
		private int visibleThreshold = 0;
		/**
		 * Starts true, so the first rows seen count as an arrival.
		 */
		private boolean loading = true;

		public EndlessScrollListener() {

		}

		public EndlessScrollListener(int visibleThreshold) {

			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if (loading) {
				// The row count includes group header rows. Growth past previousTotal marks a page
				// as arrived and moves currentPage to the next page to ask for.
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage = currentPage + 1;
					Log.e("incremented", currentPage + "");
				}
			}
			// Example: with 12 rows, 8 visible and first visible row 4, 12 - 8 = 4 <= 4 + 0, so
			// the end counts as reached. With currentPage 1 and totalPages 3, page 1 is requested,
			// and loading stays true until the count grows.
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

				if (currentPage < totalPages) {
					setUrl(URL, "&page_num=" + currentPage, false);
					loading = true;
				}
			}
			Log.e("currentPage", "currentPage: " + currentPage + "   totalPages: " + totalPages);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}
}
