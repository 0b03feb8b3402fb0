/*
 * Entry screen before login or registration. It loops a swipe-arrow animation and sends its two
 * buttons to LoginActivity or RegisterActivity. It also keeps a page indicator image in step with
 * a VerticalPager. The indicator starts hidden to match page 0, and each scroll callback reads the
 * pager's current page to choose the image and visibility.
 */
package com.example.eldarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.eldarel.helpers.VerticalPager;
import com.ixvavik.eldarel.R;

public class SignUpActivity extends Activity
{

	Context context = this;
	Button bSignin, bRegister;
	VerticalPager scrollview;
	ImageView imPageIndicator, imArrow;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_screen);

		imArrow = (ImageView) findViewById(R.id.imageView2);

		imPageIndicator = (ImageView) findViewById(R.id.imageView1);
		// Hidden at start because page 0 shows no indicator; the scroll listener shows it from
		// page 1 onward.
		imPageIndicator.setVisibility(View.INVISIBLE);
		
		// Make Arrow Animation
		AnimationDrawable anim = new AnimationDrawable();
		Drawable f0 = getResources().getDrawable(R.drawable.swipe0);
		Drawable f1 = getResources().getDrawable(R.drawable.swipe1);
		Drawable f2 = getResources().getDrawable(R.drawable.swipe2);
		Drawable f3 = getResources().getDrawable(R.drawable.swipe3);
		// Four frames of 400 ms each make a 1.6 second cycle, and setOneShot(false) repeats it
		// indefinitely.
		anim.addFrame(f0, 400);
		anim.addFrame(f1, 400);
		anim.addFrame(f2, 400);
		anim.addFrame(f3, 400);
		anim.setOneShot(false);
		imArrow.setBackgroundDrawable(anim);
		anim.start();

		bSignin = (Button) findViewById(R.id.button_SignIn);
		bRegister = (Button) findViewById(R.id.button_Register);
		bSignin.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Both buttons start the next screen and then finish this one, so it is not left
				// on the back stack behind them.
				startActivity(new Intent(context, LoginActivity.class));
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				finish();
			}
		});
		bRegister.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(context, RegisterActivity.class));
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				finish();
			}
		});
		
		scrollview = (VerticalPager) findViewById(R.id.ScrollView);
		scrollview.addOnScrollListener(new VerticalPager.OnScrollListener()
        {

			@Override
			public void onScroll(int scrollX)
			{
				// Runs on every scroll callback and reads getCurrentPage rather than scrollX.
				// Pages 0 and 1 both set pagination2, and page n from 2 to 6 sets pagination(n+1).
				// Pages outside 0 to 6 leave the image as it was.
				int currentPage = scrollview.getCurrentPage();
				switch (currentPage)
				{
					case 0:
						imPageIndicator.setBackgroundResource(R.drawable.pagination2);
						imPageIndicator.setVisibility(View.INVISIBLE);
						break;
					case 1:
						imPageIndicator.setBackgroundResource(R.drawable.pagination2);
						imPageIndicator.setVisibility(View.VISIBLE);
						break;
					case 2:
						imPageIndicator.setBackgroundResource(R.drawable.pagination3);
	                    imPageIndicator.setVisibility(View.VISIBLE);
						break;
					case 3:
						imPageIndicator.setBackgroundResource(R.drawable.pagination4);
						imPageIndicator.setVisibility(View.VISIBLE);
						break;
					case 4:
						imPageIndicator.setBackgroundResource(R.drawable.pagination5);
						imPageIndicator.setVisibility(View.VISIBLE);
						break;
					case 5:
						imPageIndicator.setBackgroundResource(R.drawable.pagination6);
						imPageIndicator.setVisibility(View.VISIBLE);
						break;
					case 6:
						imPageIndicator.setBackgroundResource(R.drawable.pagination7);
	                    imPageIndicator.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			}

			@Override
			public void onViewScrollFinished(int currentPage)
			{
				
			}
        });
      
	}

}
