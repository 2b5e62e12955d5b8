/*
 * Runs the driver's home screen. It asks for a server address and credentials in two dialogs,
 * starts and binds SocketService, and reacts to "login_notify" broadcasts whose "login" extra
 * reports socket and login outcomes. A socket login "success" starts an elapsed-time clock and
 * then a LoginRequestTask, whose status code decides between opening the home fragment and showing
 * a suspension message. Login state lives in shared preferences, so initLogin, onOffButtonClick
 * and the broadcast receiver all read and write the same keys. Clock ticks, location updates and
 * unrecognised broadcast values go to the one listener held statically in MyApplication.
 */
package com.pelrodor.time2pickup.driver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrodor.time2pickup.driver.logger.Log;
import com.pelrodor.time2pickup.driver.services.AsyncCallListener;
import com.pelrodor.time2pickup.driver.services.LoginRequestTask;
import com.pelrodor.time2pickup.driver.services.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Movable requires update(latitude, longitude), which forwards coordinates to the data listener as
 * a "movable" event.
 */
public class MainHomeActivity extends BaseActivity implements Movable {
	/**
	 * Receives an event key and its Bundle. Keys sent from here are "timer_value", "movable", chat
	 * and history tags, and any "login" broadcast value that has no branch of its own.
	 */
	public interface DataReceiveListener {
		public void getData(String isReceived, Bundle bundle);
	}

	/**
	 * Stored in a static field of MyApplication, so only one listener is held at a time and it
	 * outlives this activity instance. Every getData call in this class goes through it.
	 */
	public void setDataReceiveListener(DataReceiveListener listener) {
		MyApplication.mDataReceiveListener = listener;
	}

	private Dialog mLoginDialog;
	private LinearLayout mLoginLayout;
	private LinearLayout mSuspensionLayout;
	private TextView mSuspensionTextView;
	private Dialog mServerDialog;
	private SharedPreferences mSharedPreferences;
	private Typeface mTypeface;
	GeocoderCustom mGeocoderCustom;

	/**
	 * Mode flag for logout handling. A socket failure sets 2, and the delayed part of
	 * onOffButtonClick turns 2 into 3. A login press while it is 3 tears down the old service
	 * before sending credentials, then resets it to 0.
	 */
	public int onOffbtnClick = 0;

	Timer timer;
	TimerTask timerTask;
	/**
	 * Clock counters, advanced once per timer tick on the main thread. They are not reset when a
	 * new timer starts.
	 */
	int hh = 0; // Hours

	int mm = 0; // Minutes
	int ss = 0; // Seconds
	/**
	 * Zero-padded text forms of the counters, rebuilt on every tick.
	 */
	String ss1;
	String mm1;
	String hh1;

	/**
	 * Last formatted clock text, such as "01 : 05 : 09", sent to the listener under "timer_value".
	 */
	String result;

	public String hr;
	public String min;
	public String sec;
	public int h, m, s;

	public long startTime;

	public static long timeWhenStopped = 0;

	public static boolean isrunning = false;

	public static boolean refreshDisplay = true;

	public static Time today;

	private NetworkReceiver receiver = new NetworkReceiver();

	/**
	 * Back never calls super, so it never leaves the activity. It only swaps the home fragment
	 * into content_frame when global.ACT_TAB is non-zero and global.isseron is false; otherwise
	 * the press does nothing.
	 */
	@Override
	public void onBackPressed() {
		try {
			if (global.ACT_TAB != 0)
				if (global.isseron == false)
					getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new SlidingDetailsFragment(), "Home").commit();

		} catch (Exception e) {

			Log.e("MainHome:onback: ", e.toString());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private boolean mIsBound = false;

	/**
	 * Hands the app name string resource to BaseActivity.
	 */
	public MainHomeActivity() {
		super(R.string.app_name);

	}

	/**
	 * Reporting interval in milliseconds given to LocationHandler.initReporting: 10 * 1000 =
	 * 10000.
	 */
	private final int GPS_UPDATE_DELAY = 10 * 1000; // 10 sec

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application context is shared through global.cont, which the "socket_failed" branch
		// and NetworkReceiver later use to start services and run login tasks.
		global.cont = getApplicationContext();

		try {
			today = new Time(Time.getCurrentTimezone());
			today.setToNow();
			global.fm = getSupportFragmentManager();

			time = SystemClock.elapsedRealtime();
		} catch (Exception e) {

		}

		startService(new Intent(this, fetiti.class));

		startTime = SystemClock.elapsedRealtime();

		isApplicationSentToBackground(this);

		// Preferences must be loaded before initLogin runs at the end, because initLogin reads the
		// login and server keys from them.
		mSharedPreferences = getSharedPreferences(Utils.PREF_NAME, MODE_PRIVATE);

		// FINISHED is cleared while the activity is created or resumed, and set again in onStop
		// and onDestroy.
		SharedPreferences.Editor sp = mSharedPreferences.edit();
		sp.putBoolean(Utils.FINISHED, false);
		sp.apply();

		Log.e("HOME", "ACTIVE_TAB-" + SlidingMenuFragment.ACTIVE_TAB);

		// Loaded once here and applied in both dialogs' show listeners, so neither dialog may be
		// shown before this point.
		mTypeface = Typeface.createFromAsset(getAssets(), getString(R.string.font));

		LocationHandler.init((LocationManager) this.getSystemService(Context.LOCATION_SERVICE));

		LocationHandler.initReporting(GPS_UPDATE_DELAY, this);

		mGeocoderCustom = new GeocoderCustom(getApplicationContext());

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		View v = LayoutInflater.from(this).inflate(R.layout.titleview, null);
		getActionBar().setCustomView(v);

		// set the Above View
		getSlidingMenu().setMode(0);
		getSlidingMenu().setTouchModeAbove(2);
		setContentView(R.layout.content_frame);

		new AlertDialog.Builder(this).setCancelable(false).setTitle("We need You to allow GPS").setMessage("\nPlease allow GPS usage in your phone setting, then restart this application\n").setPositiveButton("Exit", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).create();

		// Full-screen login dialog. Cancelling it, for example with back, finishes the whole
		// activity; taps outside do not cancel it.
		mLoginDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
		mLoginDialog.setContentView(R.layout.login_dialog);
		mLoginDialog.setCanceledOnTouchOutside(false);
		mLoginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		// Each time the dialog appears it hides the progress bar and refills both fields from the
		// stored USERNAME and PASSWORD, so the last entered values are prefilled.
		mLoginDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				mLoginDialog.findViewById(R.id.loginProgress).setVisibility(View.INVISIBLE);
				String username = mSharedPreferences.getString(Utils.USERNAME, "");
				String password = mSharedPreferences.getString(Utils.PASSWORD, "");
				((EditText) mLoginDialog.findViewById(R.id.username)).setText(username);
				((EditText) mLoginDialog.findViewById(R.id.password)).setText(password);
				((EditText) mLoginDialog.findViewById(R.id.username)).setTypeface(mTypeface);
				((EditText) mLoginDialog.findViewById(R.id.password)).setTypeface(mTypeface);
				((Button) mLoginDialog.findViewById(R.id.loginText)).setTypeface(mTypeface);
			}
		});

		// onLogin swaps these two layouts. Status "0" shows the login fields; "1" and "2" hide
		// them and show the suspension text.
		mSuspensionTextView = (TextView) mLoginDialog.findViewById(R.id.suspension);
		mSuspensionLayout = (LinearLayout) mLoginDialog.findViewById(R.id.suspensionLayout);
		mLoginLayout = (LinearLayout) mLoginDialog.findViewById(R.id.loginLayout);

		// With neither mobile nor Wi-Fi connected, a press only shows a toast and sends nothing.
		mLoginDialog.findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (isConnectingToInternet()) {
					// Mode 3 means the previous session was torn down after a socket failure. The
					// old service is logged out, stopped and unbound and the receiver is dropped,
					// each in its own try so one failure does not skip the rest. initLogin then
					// rebuilds the service setup from the saved state before the credentials below
					// are sent.
					if (onOffbtnClick == 3) {
						onOffbtnClick = 0;
						Log.e("in onoff 3:", "done");
						try {
							getmBoundService().getSend(MainHomeActivity.this).logout();

							getApplicationContext().stopService(mSocketServiceIntent);

						} catch (Exception re) {
							Log.e(" 1", re.toString());
						}
						try {
							doUnbindService();
						} catch (Exception re) {
							Log.e(" 2", re.toString());
						}

						try {
							unRegiterReceiver();
						} catch (Exception re) {
							Log.e(" 3", re.toString());
						}

						initLogin();

						Log.e("in onoff 3:", "done1");

					}

					String username;
					String password;
					// Only the taxi path is taken here, so handleLoging sends the credentials and
					// WORKORDER is stored as false.
					boolean isTaxiChecked = true;
					boolean isWorkOrderChecked = false;
					if (isTaxiChecked || isWorkOrderChecked) {
						username = ((EditText) mLoginDialog.findViewById(R.id.username)).getText().toString();
						password = ((EditText) mLoginDialog.findViewById(R.id.password)).getText().toString();

						// Kept in global so NetworkReceiver can run the login request again with
						// the same values.
						global.unm = username;
						global.pws = password;

						SharedPreferences.Editor sp = mSharedPreferences.edit();
						sp.putString(Utils.USERNAME, username);
						sp.putString(Utils.PASSWORD, password);
						sp.apply();

						// The log entry masks the password as "****". The entry must be added
						// before saveDataToCSVFile, which rewrites the file from the list.
						MyApplication.mResponseArray.add(getDateCurrentTimeZone(System.currentTimeMillis()) + " " + "login username & password --  " + username + "/" + "****");

						saveDataToCSVFile();

						// The progress bar stays visible until an "unsuccess" broadcast hides it
						// or the dialog is dismissed after a successful login.
						mLoginDialog.findViewById(R.id.loginProgress).setVisibility(View.VISIBLE);
						if (isTaxiChecked) {
							// Sends the credentials through the bound socket service. The outcome
							// arrives later as a "login_notify" broadcast handled in
							// regiterReceiver.
							handleLoging(username, password);
						}
						if (isWorkOrderChecked) {
							workorderLogin(username, password);
						}

						mSharedPreferences.edit().putBoolean(Utils.WORKORDER, isWorkOrderChecked).apply();

					}

				} else {
					try {
						Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();

					} catch (Exception e) {
					}

				}

			}
		});

		initLogin();

	}

	/**
	 * Called on each "success" login broadcast. hh, mm and ss are left as they are, so a new login
	 * continues counting from the previous values.
	 */
	public void startTimer() {
		// set a new Timer, in place of the one a login before this one started
		stoptimertask();
		timer = new Timer();

		// initialize the TimerTask's job
		initializeTimerTask();

		// run the TimerTask immediately and then every second
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Cancelling also drops the scheduled task; the counters keep their values.
	 */
	public void stoptimertask() {
		// stop the timer, if it's not already null
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * The TimerTask runs on the Timer thread, so each tick moves to the UI thread and posts once
	 * more through a Handler. All counter changes and listener calls therefore happen on the main
	 * thread.
	 */
	public void initializeTimerTask() {
		timerTask = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						Handler handler = new Handler();
						handler.post(new Runnable() {


							public void run() {
								try {
									// Example: at 00:59:59 the tick sets ss to 0 and mm to 60,
									// then mm above 59 becomes 0 and hh becomes 1, giving 01 : 00
									// : 00.
									if (ss >= 59) {
										ss = 0;
										mm = mm + 1;
									} else {
										ss = ss + 1;
									}
									if (mm > 59) {
										mm = 0;
										hh = hh + 1;
									}
									// Hours wrap as well: 59:59:59 is followed by 00:00:00.
									if (hh > 59) {
										hh = 0;
									}

								} catch (Exception e) {
									try {
										e.printStackTrace();
										return;
									} catch (Exception e1) {
										return;
									}

								}

								try {

									ss1 = String.valueOf(ss);
									mm1 = String.valueOf(mm);
									hh1 = String.valueOf(hh);

									// Lets Add 0 if Single Digit
									ss1 = ss1.length() == 2 ? ss1 : "0" + ss1;
									mm1 = mm1.length() == 2 ? mm1 : "0" + mm1;
									hh1 = hh1.length() == 2 ? hh1 : "0" + hh1;

									result = hh1 + " : " + mm1 + " : " + ss1;

								} catch (Exception e) {

								}

								// If the static listener is null or its call throws, the exception
								// is swallowed and that tick is simply not delivered.
								try{
									Bundle mBundle = new Bundle();
									mBundle.putString("timer_value", result);
									MyApplication.mDataReceiveListener.getData("timer_value", mBundle);
								}catch (Exception e){

								}

							}
						});
					}
				});
			}
		};
	}

	public long time;

	/**
	 * Formats new Date() as yyyy-MM-dd HH:mm:ss in the default time zone, not the timestamp
	 * argument. It returns "" if formatting throws.
	 */
	public String getDateCurrentTimeZone(long timestamp) {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String currentDateandTime = dateFormat.format(new Date());
			return currentDateandTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Rewrites the whole file on each call instead of appending, so the file always mirrors
	 * MyApplication.mResponseArray at that moment.
	 */
	void saveDataToCSVFile() {
		try {
			// mkdir creates only this one folder level, and only when the folder is missing.
			File folder = new File(Environment.getExternalStorageDirectory() + "/" + "LightDispatchDriver");

			if (!folder.exists())

				folder.mkdir();

			final String filename = folder.toString() + "/" + "LightDispatchDriverLogs.txt";

			String text = "";

			FileOutputStream fOut = new FileOutputStream(new File(filename));
			OutputStreamWriter osw = new OutputStreamWriter(fOut);

			// Example: entries A and B produce "A, \r\nB, \r\n".
			for (int j = 0; j < MyApplication.mResponseArray.size(); j++) {
				text += MyApplication.mResponseArray.get(j);
				text += ", \r\n";
			}
			osw.write(text);

			osw.flush();
			osw.close();

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

	}

	/**
	 * Synchronized because it is called both from the UI thread, through initLogin, and from the
	 * background thread that the server dialog's connect button starts.
	 */
	public synchronized void regiterReceiver() {
		Log.e("TAG", "Register");
		// the receiver registered before this one is replaced, not left to handle each event again
		if (MyApplication.MyBroadcastReceiver != null) {
			unRegiterReceiver();
		}
		// Every socket and login result arrives as the string in the "login" extra. A branch is
		// chosen by a case-insensitive match on that value, and any other value is forwarded to
		// the data listener.
		BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, Intent intent) {

				try {

					Bundle extras = intent.getExtras();

					if (extras != null) {

						if (extras.containsKey("login")) {

							// EXIT is cleared for every "login" event, before any branch runs.
							SharedPreferences.Editor sp = mSharedPreferences.edit();
							sp.putBoolean(Utils.EXIT, false);
							sp.apply();
							String value = extras.getString("login");
							Log.e("TAG", "MyBroadcastReceiver -- on login  " + value);
							if (value.equalsIgnoreCase("reset_service")) {
								resetService();
							} else if (value.equalsIgnoreCase("socket_connected")) {

								MyApplication.mResponseArray.add(getDateCurrentTimeZone(System.currentTimeMillis()) + " " + value);

								saveDataToCSVFile();
								// SOCKET_RESET is false after a user-started connect and true
								// after resetService. A reconnect caused by a reset therefore
								// skips saving the address and reopening the login dialog.
								if (!mSharedPreferences.getBoolean(Utils.SOCKET_RESET, false)) {
									SharedPreferences.Editor editor = mSharedPreferences.edit();
									if (mServerDialog != null) {
										// The trimmed address from the server dialog is saved, and
										// "server_port" is set to 25001 only when that address is
										// non-empty. Without a server dialog, no server values are
										// written.
										editor.putString("server_ip", ((EditText) mServerDialog.findViewById(R.id.address_ip)).getText().toString().trim());
										if (((EditText) mServerDialog.findViewById(R.id.address_ip)).getText().toString().trim().length() != 0) {
											editor.putInt("server_port", 25001);
										}
									}
									editor.putBoolean(Utils.SOCKET_CONNECTED, true);
									editor.apply();

									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											if (mServerDialog != null) {
												if (mServerDialog.isShowing()) {
													mServerDialog.dismiss();
												}
											}
										}

									}, 50);

									if (mLoginDialog != null) {
										if (!mLoginDialog.isShowing()) {
											mLoginDialog.show();
										}

									}
								}
							} else if (value.equalsIgnoreCase("socket_failed")) {
								// A lost connection restarts SocketService, marks the socket
								// disconnected, and runs the logout path in mode 2. That logout
								// acts only if LOGGED_IN is still true; its delayed step turns
								// mode 2 into 3, so the next login press rebuilds the connection.
								try {
									Toast.makeText(MainHomeActivity.this, "Connection lost", Toast.LENGTH_SHORT).show();

									mSocketServiceIntent = new Intent(global.cont, SocketService.class);


									global.cont.startService(mSocketServiceIntent);

								} catch (Exception e) {
									e.printStackTrace();
								}
								mSharedPreferences.edit().putBoolean(Utils.SOCKET_CONNECTED, false).apply();

								onOffbtnClick = 2;

								onOffButtonClick();

							} else if (value.equalsIgnoreCase("disconnected")) {
								// A "disconnected" event reruns initLogin, which chooses the next
								// step from the stored login and server state.
								initLogin();
							} else if (value.equalsIgnoreCase("unsuccess")) {

								MyApplication.mResponseArray.add(getDateCurrentTimeZone(System.currentTimeMillis()) + " " + "login unsuccess");

								saveDataToCSVFile();

								// LOGGED_IN is cleared, and the progress bar is hidden only while
								// the dialog is open. setAvailable(false) then reopens the dialog
								// if it had been closed.
								saveLoginData(false, false);
								if (mLoginDialog != null && mLoginDialog.isShowing()) {
									try {
										Toast.makeText(MainHomeActivity.this,
												"Wrong login or password", Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
									}

									mLoginDialog.findViewById(R.id.loginProgress).setVisibility(View.INVISIBLE);
								}
								setAvailable(false);
							} else if (value.equalsIgnoreCase("success")) {

								// A socket login success starts the clock, sets LOGGED_IN, and
								// records a START_TIME in the pattern dd:MMMM:yyyy HH:mm:ss a. It
								// then runs onLogin with the stored credentials; the status code
								// returned there decides what the driver sees.
								startTimer();

								MyApplication.mResponseArray.add(getDateCurrentTimeZone(System.currentTimeMillis()) + " " + "login success");

								saveDataToCSVFile();

								saveLoginData(true, false);

								Calendar cal = Calendar.getInstance();
								SimpleDateFormat sdf = new SimpleDateFormat("dd:MMMM:yyyy HH:mm:ss a");
								String strDate = sdf.format(cal.getTime());
								// commit writes synchronously, unlike the apply calls elsewhere.
								mSharedPreferences.edit().putString(Utils.START_TIME, strDate).commit();

								String username = mSharedPreferences.getString(Utils.USERNAME, "");
								String password = mSharedPreferences.getString(Utils.PASSWORD, "");
								onLogin(username, password);

							} else if (value.equalsIgnoreCase("success-w")) {
								saveLoginData(true, true);
								setAvailable(true);
								if (mLoginDialog != null) {
									mLoginDialog.dismiss();
								}
								if (SlidingMenuFragment.ACTIVE_TAB != 0) {
									SlidingMenuFragment.ACTIVE_TAB = 0;
									getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new SlidingDetailsFragment()).commit();
								}
							} else {
								MyApplication.mDataReceiveListener.getData(value, extras);
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// only senders holding the app's own signature permission reach it
		getApplicationContext().registerReceiver(receiver, new IntentFilter("login_notify"), Manifest.permission.LOGIN_NOTIFY, null);
		// Kept in a static field so unRegiterReceiver and the next regiterReceiver call can reach
		// it from any instance.
		MyApplication.MyBroadcastReceiver = receiver;

	}

	/**
	 * Runs after a socket login success. A LoginRequestTask checks the same credentials and
	 * returns a status string. Only a non-null response that passes Utils.validateString is acted
	 * on; any other response is ignored without a message.
	 */
	private void onLogin(final String id, final String pwd) {
		if (Utils.checkInternetConnection(MainHomeActivity.this)) {

			LoginRequestTask loginRequestTask = new LoginRequestTask(this);
			loginRequestTask.setAsyncCallListener(new AsyncCallListener() {

				@Override
				public void onResponseReceived(Object response) {
					if (response != null && Utils.validateString(response.toString())) {

						MyApplication.mResponseArray.add(getDateCurrentTimeZone(System.currentTimeMillis()) + " " + "login success driver status --  " + response.toString());

						saveDataToCSVFile();

						SharedPreferences.Editor sp = mSharedPreferences.edit();
						sp.putString(Utils.USERNAME, id);
						sp.putString(Utils.PASSWORD, pwd);
						sp.apply();

						// Status "0": DUTY is set, the login dialog closes and the foreground
						// TCPService starts. After 10 ms the home fragment replaces the current
						// one if another tab was active; commitAllowingStateLoss lets that delayed
						// swap run even after state has been saved.
						if (response.toString().equalsIgnoreCase("0")) {
							if (mSuspensionLayout != null) {
								mSuspensionLayout.setVisibility(View.GONE);
							}
							if (mLoginLayout != null) {
								mLoginLayout.setVisibility(View.VISIBLE);
							}
							mSharedPreferences.edit().putBoolean(Utils.DUTY, true).commit();
							setAvailable(true);
							if (mLoginDialog != null && mLoginDialog.isShowing()) {
								mLoginDialog.dismiss();
							}
							startService(mForegroundIntent);
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									if (SlidingMenuFragment.ACTIVE_TAB != 0) {
										SlidingMenuFragment.ACTIVE_TAB = 0;
										getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new SlidingDetailsFragment()).commitAllowingStateLoss();
									}

								}
							}, 10);
						} else if (response.toString().equalsIgnoreCase("1")) {
							if (mSuspensionLayout != null) {
								mSuspensionLayout.setVisibility(View.VISIBLE);
							}
							if (mLoginLayout != null) {
								mLoginLayout.setVisibility(View.GONE);
							}
							if (mSuspensionTextView != null) {
								mSuspensionTextView.setText(getResources().getString(R.string.no_payment_msg));
							}
							saveLoginData(false, false);
							getApplicationContext().stopService(mSocketServiceIntent);

							doUnbindService();
							try {
								unRegiterReceiver();

								stopService(mForegroundIntent);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						} else if (response.toString().equalsIgnoreCase("2")) {
							if (mSuspensionLayout != null) {
								mSuspensionLayout.setVisibility(View.VISIBLE);
							}
							if (mLoginLayout != null) {
								mLoginLayout.setVisibility(View.GONE);
							}
							if (mSuspensionTextView != null) {
								mSuspensionTextView.setText(getResources().getString(R.string.violation_msg));
							}
							saveLoginData(false, false);
							getApplicationContext().stopService(mSocketServiceIntent);

							doUnbindService();
							try {
								unRegiterReceiver();

								stopService(mForegroundIntent);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						} else {
							try {
								Toast.makeText(MainHomeActivity.this,
										getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
							}

						}

					}

				}

				@Override
				public void onErrorReceived(String errorMessage) {
					try {
						Toast.makeText(MainHomeActivity.this,
								getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}

				}
			});
			loginRequestTask.execute(id, pwd);
		} else {
			Toast.makeText(MainHomeActivity.this,
					getResources().getString(R.string.connection), Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
	 * which is why most callers wrap this in try. Clearing the static field stops regiterReceiver
	 * from unregistering the same receiver again.
	 */
	private void unRegiterReceiver() {
		Log.e("TAG", "Unregister");
		getApplicationContext().unregisterReceiver(MyApplication.MyBroadcastReceiver);
		MyApplication.MyBroadcastReceiver = null;
	}

	/**
	 * Built in initLogin. It is started on status "0" and stopped on logout or suspension.
	 */
	public Intent mForegroundIntent;

	/**
	 * Built in initLogin and again in the "socket_failed" branch. Every stopService call for the
	 * socket service uses this intent.
	 */
	public Intent mSocketServiceIntent;

	/**
	 * Chooses one of three starting points from preferences. Logged in with a connected socket
	 * goes straight to the home fragment. Logged in without a socket runs the logout path. Not
	 * logged in starts and binds the socket service, registers the receiver and shows the login
	 * dialog, or opens the server dialog when no server IP and port are stored.
	 */
	private void initLogin() {
		mForegroundIntent = new Intent(MainHomeActivity.this, TCPService.class);
		mForegroundIntent.setAction("android.intent.action.MAIN");
		mForegroundIntent.addCategory("android.intent.category.LAUNCHER");
		mForegroundIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


		mSocketServiceIntent = new Intent(getApplicationContext(), SocketService.class);
		if (mSharedPreferences.contains(Utils.LOGGED_IN) && mSharedPreferences.getBoolean(Utils.LOGGED_IN, false)) {
			if (mSharedPreferences.getBoolean(Utils.SOCKET_CONNECTED, false)) {
				setAvailable(true);

				if (SlidingMenuFragment.ACTIVE_TAB != 0) {
					SlidingMenuFragment.ACTIVE_TAB = 0;
					getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new SlidingDetailsFragment()).commit();
				}
			} else {
				try {
					Toast.makeText(this, "socket not connected connection refused", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				onOffButtonClick();
			}
		} else {

			if (mSharedPreferences.contains(Utils.SERVER_IP) && mSharedPreferences.contains(Utils.SERVER_PORT)) {
				mSharedPreferences.edit().putBoolean(Utils.SOCKET_RESET, false).apply();
				getApplicationContext().startService(mSocketServiceIntent);

				doBindService();
				if (!mSharedPreferences.contains(Utils.LOGGED_IN) || !mSharedPreferences.getBoolean(Utils.LOGGED_IN, false)) {
					Log.e("register1:", "Register...");
					regiterReceiver();
				}
				if (mLoginDialog != null) {
					// Showing a dialog for an activity that is finishing can throw, hence the
					// isFinishing check and the try.
					if (!mLoginDialog.isShowing() && !isFinishing()) {
						try {
							mLoginDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				initServerDialog();
			}
		}
	}

	/**
	 * Asks for the server address. The field is prefilled with the saved "server_ip" and revealed
	 * by the logo taps handled below.
	 */
	private void initServerDialog() {

		final String ip = mSharedPreferences.getString("server_ip", "");
		mServerDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
		mServerDialog.setContentView(R.layout.ip_dialog);
		mServerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		// Dismissal resets logocounter, so the three-tap reveal starts over the next time the
		// dialog is shown.
		mServerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				logocounter = 0;
			}
		});
		mServerDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				mConnectClickCounter = 0;
				((EditText) mServerDialog.findViewById(R.id.address_ip)).setText(ip);
				((Button) mServerDialog.findViewById(R.id.nextButton)).setTypeface(mTypeface);
				((EditText) mServerDialog.findViewById(R.id.address_ip)).setTypeface(mTypeface);
			}
		});
		// tapping the logo three times reveals the server address field
		mServerDialog.findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: the first two taps raise logocounter to 1 and then 2. The third tap
				// finds it at 2, removes the background, disables the logo and shows the IP
				// layout.
				if (logocounter < 2)
					logocounter++;
				else {
					mServerDialog.findViewById(R.id.frameLayout).setBackgroundDrawable(null);
					mServerDialog.findViewById(R.id.logo).setEnabled(false);
					mServerDialog.findViewById(R.id.layoutIp).setVisibility(View.VISIBLE);
				}

			}
		});

		mServerDialog.findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The counter is raised before the check, so the check passes on every press and
				// each press reconnects.
				mConnectClickCounter++;
				if (mConnectClickCounter > 0) {
					// The entered address goes to MyApplication.IP and to "server_ip".
					// SOCKET_RESET false lets the next "socket_connected" broadcast save it again
					// and open the login dialog.
					MyApplication.IP = ((EditText) mServerDialog.findViewById(R.id.address_ip)).getText().toString();
					SharedPreferences.Editor sp = mSharedPreferences.edit();
					sp.putString("server_ip", ((EditText) mServerDialog.findViewById(R.id.address_ip)).getText().toString());
					sp.apply();

					mSharedPreferences.edit().putBoolean(Utils.SOCKET_RESET, false).apply();

					getApplicationContext().startService(mSocketServiceIntent);
					doBindService();
					// Registration runs off the UI thread; regiterReceiver's synchronization
					// orders it against any other registration.
					new Thread(new Runnable() {
						public void run() {

							regiterReceiver();

							Log.e("register1:", "Register1...");
						}
					}).start();
				}

			}

		});
		mServerDialog.show();

	}

	/**
	 * Sets SOCKET_RESET so the reconnect's "socket_connected" broadcast neither saves the address
	 * nor reopens the login dialog. It then stops and unbinds the service, and starts and rebinds
	 * it 50 ms later on the calling thread's looper.
	 */
	public void resetService() {
		mSharedPreferences.edit().putBoolean(Utils.SOCKET_RESET, true).apply();
		getApplicationContext().stopService(mSocketServiceIntent);
		doUnbindService();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getApplicationContext().startService(mSocketServiceIntent);
				doBindService();
			}
		}, 50);

	}

	int mConnectClickCounter = 0;

	/**
	 * Forwards the tag as an event key with an empty Bundle to the data listener; histclick does
	 * the same.
	 */
	public void chatClick(String tag_id) {

		MyApplication.mDataReceiveListener.getData(tag_id, new Bundle());
	}

	public void histclick(String tag_id) {

		MyApplication.mDataReceiveListener.getData(tag_id, new Bundle());
	}

	/**
	 * Logo taps counted so far in the server dialog, from 0 to 2.
	 */
	int logocounter = 0;

	/**
	 * Does nothing unless LOGGED_IN is true. The immediate steps stop the clock, clear START_TIME,
	 * log "EXIT", set EXIT, clear LOGGED_IN and ask the bound service to log out. Stopping
	 * services and unregistering the receiver follow 1000 ms later.
	 */
	public void onOffButtonClick() {

		try {

			boolean loginSuccess = mSharedPreferences.getBoolean(Utils.LOGGED_IN, false);

			if (loginSuccess) {

				stoptimertask();

				mSharedPreferences.edit().putString(Utils.START_TIME, "").commit();

				MyApplication.mResponseArray.add(getDateCurrentTimeZone(System.currentTimeMillis()) + " " + "EXIT");

				saveDataToCSVFile();

				SharedPreferences.Editor sp2 = mSharedPreferences.edit();
				sp2.putBoolean(Utils.EXIT, true);
				sp2.putBoolean(Utils.SOCKET_RESET, false);
				sp2.apply();
				saveLoginData(false, false);
				try {
					if (getmBoundService() != null) {
						if (getmBoundService().getSend(this) != null) {
							getmBoundService().getSend(this).logout();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						getApplicationContext().stopService(mSocketServiceIntent);
						doUnbindService();

						try {
							unRegiterReceiver();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						try {
							stopService(mForegroundIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Mode 2, set on a socket failure, becomes 3. The driver is marked
						// unavailable, which reopens the login dialog, and the exit bookkeeping is
						// written again; the activity stays open.
						if (onOffbtnClick == 2) {
							onOffbtnClick = 3;
							try {
								setAvailable(false);

								try {

									if (isConnectingToInternet()) {

										if (getmBoundService() != null) {
											if (getmBoundService().getSend(MainHomeActivity.this) != null) {
												getmBoundService().getSend(MainHomeActivity.this).logout();

												getApplicationContext().stopService(mSocketServiceIntent);
												doUnbindService();
											}
										}
									} else {
										Log.e("OnOffbutton3:", "No internet");
									}

								} catch (Exception re) {
									Log.e("OnOffbutton3:", re.toString());

								}

								SharedPreferences.Editor sp2 = mSharedPreferences.edit();
								sp2.putBoolean(Utils.FINISHED, true);
								sp2.apply();
								SlidingMenuFragment.ACTIVE_TAB = -1;
								mSharedPreferences.edit().putString(Utils.START_TIME, "").commit();

								MyApplication.mResponseArray.add(getDateCurrentTimeZone(System.currentTimeMillis()) + " " + "EXIT");

								saveDataToCSVFile();

								sp2 = mSharedPreferences.edit();
								sp2.putBoolean(Utils.EXIT, true);
								sp2.putBoolean(Utils.SOCKET_RESET, false);
								sp2.apply();

								saveLoginData(false, false);

								Log.e("b1:", "remove shared...");

							} catch (Exception e) {

								Log.e("b1:", e.toString());
							}

						} else {
							// Mode 1 keeps the activity open. Any other value reaching this
							// branch, including 0 and 3, finishes it.
							if (onOffbtnClick == 1) {

							} else if (onOffbtnClick == 2) {

							} else {

								finish();
							}
						}
					}
				}, 1000);

			}

		} catch (Exception e) {

			Log.e("MainActivity Onexit:", e.toString());

		}

	}

	/**
	 * Returns true when the top activity of the most recent task belongs to another package. It
	 * returns false otherwise, including when no task is reported.
	 */
	public static boolean isApplicationSentToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * FLAG_NO_CREATE makes getActivity return null instead of creating the PendingIntent, so the
	 * result reports whether one for this activity with request code 0 already exists.
	 */
	private boolean isNotivisi() {
		boolean alarmUp = true;
		Intent resultIntent = new Intent(MainHomeActivity.this, MainHomeActivity.class);
		PendingIntent test = PendingIntent.getActivity(MainHomeActivity.this, 0, resultIntent, PendingIntent.FLAG_NO_CREATE);
		if (test == null) {
			alarmUp = false;
		}
		return alarmUp;

	}

	/**
	 * Reloads preferences and clears FINISHED, undoing the value set in onStop.
	 */
	@Override
	protected void onResume() {
		try {
			super.onResume();

			mSharedPreferences = getSharedPreferences(Utils.PREF_NAME, MODE_PRIVATE);

			SharedPreferences.Editor sp = mSharedPreferences.edit();
			sp.putBoolean(Utils.FINISHED, false);
			sp.apply();

		} catch (Exception e) {
		}
	}

	/**
	 * Deletes every entry in the parent of the cache directory except "lib", each one recursively
	 * through deleteDir.
	 */
	public void clearApplicationData() {
		File cache = getCacheDir();
		File appDir = new File(cache.getParent());
		if (appDir.exists()) {
			String[] children = appDir.list();
			for (String s : children) {
				if (!s.equals("lib")) {
					deleteDir(new File(appDir, s));
					Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + s + " DELETED *******************");
				}
			}
		}
	}

	public static void deleteCache(Context context) {
		try {
			File dir = context.getCacheDir();
			deleteDir(dir);
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes depth-first, because File.delete fails on a non-empty directory. It returns false at
	 * the first child that cannot be deleted, leaving the remaining entries in place. It also
	 * returns false for null or for a path that is neither a file nor a directory.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
			return dir.delete();
		} else if (dir != null && dir.isFile()) {
			return dir.delete();
		} else {
			return false;
		}
	}

	/**
	 * Marks FINISHED true and resets ACTIVE_TAB to -1; onResume clears FINISHED again.
	 */
	@Override
	protected void onStop() {
		try {
			super.onStop();

			SharedPreferences.Editor sp = mSharedPreferences.edit();
			sp.putBoolean(Utils.FINISHED, true);
			sp.apply();
			SlidingMenuFragment.ACTIVE_TAB = -1;
		} catch (Exception e) {

		}

	}

	/**
	 * apply updates the in-memory preferences at once. A logout that onOffButtonClick has just run
	 * therefore already counts as LOGGED_IN false in the check below, and the receiver is
	 * unregistered here.
	 */
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();

			SharedPreferences.Editor sp = mSharedPreferences.edit();
			sp.putBoolean(Utils.FINISHED, true);
			sp.apply();

			onOffButtonClick();

			SlidingMenuFragment.ACTIVE_TAB = -1;
			if (!mSharedPreferences.getBoolean(Utils.LOGGED_IN, false)) {
				unRegiterReceiver();
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Writes both flags together. Every logout and failure path passes (false, false).
	 */
	private void saveLoginData(boolean loginSuccess, boolean workOrder) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(Utils.LOGGED_IN, loginSuccess);
		editor.putBoolean(Utils.WORKORDER, workOrder);
		editor.apply();
	}

	/**
	 * With false, it shows the login dialog on the UI thread unless the dialog is already showing;
	 * with true, it does nothing. If mLoginDialog is null the synchronized statement throws, and
	 * the catch only sleeps the calling thread for one second and logs.
	 */
	private void recurrLogin(final boolean loginSuccess) {
		try {
			synchronized (mLoginDialog) {
				if (!loginSuccess) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mLoginDialog != null && !mLoginDialog.isShowing()) {
								mLoginDialog.show();
							}
						}
					});
				}
			}
		} catch (Exception e2) {

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.v("Logging", "recur");
		}
	}

	boolean available = false;

	/**
	 * Null is ignored. False first reopens the login dialog through recurrLogin, then the value is
	 * stored.
	 */
	private void setAvailable(Boolean val) {

		if (val != null) {
			if (!val) {
				recurrLogin(false);
			}
			available = val;

		}
	}

	/**
	 * Sends the socket login only when a service is bound and getSend returns a sender. Before the
	 * connection exists, getmBoundService only starts a bind and no credentials are sent. If
	 * sending throws, the open login dialog is dismissed.
	 */
	protected void handleLoging(String login, String password) {
		try {
			if (getmBoundService() != null) {
				if (getmBoundService().getSend(this) != null) {
					getmBoundService().getSend(this).login(login, password, true);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
			if (mLoginDialog != null && mLoginDialog.isShowing()) {
				mLoginDialog.dismiss();
			}
		}
	}

	/**
	 * Same flow as handleLoging, for the work-order login, without checking getSend for null.
	 */
	protected void workorderLogin(String login, String password) {
		try {
			if (getmBoundService() != null) {
				getmBoundService().getSend(this).loginWorkorder(login, password);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mLoginDialog != null && mLoginDialog.isShowing()) {
				mLoginDialog.dismiss();
			}
		}
	}

	private SocketService mBoundService;

	/**
	 * Returns null until onServiceConnected has run. A null result also starts a bind when none is
	 * pending, and that bind completes asynchronously.
	 */
	public SocketService getmBoundService() {
		if (mBoundService == null) {
			doBindService();
		}
		return mBoundService;
	}

	/**
	 * mIsBound is set as soon as bindService is called, before the connection callback, so further
	 * calls while connecting do not bind again. Each new bind also writes IS_DISCONNECTED as true.
	 */
	void doBindService() {
		// Establish a connection with the service. We use an explicit
		// class name because we want a specific service implementation that
		// we know will be running in our own process.
		if (!mIsBound) {
			getSharedPreferences(Utils.PREF_NAME, MODE_PRIVATE).edit().putBoolean(Utils.IS_DISCONNECTED, true).commit();
			Intent intent = new Intent(this, SocketService.class);
			getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			mIsBound = true;
			if (mBoundService != null) {
				mBoundService.IsBoundable();
			}
		}
	}

	/**
	 * onServiceConnected takes the service from its LocalBinder. onServiceDisconnected clears both
	 * fields, so the next getmBoundService call binds again.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {

			mBoundService = ((SocketService.LocalBinder) service).getService();
			Log.e("TAG", "mBoundService init");

			mIsBound = true;
		}

		public void onServiceDisconnected(ComponentName className) {

			mBoundService = null;
			mIsBound = false;
		}
	};

	/**
	 * Guarded by mIsBound, so a second call does nothing. mBoundService itself is not cleared
	 * here.
	 */
	private void doUnbindService() {
		if (mIsBound) {
			getApplicationContext().unbindService(mConnection);

			mIsBound = false;
		}

	}

	/**
	 * Returns the app-wide preferences named Utils.PREF_NAME, loaded in onCreate and onResume.
	 */
	public SharedPreferences getPreferences() {
		return mSharedPreferences;
	}

	/**
	 * Writes into the title view of the custom action-bar layout set in onCreate.
	 */
	protected void setActionbarTitle(String title) {
		((TextView) getActionBar().getCustomView().findViewById(R.id.title)).setText(title);
	}

	/**
	 * Home opens the sliding menu. True is returned for every item, so each selection counts as
	 * handled.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			showMenu();
			break;
		}
		return true;
	}

	/**
	 * The event is skipped when no listener is set.
	 */
	@Override
	public void update(double latitude, double longitude) {

		if (MyApplication.mDataReceiveListener != null) {
			Bundle mBundle = new Bundle();
			mBundle.putDouble("latitude", latitude);
			mBundle.putDouble("longitude", longitude);
			MyApplication.mDataReceiveListener.getData("movable", mBundle);
		}
	}

	/**
	 * True only for a mobile or Wi-Fi network in the CONNECTED state. Other network types and
	 * connecting states give false.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {
			return true;
		} else if (connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
			return true;
		}
		return false;
	}

	/**
	 * On each broadcast it runs a LoginRequestTask with the credentials kept in global, then calls
	 * run() on a connectSocket from a newly created SocketService on the receiver's thread. The
	 * Wi-Fi check leads to these same steps either way.
	 */
	public class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean isWiFi = networkInfo != null && networkInfo.isConnectedOrConnecting();

			if (isWiFi) {

				LoginRequestTask lrt = new LoginRequestTask(global.cont);
				lrt.execute(global.unm, global.pws);
				SocketService socketService = new SocketService();
				SocketService.connectSocket sscs = socketService.new connectSocket();
				sscs.run();


			} else {
				LoginRequestTask lrt = new LoginRequestTask(global.cont);
				lrt.execute(global.unm, global.pws);
				SocketService socketService = new SocketService();
				SocketService.connectSocket sscs = socketService.new connectSocket();
				sscs.run();
			}
		}
	}
}
