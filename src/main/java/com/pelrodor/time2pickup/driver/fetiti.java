/*
 * Background service that polls the dispatch server from onCreate until onDestroy. Each run posts
 * the driver name in global.unm and today's date to wsitin.php at the saved server address. It
 * then stores the length of the reply's "products" array in global.ititcou. Any failure is logged
 * and leaves the previous count.
 */
package com.pelrodor.time2pickup.driver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelrodor.time2pickup.driver.logger.Log;
import com.pelrodor.time2pickup.driver.services.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * While it runs, asks the server every 30 s for today's itinerary of the logged-in driver and
 * keeps global.ititcou at its count.
 */
public class fetiti extends Service {
	Timer timer;

	@Override
	public void onCreate() {
		timer = new Timer();
		// The first run is immediate and the next ones come every 30000 ms, all on the Timer's own
		// thread rather than the main thread.
		timer.schedule(new TimerTask() {
			public void run() {
				fetchCount();
			}
		}, 0, 30000);
	}

	void fetchCount() {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", global.unm));
			// Locale.US keeps the date digits ASCII whatever the device language.
			nameValuePairs.add(new BasicNameValuePair("dd", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
			String ip = getSharedPreferences(Utils.PREF_NAME, MODE_PRIVATE).getString(Utils.SERVER_IP, "");
			String result = Utils.postRequest("http://" + ip + "/dispatch/data/wsitin.php", nameValuePairs);
			global.ititcou = new JSONObject(result).getJSONArray("products").length();
		} catch (Exception e) {
			Log.e("fetiti", e.toString());
		}
	}

	@Override
	public void onDestroy() {
		timer.cancel();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
