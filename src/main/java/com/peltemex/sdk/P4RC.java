/*
 * Keeps the game's per-process SDK state in one lazily made singleton: the game id, the start time
 * of the current level and the points of the last completed level. The context lives in AppConfig,
 * so setContext must come before showMainP4RCPage or didCompleteLevelWithPoints, which both read
 * it back from there. Each completed level is appended as one JSON record to PointsManager's
 * table, and the table is saved at once.
 */
package com.peltemex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.peltemex.sdk.activity.SplashActivity;
import com.peltemex.sdk.utils.PointsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry, reached from the game through P4RCBridge.
 */
public class P4RC {

	private static P4RC instance;

	private String gameRefId;
	private long levelStartTime;
	private int lastPoints;

	public static synchronized P4RC getInstance() {
		if (instance == null) {
			instance = new P4RC();
		}
		return instance;
	}

	public void setContext(Context context) {
		AppConfig.getInstance().setContext(context);
	}

	public void initialize(String gameId, String apiKey) {
		this.gameRefId = gameId;
	}

	public String getGameRefId() {
		return gameRefId;
	}

	public void showMainP4RCPage() {
		Context context = AppConfig.getInstance().getContext();
		Intent intent = new Intent(context, SplashActivity.class);
		// A context that is not an Activity has no task to start a screen in, so Android requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public void didStartLevel() {
		levelStartTime = System.currentTimeMillis();
	}

	/**
	 * Keeps the level's points on the device until they are uploaded after a sign-in.
	 */
	public void didCompleteLevelWithPoints(int levelId, int points) {
		lastPoints = points;
		PointsManager pointsManager = PointsManager.getInstance(AppConfig.getInstance().getContext());
		try {
			// startTime is the value didStartLevel last set, or 0 if it never ran. endTime is the
			// moment of completion.
			pointsManager.getGamePointsTable().add(new JSONObject()
					.put("gameRefId", gameRefId)
					.put("levelId", levelId)
					.put("points", points)
					.put("startTime", levelStartTime)
					.put("endTime", System.currentTimeMillis()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		pointsManager.saveGamePoints();
	}

	public int lastP4RCPoints() {
		return lastPoints;
	}
}
