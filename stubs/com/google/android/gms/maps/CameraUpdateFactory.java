// Plain stand-in for the Google Maps Android API's CameraUpdateFactory, which cannot be had here:
// it makes CameraUpdates that keep what they were made from.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** An update that frames bounds with padding pixels on every side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
