// Plain stand-in for the Google Maps Android API's MapsInitializer, which cannot be had here: there
// is nothing to set up, so it does nothing.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Does nothing and returns 0, meaning success. */
    public static int initialize(Context context) {
        return 0;
    }
}
