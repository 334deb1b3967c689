package com.peltemex.sdk.task;

import android.content.Context;

import com.peltemex.sdk.AppConfig;
import com.peltemex.sdk.utils.PointsManager;

import org.json.JSONArray;

/** Uploads the stored points, as they are when the task is made, with the P4RC session token. */
public class BatchCheckinPointsTask extends CustomAsyncTask<Void, Void, Boolean> {

	private final JSONArray points;

	public BatchCheckinPointsTask(Context context, boolean showProgress) {
		super(context);
		setShowProgress(showProgress);
		points = new JSONArray(PointsManager.getInstance(context).getGamePointsTable());
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return post("batchCheckin", new String[] { "sessionToken", "points" },
				new Object[] { AppConfig.getInstance().getSessionId(), points });
	}
}
