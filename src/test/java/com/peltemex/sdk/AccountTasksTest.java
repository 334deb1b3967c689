/*
 * Runs the account flows against the P4RCServer started by P4RCTestBase, so every request really
 * goes over HTTP and the server's replies drive the screens. Because the base runs tasks inline
 * and idles after each click, every click returns with its task finished. A successful sign-up is
 * followed by a login that stores a session token in AppConfig and closes the screen. A refusal
 * keeps the screen open and shows the server's own message.
 */
package com.peltemex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;

/** Login, sign-up and password reset against the P4RC server stand-in. */
public class AccountTasksTest extends P4RCTestBase {

	private void signUp(String email, String password) {
		openSignUp();
		fillSignUp(email, password);
		click(R.id.sign_up_sign_btn);
	}

	@Test
	public void signUpAndItsAutomaticLoginCloseTheScreen() {
		signUp("ada@example.com", "secret1");
		assertTrue(activity.isFinishing());
		assertNotNull(AppConfig.getInstance().getSessionId());
	}

	@Test
	public void refusedSignUpShowsTheServersMessageWithTwoButtons() {
		signUp("ada@example.com", "secret1");
		// The second sign-up reuses the e-mail, which the server refuses. The expected text comes
		// from the server, not from a string resource.
		signUp("ada@example.com", "other-secret");
		assertFalse(activity.isFinishing());
		assertEquals("An account with the e-mail ada@example.com already exists.", latestAlertMessage());
		AlertDialog dialog = latestAlert();
		assertEquals(activity.getString(R.string.positive_button_text), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals(activity.getString(R.string.retry_button_text), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void failedAutomaticLoginGoesToTheLoginScreen() {
		// Counting from 1, task 2 is the login that follows the sign-up, so only that request
		// finds the server stopped.
		stopServerBeforeTask(2);
		signUp("ada@example.com", "secret1");
		assertFalse(activity.isFinishing());
		assertNotNull(activity.findViewById(R.id.login_p4rc_mail_input));
	}

	@Test
	public void loginShowsTheServersRefusalOrCloses() {
		signUp("ada@example.com", "secret1");
		// Clears the token left by the sign-up's login, so the final assertNotNull proves the new
		// login set it.
		AppConfig.getInstance().setSessionId(null);
		openLogin();
		type(R.id.login_p4rc_mail_input, "ada@example.com");
		type(R.id.login_p4rc_password_input, "wrong-secret");
		click(R.id.login_p4rc_sign_btn);
		assertAlert("Wrong e-mail or password.");
		assertFalse(activity.isFinishing());

		type(R.id.login_p4rc_password_input, "secret1");
		click(R.id.login_p4rc_sign_btn);
		assertTrue(activity.isFinishing());
		assertNotNull(AppConfig.getInstance().getSessionId());
	}

	@Test
	public void passwordResetAnswersForKnownUnknownAndUnreachable() {
		signUp("ada@example.com", "secret1");
		openLogin();
		click(R.id.login_p4rc_reset_label);
		type(R.id.pass_reset_mail_input, "ada@example.com");
		click(R.id.pass_reset_submit_btn);
		assertAlert(R.string.pass_reset_siccess);

		type(R.id.pass_reset_mail_input, "bob@example.com");
		click(R.id.pass_reset_submit_btn);
		assertAlert(R.string.pass_reset_email_not_exists);

		// With the server stopped, the connection fails with an IOException, which post turns into
		// the unreachable message.
		server.stop();
		click(R.id.pass_reset_submit_btn);
		assertAlert("P4RC service is not reachable. Please, try again later");
	}
}
