// Plain stand-in for the Maps Android utility library's WeightedLatLng, which cannot be had here: a
// point with an intensity.
package com.google.maps.android.heatmaps;

import com.google.android.gms.maps.model.LatLng;

public class WeightedLatLng {
    private final LatLng point;
    private final double intensity;

    public WeightedLatLng(LatLng point, double intensity) {
        this.point = point;
        this.intensity = intensity;
    }

    public LatLng getPoint() {
        return point;
    }

    public double getIntensity() {
        return intensity;
    }
}
