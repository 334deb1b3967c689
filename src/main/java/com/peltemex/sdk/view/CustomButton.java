package com.peltemex.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The SDK's button, inflated from its layouts. */
public class CustomButton extends Button {

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
