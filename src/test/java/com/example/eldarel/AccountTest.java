/*
 * Drives the account screens under Robolectric against the test server behind AppTest: the intro
 * pager, two-step registration, code verification and number change, login routing, forgotten
 * password, country choice, the More and My Account screens, logout, and an Arabic-locale pass
 * that ends in a booking. Each test acts on views by typing, clicking or dispatching touches, and
 * waits for the asynchronous reply where one is sent. It then checks toasts, the next activity,
 * the stored ids, or the server's own record read back with ask.
 */
package com.example.eldarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldarel.globals.Globals;
import com.eldarel.helpers.VerticalPager;
import com.ixvavik.eldarel.R;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	/**
	 * Sets a field's text directly through setText, with no key events.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Drags from 80% to 30% of the height, which is half a page and so past the pager's
	 * quarter-page threshold, and moves one page on; the first move of 0.2 of the height clears
	 * touch slop. Idling a second lets the settle animation finish before the caller reads the
	 * page.
	 */
	private static void swipeUp(VerticalPager pager) {
		int h = pager.getHeight();
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, h * 0.8f, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, h * 0.6f, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 50, h * 0.3f, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, h * 0.3f, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Builds a fresh login screen, fills both fields and taps Done; callers then wait for whatever
	 * the reply leads to.
	 */
	private LoginActivity login(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.editText_Email, email);
		type(login, R.id.editText_Password, password);
		login.findViewById(R.id.button_Done).performClick();
		return login;
	}

	@Test
	public void theIntroPagesMoveTheIndicatorAndItsButtonsOpenSignInAndRegister() {
		SignUpActivity intro = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		VerticalPager pager = (VerticalPager) intro.findViewById(R.id.ScrollView);
		ImageView indicator = (ImageView) intro.findViewById(R.id.imageView1);
		// Page 0 shows no indicator; after two swipes the pager rests on page 2, exactly two
		// heights down, with the third pagination drawable.
		assertEquals(View.INVISIBLE, indicator.getVisibility());
		swipeUp(pager);
		swipeUp(pager);
		assertEquals(2, pager.getCurrentPage());
		assertEquals(pager.getHeight() * 2, pager.getScrollY());
		assertEquals(View.VISIBLE, indicator.getVisibility());
		assertEquals(R.drawable.pagination3, shadowOf(indicator.getBackground()).getCreatedFromResId());
		intro.findViewById(R.id.button_SignIn).performClick();
		next(intro, LoginActivity.class);
		// A fresh intro is built so that the Register button is tapped on a screen in its starting
		// state.
		intro = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		intro.findViewById(R.id.button_Register).performClick();
		next(intro, RegisterActivity.class);
	}

	@Test
	public void registeringSendsTheAccountThenTheNamesAndOpensVerification() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.editText_Email, "new@example.com");
		register.findViewById(R.id.editText_AreaCode).performClick();
		// Picking the first area code entry fills 971 into the field.
		pick(0);
		assertEquals("971", ((TextView) register.findViewById(R.id.editText_AreaCode)).getText().toString());
		type(register, R.id.editText_Mobile, "501112233");
		type(register, R.id.editText_Password, "secret1");
		type(register, R.id.editText_ConfirmPassword, "secret1");
		LinearLayout terms = (LinearLayout) register.findViewById(R.id.linearLayout4);
		int children = terms.getChildCount();
		// The first tap appends the terms text as a new last child of the layout, and the second
		// removes it, so the count is back where it was.
		register.findViewById(R.id.button_Terms).performClick();
		assertEquals(Globals.terms, ((TextView) terms.getChildAt(children)).getText().toString());
		register.findViewById(R.id.button_Terms).performClick();
		assertEquals(children, terms.getChildCount());
		register.findViewById(R.id.button_Done).performClick();
		// Step one has succeeded once the server's new id is in Globals.userID.
		waitUntil(() -> Globals.userID > -1);

		type(register, R.id.editText_Firstname, "Omar");
		type(register, R.id.editText_Lastname, "Hadi");
		register.findViewById(R.id.button_Done).performClick();
		register.findViewById(R.id.textview_Bday).performClick();
		DatePickerDialog date = (DatePickerDialog) latestDialog();
		// Months are zero-based here, so month 2 is March and the server stores 1990-03-05.
		date.updateDate(1990, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		register.findViewById(R.id.textview_Gender).performClick();
		// The first gender entry is stored as Male, as the server check below shows.
		pick(0);
		register.findViewById(R.id.textview_Nationality).performClick();
		pick(0);
		assertFalse(((TextView) register.findViewById(R.id.textview_Nationality)).getText().toString().isEmpty());
		register.findViewById(R.id.button_Done).performClick();
		waitFor(register, VerificationActivity.class);

		// Reads the record straight from the server to check that both steps landed.
		JSONObject patient = ask("task=getPatientByID&patientId=" + Globals.userID)
				.getJSONObject("result").getJSONArray("patients").getJSONObject(0);
		assertEquals("new@example.com", patient.getString("email"));
		assertEquals("501112233", patient.getString("txt_phone"));
		assertEquals("Omar", patient.getString("txt_firstname"));
		assertEquals("Hadi", patient.getString("txt_lastname"));
		assertEquals("1990-03-05", patient.getString("dob"));
		assertEquals("Male", patient.getString("sex"));
	}

	@Test
	public void registerRefusesEmptyFieldsABadEmailMismatchedPasswordsAndATakenEmail() throws Exception {
		// The taken address is set up first so that the last check reaches the server's duplicate
		// reply.
		account("taken@example.com", "pw", true);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Button done = (Button) register.findViewById(R.id.button_Done);
		// Checks run in this order: any empty field, then the email pattern (even with unequal
		// passwords), then password match, then the server; each toast shows only the first
		// failure.
		done.performClick();
		assertEquals("Please fill in all fields.", ShadowToast.getTextOfLatestToast());
		type(register, R.id.editText_Email, "not-an-email");
		register.findViewById(R.id.editText_AreaCode).performClick();
		pick(1);
		type(register, R.id.editText_Mobile, "501112233");
		type(register, R.id.editText_Password, "secret1");
		type(register, R.id.editText_ConfirmPassword, "secret2");
		done.performClick();
		assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
		type(register, R.id.editText_Email, "taken@example.com");
		done.performClick();
		assertEquals("Password does not match", ShadowToast.getTextOfLatestToast());
		type(register, R.id.editText_ConfirmPassword, "secret1");
		done.performClick();
		waitForToast("This email is already registered");
		// A refused registration leaves the in-memory id at its -1 default.
		assertEquals(-1, Globals.userID);
	}

	@Test
	public void theLoggedCodeVerifiesAndResendAndWrongCodesAreHandled() throws Exception {
		// An inactive account makes login open verification; stub.lastCode gives the code the
		// server last sent for this id.
		String id = account("sara@example.com", "pw", false);
		VerificationActivity verify = waitFor(login("sara@example.com", "pw"), VerificationActivity.class);
		String first = stub.lastCode(id);
		verify.findViewById(R.id.button_findAdoctor).performClick();
		assertEquals("Enter verifcation code.", ShadowToast.getTextOfLatestToast());
		// A wrong code is picked to differ from the sent one: 1111 if the sent code is 0000, else
		// 0000.
		type(verify, R.id.editText_code, "0000".equals(first) ? "1111" : "0000");
		verify.findViewById(R.id.button_findAdoctor).performClick();
		// Waits for a toast other than the empty-code prompt, since the reply arrives
		// asynchronously.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().startsWith("Enter"));
		// The expected text is whatever the server answers for a wrong code, asked directly, so
		// the wording is not fixed here.
		assertEquals(ask("task=patientVerification&patientId=" + id + "&vCode=x").getString("message"),
				ShadowToast.getTextOfLatestToast());
		verify.findViewById(R.id.button_resend).performClick();
		waitForToast("Verification code resent");
		// After a resend, the latest code is the one that must verify.
		type(verify, R.id.editText_code, stub.lastCode(id));
		verify.findViewById(R.id.button_findAdoctor).performClick();
		waitFor(verify, CountryActivity.class);
		// Verifying stores the id in preferences and activates the account on the server.
		assertEquals(id, Globals.getUserID(verify));
		assertTrue(ask("task=login&email=sara@example.com&password=pw").getBoolean("active"));
	}

	@Test
	public void changingTheNumberFromVerificationSendsItAndReturnsToTheIntro() throws Exception {
		String id = account("sara@example.com", "pw", false);
		Globals.userID = Integer.parseInt(id); // as registering leaves it: known, not yet stored
		VerificationActivity verify = Robolectric.buildActivity(VerificationActivity.class).setup().get();
		verify.findViewById(R.id.button_editMobileNum).performClick();
		Verification2Activity change = next(verify, Verification2Activity.class);
		change.findViewById(R.id.button_updateNum).performClick();
		// An empty number is refused before any request is sent.
		assertEquals("Enter mobile number", ShadowToast.getTextOfLatestToast());
		change.findViewById(R.id.textView4).performClick();
		// The second area code entry is 965, as the server record below shows.
		pick(1);
		type(change, R.id.editText5, "559998877");
		change.findViewById(R.id.button_updateNum).performClick();
		waitFor(change, SignUpActivity.class);
		// Changing the number returns to the intro with no stored user id.
		assertNull(Globals.getUserID(change));
		JSONObject patient = ask("task=getPatientByID&patientId=" + id)
				.getJSONObject("result").getJSONArray("patients").getJSONObject(0);
		assertEquals("559998877", patient.getString("txt_phone"));
		assertEquals("965", patient.getString("txt_areaCode"));
	}

	@Test
	public void loginRoutesByAccountStateAndStoredCountry() throws Exception {
		account("sara@example.com", "pw", true);
		account("new@example.com", "pw", false);
		// Routing order: an inactive account goes to verification, a wrong password gets the
		// server's refusal, an active account with no stored country goes to country choice, and
		// one with a stored country goes straight to the dashboard.
		waitFor(login("new@example.com", "pw"), VerificationActivity.class);
		login("sara@example.com", "wrong");
		waitForToast("Invalid email or password");
		waitFor(login("sara@example.com", "pw"), CountryActivity.class);
		Globals.setCountryID("2");
		DashBoardActivity dashboard = waitFor(login("sara@example.com", "pw"), DashBoardActivity.class);
		// getIntExtra's default of 0 means this passes only if the stored id 2 was sent as an int
		// extra.
		assertEquals(2, dashboard.getIntent().getIntExtra("countryID", 0));
		// Empty fields are refused locally with a toast.
		login("", "");
		assertEquals("Please enter email and password.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgottenPasswordShowsTheServersMessage() throws Exception {
		account("sara@example.com", "pw", true);
		ForgotPassActivity forgot = Robolectric.buildActivity(ForgotPassActivity.class).setup().get();
		forgot.findViewById(R.id.button_findAdoctor).performClick();
		// An empty address is refused locally; a registered one gets a new password that then logs
		// in, and an unknown one gets the server's refusal.
		assertEquals("Enter valid email address.", ShadowToast.getTextOfLatestToast());
		type(forgot, R.id.editText_code, "sara@example.com");
		forgot.findViewById(R.id.button_findAdoctor).performClick();
		waitForToast("A new password has been sent to your email");
		// The password the server last sent for this address must now log in.
		assertTrue(ask("task=login&email=sara@example.com&password=" + stub.lastPassword("sara@example.com")).getBoolean("status"));
		type(forgot, R.id.editText_code, "nobody@example.com");
		forgot.findViewById(R.id.button_findAdoctor).performClick();
		waitForToast("This email is not registered");
	}

	@Test
	public void pickingACountryStoresItAndOpensItsDashboard() throws Exception {
		signedIn(account("sara@example.com", "pw", true), null);
		CountryActivity country = Robolectric.buildActivity(CountryActivity.class).setup().get();
		Spinner spinner = (Spinner) country.findViewById(R.id.spinner_country);
		// Waits until the country list has arrived, with more than one entry.
		waitUntil(() -> spinner.getCount() > 1);
		assertEquals("Kuwait", spinner.getItemAtPosition(2));
		// The looper is idled around the selection so that its callback runs and the next screen
		// starts before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		spinner.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing Kuwait at position 2 opens its dashboard with id 2 and stores both the id and
		// the name.
		DashBoardActivity dashboard = next(country, DashBoardActivity.class);
		assertEquals(2, dashboard.getIntent().getIntExtra("countryID", 0));
		assertEquals("2", Globals.getCountryID(country));
		assertEquals("Kuwait", Globals.getCountryName(country));
	}

	@Test
	public void moreOpensMyAccountAndEachLinkAsAViewIntent() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		int[] rows = { R.id.button_fb, R.id.button_twitter, R.id.button_instagram, R.id.button_google, R.id.button_designed };
		// Each link row must start an ACTION_VIEW intent with an http address; the next started
		// activity is read after each tap so that none is skipped.
		for (int row : rows) {
			tap(more.findViewById(row));
			Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertTrue(link.getDataString().startsWith("http"));
		}
		// My Account finishes More and starts MyAccountActivity.
		tap(more.findViewById(R.id.button_myAccount));
		assertTrue(more.isFinishing());
		assertEquals(MyAccountActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myAccountShowsEditsAndSavesTheProfile() throws Exception {
		String id = account("sara@example.com", "pw", true);
		signedIn(id, "1");
		Globals.setCountryName("United Arab Emirates");
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		EditText name = (EditText) account.findViewById(R.id.editText_name);
		// Waits for the profile to load from the server before checking fields.
		waitUntil(() -> name.getText().toString().equals("Sara"));
		assertEquals("sara@example.com", ((EditText) account.findViewById(R.id.editText_email)).getText().toString());
		// Fields load locked; the first tap on save unlocks them, and the second sends the edits
		// and locks them again.
		assertFalse(name.isEnabled());
		account.findViewById(R.id.button_saveEdit).performClick();
		assertTrue(name.isEnabled());
		name.setText("Sarah");
		type(account, R.id.editText_mobile, "507654321");
		account.findViewById(R.id.button_saveEdit).performClick();
		waitForToast("Info Updated");
		assertFalse(name.isEnabled());
		JSONObject patient = ask("task=getPatientByID&patientId=" + id)
				.getJSONObject("result").getJSONArray("patients").getJSONObject(0);
		assertEquals("Sarah", patient.getString("txt_firstname"));
		assertEquals("507654321", patient.getString("txt_phone"));
		// Saving keeps the password and sends the stored country name as the nationality.
		assertEquals("pw", patient.getString("password"));
		assertEquals("United Arab Emirates", patient.getString("nationality"));
	}

	/**
	 * Opens the change-password dialog, fills its three fields, presses the positive button and
	 * idles so that the click handler runs.
	 */
	private static void changePassword(MyAccountActivity account, String old, String fresh, String again) {
		account.findViewById(R.id.textView_changePass).performClick();
		AlertDialog dialog = (AlertDialog) latestDialog();
		((EditText) dialog.findViewById(R.id.OldPassword)).setText(old);
		((EditText) dialog.findViewById(R.id.NewPassword)).setText(fresh);
		((EditText) dialog.findViewById(R.id.ConfirmPassword)).setText(again);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void myAccountChangesThePasswordAndOpensChangeMobile() throws Exception {
		signedIn(account("sara@example.com", "pw", true), "1");
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		waitUntil(() -> ((EditText) account.findViewById(R.id.editText_name)).getText().length() > 0);
		account.findViewById(R.id.button_saveEdit).performClick();
		// Unequal new passwords are refused with a toast; the test then dismisses the dialog
		// itself.
		changePassword(account, "pw", "new1", "new2");
		assertEquals("Passwords do not match.", ShadowToast.getTextOfLatestToast());
		latestDialog().dismiss();
		// A wrong old password is sent but not asserted; the correct one then changes the password
		// on the server.
		changePassword(account, "wrong", "new1", "new1");
		changePassword(account, "pw", "new1", "new1");
		waitForToast("Password changed.");
		assertFalse(ask("task=login&email=sara@example.com&password=pw").getBoolean("status"));
		assertTrue(ask("task=login&email=sara@example.com&password=new1").getBoolean("status"));
		account.findViewById(R.id.textView_changeMobile).performClick();
		Verification2Activity change = next(account, Verification2Activity.class);
		// The default of true means this passes only when the extra is present and false.
		assertFalse(change.getIntent().getBooleanExtra("fromVerification", true));
	}

	@Test
	public void logOutClearsTheIdsAndTheNextStartGoesToSignUp() throws Exception {
		signedIn(account("sara@example.com", "pw", true), "1");
		// A dashboard is built first to show that logging out finishes it too.
		DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class,
				new Intent().putExtra("countryID", 1)).setup().get();
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		account.findViewById(R.id.button_logout).performClick();
		assertTrue(dashboard.isFinishing());
		next(account, SignUpActivity.class);
		// Both stored ids are cleared, so a new splash routes to sign up.
		assertNull(Globals.getUserID(account));
		assertNull(Globals.getCountryID(account));
		waitFor(Robolectric.buildActivity(SplashActivity.class).setup().get(), SignUpActivity.class);
	}

	/**
	 * Runs with the ar qualifier, so the device locale is Arabic and the splash sets language to
	 * 1.
	 */
	@Test
	@Config(qualifiers = "ar")
	public void anArabicDeviceGetsTheArabicTextsArraysAndDrawablesAndBooksOnThePickedDay() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(1, Globals.language);
		SignUpActivity intro = waitFor(splash, SignUpActivity.class);
		// The Arabic texts are checked through the views that are visible on each screen.
		assertTrue(visibleTexts(intro.findViewById(R.id.button_SignIn).getRootView()).containsAll(List.of("تسجيل الدخول", "إنشاء حساب")));
		assertTrue(visibleTexts(login("", "").getWindow().getDecorView()).containsAll(List.of("إلغاء", "تسجيل الدخول", "تم")));
		assertEquals("الرجاء إدخال البريد الإلكتروني وكلمة السر", ShadowToast.getTextOfLatestToast());
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertTrue(visibleTexts(register.getWindow().getDecorView()).containsAll(List.of("إلغاء", "إنشاء حساب", "تم")));
		assertEquals("البريد الإلكتروني", ((TextView) register.findViewById(R.id.editText_Email)).getHint().toString());
		register.findViewById(R.id.editText_AreaCode).performClick();
		String[] arabic = register.getResources().getStringArray(R.array.areaCodes2AR);
		// Each entry of the Arabic area code array is shown as its text after the last '#'.
		assertEquals(arabic[0].substring(arabic[0].lastIndexOf('#') + 1),
				shadowOf((AlertDialog) latestDialog()).getItems()[0].toString());
		pick(0);
		register.findViewById(R.id.button_Done).performClick();
		assertEquals("الرجاء إدخال جميع التفاصيل", ShadowToast.getTextOfLatestToast());
		type(register, R.id.editText_Email, "amal@example.com");
		type(register, R.id.editText_Mobile, "501112233");
		type(register, R.id.editText_Password, "secret1");
		type(register, R.id.editText_ConfirmPassword, "secret1");
		register.findViewById(R.id.button_Done).performClick();
		waitUntil(() -> Globals.userID > -1);
		// Passing step one switches the header image to the Arabic second-step drawable.
		assertEquals(R.drawable.reg2_ar, shadowOf(((ImageView) register.findViewById(R.id.imageView1)).getBackground()).getCreatedFromResId());

		// A second, active account makes the booking, with country 1 stored so that login goes
		// straight to the dashboard.
		String me = account("amal2@example.com", "pw", true);
		Globals.setCountryID("1");
		DashBoardActivity dashboard = waitFor(login("amal2@example.com", "pw"), DashBoardActivity.class);
		// Waits until the search page has filled its country field.
		waitUntil(() -> text(DashBoardActivity.page1, R.id.spinner_country).length() > 0);
		assertTrue(visibleTexts(dashboard.getWindow().getDecorView()).containsAll(
				List.of("ابحث عن طبيب", "الدولة", "التخصص", "المنطقة", "التاريخ", "طريقة الدفع", "بحث", "مواعيدي", "المزيد")));
		LocalDate day = LocalDate.now().plusDays(3);
		search(0, 1, day); // General Practice, Dubai
		assertEquals(SHOWN.format(day), text(DashBoardActivity.page5, R.id.textView2));
		// After the reply, the next-day button shows the following day, and that is the day that
		// gets booked.
		click(DashBoardActivity.page5, R.id.button_selectNext);
		waitForReply();
		assertEquals(SHOWN.format(day.plusDays(1)), text(DashBoardActivity.page5, R.id.textView2));
		takeSlot("Dr. Ahmed Al Mansouri", R.id.button1);
		bookNow();
		// Booking leaves the dashboard pager on item 7.
		assertEquals(7, dashboard.pager.getCurrentItem());
		// The server's first future appointment carries the picked day, today plus 4, not the
		// searched one.
		assertEquals(SHOWN.format(day.plusDays(1)), ask("task=viewAppointments&patientId=" + me).getJSONObject("resultfuture")
				.getJSONArray("futureAappointments").getJSONObject(0).getString("appointmentDate"));
	}
}
