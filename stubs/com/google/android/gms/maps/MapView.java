// Plain stand-in for the Google Maps Android API's MapView, which cannot be had here: an empty
// frame that draws nothing and holds one GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Does nothing. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** Does nothing. */
    public void onResume() {
    }

    /** Always the same map, never null. */
    public GoogleMap getMap() {
        return map;
    }
}
