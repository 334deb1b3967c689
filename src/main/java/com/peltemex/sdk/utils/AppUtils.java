/*
 * Static helpers for the SDK's screens: dp-to-pixel conversion, screen and device checks, and
 * alert dialogs. Every alert overload funnels into getComplexAlertDialog, which builds a dialog
 * without showing it. showAlert and getCustomAlert show the dialog at once. Both showAlert
 * overloads that take a message give a single button labelled with the platform's
 * android.R.string.ok and no listener.
 */
package com.peltemex.sdk.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.webkit.CookieManager;

public class AppUtils {

	public static float convertDpToPixel(float dp, Context context) {
		// Scales by the display density, for example 10 dp at density 2.0 gives 20 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static boolean isTabletScreen(Context context) {
		// Masking keeps only the size bits. The size constants rise from small through normal and
		// large to xlarge, so >= LARGE covers both large and xlarge screens.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean canMakeCall(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// PHONE_TYPE_NONE means the device has no voice radio. A missing telephony service also
		// counts as unable to call.
		return telephony != null && telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// No active network gives null, which counts as offline. The tests rely on this by
		// clearing the active network.
		return network != null && network.isConnected();
	}

	public static void clearCookies(Context context) {
		// The null callback means nothing is told when the asynchronous removal finishes.
		CookieManager.getInstance().removeAllCookies(null);
	}

	public static void showAlert(Context context, String message) {
		showAlert(context, null, message);
	}

	public static void showAlert(Context context, int titleId, int messageId) {
		showAlert(context, context.getString(titleId), context.getString(messageId));
	}

	public static void showAlert(Context context, String title, String message) {
		getComplexAlertDialog(title, message, context.getString(android.R.string.ok), null, null, null, context).show();
	}

	/** A dialog with a positive and, when its text is given, a negative button; not yet shown. */
	public static AlertDialog getComplexAlertDialog(String title, String message, String positive, String negative,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
			Context context) {
		// A null listener leaves its button only closing the dialog when pressed.
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positive, positiveListener)
				.setNegativeButton(negative, negativeListener)
				.create();
	}

	public static void getCustomAlert(Context context, String title, String message, String positive, String negative,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		getComplexAlertDialog(title, message, positive, negative, positiveListener, negativeListener, context).show();
	}
}
