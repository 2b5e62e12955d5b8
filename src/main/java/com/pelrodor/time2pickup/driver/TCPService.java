/*
 * Runs as a foreground service that shows an "On duty" notification and, from a background thread,
 * broadcasts a stage counter every three seconds over the app-local broadcast channel under the
 * action "stage". onStart builds the notification, starts the service in the foreground, then
 * starts the loop. onDestroy sets the stop flag that the loop polls, so the thread ends only after
 * its current sleep.
 */
package com.pelrodor.time2pickup.driver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class TCPService extends Service{


	Thread bgthread;
	boolean stop=false;
	/**
	 * Starts at 10 and is raised twice per loop pass, once before sending and once while sending,
	 * so the broadcasts carry 11, 13, 15 and so on.
	 */
	int stage=10;
	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
		stop=true;
	}

	

	public void onStart(Intent intent, int startid) {
		

		final String mess=getResources().getString(R.string.app_name);

		NotificationCompat.Builder nBuilder=new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setAutoCancel(true)
					.setContentTitle("On duty")
					.setContentText("You're on duty - "+mess)
					;

			Intent resultIntent = new Intent(this, MainHomeActivity.class);
			resultIntent.setAction(Intent.ACTION_MAIN);
			resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Tapping the notification opens MainHomeActivity as a launcher entry in a new task.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(this,0, resultIntent, 0);

			nBuilder.setContentIntent(resultPendingIntent);
			Notification notification=nBuilder.build();
		
		startForeground(1, notification);
		

		
		bgthread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					
					while(!stop){
						Thread.sleep(3000);
						stage++;
						sendMessageToActivity("Message");
					}
					
					}catch(InterruptedException e){
				e.printStackTrace();
			}
			
			}
		});
		bgthread.start();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		
		// Returning null means clients cannot bind to this service.
		return null;
	}

	
	private void sendMessageToActivity(String msg) {
		Intent intent = new Intent("stage");
		// You can also include some extra data.
		intent.putExtra("stage", stage++);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	
}
