package com.peltemex.sdk;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * The SDK's shared state: the context the game hands in and the P4RC session token.
 */
public class AppConfig {

	/** Asked of Facebook when the player signs in. */
	public static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	private static AppConfig instance;

	private Context context;
	private volatile String sessionId;

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
