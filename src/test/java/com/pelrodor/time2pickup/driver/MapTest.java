/*
 * Checks the map on the home screen. The map button must show it with markers and a heatmap built
 * from the server's answer, and route points sent by the server must become polylines, lettered
 * markers, a toast and spoken text, or nothing when no directions arrive. The directions.url
 * property set before launch selects where directions are requested: HOST, or port 9 of HOST.
 */
package com.pelrodor.time2pickup.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.google.maps.android.heatmaps.WeightedLatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 and 12: the map with the heatmap, and a workorder route. */
public class MapTest extends AppHost {

    private GoogleMap map() {
        return ((MapView) home().getView().findViewById(R.id.map)).getMap();
    }

    @Test
    public void mapButtonAsksForTheHeatmapAndLaysItOnTheMap() throws Exception {
        launch();
        logInToHome();
        // Event 8 is awaited first, so it has reached the server before the map is opened and
        // event 13 is expected.
        assertNotNull(server.awaitEvent(8, 15000));
        home().getView().findViewById(R.id.btnmap).performClick();
        assertEquals(View.VISIBLE, home().getView().findViewById(R.id.layoutMap).getVisibility());
        assertTrue(map().getMarkers().size() >= 3);
        assertNotNull(server.awaitEvent(13, 5000));
        waitFor(() -> map().getTileOverlays().size() == 1);
        HeatmapTileProvider heat = (HeatmapTileProvider) map().getTileOverlays().get(0).getTileProvider();
        WeightedLatLng point = heat.getWeightedData().get(0);
        assertEquals(new LatLng(41.385, 2.173), point.getPoint());
        assertTrue(point.getIntensity() >= 1);
    }

    @Test
    public void workorderRouteIsDrawnShownAndSpoken() {
        System.setProperty("directions.url", "http://" + HOST + "/maps/api/directions/json");
        launch();
        logInToHome();
        // Points are separated by newlines, latitude before longitude. Three points give two legs
        // and so two polylines, the first running from the first point to the second, 41.39,2.17.
        server.send(20, "41.3851 2.1734\n41.3900 2.1700\n41.4036 2.1744");
        waitFor(() -> map().getPolylines().size() == 2);
        Polyline first = map().getPolylines().get(0);
        assertEquals(new LatLng(41.3851, 2.1734), first.getPoints().get(0));
        assertEquals(new LatLng(41.39, 2.17), first.getPoints().get(first.getPoints().size() - 1));
        int lettered = 0;
        for (Marker m : map().getMarkers()) {
            // One-character titles are the lettered route markers, one per point, so 3 are
            // counted.
            if (m.getTitle().length() == 1) {
                lettered++;
            }
        }
        assertEquals(3, lettered);
        assertEquals("Head to 41.39,2.17", ShadowToast.getTextOfLatestToast());
        assertEquals("Head to 41.39,2.17", shadowOf(TextSpeaker.tts).getLastSpokenText());
    }

    @Test
    public void workorderRouteWithoutDirectionsDrawsNothing() throws Exception {
        System.setProperty("directions.url", "http://" + HOST + ":9/maps/api/directions/json");
        launch();
        logInToHome();
        server.send(20, "41.3851 2.1734\n41.3900 2.1700");
        // A fixed 2 s wait, since the check is that nothing shows; TextSpeaker.lastString stays
        // null when nothing has been spoken.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, map().getPolylines().size());
        assertNull(TextSpeaker.lastString);
    }
}
