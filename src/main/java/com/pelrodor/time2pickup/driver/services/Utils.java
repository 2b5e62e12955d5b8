/*
 * Holds the SharedPreferences file name and the keys the screens and services read and write. It
 * also holds three helpers: a blocking form POST that returns the reply body as text, a check for
 * non-blank strings and a connectivity check. fetiti uses PREF_NAME and SERVER_IP to build its
 * request address and postRequest to send it.
 */
package com.pelrodor.time2pickup.driver.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Preference names and keys, and the small network helpers the screens share.
 */
public class Utils {
	public static final String PREF_NAME = "driver_prefs";

	public static final String SERVER_IP = "server_ip";
	public static final String SERVER_PORT = "server_port";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String LOGGED_IN = "logged_in";
	public static final String WORKORDER = "workorder";
	public static final String DUTY = "duty";
	public static final String EXIT = "exit";
	public static final String FINISHED = "finished";
	public static final String IS_FINISHED = "is_finished";
	public static final String IS_DISCONNECTED = "is_disconnected";
	public static final String NOTIFICATION_SHOWING = "notification_showing";
	public static final String SOCKET_ALIVE = "socket_alive";
	public static final String SOCKET_CONNECTED = "socket_connected";
	public static final String SOCKET_RESET = "socket_reset";
	public static final String START_TIME = "start_time";
	public static final String REQUEST_RIDE_DATA = "request_ride_data";
	public static final String RIDE_IN_PROGESS = "ride_in_progress";
	public static final String RIDE_PHASE = "ride_phase";

	/**
	 * Posts the pairs as a form to url and returns the response body.
	 */
	public static String postRequest(String url, List<NameValuePair> pairs) throws IOException {
		// Blocks the caller until the whole body is read, so it belongs off the main thread, where
		// Android refuses network calls; each call uses a fresh DefaultHttpClient.
		HttpPost post = new HttpPost(url);
		// The form is encoded as UTF-8 and the reply is decoded as UTF-8.
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		HttpResponse response = new DefaultHttpClient().execute(post);
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	public static boolean validateString(String value) {
		// Text that is only whitespace counts as empty: "  " gives false and " a " gives true.
		return value != null && value.trim().length() > 0;
	}

	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, which gives false, as does a
		// network that is present but not yet connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
