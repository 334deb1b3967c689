package com.peltemex.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The SDK's input field, inflated from its layouts. */
public class CustomEditText extends EditText {

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
