/*
 * Drives the account screens end to end under Robolectric against AccountWeb, whose users, codes
 * and feedback maps the tests read to check what each screen sent. Each test opens screens through
 * open or next, which record their controllers so tearDown can destroy every one of them. Because
 * the screens answer from worker threads, the helpers poll: idle sleeps and then runs the main
 * looper, and next, finished, toast and code retry up to 200 times before giving up. The main test
 * carries one account through registration, profile, password change, login, reset, agreement and
 * feedback, so its steps must run in order. The other tests each check how one form refuses bad
 * input.
 */
package com.dorvarex.ihavespeaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AccountWeb;

/** Account, profile and feedback, against the sign-in stand-in standin.AccountWeb. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Every controller built by open or next is added here so tearDown can pause, stop and destroy
	 * it.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		// Runs before each test; toasts are cleared so toast() in this test only sees toasts shown
		// by this test.
		AccountWeb.start();
		// A mounted external storage is the default here; theProfileOpensWithoutAMemoryCard
		// switches it to unmounted after this runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowToast.reset();
	}

	/** Destroys the screens (QuickReg's countdown timer stops with its screen). */
	@After
	public void tearDown() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
	}

	@Test
	public void registerLogInEditProfileChangeAndResetPasswordReadAgreementSendFeedback() throws Exception {
		// One number is used for every step, so user below is the same AccountWeb record through
		// the whole test.
		String account = "13800000001";
		SettingActivity setting = open(SettingActivity.class);
		// While logged out, this row opens LoginActivity; once logged in, it opens Information, as
		// the later clicks on it show.
		click(setting, R.id.myinformation);
		LoginActivity login = next(setting, LoginActivity.class);
		click(login, R.id.signup_login);
		QuickReg reg = next(login, QuickReg.class);
		type(reg, R.id.reg_name, account);
		click(reg, R.id.sendverification_code);
		// code() polls AccountWeb.codes until the send click above has put a code for this number
		// there.
		type(reg, R.id.verification_code, code(account));
		type(reg, R.id.reg_password, "secret1");
		click(reg, R.id.button_q_reg);
		setting = next(reg, SettingActivity.class);
		AccountWeb.User user = AccountWeb.users.get(account);
		// The server keeps the password as Tools.md5 of the typed text, so each later password
		// step is checked against md5 of the new text.
		assertEquals(Tools.md5("secret1"), user.password);
		assertTrue(MusicApp.getLoginState());

		// the profile: name, sex, address from the wheels (two items down the first), photo
		click(setting, R.id.myinformation);
		Information info = next(setting, Information.class);
		// Waits up to 200 idles for the location button to read empty; waitText does not fail if
		// that never happens.
		waitText(info, R.id.button_location, "");
		type(info, R.id.edittext_nickname, "Lily");
		click(info, R.id.sex_select_layout);
		ViewGroup sexes = (ViewGroup) ((ViewGroup) info.findViewById(R.id.mLoginView)).getChildAt(0);
		sexes.getChildAt(1).performClick();
		click(info, R.id.button_location);
		PopupWindow wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View country = wheels.getContentView().findViewById(R.id.country);
		// Drags the first wheel upward by two thirds of its height plus one pixel, then confirms
		// the wheel popup with its OK button.
		drag(country, -country.getHeight() * 2 / 3 - 1);
		wheels.getContentView().findViewById(R.id.button_ok).performClick();
		click(info, R.id.button_change_avatar);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_album).performClick();
		// Choosing the album starts a pick request; its result, a content Uri, makes the screen
		// start a crop request, whose result carries a 150×150 bitmap under "data".
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		click(info, R.id.finishinformation_textview);
		finished(info);
		assertEquals("Lily", user.name);
		assertEquals(2, user.gender);
		assertEquals("浙江-宁波-江北区", user.location);
		// The uploaded photo is stored under the user's id with a .png ending.
		assertEquals(user.userId + ".png", user.photo);

		// change the password (after the current one), log out, log in with the new one
		click(setting, R.id.myinformation);
		info = next(setting, Information.class);
		click(info, R.id.layout_changepsd);
		// The password row first asks for the current password in a dialog; only the right one,
		// secret1 here, opens ChangePassword.
		Dialog confirm = ShadowDialog.getLatestDialog();
		((TextView) confirm.findViewById(R.id.conformpassword_edit)).setText("secret1");
		confirm.findViewById(R.id.conformpassword_ok).performClick();
		ChangePassword change = next(info, ChangePassword.class);
		type(change, R.id.edittext_newpsd, "secret2");
		type(change, R.id.edittext_comfirmagain, "secret2");
		click(change, R.id.finish_textview);
		finished(change);
		assertEquals(Tools.md5("secret2"), user.password);
		// This row logs out, so the next click on myinformation opens LoginActivity again.
		click(info, R.id.settinggyuline1);
		assertFalse(MusicApp.getLoginState());
		click(setting, R.id.myinformation);
		login = next(setting, LoginActivity.class);
		type(login, R.id.username, account);
		type(login, R.id.userpassword, "secret2");
		click(login, R.id.logincommit);
		setting = next(login, SettingActivity.class);
		assertTrue(MusicApp.getLoginState());

		// a forgotten password, reset with a code
		MusicApp.setLoginState(false);
		click(setting, R.id.myinformation);
		login = next(setting, LoginActivity.class);
		click(login, R.id.forgotpsd);
		ResetPassword reset = next(login, ResetPassword.class);
		type(reset, R.id.psdreset_phonenum, account);
		click(reset, R.id.psdreset_sendverification_code);
		type(reset, R.id.psdreset_vercode, code(account));
		type(reset, R.id.psdreset_psd, "secret3");
		click(reset, R.id.button_psdreset_commit);
		finished(reset);
		assertEquals(Tools.md5("secret3"), user.password);
		// A successful reset also leaves the app logged in.
		assertTrue(MusicApp.getLoginState());

		// The earlier LoginActivity is still open, so its sign-up link can be clicked again to
		// reach the agreement from QuickReg.
		click(login, R.id.signup_login);
		reg = next(login, QuickReg.class);
		click(reg, R.id.agreement_t);
		WebView agreement = (WebView) next(reg, AgreementSays.class).findViewById(R.id.agreementsay);
		// Checks the exact URL that the agreement WebView loaded last.
		assertEquals("http://127.0.0.1:18080/203.0.113.10:7001/assets/user/agreement.html", shadowOf(agreement).getLastLoadedUrl());

		// feedback: an empty one is not sent, the form asks for a text
		click(setting, R.id.settingfeedbackline);
		FeedbackProblemActivity feedback = next(setting, FeedbackProblemActivity.class);
		// With no text typed, the form shows the hint in an alert and sends nothing.
		click(feedback, R.id.feedback_problem_commit);
		assertEquals(feedback.getString(R.string.Feedback_problem_hint), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		type(feedback, R.id.feedback_problem_edit, " The speaker hums. ");
		click(feedback, R.id.feedback_problem_commit);
		// The message view becomes visible only after the server answers, so the loop idles up to
		// 200 times for it.
		for (int i = 0; i < 200 && feedback.findViewById(R.id.feed_back_msg).getVisibility() != View.VISIBLE; i++) {
			idle();
		}
		assertEquals(View.VISIBLE, feedback.findViewById(R.id.feed_back_msg).getVisibility());
		// The list holds exactly one entry, with the spaces around the typed text removed.
		assertEquals("[The speaker hums.]", AccountWeb.feedback.toString());
	}

	@Test
	public void registrationRefusesMissingFieldsAShortPasswordAWrongCodeAndATakenOrInvalidNumber() throws Exception {
		// Registers this number first, so the last part of the test can try to register a number
		// that is already taken.
		register("13800000003");

		QuickReg reg = open(QuickReg.class);
		click(reg, R.id.button_q_reg);
		assertEquals("用户名为空", alert());
		type(reg, R.id.reg_name, "13800000002");
		click(reg, R.id.button_q_reg);
		assertEquals("密码为空", alert());
		type(reg, R.id.reg_password, "secret1");
		click(reg, R.id.button_q_reg);
		assertEquals("验证码为空", alert());
		// No code was requested for 13800000002, so this one is refused once the other checks
		// pass.
		type(reg, R.id.verification_code, "000000");
		// Five characters is one below the six-character minimum that the alert names.
		type(reg, R.id.reg_password, "12345");
		click(reg, R.id.button_q_reg);
		assertEquals("密码长度小于6", alert());
		type(reg, R.id.reg_password, "secret1");
		click(reg, R.id.button_q_reg);
		assertEquals("验证码错误", toast());
		// A refused registration creates no user on the server.
		assertFalse(AccountWeb.users.containsKey("13800000002"));

		type(reg, R.id.reg_name, "13800000003");
		click(reg, R.id.sendverification_code);
		assertEquals("该用户已注册", toast());
		type(reg, R.id.reg_name, "12345");
		click(reg, R.id.sendverification_code);
		assertEquals("该用户号码非法！", toast());
	}

	@Test
	public void loginRefusesAnUnknownAccountAWrongPasswordAndAnEmptyOne() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.username, "13800000004");
		type(login, R.id.userpassword, "secret1");
		click(login, R.id.logincommit);
		// Before register runs, this number is unknown to the server.
		assertEquals("用户名或密码错误", toast());
		register("13800000004");
		// Clears the login state so the assertFalse below depends only on the failed attempt.
		MusicApp.setLoginState(false);
		type(login, R.id.userpassword, "secret2");
		click(login, R.id.logincommit);
		assertEquals("用户名或密码错误", toast());
		assertFalse(MusicApp.getLoginState());
		// A single space is refused as if the field were empty, with an alert rather than a
		// request.
		type(login, R.id.userpassword, " ");
		click(login, R.id.logincommit);
		assertEquals(login.getString(R.string.passwordnull), alert());
	}

	@Test
	public void passwordChangeNeedsTheCurrentOneAndTwoEqualNewOnesAndAResetAKnownAccountAndItsCode() throws Exception {
		// The account's current password is secret1, so the secret2 typed in the dialog below is
		// wrong.
		register("13800000005");
		Information info = open(Information.class);
		click(info, R.id.layout_changepsd);
		Dialog confirm = ShadowDialog.getLatestDialog();
		((TextView) confirm.findViewById(R.id.conformpassword_edit)).setText("secret2");
		confirm.findViewById(R.id.conformpassword_ok).performClick();
		assertEquals(info.getString(R.string.password_error6), toast());
		// After the wrong password, no ChangePassword screen is started.
		assertNull(shadowOf(info).getNextStartedActivity());

		ChangePassword change = open(ChangePassword.class);
		type(change, R.id.edittext_newpsd, "secret2");
		type(change, R.id.edittext_comfirmagain, "secret3");
		click(change, R.id.finish_textview);
		// Two different new passwords are refused before length is checked; the next step uses
		// equal five-character ones to reach the length error.
		assertEquals(change.getString(R.string.password_error2), alert());
		type(change, R.id.edittext_newpsd, "12345");
		type(change, R.id.edittext_comfirmagain, "12345");
		click(change, R.id.finish_textview);
		assertEquals(change.getString(R.string.password_error1), alert());

		ResetPassword reset = open(ResetPassword.class);
		type(reset, R.id.psdreset_phonenum, "13800000006");
		click(reset, R.id.psdreset_sendverification_code);
		// The reset form checks that the number exists before it sends a code.
		assertEquals("该用户不存在！", toast());
		type(reset, R.id.psdreset_phonenum, "13800000005");
		type(reset, R.id.psdreset_vercode, "000000");
		type(reset, R.id.psdreset_psd, "secret2");
		click(reset, R.id.button_psdreset_commit);
		assertEquals("验证码错误", toast());
		// After the wrong code the stored password is still md5 of secret1.
		assertEquals(Tools.md5("secret1"), AccountWeb.users.get("13800000005").password);
	}

	/** With no memory card mounted, opening the profile crashed the app instead of showing the user's name. */
	@Test
	public void theProfileOpensWithoutAMemoryCard() throws Exception {
		register("13800000007");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Information info = open(Information.class);
		assertEquals("13800000007", ((TextView) info.findViewById(R.id.edittext_nickname)).getText().toString());
	}

	/** Registers the account with the password secret1 through the mail registration (no code). */
	private void register(String account) throws InterruptedException {
		// QuickRegEn takes no verification code, so the account is created from the number and
		// password alone.
		QuickRegEn mail = open(QuickRegEn.class);
		type(mail, R.id.reg_name_1, account);
		type(mail, R.id.reg_password_1, "secret1");
		click(mail, R.id.button_q_reg_1);
		assertEquals(mail.getString(R.string.regok), toast());
		// Takes the intent of the screen started after registration so it is not left queued.
		shadowOf(mail).getNextStartedActivity();
	}

	private <T extends Activity> T open(Class<T> type) {
		// setup() takes the screen through create, start and resume before the test touches its
		// views.
		ActivityController<T> screen = Robolectric.buildActivity(type).setup();
		screens.add(screen);
		return screen.get();
	}

	/** Idles (the screens answer from worker threads) until from starts the next screen; sets it up. */
	private <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		// Up to 200 idles of 25 ms each, so a missing screen fails after about five seconds.
		for (int i = 0; i < 200; i++) {
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null) { // implicit ones come from other tests' threads
				// The started screen must be the expected class; a wrong one fails here rather
				// than later on a missing view.
				assertEquals(type.getName(), intent.getComponent().getClassName());
				// The started intent is passed on so the new screen sees its extras.
				ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
				screens.add(screen);
				return screen.get();
			}
			idle();
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	static void idle() throws InterruptedException {
		// Sleeps first to let worker threads post their results, then runs everything queued on
		// the main looper.
		Thread.sleep(25);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void finished(Activity screen) throws InterruptedException {
		// Returns early once the screen is finishing; the assertion after the loop reports a
		// timeout.
		for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
			idle();
		}
		assertTrue(screen.isFinishing());
	}

	static void waitText(Activity screen, int id, String text) throws InterruptedException {
		for (int i = 0; i < 200 && !text.equals(((TextView) screen.findViewById(id)).getText().toString()); i++) {
			idle();
		}
	}

	/** The validation code that the stand-in "sent" to the account. */
	static String code(String account) throws InterruptedException {
		// Only sleeps and does not idle the looper, because the code is written by the server and
		// the main looper is not involved; returns null if no code turns up within 200 tries.
		for (int i = 0; i < 200 && !AccountWeb.codes.containsKey(account); i++) {
			Thread.sleep(25);
		}
		return AccountWeb.codes.get(account);
	}

	/** The latest toast's text, once one has shown. */
	static String toast() throws InterruptedException {
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			idle();
		}
		String text = ShadowToast.getTextOfLatestToast();
		// Clears the toast after reading it, so the next call waits for a new toast instead of
		// returning this one again.
		ShadowToast.reset();
		return text;
	}

	static CharSequence alert() {
		// Reads the alert on screen without waiting, so it only works for checks that run straight
		// after the click.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static void click(Activity screen, int id) {
		// Idling after the click runs any work the click posted to the main looper before the test
		// continues.
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void drag(View wheel, float dy) {
		long t = SystemClock.uptimeMillis();
		// All three events share one timestamp; the touch starts at (10, 100) and moves and lifts
		// at 100 + dy, so a negative dy drags upward.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
	}
}
