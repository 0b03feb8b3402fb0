package com.example.eldarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.eldarel.classes.Country;
import com.eldarel.globals.Globals;
import com.eldarel.helpers.Loading;
import com.eldarel.helpers.WebTask;
import com.ixvavik.eldarel.R;

import java.util.ArrayList;

/**
 * Lets the user pick a country from a spinner filled by a web request. A pick is stored in Globals
 * and then opens the dashboard.
 */
public class CountryActivity extends Activity {
	
	Spinner spSelectCountry;
	Context context = this;
	int selection = 0;
	ArrayList<String> CountryNames = new  ArrayList<String>();
	ArrayList<Country> CountryObjects = new  ArrayList<Country>();
	Loading loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_screen);
		
		spSelectCountry = (Spinner)findViewById(R.id.spinner_country);
		
		spSelectCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// Ignore the spinner's initial selection callback and the placeholder entry
				if(selection>0 && !CountryObjects.get(position).getId().equals("dummy")){
					
					// The id must be numeric, or parseInt throws here.
					Globals.countryID = Integer.parseInt(CountryObjects.get(position).getId());
					
					Globals.getCountryID(context);
					Globals.setCountryID(CountryObjects.get(position).getId());
					
					Globals.getCountryName(context);
					Globals.setCountryName(CountryObjects.get(position).getCountry());
					
					Intent i = new Intent(context,DashBoardActivity.class)
					.putExtra("countryID", Integer.parseInt(CountryObjects.get(position).getId()))
					.putExtra("noti", false);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					// Finishing removes this screen, so Back from the dashboard does not return to
					// the country picker.
					finish();
				}
	
				// Incremented after the check, so only the first callback is skipped.
				selection++;
				
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		loading = new Loading(context);
		loading.show();
		
		// The loading dialog goes to the task, and the results come back through gotCountries.
		WebTask.countryList(CountryActivity.this, loading);
	}
	
	/**
	 * Index 0 is always the placeholder, so spinner positions map straight to CountryObjects. For
	 * example, with 3 countries the spinner has 4 rows and position 2 is c.get(1).
	 */
	public void gotCountries(ArrayList<Country>c)
	{
		Country placeholder;
		// Language 1 gets the Arabic placeholder label. Any other value gets English.
		if(Globals.language == 1)
		{
			placeholder = new Country("dummy", "اختر المدينة");
		}
		else
		{
			placeholder = new Country("dummy", "Select City");
		}
		
		CountryObjects.add(placeholder);
		
		for(int i=0;i<c.size();i++)
		{
			CountryObjects.add(c.get(i));
		}
		
		for(int j=0;j<CountryObjects.size();j++)
		{
			CountryNames.add(CountryObjects.get(j).getCountry());
		}
		
		String[] spinnerArry = CountryNames.toArray(new String[CountryNames.size()]);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context,
		    android.R.layout.simple_spinner_item, spinnerArry);
		 
		spinnerArrayAdapter
		        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 
		spSelectCountry.setAdapter(spinnerArrayAdapter);
	}
}
