/*
 * Shows the driver's map screen and keeps a background heatmap request running. onCreateView
 * inflates the layout, starts the polling thread through setHeatmapTimer, then calls handleMap,
 * which needs a location and a map object before it clears the map, redraws any stored route and
 * adds client and driver markers. When the map finishes loading, animateCamera fits the view
 * around the driver and, for handleMap(true), around the client markers too. A "Return" button
 * swaps the map container out for the chat icon layout.
 */
package com.pelrodor.time2pickup.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelrodor.time2pickup.driver.logger.Log;

@SuppressWarnings({"unused", "ResourceType"})
public class MapFragment extends Fragment{
    private Activity mActivity;
    private GoogleMap mMap;
    // Both markers are created hidden at the device's last location in handleMap, so their
    // positions match until moved elsewhere.
    public Marker yourLocation, yourDestination;
    private int currentRide;
    private Marker yourDriver;
    // Null until setHeatmapTimer first runs; any non-null value stops that method from starting
    // another polling thread for this fragment.
    private Boolean heatmapStarted;
    // Pause between heatmap requests: 15000 ms, so about one request every 15 seconds.
    private final int HEATMAP_SLEEP_TIME = 15000; // ms

    // ARGB colour for the route line: alpha 0xaa is 170 of 255, about 67% opaque, over pure red.
    private int routeColor = 0xaaff0000;

    View rl;

    // Starts at (0,0); animateCamera treats a driver latitude of 0 as no position yet and skips
    // the camera move.
    private LatLng currentDriverLatLong = new LatLng(0,0);
    private float currentDistance;
    private RouteManager.Route route;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rl = inflater.inflate(R.layout.map_layout, container, false);
        // Runs on every view creation, but the heatmapStarted check lets only the first call start
        // a thread.
        setHeatmapTimer();
        rl.findViewById(R.id.header_rrt).setVisibility(View.INVISIBLE);
        rl.findViewById(R.id.rideInformationTextt).setVisibility(View.INVISIBLE);
        // Passing true makes animateCamera frame the client's location and destination along with
        // the driver.
        handleMap(true);
        // Hides the regular chat icon and search button and shows the alternate chat icon layout
        // while the map is up.
        rl.findViewById(R.id.chatIconLayout).setVisibility(View.GONE);
        rl.findViewById(R.id.searchBt).setVisibility(View.GONE);
        rl.findViewById(R.id.chatIconLayout1).setVisibility(View.VISIBLE);
        TextView b  = (TextView) rl.findViewById(R.id.routeMe1);
        b.setVisibility(View.VISIBLE);
        buttonize(b, false, false, "Return", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Undoes the map state: the chat icon layout comes back and the whole map
            	// container is removed from layout.
            	rl.findViewById(R.id.chatIconLayout).setVisibility(View.VISIBLE);
                rl.findViewById(R.id.layoutMap).setVisibility(View.GONE);

            }
        });
                return rl;
    }

    private void setHeatmapTimer() {
        if (heatmapStarted == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop has no exit, so polling runs for the life of the process; each pass
                    // skips the request while the bound service or its sender is not yet
                    // available.
                    while (true) {
                        // mActivity is cast to MainHomeActivity, so this fragment must be attached
                        // to that activity.
                        if (((MainHomeActivity) mActivity).getmBoundService() != null && ((MainHomeActivity) mActivity).getmBoundService().getSend(mActivity) != null)
                            ((MainHomeActivity) mActivity).getmBoundService().getSend(mActivity).getHeatmap();
                        try {
                            // An interrupt is only printed; the loop then carries on to the next
                            // request.
                            Thread.sleep(HEATMAP_SLEEP_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
        // Set after the check, so later calls, such as when the view is recreated, only reassign
        // true.
        heatmapStarted = true;
    }
    /**
     * Util method, sets the text and click listener; clickable and withSms are not used
     *  @param b The button to set the listener and text on
     */
    private void buttonize(TextView b, final boolean clickable, final boolean withSms, String text, View.OnClickListener onClickListener) {
        b.setText(text);
        b.setOnClickListener(onClickListener);
    }

    // Any exception inside is printed and swallowed, leaving whatever markers were already added.
    private void handleMap(final boolean isReq) throws NullPointerException {
        try {
            // Built up front but shown only when the location or the map is missing; it cannot be
            // dismissed, and its one button stops the foreground service and closes the activity.
            final AlertDialog gpsAlertDialog = new AlertDialog.Builder(mActivity).setCancelable(false)
                    .setTitle("We need You to allow GPS")
                    .setMessage("\nPlease allow GPS usage in your phone setting, then restart this application\n")
                    .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.stopService(((MainHomeActivity) mActivity).mForegroundIntent);
                            mActivity.finish();
                        }
                    }).create();

            // A failure from the location lookup is handled the same as having no location.
            Location loc = null;
            try {
                loc = LocationHandler.getLastBestLocation();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (loc == null) {
                if (gpsAlertDialog != null && !gpsAlertDialog.isShowing())
                    gpsAlertDialog.show();
                Log.e("MAP", "No GPS location");
                return;
            }

            // With no map object the same dialog is shown and nothing is drawn.
            if (mMap == null) {
                if (gpsAlertDialog != null && !gpsAlertDialog.isShowing())
                    gpsAlertDialog.show();
                Log.e("MAP", "No GPS location");
                return;
            }

            // Clearing removes every earlier marker and line, so the stored route is drawn again
            // before the new markers go on.
            mMap.clear();
            if (route != null)
                route.draw(mMap, routeColor);

            LatLng lastLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
            yourLocation = mMap.addMarker(new MarkerOptions().title("Clients location").position(lastLatLng).visible(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.home_p)));
            yourDestination = mMap.addMarker(new MarkerOptions().title("Clients destination").position(lastLatLng).visible(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.home_d)));

            mMap.setTrafficEnabled(true);
            LatLngBounds.Builder b = new LatLngBounds.Builder();

            b.include(yourDestination.getPosition());
            b.include(yourLocation.getPosition());

            // The camera is moved only once the map has finished loading, and only then are the
            // marker positions framed.
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    animateCamera(isReq);
                }
            });
            try {
                if (yourLocation != null && yourLocation.getPosition() != null) {
                    // Rounds to two decimals for the side menu, e.g. 51.50735, -0.12776 becomes
                    // "(51.51, -0.13)".
                    String latlong = "(" + String.format("%.2f", yourLocation.getPosition().latitude) + ", " + String.format("%.2f", yourLocation.getPosition().longitude) + ")";
                    // The side menu is updated only when the hosting BaseActivity has its menu
                    // fragment set; a failure here is printed and marker setup continues.
                    if (((BaseActivity) getActivity()).mFrag != null) {
                        ((SlidingMenuFragment) ((BaseActivity) getActivity()).mFrag).setMyLocation(latlong);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            yourDestination.showInfoWindow();

            // The driver marker starts at currentDriverLatLong; its default icon is replaced at
            // once by the taxi image.
            yourDriver = mMap.addMarker(new MarkerOptions().position(currentDriverLatLong).title("You").icon(BitmapDescriptorFactory.defaultMarker(60)));
            yourDriver.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.taxi));
            // Centres the taxi image on the position instead of the default bottom-centre anchor.
            yourDriver.setAnchor(0.5f, 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void animateCamera(final boolean isReq) {
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        // Nothing moves while the driver marker is still at latitude 0, its starting value.
        if (yourDriver.getPosition().latitude != 0) {
            if (isReq) {
                b.include(yourDestination.getPosition());
                b.include(yourLocation.getPosition());
            }
            b.include(yourDriver.getPosition());
            Log.v("camera", "animating");
            try {
                // Pads the fitted bounds by 150 pixels on each side; an exception from the camera
                // update is only logged.
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 150));
            } catch (Exception e) {
                Log.v("Camera", "exception" + e.getMessage());
            }
        }
    }
}
