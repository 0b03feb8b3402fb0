/*
 * Shows a menu of touchable rows that lead to the account screen or open external pages in a
 * browser. Every row shares one touch listener, this activity, which fakes a pressed state by
 * swapping the row background on ACTION_DOWN and acts on an ACTION_UP inside the row. The account
 * row uses its own pair of drawables, while the other rows share more1 and more2. The back button
 * and the back key both finish the screen with a right-slide animation.
 */
package com.example.eldarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixvavik.eldarel.R;

public class MoreActivity extends Activity implements View.OnTouchListener {

	Button bBack;
	/**
	 * Each row is a RelativeLayout, not a Button, so press feedback comes only from onTouch.
	 */
	RelativeLayout myAccount, Facebook, Twitter, Instagram, Google, Designed, Notifications;
	
	Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.more_screen);
		
		myAccount = (RelativeLayout) findViewById(R.id.button_myAccount);
		Facebook = (RelativeLayout) findViewById(R.id.button_fb);
		Twitter = (RelativeLayout) findViewById(R.id.button_twitter);
		Instagram = (RelativeLayout) findViewById(R.id.button_instagram);
		Google = (RelativeLayout) findViewById(R.id.button_google);
		Designed = (RelativeLayout) findViewById(R.id.button_designed);
		Notifications = (RelativeLayout) findViewById(R.id.button_notification);
		
		
		myAccount.setOnTouchListener(this);
		Facebook.setOnTouchListener(this);
		Twitter.setOnTouchListener(this);
		Instagram.setOnTouchListener(this);
		Google.setOnTouchListener(this);
		Designed.setOnTouchListener(this);
		Notifications.setOnTouchListener(this);
		
		bBack = (Button)findViewById(R.id.button_backMore);
		
		bBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The transition is set after finish so that it applies to closing this screen.
				finish();
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity itself; the extra finish call and the
		// transition follow it.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	// Swaps the row background while pressed and opens the target on release.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// A cancelled gesture, or a release off the row, only restores the row's background.
		if (event.getAction() == MotionEvent.ACTION_CANCEL || (event.getAction() == MotionEvent.ACTION_UP
				&& (event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight()))) {
			// The account row restores its own idle drawable; every other row uses more1.
			v.setBackgroundResource(v.getId() == R.id.button_myAccount ? R.drawable.more_myaccount1 : R.drawable.more1);
			return true;
		}
		// Reached for DOWN, MOVE and an UP inside the row. MOVE matches no branch and only falls
		// through to return true.
		switch(v.getId()) {
		case R.id.button_myAccount:
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.more_myaccount2);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.more_myaccount1);
				// This screen is finished before the account screen opens, so going back from
				// there does not return here.
				finish();
				startActivity(new Intent(context, MyAccountActivity.class));
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
			break;
		case R.id.button_fb:
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.more2);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.more1);
				String url = "https://www.facebook.com/sampleapp";
				// An ACTION_VIEW intent lets the system pick a browser. startActivity throws
				// ActivityNotFoundException if no app handles the URL, and MoreActivity stays open
				// underneath.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
			break;
		case R.id.button_twitter:
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.more2);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.more1);
				String url = "https://twitter.com/sampleapp";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
			break;
		case R.id.button_instagram:
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.more2);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.more1);
				String url = "http://instagram.com/sampleapp#";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
			break;
		case R.id.button_google:
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.more2);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.more1);
				String url = "https://plus.google.com/u/0/000000000000000000000/posts";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
			break;
		case R.id.button_designed:
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.more2);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.more1);
				String url = "http://studio.example/web/";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
			break;
		case R.id.button_notification:
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.more2);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// This row only shows press feedback; releasing it opens nothing.
				v.setBackgroundResource(R.drawable.more1);
			}
			break;
		}
		
		// Returning true consumes every event, including ACTION_DOWN. This keeps the rest of the
		// gesture coming to this listener and stops any click handling on the row.
		return true;
		
	}
}
