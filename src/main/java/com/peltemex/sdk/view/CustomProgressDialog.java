/*
 * A ProgressDialog themed with R.style.CustomProgressDialog. The static show builds, configures
 * and shows it in one call; CustomAsyncTask opens it with no title or message, as indeterminate
 * and not cancelable.
 */
package com.peltemex.sdk.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.peltemex.sdk.R;

/** The wait dialog shown while a page loads or a task runs. */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
	}

	public static CustomProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
}
