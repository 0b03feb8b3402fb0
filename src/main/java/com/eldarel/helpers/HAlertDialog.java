/*
 * Builds and shows an AlertDialog as soon as an instance is constructed, so calling new is what
 * puts the dialog on screen. The three constructors differ only in which buttons they add: neutral
 * only; positive, neutral and negative; or positive and negative. Each button gets the click
 * listener passed alongside it.
 */
package com.eldarel.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

public class HAlertDialog {

	AlertDialog.Builder dialog;
	AlertDialog alert;
	Context context;
	String title;
	String mesg;
	String positveText;
	String negativeText;
	String neutralText;

	public HAlertDialog(Context context, String title, String mesg,
			String neutralButton, OnClickListener listner) {

		dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(mesg);
		dialog.setNeutralButton(neutralButton, listner);
		dialog.create();
		dialog.show();

	}

	/**
	 * The button labels come in positive, negative, neutral order, but the listeners come in
	 * positive, neutral, negative order, so callers must match them carefully.
	 */
	public HAlertDialog(Context context, String title, String mesg,
			String positiveButton, String negativeButton, String neutralButton,
			OnClickListener positiveListner, OnClickListener neutralListner,
			OnClickListener negativeListner) {

		dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(mesg);
		dialog.setPositiveButton(positiveButton, positiveListner);
		dialog.setNeutralButton(neutralButton, neutralListner);
		dialog.setNegativeButton(negativeButton, negativeListner);
		dialog.create();
		dialog.show();

	}

	public HAlertDialog(Context context, String title, String mesg,
			String positiveButton, String negativeButton,
			OnClickListener positiveListner, OnClickListener negativeListner) {

		dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(mesg);
		dialog.setPositiveButton(positiveButton, positiveListner);
		dialog.setNegativeButton(negativeButton, negativeListner);
		dialog.create();
		dialog.show();

	}

}
