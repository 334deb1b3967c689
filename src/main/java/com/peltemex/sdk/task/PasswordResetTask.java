package com.peltemex.sdk.task;

import android.content.Context;

/** Asks the server to reset the password of the account with (e-mail). */
public class PasswordResetTask extends CustomAsyncTask<String, Void, Boolean> {

	public PasswordResetTask(Context context) {
		super(context);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return post("passwordReset", new String[] { "email" }, params);
	}
}
