/*
 * Stand-in for Google Play services (maps): its client library only talks to the Play services
 * app of a phone. Only its Builder type is named by the app.
 */
package com.google.android.gms.maps.model;

public class LatLngBounds {

    public static class Builder {
    }
}
