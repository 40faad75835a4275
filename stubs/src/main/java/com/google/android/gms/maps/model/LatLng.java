/*
 * Stand-in for Google Play services (maps): its client library only talks to the Play services
 * app of a phone. A place by latitude and longitude.
 */
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
