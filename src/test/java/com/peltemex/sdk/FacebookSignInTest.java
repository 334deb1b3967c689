/*
 * Tests the Facebook sign-in button and what happens to points stored before it. Points come from
 * a level reported through P4RCBridge before the screens open. After sign-in, the test reads what
 * the server holds for the session token. It also counts the points PointsManager reloads from
 * preferences once its singleton is dropped, as after a restart. A refused sign-in must leave no
 * active Facebook session and must not close the screen.
 */
package com.peltemex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.facebook.Session;
import com.peltemex.sdk.utils.PointsManager;

import org.json.JSONArray;
import org.junit.Test;

public class FacebookSignInTest extends P4RCTestBase {

	/** A game that has completed level 3 with 40 points, then opened the P4RC screens. */
	private Activity playLevelThenOpenP4RC() {
		Activity game = openGame();
		P4RCBridge.init(game, "api-key", "game-42");
		P4RCBridge.didStartLevel();
		P4RCBridge.didCompleteLevel(3, 40);
		openSplash(game);
		return game;
	}

	/**
	 * Dropping the singleton makes getInstance rebuild the table from the saved JSON, so the count
	 * reflects what was saved rather than the in-memory list.
	 */
	private int storedPointsAfterARestart(Activity game) throws Exception {
		forget(PointsManager.class);
		return PointsManager.getInstance(game).getGamePointsTable().size();
	}

	@Test
	public void facebookSignInIsRefusedWithoutTheTermsOrOffline() {
		openSplash();
		click(R.id.btn_facebook_login);
		assertAlert("Please accept term and conditions.");
		assertNull(Session.getActiveSession());

		click(R.id.term_checkbox);
		// The terms are now accepted, so only the missing network can cause the second alert.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(R.id.btn_facebook_login);
		assertAlert("An unknown error occured during facebook authorization. Please try again later.");
		assertNull(Session.getActiveSession());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void facebookSignInUploadsAndClearsTheStoredPoints() throws Exception {
		Activity game = playLevelThenOpenP4RC();
		click(R.id.term_checkbox);
		click(R.id.btn_facebook_login);

		assertTrue(activity.isFinishing());
		JSONArray uploaded = server.pointsOf(AppConfig.getInstance().getSessionId());
		assertEquals(1, uploaded.length());
		assertEquals(3, uploaded.getJSONObject(0).getInt("levelId"));
		assertEquals(40, uploaded.getJSONObject(0).getInt("points"));
		assertEquals(0, storedPointsAfterARestart(game));
	}

	@Test
	public void aFailedUploadKeepsTheStoredPoints() throws Exception {
		Activity game = playLevelThenOpenP4RC();
		// Task 2 is the points upload after the sign-in. The screen still closes, but the one
		// stored record survives.
		stopServerBeforeTask(2);
		click(R.id.term_checkbox);
		click(R.id.btn_facebook_login);

		assertTrue(activity.isFinishing());
		assertEquals(1, storedPointsAfterARestart(game));
	}
}
