// Plain stand-in for the Google Maps Android API's BitmapDescriptorFactory, which cannot be had
// here: it makes BitmapDescriptors that keep what they were made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_YELLOW = 60.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, Float.NaN);
    }

    /** The default marker tinted with hue, in degrees from 0 to 360. */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0, hue);
    }
}
