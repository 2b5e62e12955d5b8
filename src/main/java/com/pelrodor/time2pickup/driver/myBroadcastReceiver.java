/*
 * Logs the type and state of the network info carried by a received broadcast, then narrows to
 * Wi-Fi states other than connecting. The connected branch takes no action.
 */
package com.pelrodor.time2pickup.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class myBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the intent carries no such extra, info is null and the receiver does nothing.
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info != null) {

            Log.d("myBroadcastReceiver", "Type : " + info.getType() 
                  + "State : " + info.getState());

            if(info.getType() == ConnectivityManager.TYPE_WIFI && 
                    info.getState()!=NetworkInfo.State.CONNECTING){
                if(info.getState()==NetworkInfo.State.CONNECTED){
                	
                }
                
            }
        }
    }
}
