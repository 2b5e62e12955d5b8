/*
 * Keeps GPS updates requested through one shared LocationManager and picks the most recent
 * last-known fix from the GPS or network provider. init must run before getLastBestLocation or the
 * thread from initReporting, since both read mLocationManager. initReporting starts a background
 * thread that periodically passes the chosen fix's latitude and longitude to a Movable.
 */
package com.pelrodor.time2pickup.driver;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.pelrodor.time2pickup.driver.logger.Log;

public class LocationHandler {


    // Declaring a Location Manager
    static private LocationManager mLocationManager;
    // The minimum distance to change Updates in meters
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 3; // 3 seconds

    /**
     * Only the first call stores lm and registers; later calls are ignored even with a different
     * manager. The listener's callbacks are empty, so the registration only keeps GPS updates
     * requested at most every 3 seconds or 10 meters, and positions are read through
     * getLastKnownLocation.
     */
    public static void init(LocationManager lm) {
        if (mLocationManager == null) {
            mLocationManager = lm;
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, new LocationListener() {
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }

                @Override
                public void onLocationChanged(Location location) {
                }


            });

        }
    }

    /**
     * Returns the fix with the later timestamp; a missing fix counts as time 0, and ties go to the
     * network fix. GPS time 5000 against network 4000 gives 1000 > 0, so GPS is returned; with
     * neither fix it returns null.
     */
    public static Location getLastBestLocation() {

        Location locationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location locationNet = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        Log.v("LocGPS", Boolean.toString(locationGPS != null));
        Log.v("LocNET", Boolean.toString(locationNet != null));

        long GPSLocationTime = 0;
        if (null != locationGPS) { GPSLocationTime = locationGPS.getTime(); }

        long NetLocationTime = 0;

        if (null != locationNet) {
            NetLocationTime = locationNet.getTime();
        }

        if ( 0 < GPSLocationTime - NetLocationTime ) {
            return locationGPS;
        }
        else {
            return locationNet;
        }

    }

    /**
     * Each call starts another thread that never ends: it sleeps delay milliseconds, then sends
     * the current best fix to movable. An interrupt is only printed and the loop goes on, and
     * exceptions from update are caught so one failure doesn't stop reporting.
     */
    public static void initReporting(final int delay, final Movable movable){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(delay);
                        Log.e("Location handler:", "Thread run...:" + delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Location l = getLastBestLocation();
                    if(l!=null) {
                        try {
                            movable.update(l.getLatitude(), l.getLongitude());
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }).start();

    }
}
