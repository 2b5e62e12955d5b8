/*
 * Posts a driver id and password to a host read from private shared preferences, off the UI
 * thread, and hands the response to a listener. Login records any exception in mIsError and
 * mErrorMessage, which onPostExecute then reads to choose the error or result callback.
 */
package com.pelrodor.time2pickup.driver.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.pelrodor.time2pickup.driver.logger.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginRequestTask extends AsyncTask<String, Integer, Object> {
	private AsyncCallListener mListener;
	private boolean mIsError = false;
	private String mErrorMessage;

	private Context mContext;
	private SharedPreferences mSharedPreferences;

	public LoginRequestTask(Context context) {
		this.mContext = context;
		mSharedPreferences = mContext
				.getSharedPreferences(Utils.PREF_NAME,
						Context.MODE_PRIVATE);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(String... params) {
		// Callers must pass at least two strings, id then password; with fewer, this throws
		// ArrayIndexOutOfBoundsException.
		return Login(params[0], params[1]);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// With no listener set, the outcome is discarded without notice.
		if (mListener != null) {
			if (mIsError) {
				Log.e("", "In Asnyc call->errorMessage:" + mErrorMessage);
				mListener.onErrorReceived(mErrorMessage);
			} else {
				mListener.onResponseReceived(result);
			}
		}
	}

	public void setAsyncCallListener(AsyncCallListener listener) {
		this.mListener = listener;
	}

	public Object Login(String id, String pwd) {
		String result = "";

		// Values are sent wrapped in double quotes, in the form body, where they are URL-encoded
		String getServerPath = "http://"
				+ mSharedPreferences.getString("server_ip","") + "/dispatch/data/getdriverstatus.php";

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("id", "\"" + id + "\""));
			nameValuePairs.add(new BasicNameValuePair("pwd", "\"" + pwd + "\""));
			result = Utils.postRequest(getServerPath, nameValuePairs);

			Log.e("", "login:: " + result);
		} catch (Exception e1) {
			e1.printStackTrace();
			mIsError = true;
			mErrorMessage = e1.toString();
		}

		// On failure this is still the empty string, so callers must rely on the error callback
		// rather than the result.
		return result;
	}
}
