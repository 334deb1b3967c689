/*
 * Stand-in for Facebook's SDK (not rebuilt): the login behaviour the SDK asks for.
 */
package com.facebook;

public enum SessionLoginBehavior {
	SUPPRESS_SSO
}
