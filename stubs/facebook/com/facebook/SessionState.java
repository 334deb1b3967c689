/*
 * Stand-in for Facebook's SDK (not rebuilt): the states of the stand-in Session.
 */
package com.facebook;

public enum SessionState {
	CREATED, OPENED, CLOSED
}
