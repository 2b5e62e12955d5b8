package com.pelrodor.time2pickup.driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The circular progress view that the ride screen declares.
 */
public class HoloCircularProgressBar extends View {

	public HoloCircularProgressBar(Context context) {
		super(context);
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
