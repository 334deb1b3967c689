package com.peltemex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The points of completed levels that are not yet uploaded, kept in the shared preferences so
 * that they outlive the process.
 */
public class PointsManager {

	private static final String PREFERENCES = "p4rc_points";
	private static final String GAME_POINTS = "game_points";

	private static PointsManager instance;

	private final SharedPreferences preferences;
	private final ArrayList<JSONObject> gamePointsTable = new ArrayList<JSONObject>();

	public static synchronized PointsManager getInstance(Context context) {
		if (instance == null) {
			instance = new PointsManager(context.getApplicationContext());
		}
		return instance;
	}

	private PointsManager(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		try {
			JSONArray saved = new JSONArray(preferences.getString(GAME_POINTS, "[]"));
			for (int i = 0; i < saved.length(); i++) {
				gamePointsTable.add(saved.getJSONObject(i));
			}
		} catch (JSONException e) {
			throw new IllegalStateException("Stored points are unreadable", e);
		}
	}

	/** The live table: what is added or removed here is kept by the next saveGamePoints(). */
	public ArrayList<JSONObject> getGamePointsTable() {
		return gamePointsTable;
	}

	public void saveGamePoints() {
		preferences.edit().putString(GAME_POINTS, new JSONArray(gamePointsTable).toString()).apply();
	}
}
