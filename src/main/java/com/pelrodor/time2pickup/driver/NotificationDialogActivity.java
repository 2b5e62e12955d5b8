/*
 * Shows one of several popups picked by the integer "from" extra and records in shared preferences
 * that a notification popup is showing. Value 19 shows a pending-request message, 2 performs a
 * forced logout with an alert sound, 0 shows a service popup and 1 a chat popup; any other value
 * sets no layout. The view button in each layout relaunches MainHomeActivity as a launcher intent
 * in a new task and closes this popup.
 */
package com.pelrodor.time2pickup.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelrodor.time2pickup.driver.services.Utils;

public class NotificationDialogActivity extends Activity {

	private int mFrom = 0;
	/**
	 * Created only in the forced-logout case and released in onDestroy.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Number of finished playbacks of the logout sound.
	 */
	int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences mSharedPreferences = getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor sp = mSharedPreferences.edit();
        // Written before the layout is chosen, so the flag is set even for an unknown "from"
        // value.
        sp.putBoolean(Utils.NOTIFICATION_SHOWING, true);
        sp.apply();
		
		// The launching intent must carry extras; a missing "from" key reads as 0 and selects the
		// service popup.
		mFrom = getIntent().getExtras().getInt("from");
		switch (mFrom) {
		case(19):
			setContentView(R.layout.popup_service);
			((TextView)findViewById(R.id.txt_pop)).setText("");
			((TextView)findViewById(R.id.txt_pop)).setText(R.string.iti_request_pending);
			findViewById(R.id.viewButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent resultIntent = new Intent(NotificationDialogActivity.this, MainHomeActivity.class);
					resultIntent.setAction(Intent.ACTION_MAIN);
		            resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            startActivity(resultIntent);
					finish();
				}
			});
			break;
            
		case(2):
			// forced logout
            SharedPreferences.Editor sp_ = mSharedPreferences.edit();
            // The logged-in, work order and disconnected flags are all cleared before the popup is
            // shown.
            sp_.putBoolean(Utils.LOGGED_IN,false);
            sp_.putBoolean(Utils.WORKORDER,false);
            sp_.putBoolean(Utils.IS_DISCONNECTED,false);
            sp_.apply();

			setContentView(R.layout.popup_disconnect);
            // Lets the hardware volume keys adjust the music stream the sound plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = MediaPlayer.create(NotificationDialogActivity.this, R.raw.galaxy_s4);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Plays the sound twice: after the first completion count is 1 and playback restarts
            // from the beginning; after the second count is 2 and it stops.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    count++;
                    if (count < 2) {
                        mediaPlayer.seekTo(0);
                        mediaPlayer.start();
                    }

                }
            });
            // Looping stays off so that each playback ends and the completion listener runs.
            mediaPlayer.setLooping(false);
            mediaPlayer.start();

			findViewById(R.id.viewButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
                    Intent resultIntent = new Intent(NotificationDialogActivity.this, MainHomeActivity.class);
                    resultIntent.setAction(Intent.ACTION_MAIN);
                    resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(resultIntent);
					finish();
				}
			});
			// Cancel only closes the popup without opening the main screen.
			findViewById(R.id.cancleButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					finish();
				}
			});
			break;

		case(0):
			setContentView(R.layout.popup_service);
			findViewById(R.id.viewButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent resultIntent = new Intent(NotificationDialogActivity.this, MainHomeActivity.class);
					resultIntent.setAction(Intent.ACTION_MAIN);
		            resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            startActivity(resultIntent);
					finish();
				}
			});

			break;



		case(1):
			setContentView(R.layout.popup_chat);
            findViewById(R.id.viewButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent resultIntent = new Intent(NotificationDialogActivity.this, MainHomeActivity.class);
					resultIntent.setAction(Intent.ACTION_MAIN);
		            resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            startActivity(resultIntent);
					finish();
				}
			});
			break;

		// No content view is set here, so the activity shows no layout of its own.
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Only the forced-logout case creates a player.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	public void closeFragement() {
		ViewPager vp = new ViewPager(global.cont);
		FragmentPagerAdapter fpa = (FragmentPagerAdapter) vp.getAdapter();
		if (fpa != null) // a pager made here has no adapter yet
			fpa.getItem(vp.getCurrentItem()).setUserVisibleHint(false);
	}
}
