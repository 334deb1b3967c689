/*
 * Base for the SDK's Robolectric tests. Helpers open the screens in the order a user reaches them:
 * game, splash, login, then sign-up. Each helper depends on the screen the previous one left.
 * Clicks always idle the main looper afterwards, so dialogs and task results exist when the next
 * line checks them. Text is set directly, without idling. Alerts are read from the latest
 * AlertDialog, so each assertion checks only the most recent one.
 */
package com.peltemex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.Session;
import com.peltemex.sdk.activity.SplashActivity;
import com.peltemex.sdk.utils.PointsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.concurrent.Executor;

import p4rc.server.P4RCServer;

/**
 * Each test starts as a new process would: no P4RC state, and a P4RC server stand-in at the
 * address of R.string.production_base_url. Tasks run their requests as soon as they start, and
 * idle() hands their results to the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class P4RCTestBase {

	protected P4RCServer server;
	protected ActivityController<SplashActivity> controller;
	protected SplashActivity activity;

	@Before
	public void startAsANewProcess() throws Exception {
		// Each of these classes keeps its singleton in a static field named instance. P4RC and
		// AppConfig also hold the game id and the session token, so anything left over would carry
		// state between tests.
		for (Class<?> singleton : new Class<?>[] { P4RC.class, AppConfig.class, PointsManager.class }) {
			forget(singleton);
		}
		Session.setActiveSession(null);
		// Running each task on the calling thread means a click returns with its request already
		// sent.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		String baseUrl = RuntimeEnvironment.getApplication().getString(R.string.production_base_url);
		// The port comes from the same base URL that CustomAsyncTask.post uses, so requests reach
		// this server.
		server = P4RCServer.start(URI.create(baseUrl).getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Drops a singleton, as the end of the process does. */
	protected static void forget(Class<?> singleton) throws Exception {
		// Throws NoSuchFieldException for a class without a field named instance, so only classes
		// that follow that pattern can be passed.
		Field instance = singleton.getDeclaredField("instance");
		instance.setAccessible(true);
		// The target is null because the field is static.
		instance.set(null, null);
	}

	/** The server is gone when the task with this number (from 1) starts its request. */
	protected void stopServerBeforeTask(final int number) {
		// Replaces the executor for the rest of the test and counts task starts. For example, with
		// number 2 the first task runs normally. The second raises the count to 2, stops the
		// server, then runs and fails with an IOException.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			private int tasks;

			@Override
			public void execute(Runnable request) {
				if (++tasks == number) {
					server.stop();
				}
				request.run();
			}
		});
	}

	protected Activity openGame() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Opens the P4RC screens as P4RCBridge.showMainP4RCPage does from the game. */
	protected SplashActivity openSplash(Activity game) {
		P4RCBridge.showMainP4RCPage(game);
		// setup drives the activity through create, start and resume, using the very intent
		// showMainP4RCPage started.
		controller = Robolectric.buildActivity(SplashActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		activity = controller.get();
		return activity;
	}

	protected SplashActivity openSplash() {
		Activity game = openGame();
		// "game-1" becomes P4RC's gameRefId for every screen this opens.
		P4RCBridge.init(game, "api-key", "game-1");
		return openSplash(game);
	}

	protected void openLogin() {
		openSplash();
		// The login form is reached from the splash screen's sign-in label.
		click(R.id.signin_label);
	}

	protected void openSignUp() {
		openLogin();
		// The sign-up form is reached from the login form, so it needs openLogin first.
		click(R.id.login_p4rc_sign_up_label);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected void type(int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected void pickDateOfBirth(int year, int month, int day) {
		click(R.id.sign_up_date_of_birth_input);
		// The date field's click must open a DatePickerDialog as the latest dialog. Invoking the
		// positive click applies the date as if the user had confirmed it.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
	}

	/** Fills the sign-up form so that every check passes. */
	protected void fillSignUp(String email, String password) {
		type(R.id.sign_up_first_name_input, "Ada");
		type(R.id.sign_up_last_name_input, "Lovelace");
		type(R.id.sign_up_mail_input, email);
		type(R.id.sign_up_confirm_mail_input, email);
		type(R.id.sign_up_passord_input, password);
		// Calendar months count from 0, so this is 5 March 2000, which passes the age check.
		pickDateOfBirth(2000, 2, 5);
		click(R.id.sign_up_checker);
	}

	protected static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String latestAlertMessage() {
		// String.valueOf turns a missing message into "null", so a failed comparison shows
		// readable text instead of throwing.
		return String.valueOf(shadowOf(latestAlert()).getMessage());
	}

	protected void assertAlert(String message) {
		assertEquals(message, latestAlertMessage());
	}

	protected void assertAlert(int messageId) {
		// The expected text is resolved through the activity, so it matches the string resources
		// the screens use.
		assertAlert(activity.getString(messageId));
	}
}
