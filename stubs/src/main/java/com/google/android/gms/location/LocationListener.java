/*
 * Stand-in for Google Play services (location): its client library only talks to the Play services
 * app of a phone. The callback that fused location updates reach.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
