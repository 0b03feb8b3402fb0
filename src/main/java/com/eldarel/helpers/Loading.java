/*
 * Builds a titleless dialog from the loading layout that back presses and outside taps cannot
 * close, so it stays until code dismisses it.
 */
package com.eldarel.helpers;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.ixvavik.eldarel.R;

/**
 * The progress dialog shown while a web request runs; WebTask cancels it when the reply comes.
 */
public class Loading extends Dialog {

	public Loading(Context context) {
		super(context);
		// The title feature must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_dialog);
		setCancelable(false);
	}
}
