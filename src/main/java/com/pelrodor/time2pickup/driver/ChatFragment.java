package com.pelrodor.time2pickup.driver;

import android.os.Bundle;
import android.view.View;

/**
 * The Chat menu's screen: the home screen with the chat opened.
 */
public class ChatFragment extends SlidingDetailsFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		chatload();
	}
}
