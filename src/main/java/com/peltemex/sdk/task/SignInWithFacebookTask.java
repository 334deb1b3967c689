package com.peltemex.sdk.task;

import android.content.Context;

/**
 * Signs in to P4RC with a Facebook token from (origin type, game ref id, terms flag, Facebook
 * token, token expiry in ms, platform); getResult() tells whether the server answered.
 */
public class SignInWithFacebookTask extends CustomAsyncTask<Object, Void, Boolean> {

	public SignInWithFacebookTask(Context context) {
		super(context);
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		return post("signInWithFacebook", new String[] { "originType", "gameRefId", "termsAccepted",
				"facebookAccessToken", "facebookTokenExpireDate", "platform" }, params);
	}
}
