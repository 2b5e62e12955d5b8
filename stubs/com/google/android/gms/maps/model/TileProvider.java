// Plain stand-in for the Google Maps Android API's TileProvider, which cannot be had here: a mere
// marker for what TileOverlayOptions can hold, since nothing asks it for tiles.
package com.google.android.gms.maps.model;

public interface TileProvider {
}
