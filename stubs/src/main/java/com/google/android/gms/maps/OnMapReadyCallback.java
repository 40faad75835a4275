/*
 * Stand-in for Google Play services (maps): its client library only talks to the Play services
 * app of a phone. Called back once the map is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
