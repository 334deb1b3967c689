/*
 * Runs the SDK end to end under Robolectric, the way a game would. It starts a P4RCServer on the
 * port taken from R.string.production_base_url, so the SDK's requests reach it, then initialises
 * the bridge from a bare Activity and opens the main page. Robolectric records started activities
 * rather than launching them, so the test takes the recorded intent, builds SplashActivity from it
 * and prints that screen's visible texts. It then reports a completed level and prints the points
 * the bridge returns. The server is stopped in a finally block, so a failing step does not leave
 * its port bound.
 */
package com.peltemex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.peltemex.sdk.P4RCBridge;
import com.peltemex.sdk.R;
import com.peltemex.sdk.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import p4rc.server.P4RCServer;

/**
 * Plays the part of the game, the host that calls P4RCBridge (not part of this SDK), under
 * Robolectric: run with mvn -q test -Dtest=P4RCExample
 */
@RunWith(RobolectricTestRunner.class)
public class P4RCExample {

	@Test
	public void playTheGame() throws Exception {
		// CustomAsyncTask.post builds its request URLs from this same string resource, so the
		// server listens where the SDK sends.
		String baseUrl = RuntimeEnvironment.getApplication().getString(R.string.production_base_url);
		P4RCServer server = P4RCServer.start(URI.create(baseUrl).getPort());
		try {
			Activity game = Robolectric.buildActivity(Activity.class).setup().get();
			P4RCBridge.init(game, "example-api-key", "example-game");
			P4RCBridge.showMainP4RCPage(game);

			// The game is an Activity, so P4RC.showMainP4RCPage adds no FLAG_ACTIVITY_NEW_TASK.
			// The intent read here is the one it passed to startActivity.
			Intent sent = shadowOf(game).getNextStartedActivity();
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, sent).setup().get();
			System.out.println("showMainP4RCPage opened " + sent.getComponent().getClassName() + ", which shows:");
			printTexts(splash.getWindow().getDecorView());

			P4RCBridge.didStartLevel();
			P4RCBridge.didCompleteLevel(1, 150);
			System.out.println("Level 1 completed with 150 points; lastP4RCPoints() = " + P4RCBridge.lastP4RCPoints());
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the view tree depth first and prints each visible TextView that has text. A view that
	 * is not VISIBLE is skipped together with its whole subtree. A CheckedTextView gets " [x]" or
	 * " [ ]" for its checked state, and buttons print their labels because they are TextViews.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String box = view instanceof CheckedTextView ? (((CheckedTextView) view).isChecked() ? " [x]" : " [ ]") : "";
			System.out.println("  " + view.getClass().getSimpleName() + box + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
