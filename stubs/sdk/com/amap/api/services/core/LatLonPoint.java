/*
 * Stand-in for AMap's com.amap.api.services.core.LatLonPoint (AMap search SDK, not served by any
 * registry): a latitude/longitude pair used by the POI search stand-in.
 */
package com.amap.api.services.core;

public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
