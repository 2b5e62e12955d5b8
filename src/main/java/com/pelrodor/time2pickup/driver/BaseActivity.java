/*
 * Sets the title from the resource id given to the constructor, then places menu_frame behind the
 * content and fills it with a new SlidingMenuFragment, kept in mFrag.
 */
package com.pelrodor.time2pickup.driver;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * An activity with the sliding menu (SlidingMenuFragment) behind its content.
 */
public class BaseActivity extends SlidingFragmentActivity {
	private int mTitleRes;
	public Fragment mFrag;

	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);

		setBehindContentView(R.layout.menu_frame);
		mFrag = new SlidingMenuFragment();
		// replace rather than add, so the frame holds only this fragment even when the activity is
		// re-created with a restored one.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mFrag).commit();
	}
}
