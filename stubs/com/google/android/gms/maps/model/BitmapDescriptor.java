// Plain stand-in for the Google Maps Android API's BitmapDescriptor, which cannot be had here: it
// loads no image and only keeps the resource id or the default marker's hue it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
