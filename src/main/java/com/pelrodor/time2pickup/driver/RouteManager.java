/*
 * Fetches driving directions between consecutive points over HTTP, decodes the returned polylines
 * into coordinate lists and draws them on a Google map. Each RouteLeg makes its request
 * synchronously in its constructor, so a Route built from N points issues up to N-1 requests in
 * order and stops at the first failure. Route.draw has to run before refresh, because refresh
 * reuses the map, color and width that draw stores. Lines drawn through addToMap go into a shared
 * static list that clearAllLines empties, while legs drawn through RouteLeg.draw are not added to
 * that list.
 */
package com.pelrodor.time2pickup.driver;

import android.app.Activity;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

public class RouteManager {
    /**
     * Shared by all callers; only addToMap adds to it and only clearAllLines empties it.
     */
    public static List<Polyline> addedLines = new ArrayList<Polyline>();
    
    /**
     * Removes each tracked polyline from its map, then forgets them all.
     */
    public static void clearAllLines() {
        for(Polyline line : addedLines) {
            line.remove();
        }
        addedLines.clear();
    }

    /**
     * Reads the whole stream as UTF-8 text; on an I/O error it prints the trace and returns null,
     * which makes the JSON parse in getRoute throw so the leg fails.
     */
    private static String buildStringIOutils(InputStream instream) {
        String returnValue = null;
        try {
            returnValue = IOUtils.toString(instream, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnValue;
    }
    
    /**
     * Decodes the Google encoded polyline format: each point is a delta from the previous one,
     * written as 5-bit chunks offset by 63, where bit 0x20 means more chunks follow.
     */
    private static List<LatLng> decodePolyline(String encoded) {

        List<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
    
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Subtracting 63 turns the character back into a 6-bit chunk; its low 5 bits are
                // data, placed least significant first.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit marks a negative value, which is stored inverted; for example result 3
            // gives ~1 = -2, and result 4 gives 2.
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lat += dlat;
    
            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;
    
            // Values carry five decimal places, so a running total of 3850000 becomes 38.5
            // degrees.
            LatLng p = new LatLng( lat / 100000d, lng / 100000d );
            poly.add(p);
        }
    
        return poly;
    }
    
    
    
    
    /**
     * Draws at a fixed width of 20 and records the line so clearAllLines can remove it later.
     */
    public static Polyline addToMap(GoogleMap mMap, List<LatLng> lines, int color) {
        Polyline polyline = mMap.addPolyline(new PolylineOptions()
            .addAll(lines)
            .width(20)
            .color(color));
        addedLines.add(polyline);
        return polyline;
    }
    
    /**
     * One origin-to-destination request; getRoute fills the fields, and they keep their defaults
     * when the request fails.
     */
    public static class RouteLeg {
        public List<LatLng> lines = new ArrayList<LatLng>();
        public LatLng origin;
        public LatLng destination;
        public boolean success;
        public long distance;
        public String nextStep = "";
        public Polyline polyline;
        public int color;
        
        /**
         * The network request runs here, so constructing a leg blocks the calling thread;
         * afterwards anything in angle brackets is stripped from the instruction, so "Turn
         * <b>left</b>" becomes "Turn left".
         */
        public RouteLeg(LatLng origin, LatLng dest) {
            this.origin = origin;
            this.destination = dest;
            this.success = getRoute(origin, dest);
            nextStep = nextStep.replaceAll("<.*?>", "");
        }
        
        /**
         * Returns true only when the response holds at least one route, taking lines, distance and
         * nextStep from the first leg of the first route. Any exception, including a missing JSON
         * key, returns false, and the client is closed on every path.
         */
        public boolean getRoute(LatLng origin, LatLng destination) {
            AndroidHttpClient ahc = AndroidHttpClient.newInstance("somename");
            try {
                String orig = origin.latitude + "," + origin.longitude;
                String dest = destination.latitude + "," + destination.longitude;
                // The endpoint can be overridden through the directions.url system property;
                // coordinates go in as plain decimal text.
                String url = System.getProperty("directions.url", "https://maps.googleapis.com/maps/api/directions/json") + "?origin="+orig+"&destination="+dest+"&sensor=false";
                Log.e("TAG", "url get route -- " + url);
                HttpGet get = new HttpGet(url);
                HttpResponse res = ahc.execute(get);
                Log.e("TAG", "response get route -- " + res);
                InputStream instream = res.getEntity().getContent();
    
                String returnValue = buildStringIOutils(instream);
                Log.e("TAG", "returnValue get route -- " + returnValue);

                long distanceForSegment;
                String nextStep;
                List<LatLng> lines = new ArrayList<LatLng>();
                JSONObject jsonResponse = new JSONObject(returnValue);

                /*
                 * Traverse the steps of the first leg and decode each step's "points" polyline
                 */
                JSONArray routesArray = jsonResponse.getJSONArray("routes");
                if(routesArray.length() > 0) {
                    // The leg's distance value is read as an int and widened to long.
                    distanceForSegment = routesArray.getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONObject("distance").getInt("value");
                    JSONArray steps = routesArray.getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONArray("steps");
                    // Only the first step's instruction is kept.
                    nextStep = steps.getJSONObject(0).getString("html_instructions");
                    for (int i = 0; i < steps.length(); i++) {
                        String polyline = steps.getJSONObject(i).getJSONObject("polyline")
                                .getString("points");
                        // Points from all the steps are appended in order, giving one continuous
                        // path for the leg.
                        for (LatLng p : decodePolyline(polyline)) {
                            lines.add(p);
                        }
                    }
                    // The fields are written only after parsing has fully succeeded, so a failure
                    // partway through leaves the earlier values untouched.
                    this.lines = lines;
                    this.distance = distanceForSegment;
                    this.nextStep = nextStep;
                    return true;
                }
                
                
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                ahc.close();
            }
            return false;
        }
        
        /**
         * Any exception from the map is printed, and polyline then keeps its previous value.
         */
        public void draw(GoogleMap map, int color, int width) {
            try {
                polyline = map.addPolyline(new PolylineOptions().addAll(lines).width(width).color(color));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * A chain of legs through a list of points, drawn with lettered markers, whose first leg can
     * be replaced when the start point moves.
     */
    public static class Route {
        protected List<RouteLeg> legs = new ArrayList<RouteLeg>();
        protected int color;
        protected GoogleMap map;
        public boolean success = true;
        public int width = 20;
        public String nextStep;
        protected boolean hasOrigin = false;
        
        /**
         * Legs are built one at a time; when one fails, success becomes false and no later legs
         * are requested. An empty list leaves no legs and success true.
         */
        public Route(List<LatLng> latlngs) {
            
            if(latlngs.size() == 0) return;
            for(int i=1; i<latlngs.size(); i++) {
                legs.add(new RouteLeg(latlngs.get(i-1), latlngs.get(i)));
                if(!legs.get(i-1).success) {
                    success = false;
                    return;
                }
            }
            nextStep = legs.get(0).nextStep;
        }
        
        /**
         * Marker titles count letters from 'A', so index 0 is A and index 2 is C.
         */
        private void addMarker(LatLng latlng, int i) {
            map.addMarker(new MarkerOptions()
                .title(Character.toString((char)('A' + i)))
                    .position(latlng));
        }
        
        /**
         * The new leg's request blocks the calling thread, and only the drawing and list change
         * are posted to the UI thread. The first refresh inserts a leg from the new origin ahead
         * of the existing legs; later refreshes remove the previous first leg's polyline and
         * replace that leg.
         */
        public void refresh(final Activity activity, LatLng newOrigin) {
            if(legs.size() != 0 && success) {
                final RouteLeg oldleg = legs.get(0);
                final RouteLeg newleg = new RouteLeg(newOrigin, oldleg.destination);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            newleg.draw(map, color, width);
                            if(hasOrigin) {
                                legs.get(0).polyline.remove();
                                legs.set(0, newleg);
                            } else {
                                legs.add(0, newleg);
                                hasOrigin = true;
                            }
                            nextStep = newleg.nextStep;
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
        
        /**
         * Stores the map and color for later refreshes, then puts marker A on the first origin and
         * a lettered marker on each leg's destination. Each leg is drawn in a fixed translucent
         * black, not in the given color.
         */
        public void draw(GoogleMap map, int color) {
            
            this.color = color;
            this.map = map;
            
            addMarker(legs.get(0).origin, 0);
            for(int i=0; i<legs.size(); i++) {
                legs.get(i).draw(map, 0x55000000, width);
                addMarker(legs.get(i).destination, i + 1);
            }
        }
        
        /**
         * Starts a new thread on each call, so the blocking request stays off the caller's thread.
         */
        public void startRefresh(final Activity activity, final LatLng newOrigin) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    refresh(activity, newOrigin);
                }
            }).start();
        }
    }
}
