package com.peltemex.sdk.utils;

import android.util.Patterns;
import android.widget.EditText;

public class ValidationUtils {

	/** True when the field holds more than blanks. */
	public static boolean checkRequiredField(EditText field) {
		return field.getText().toString().trim().length() > 0;
	}

	public static boolean checkEmail(EditText field) {
		return Patterns.EMAIL_ADDRESS.matcher(field.getText().toString().trim()).matches();
	}
}
