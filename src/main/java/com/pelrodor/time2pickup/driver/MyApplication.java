package com.pelrodor.time2pickup.driver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.ArrayList;

/**
 * The application, holding the state the screens and services share.
 */
public class MyApplication extends Application {
	/** The screen that gets the socket's events, the duty timer and the position updates. */
	public static MainHomeActivity.DataReceiveListener mDataReceiveListener;
	/** The events this run has recorded, each "yyyy-MM-dd HH:mm:ss event". */
	public static ArrayList<String> mResponseArray = new ArrayList<String>();
	public static BroadcastReceiver MyBroadcastReceiver;
	/** The server address typed in the server dialog. */
	public static String IP;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// UpdateReceiver reads global.cont when it is made, which may be before any screen.
		global.cont = this;
	}
}
