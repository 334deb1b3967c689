/*
 * Checks the calls the game makes through P4RCBridge. init followed by showMainP4RCPage starts
 * SplashActivity and records the game id in P4RC. Completed levels are reloaded from preferences
 * after the PointsManager singleton is dropped. enterIntoBackground writes log lines under the tag
 * "P4RCBridge", and exit finishes the activity. The game side is always a plain Activity built by
 * the base class.
 */
package com.peltemex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.peltemex.sdk.activity.SplashActivity;
import com.peltemex.sdk.utils.PointsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class P4RCBridgeTest extends P4RCTestBase {

	@Test
	public void initThenShowMainPageOpensTheP4RCScreensForTheGame() {
		Activity game = openGame();
		P4RCBridge.init(game, "api-key", "game-42");
		P4RCBridge.showMainP4RCPage(game);

		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("game-42", P4RC.getInstance().getGameRefId());
	}

	@Test
	public void completedLevelsAreKeptOnTheDeviceAcrossARestart() throws Exception {
		Activity game = openGame();
		P4RCBridge.init(game, "api-key", "game-42");
		P4RCBridge.didStartLevel();
		P4RCBridge.didCompleteLevel(1, 120);
		P4RCBridge.didStartLevel();
		P4RCBridge.didCompleteLevel(2, 80);
		// lastP4RCPoints gives the latest level's points, 80, not the total of 200.
		assertEquals(80, P4RCBridge.lastP4RCPoints());

		// Dropping PointsManager forces the table to be read back from shared preferences. Both
		// records come back in the order the levels were completed.
		forget(PointsManager.class);
		ArrayList<JSONObject> table = PointsManager.getInstance(game).getGamePointsTable();
		assertEquals(2, table.size());
		assertEquals(1, table.get(0).getInt("levelId"));
		assertEquals(120, table.get(0).getInt("points"));
		assertEquals(2, table.get(1).getInt("levelId"));
		assertEquals(80, table.get(1).getInt("points"));
	}

	@Test
	public void enterIntoBackgroundLogsTheActivityAndItsTasks() {
		Activity game = openGame();
		// The ActivityManager shadow returns this list, with the game as both base and top
		// activity.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = game.getComponentName();
		task.topActivity = game.getComponentName();
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		P4RCBridge.enterIntoBackground(game);

		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("P4RCBridge")) {
			logged.add(item.msg);
		}
		// Expects one line of "act " followed by the class name, and one holding
		// ComponentName.toString().
		assertTrue(logged.contains("act " + game.getComponentName().getClassName()));
		assertTrue(logged.contains(game.getComponentName().toString()));
	}

	@Test
	public void exitFinishesTheActivity() {
		Activity game = openGame();
		P4RCBridge.exit(game);
		assertTrue(game.isFinishing());
	}
}
