package com.peltemex.sdk.task;

import android.content.Context;

import com.peltemex.sdk.AppConfig;

/** Signs in with (password, e-mail); a successful sign-in keeps its session token in AppConfig. */
public class LoginTask extends CustomAsyncTask<String, Void, Boolean> {

	public LoginTask(Context context) {
		super(context);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean answered = post("login", new String[] { "password", "email" }, params);
		if ("SUCCESS".equals(getData().get("status"))) {
			AppConfig.getInstance().setSessionId((String) getData().get("sessionToken"));
		}
		return answered;
	}
}
