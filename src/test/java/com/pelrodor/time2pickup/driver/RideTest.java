/*
 * Drives the driver app through ride requests under Robolectric. Each test logs in through the
 * AppHost helpers and has the fake dispatcher server push numbered messages. It then checks the
 * home fragment's views, the stub map's markers and polylines, notifications, started intents and
 * the numbered events the app sends back. A code-1 request carries, separated by bars, the ride
 * id, the pickup latitude, the pickup longitude, the destination as "lat,lng" and a "header_price"
 * field. Timers are advanced with the main looper's idleFor instead of real waiting, and waitFor
 * covers screen changes that arrive asynchronously.
 */
package com.pelrodor.time2pickup.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 5, 6, 7, 8 and 11: ride requests from the dispatcher and the driver's answers. */
public class RideTest extends AppHost {
    /**
     * Pickup (PLAT, PLNG) and destination (DLAT, DLNG) used in every ride message; the destination
     * pair is sent comma-joined, while the pickup fields are bar-separated.
     */
    static final double PLAT = 41.3900, PLNG = 2.1700, DLAT = 41.4036, DLNG = 2.1744;

    /**
     * Looks up a view inside the current home fragment's view, so it fails with a
     * NullPointerException if home() or its view is not built yet.
     */
    private View view(int id) {
        return home().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Reads a private Marker field of SlidingDetailsFragment from home() by reflection; a wrong
     * field name becomes a RuntimeException that fails the test.
     */
    private Marker marker(String name) {
        try {
            java.lang.reflect.Field f = SlidingDetailsFragment.class.getDeclaredField(name);
            f.setAccessible(true);
            return (Marker) f.get(home());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The stub map returns a fresh copy, so each call sees the polylines as they are at that
     * moment.
     */
    private List<Polyline> lines() {
        return ((MapView) view(R.id.map)).getMap().getPolylines();
    }

    /** Logs in and has the dispatcher send ride 7 until the request screen shows it. */
    private void requestRide() {
        launch();
        logInToHome();
        // Ride 7 from the pickup to the destination; the last field splits at the underscore into
        // the header "Airport" and the price 25.50, as the first test asserts.
        server.send(1, "7|" + PLAT + "|" + PLNG + "|" + DLAT + "," + DLNG + "|Airport_25.50");
        // The request counts as shown once the info text starts with DISTANCE.
        waitFor(() -> text(R.id.infoBt).startsWith("DISTANCE"));
    }

    private void acceptRide() throws Exception {
        requestRide();
        view(R.id.acceptBt).performClick();
        // Accepting answers with event 4 carrying the ride id; the 5000 ms limit bounds how long
        // the test blocks.
        assertEquals("7", server.awaitEvent(4, 5000).text());
    }

    /** The driver's fix moves, as LocationHandler reports it to the activity. */
    private void drive(double lat, double lng) {
        moveTo(lat, lng);
        activity.update(lat, lng);
    }

    @Test
    public void rideRequestShowsTheRequestScreenAndRejectsItselfAfter17s() throws Exception {
        requestRide();
        assertEquals(View.VISIBLE, view(R.id.layoutMap).getVisibility());
        assertEquals(new LatLng(PLAT, PLNG), marker("yourLocation").getPosition());
        assertTrue(marker("yourLocation").isVisible());
        assertEquals(new LatLng(DLAT, DLNG), marker("yourDestination").getPosition());
        assertTrue(marker("yourDestination").isVisible());
        assertTrue(text(R.id.infoBt).contains("miles\nETA: "));
        assertEquals("Airport", text(R.id.headerInfo));
        assertEquals(" $ 25.50", text(R.id.txtPrice));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 2 is the one the request posts, and its text is the pending-request
        // string.
        Notification n = shadowOf(nm).getNotification(2);
        assertEquals(activity.getString(R.string.request_pending), shadowOf(n).getContentText().toString());

        // Advances the looper clock by 17 s without real waiting, so the automatic rejection fires
        // and sends event 5 with the ride id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        assertEquals("7", server.awaitEvent(5, 5000).text());
    }

    @Test
    public void acceptedRideIsDrivenToTheFareScreen() throws Exception {
        acceptRide();
        // 0.0005° of latitude is about 55 m, close enough to the pickup for the arrived button to
        // appear.
        drive(PLAT + 0.0005, PLNG);
        waitFor(() -> text(R.id.routeMe1).equals(activity.getString(R.string.arrived_at_pickup)));
        view(R.id.routeMe1).performClick();
        // Event 12 tells the client the driver is outside; the same button then becomes the pickup
        // confirmation, and clicking it sends event 9.
        assertEquals("Alert Client I am Outside", server.awaitEvent(12, 5000).text());
        assertEquals(activity.getString(R.string.confirm_pickup), text(R.id.routeMe1));
        view(R.id.routeMe1).performClick();
        assertNotNull(server.awaitEvent(9, 5000));

        // 0.005° short of the destination is about 556 m, and the test still expects the drop-off
        // confirmation there.
        drive(DLAT - 0.005, DLNG);
        waitFor(() -> text(R.id.routeMe1).equals(activity.getString(R.string.confirm_dropoff)));
        view(R.id.routeMe1).performClick();
        assertNotNull(server.awaitEvent(10, 5000));
        // Ending the ride starts PriceActivity; the intent carries the price from the request and
        // a non-empty minutes value.
        Intent fare = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PriceActivity.class.getName(), fare.getComponent().getClassName());
        assertEquals("25.50", fare.getStringExtra("payment"));
        assertFalse(fare.getStringExtra("mins").isEmpty());
    }

    @Test
    public void rejectSendsTheRideIdAndShowsTheMainScreen() throws Exception {
        requestRide();
        view(R.id.rejectBt).performClick();
        assertEquals("7", server.awaitEvent(5, 5000).text());
        assertEquals(View.VISIBLE, view(R.id.layoutMain).getVisibility());
        assertEquals(View.GONE, view(R.id.layoutMap).getVisibility());
    }

    @Test
    public void dispatcherCancelsResetTheScreen() {
        requestRide();
        // Code 6 with no payload withdraws the pending request, hiding the map layout and the
        // pickup marker.
        server.send(6, "");
        waitFor(() -> view(R.id.layoutMap).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view(R.id.layoutMain).getVisibility());
        assertFalse(marker("yourLocation").isVisible());

        server.send(1, "8|" + PLAT + "|" + PLNG + "|" + DLAT + "," + DLNG + "|Airport_25.50");
        waitFor(() -> view(R.id.layoutMap).getVisibility() == View.VISIBLE);
        // Code 15 cancels a request already on screen and raises an alert titled Ride cancelled.
        server.send(15, "");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Ride cancelled".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals(View.GONE, view(R.id.layoutMap).getVisibility());
    }

    @Test
    public void cancelledRequestLeavesTheNextItsOwnAutoReject() throws Exception {
        requestRide();
        server.send(6, "");
        waitFor(() -> view(R.id.layoutMap).getVisibility() == View.GONE);
        // Five seconds pass before ride 9 arrives, so a timer left over from ride 7 would fire 12
        // s into the next 17 s idle and send "7" first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        server.send(1, "9|" + PLAT + "|" + PLNG + "|" + DLAT + "," + DLNG + "|Airport_25.50");
        waitFor(() -> view(R.id.layoutMap).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        assertEquals("9", server.awaitEvent(5, 5000).text());
        // A half-second wait that must find no second rejection: ride 9's timer fires once and
        // ride 7's never fires.
        assertNull(server.awaitEvent(5, 500));
    }

    @Test
    public void dispatcherFollowsTheRideAndRecoversIt() throws Exception {
        acceptRide();
        // Code 56 makes the app store ride_in_progress as true in its preferences.
        server.send(56, "");
        waitFor(() -> activity.getPreferences().getBoolean("ride_in_progress", false));
        // Without a fix of its own, the device's position reports leave the car where the dispatcher puts it.
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // Code 57 gives a driver position as lat|lng, and the yourDriver marker moves to exactly
        // that point.
        server.send(57, "41.395|2.175");
        waitFor(() -> new LatLng(41.395, 2.175).equals(marker("yourDriver").getPosition()));
        // Restores the device fix to AppHost's LAT, LNG before the later messages.
        moveTo(LAT, LNG);
        // Code 58 switches the button to Ride in progress.
        server.send(58, "");
        waitFor(() -> text(R.id.routeMe1).equals("Ride in progress"));
        // Space-separated recovery data whose last pair, 41.41 2.18, ends up as the destination
        // marker's position.
        server.send(14, "2 9 41.39 2.17 41.41 2.18");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Recovering state".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        waitFor(() -> new LatLng(41.41, 2.18).equals(marker("yourDestination").getPosition()));
        server.send(59, "");
        // Code 59 ends the followed ride, and the info button goes back to the search text.
        waitFor(() -> text(R.id.infoBt).equals(activity.getString(R.string.search)));
    }

    @Test
    public void routeMeNavigatesToThePickupThenTheDestination() throws Exception {
        acceptRide();
        // Before code 58 the route button navigates to the pickup, and after it to the
        // destination; both intents target the Google Maps app by package.
        view(R.id.routeMe).performClick();
        Intent nav = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("google.navigation:q=" + PLAT + "," + PLNG, nav.getDataString());
        assertEquals("com.google.android.apps.maps", nav.getPackage());
        server.send(58, "");
        waitFor(() -> text(R.id.routeMe1).equals("Ride in progress"));
        view(R.id.routeMe).performClick();
        nav = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("google.navigation:q=" + DLAT + "," + DLNG, nav.getDataString());
    }

    @Test
    public void homeOpensAgainAfterTheRideWasAccepted() throws Exception {
        acceptRide();
        activity.findViewById(R.id.histmenu).performClick();
        // Opening history puts HistFragment in content_frame; going back home must rebuild the
        // fragment with the accepted ride's route button and map still visible.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HistFragment);
        activity.findViewById(R.id.homeMenu).performClick();
        waitFor(() -> home() != null && home().getView() != null);
        assertEquals(View.VISIBLE, view(R.id.routeMe).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layoutMap).getVisibility());
    }

    @Test
    public void workorderRouteFollowsQuickFixesWithOneNewLeg() throws Exception {
        // Set before the ride is accepted, so the property is in place when the route is looked
        // up.
        System.setProperty("directions.url", "http://" + HOST + "/maps/api/directions/json");
        acceptRide();
        // Code 20 sends three work-order points, one "lat lng" per line (41.38 2.16, the pickup,
        // the destination), and the map is expected to show three polylines.
        server.send(20, "41.3800 2.1600\n" + PLAT + " " + PLNG + "\n" + DLAT + " " + DLNG);
        waitFor(() -> lines().size() == 3);
        // Two fixes come before the leg from the first of them is drawn.
        activity.update(41.3860, 2.1730);
        activity.update(41.3870, 2.1725);
        // A real sleep, then a condition that turns true only after another second, which keeps
        // waitFor running so queued work can land before the lines are counted.
        Thread.sleep(1500);
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        List<LatLng> starts = new ArrayList<LatLng>();
        // Each polyline's first point identifies the leg it starts.
        for (Polyline line : lines()) {
            starts.add(line.getPoints().get(0));
        }
        // After the two fixes, the leg starting at the first work-order point must still be there
        // and the total must stay at three.
        assertTrue(starts.toString(), starts.contains(new LatLng(41.38, 2.16)));
        assertEquals(starts.toString(), 3, starts.size());
    }
}
