package com.pelrodor.time2pickup.driver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.pelrodor.time2pickup.driver.logger.Log;
import com.pelrodor.time2pickup.driver.services.Utils;

public class UpdateReceiver extends BroadcastReceiver {
	public static final String LOGIN_NOTIFY = "login_notify";
	public static boolean refreshDisplay=true;
	public Intent mForegroundIntent;
	public Intent mSocketServiceIntent;
	private SocketService mBoundService;
    

    private SharedPreferences mSharedPreferences;

	private boolean mIsBound = false;
	/**
	 * This is read when the receiver is constructed, so global.cont must already be set or
	 * construction throws.
	 */
	final SharedPreferences settings = global.cont.getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE);
	@Override
	public void onReceive(Context context, Intent intent) {
		//this is where we check for updates
		try{
			mSocketServiceIntent = new Intent(global.cont, SocketService.class);
            global.cont.startService(mSocketServiceIntent);
			doBindService();

			// start service to register receiver
			new Thread(new Runnable() {
				public void run() {

					try {
						MainHomeActivity mha = new MainHomeActivity();
						mha.regiterReceiver();
					} catch (Exception e) {
					}
				}
			}).start();

		}catch(Exception e){}
	}
	
	void doBindService() {

		if (!mIsBound) {
			// Marks the connection as disconnected before each new bind request.
			global.cont.getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(Utils.IS_DISCONNECTED, true).commit();
			Intent intent = new Intent(global.cont, SocketService.class);
			global.cont.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			// This is set when binding is requested, not when it connects, so no second bind
			// starts while waiting.
			mIsBound = true;
			if (mBoundService != null) {
				mBoundService.IsBoundable();
			}
		}

	}
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service.
			Log.e("TAG","mBoundService init");
			mBoundService = ((SocketService.LocalBinder)service).getService();
			mIsBound = true;
			try{

				// These are empty strings when no credentials are stored.
				String username = settings.getString(Utils.USERNAME, "");
				String password = settings.getString(Utils.PASSWORD, "");
				// Sent once the bind completes, as the service is only known from then on.
				if (getmBoundService() != null && getmBoundService().getSend(global.cont) != null)
				getmBoundService().getSend(global.cont).login(username, password, true);

			}
			catch(Exception e)
			{e.printStackTrace();
				Log.e("UpdateReceive","ABC"+e.toString());
			}

		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected.
			mBoundService = null;

			// Cleared so the next getmBoundService call binds again.
			mIsBound = false;
		}
	};
	public SocketService getmBoundService() {
		if (mBoundService == null) {
			doBindService();

		}
		return mBoundService;

	}
}
