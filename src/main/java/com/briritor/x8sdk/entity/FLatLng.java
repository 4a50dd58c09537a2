/*
 * A plain mutable pair of public degree fields. The no-argument constructor leaves both at 0.0,
 * and toString prints both values by name.
 */
package com.briritor.x8sdk.entity;

/**
 * A latitude and longitude in degrees.
 */
public class FLatLng {

    public double latitude;
    public double longitude;

    public FLatLng() {
    }

    public FLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "FLatLng{latitude=" + latitude + ", longitude=" + longitude + '}';
    }
}
