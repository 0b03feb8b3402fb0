/*
 * Provides a view pager page where the user picks a visit reason and a payment method, then moves
 * on to the next page. The lists arrive through the static setArrays, which stores them and builds
 * the name arrays shown by the two picker dialogs. setArrays clears the static text views, so it
 * needs init to have run first. Picking an item writes its name into a text view. continueNext
 * maps the displayed names back to ids by matching names, stores them on HomeLayout, switches to
 * page 6 and fetches relationships while a loading indicator shows.
 */
package com.eldarel.layouts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarel.classes.Insurance;
import com.eldarel.classes.Reasons;
import com.eldarel.globals.Globals;
import com.eldarel.helpers.Loading;
import com.eldarel.helpers.SearchResultAdapter;
import com.eldarel.helpers.WebTask;
import com.ixvavik.eldarel.R;
import com.example.eldarel.DashBoardActivity;

import java.util.ArrayList;

public class SearchDetailLayout2 extends RelativeLayout
{

	public SearchDetailLayout2(Context context,AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchDetailLayout2(Context context,ViewPager pager) {
		super(context);
		this.context=context;
		this.pager=pager;
		init();
	}

	private void init() {

		LayoutInflater inflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The screen is inflated without a parent and then added as a child, so the findViewById
		// calls below search inside it.
		RelativeLayout lytContainer=(RelativeLayout) inflater.inflate(R.layout.search_detail_screen2,null);
		addView(lytContainer);

		bBack=(Button) findViewById(R.id.button_backSearchDetail2);
		bBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// Back jumps straight to pager page 5 with no animation.
				pager.setCurrentItem(5,false);
			}
		});
		
		bContinue=(Button) findViewById(R.id.continue1);
		bContinue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				continueNext(); 
			}
		});
		
		tvReasons=(TextView) findViewById(R.id.textView5);
		tvInsurance=(TextView) findViewById(R.id.textView3);
		
		tvReasons.setOnClickListener(new OnClickListener() {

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

	}
	
	/**
	 * Clearing both text views first means a choice made against the previous lists cannot be
	 * looked up in the new ones. The name arrays keep list order, so a dialog index equals the
	 * list position.
	 */
	public static void setArrays(ArrayList<Reasons> reasonsArrayList, ArrayList<Insurance> insuranceArrayList) {
		
		tvReasons.setText("");
		tvInsurance.setText("");
		
		reasonsArrayList2 = reasonsArrayList;
		// The pre-sized array is filled by toArray. With an empty list the dialog shows no items.
		reasonsArr = new String[reasonsArrayList.size()];
		ArrayList<String> names=new ArrayList<String>();
		for (int i=0;i<reasonsArrayList.size();i++)
			names.add(reasonsArrayList.get(i).getName());
		reasonsArr=names.toArray(reasonsArr);

		insuranceArrayList2=insuranceArrayList;
		insuranceArr = new String[insuranceArrayList.size()];
		ArrayList<String> names1=new ArrayList<String>();
		for (int i=0;i<insuranceArrayList.size();i++)
			names1.add(insuranceArrayList.get(i).getName());
		insuranceArr=names1.toArray(insuranceArr);

	}
	
	private void reasonPickerDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(Globals.language==1)
			builder.setTitle("اختر سبب الزيارة");
		else
			builder.setTitle("Select reason");
		
		builder.setItems(reasonsArr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// which indexes reasonsArr in the order setArrays built it.
				tvReasons.setText(reasonsArr[which]);
				dialog.dismiss();

			}


		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void insurancePickerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		if(Globals.language==1)
			builder.setTitle("اختر طريقة الدفع");
		else
			builder.setTitle("Select payment method");
		
		builder.setItems(insuranceArr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				tvInsurance.setText(insuranceArr[which]);
				dialog.dismiss();

			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Linear search by exact name. With duplicate names the first match's id wins, and null is
	 * returned when nothing matches.
	 */
	private static String returnReasonID(String value) {
		String id = null;
		for(int i=0; i<reasonsArrayList2.size();i++)
		{
			if (value.equals(reasonsArrayList2.get(i).getName()))
			{
				id=reasonsArrayList2.get(i).getId();
				break;
			}
		}
		
		return id;		
	}
	
	private static String returnInsuranceID(String value) {
		
		String id = null;
		for(int i=0; i<insuranceArrayList2.size();i++)
		{
			if (value.equals(insuranceArrayList2.get(i).getName()))
			{
				id=insuranceArrayList2.get(i).getId();
				break;
			}
		}
		
		return id;
		
	}
	
	private void continueNext() {
		String reason = tvReasons.getText().toString();
		String insurance = tvInsurance.getText().toString();
		// Empty text means nothing was picked, so the earlier HomeLayout id is left as it was.
		if(!reason.equals(""))
		{
			HomeLayout.reasonID = returnReasonID(reason);
		}
		
		if(!insurance.equals(""))
		{
			HomeLayout.insuranceID = returnInsuranceID(insurance);
		}
		
		// The page switch and clearing of the booking form happen before the fetch, which runs
		// while the loading indicator is shown.
		pager.setCurrentItem(6,false);
		BookAppoinmentLayout.llFormLayout.removeAllViews();
		
		Loading loading=new Loading(context);
		loading.show();
		// The cast needs the stored context to be a DashBoardActivity; any other context throws
		// ClassCastException.
		WebTask.getAllRelationships((DashBoardActivity)context, loading, Globals.getUserID(context));
		
		
	}

	/**
	 * These are static, so every instance shares the views bound by the most recent init.
	 */
	static TextView tvReasons;
	static TextView tvInsurance;
	
	static Context context;
	Loading loading;
	Button bBack,bContinue;
	SearchResultAdapter adapter;
	ViewPager pager;
	
	private static ArrayList<Reasons> reasonsArrayList2=new ArrayList<Reasons>();
	private static ArrayList<Insurance> insuranceArrayList2=new ArrayList<Insurance>();
	private static String[] reasonsArr;
	private static String[] insuranceArr;
	
}
