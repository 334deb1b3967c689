package com.peltemex.sdk.task;

import android.content.Context;

/**
 * Makes a P4RC account from (platform, first name, last name, terms flag, password, e-mail, game
 * ref id).
 */
public class SignUpTask extends CustomAsyncTask<Object, Void, Boolean> {

	public SignUpTask(Context context) {
		super(context);
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		return post("signUp", new String[] { "platform", "firstName", "lastName", "termsAccepted", "password", "email",
				"gameRefId" }, params);
	}
}
