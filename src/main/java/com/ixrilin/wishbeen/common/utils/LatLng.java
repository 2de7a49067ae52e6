/*
 * Serializable latitude and longitude pair, both defaulting to 0.0, whose clone builds a new
 * instance with the same two values.
 */
package com.ixrilin.wishbeen.common.utils;

import java.io.Serializable;

public class LatLng implements Serializable{

    public double latitude = 0.0;

    public double longitude = 0.0;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public LatLng clone() {
        return new LatLng(this.latitude, this.longitude);
    }
}
