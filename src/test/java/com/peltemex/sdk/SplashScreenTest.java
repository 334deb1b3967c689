/*
 * Robolectric tests of the SDK splash screen. They use activity, controller and the openSplash,
 * openSignUp, click and idle helpers inherited from P4RCTestBase. Each test clicks views by
 * resource id, then checks checked state, sizes, background drawables, finishing, or the web
 * view's last loaded URL.
 */
package com.peltemex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SplashScreenTest extends P4RCTestBase {

	private CheckedTextView termCheckbox() {
		return (CheckedTextView) activity.findViewById(R.id.term_checkbox);
	}

	/**
	 * Truncates dp times the display density to whole pixels, so at density 1.5, dp(320) gives
	 * 480.
	 */
	private int dp(int dp) {
		return (int) (dp * activity.getResources().getDisplayMetrics().density);
	}

	/**
	 * Gives the resource id the view's background was created from, so each orientation is checked
	 * by which drawable it picked.
	 */
	private int backgroundOf(int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void termsCheckboxTogglesAndSurvivesRecreation() {
		openSplash();
		assertFalse(termCheckbox().isChecked());
		click(R.id.term_checkbox);
		assertTrue(termCheckbox().isChecked());

		// recreate() replaces the activity instance, so activity must be re-read from the
		// controller; the checkbox staying checked shows its state carries over to the new
		// instance.
		controller.recreate();
		activity = controller.get();
		idle();
		assertTrue(termCheckbox().isChecked());
		click(R.id.term_checkbox);
		assertFalse(termCheckbox().isChecked());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void splashScreenIsSizedForPortraitAndLandscape() {
		openSplash();
		// content is looked up once and read again after the configuration change, so the same
		// view must be resized in place, from 320x480 dp to 480x320 dp.
		View content = activity.findViewById(R.id.splash_content);
		assertEquals(dp(320), content.getLayoutParams().width);
		assertEquals(dp(480), content.getLayoutParams().height);
		assertEquals(R.drawable.splash_portrait_header_new, backgroundOf(R.id.splash_header));
		assertEquals(R.drawable.splash_portrait_body_new, backgroundOf(R.id.splash_body));

		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(dp(480), content.getLayoutParams().width);
		assertEquals(dp(320), content.getLayoutParams().height);
		assertEquals(R.drawable.splash_landscape_header_new, backgroundOf(R.id.splash_header));
		assertEquals(R.drawable.splash_landscape_body_new, backgroundOf(R.id.splash_body));
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) activity.findViewById(R.id.buttons_layout)).getOrientation());
	}

	@Test
	public void closeButtonCloseLabelAndBackOnTheFirstScreenFinish() {
		// The splash is reopened for each target because each click finishes the activity it was
		// made on.
		for (int close : new int[] { R.id.btn_close, R.id.close_label }) {
			openSplash();
			click(close);
			assertTrue(activity.isFinishing());
		}
		openSplash();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void termsOfUseLoadTheirLinkAndCloseBack() {
		String link = RuntimeEnvironment.getApplication().getString(R.string.terms_of_use_link);
		openSplash();
		click(R.id.term_checkbox_description);
		assertEquals(link, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
		// Closing the web view opened from the splash returns to the splash, shown by the checkbox
		// being found again.
		click(R.id.btn_close);
		assertNull(activity.findViewById(R.id.webview));
		assertNotNull(termCheckbox());

		openSignUp();
		click(R.id.sign_up_term_of_use_link);
		assertEquals(link, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
		click(R.id.btn_close);
		assertNotNull(activity.findViewById(R.id.sign_up_mail_input));
	}
}
