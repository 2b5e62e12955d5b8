package com.pelrodor.time2pickup.driver;

/**
 * Any class that implements this moves
 */
public interface Movable {

    /**
     * Moves the implementer to the given latitude and longitude.
     */
    public abstract void update(double lat, double lng);


}
