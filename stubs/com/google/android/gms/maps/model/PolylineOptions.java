// Plain stand-in for the Google Maps Android API's PolylineOptions, which cannot be had here: a
// builder that keeps the points, width and color a Polyline is made from.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();
    private float width = 10.0f;
    private int color = 0xff000000;

    public PolylineOptions() {
    }

    /** Adds the points to the end of the line, in order. */
    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    /** In pixels; 10 until set. */
    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    /** ARGB; opaque black until set. */
    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
