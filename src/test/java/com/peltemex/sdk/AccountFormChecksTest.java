/*
 * Drives each account form from empty input, fixing one field at a time, and checks after every
 * submit that the alert names the next unmet check. This pins the order in which the forms test
 * their fields. For example, sign-up checks that the confirm field is filled, then that both
 * addresses match, and only then the address format. The offline test clears the active network
 * and expects the unreachable message from all three forms before any field is filled. None of
 * these submits may close the screen.
 */
package com.peltemex.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import org.junit.Test;

import java.util.Calendar;

/** The checks each form makes before it sends anything: only the first failing one alerts. */
public class AccountFormChecksTest extends P4RCTestBase {

	/**
	 * The same text CustomAsyncTask.post stores when a request throws an IOException.
	 */
	private static final String UNREACHABLE = "P4RC service is not reachable. Please, try again later";

	/**
	 * click also idles the main looper, so the alert raised by the submit already exists when the
	 * latest dialog is read.
	 */
	private void assertSubmitAlerts(int button, int messageId) {
		click(button);
		assertAlert(messageId);
	}

	@Test
	public void loginAlertsTheFirstFailingCheck() {
		openLogin();
		assertSubmitAlerts(R.id.login_p4rc_sign_btn, R.string.login_email_not_inputed);
		type(R.id.login_p4rc_mail_input, "player");
		assertSubmitAlerts(R.id.login_p4rc_sign_btn, R.string.wrong_email_address);
		type(R.id.login_p4rc_mail_input, "player@example.com");
		assertSubmitAlerts(R.id.login_p4rc_sign_btn, R.string.login_password_not_inputed);
		// With a well-formed address, five characters move the failure on to the password length
		// check.
		type(R.id.login_p4rc_password_input, "abc12");
		assertSubmitAlerts(R.id.login_p4rc_sign_btn, R.string.login_short_password_error);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void signUpAlertsTheFirstFailingCheck() {
		openSignUp();
		int signUp = R.id.sign_up_sign_btn;
		assertSubmitAlerts(signUp, R.string.sign_up_firs_name_empty);
		type(R.id.sign_up_first_name_input, "Ada");
		assertSubmitAlerts(signUp, R.string.sign_up_second_name_empty);
		type(R.id.sign_up_last_name_input, "Lovelace");
		assertSubmitAlerts(signUp, R.string.sign_up_email_empty);
		// "ada" is not yet rejected as an address, because the empty confirm field is checked
		// first.
		type(R.id.sign_up_mail_input, "ada");
		assertSubmitAlerts(signUp, R.string.sign_up_email_confirm_empty);
		type(R.id.sign_up_confirm_mail_input, "ada@example.com");
		assertSubmitAlerts(signUp, R.string.sign_up_emails_not_match);
		// Once both fields hold the same "ada", the matching check passes and the format check
		// fails next.
		type(R.id.sign_up_confirm_mail_input, "ada");
		assertSubmitAlerts(signUp, R.string.wrong_email_address);
		type(R.id.sign_up_mail_input, "ada@example.com");
		type(R.id.sign_up_confirm_mail_input, "ada@example.com");
		assertSubmitAlerts(signUp, R.string.sign_up_password_empty);
		type(R.id.sign_up_passord_input, "abc12");
		assertSubmitAlerts(signUp, R.string.sign_up_password_to_short);
		type(R.id.sign_up_passord_input, "secret1");
		assertSubmitAlerts(signUp, R.string.sign_up_date_of_birth_empty);
		// A birth date 1 January, twelve years back, fails the age check.
		pickDateOfBirth(Calendar.getInstance().get(Calendar.YEAR) - 12, 0, 1);
		assertSubmitAlerts(signUp, R.string.sign_up_wrong_date_of_birth);
		// A date one day short of thirteen years ago also fails, so the age limit is checked to
		// the day.
		Calendar underage = Calendar.getInstance();
		underage.add(Calendar.YEAR, -13);
		underage.add(Calendar.DAY_OF_MONTH, 1);
		pickDateOfBirth(underage.get(Calendar.YEAR), underage.get(Calendar.MONTH), underage.get(Calendar.DAY_OF_MONTH));
		assertSubmitAlerts(signUp, R.string.sign_up_wrong_date_of_birth);
		// A birth date in the future fails as well.
		pickDateOfBirth(Calendar.getInstance().get(Calendar.YEAR) + 13, 0, 1);
		assertSubmitAlerts(signUp, R.string.sign_up_wrong_date_of_birth);
		// Calendar months count from 0, so (2000, 2, 5) is 5 March 2000. That date passes, leaving
		// only the terms.
		pickDateOfBirth(2000, 2, 5);
		assertSubmitAlerts(signUp, R.string.sign_up_terms_not_accepted);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void passwordResetAlertsAnEmptyOrBadEmail() {
		openLogin();
		click(R.id.login_p4rc_reset_label);
		assertSubmitAlerts(R.id.pass_reset_submit_btn, R.string.login_email_not_inputed);
		// Pressing OK on the empty-address alert goes back from the reset form to the login form.
		// That is why the reset field is gone and the login field is present.
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(activity.findViewById(R.id.pass_reset_mail_input));
		assertNotNull(activity.findViewById(R.id.login_p4rc_mail_input));

		click(R.id.login_p4rc_reset_label);
		type(R.id.pass_reset_mail_input, "player");
		assertSubmitAlerts(R.id.pass_reset_submit_btn, R.string.wrong_email_address);
		assertNotNull(activity.findViewById(R.id.pass_reset_mail_input));
	}

	@Test
	public void formsAlertWhenOfflineBeforeAnyCheck() {
		openSignUp();
		// The shadow's null active network makes getActiveNetworkInfo return null, which
		// AppUtils.isOnline reads as offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(R.id.sign_up_sign_btn);
		assertAlert(UNREACHABLE);

		// Goes from sign-up to login and then to the reset form while still offline.
		click(R.id.sign_up_sign_in_link);
		click(R.id.login_p4rc_sign_btn);
		assertAlert(UNREACHABLE);

		click(R.id.login_p4rc_reset_label);
		click(R.id.pass_reset_submit_btn);
		assertAlert(UNREACHABLE);
	}
}
