/*
 * Holds the app's two custom permission names as string constants in Manifest.permission.
 */
package com.pelrodor.time2pickup.driver;

public final class Manifest {
public static final class permission {
public static final String MAPS_RECEIVE="com.pelrodor.time2pickup.driver.permission.MAPS_RECEIVE";
public static final String LOGIN_NOTIFY="com.pelrodor.time2pickup.driver.permission.LOGIN_NOTIFY";
}
}
