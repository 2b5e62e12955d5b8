/*
 * Wraps android.location.Geocoder so callers get addresses for a latitude and longitude, at most
 * maxResults of them, with the geocoder's IOException passed straight on.
 */
package com.pelrodor.time2pickup.driver;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

/**
 * Looks up addresses for positions through android.location.Geocoder.
 */
public class GeocoderCustom {
	private Geocoder mGeocoder;

	public GeocoderCustom(Context context) {
		mGeocoder = new Geocoder(context);
	}

	public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		return mGeocoder.getFromLocation(latitude, longitude, maxResults);
	}
}
