/*
 * Stand-in for Google Play services (maps): its client library only talks to the Play services
 * app of a phone. Switches the app turns on; the placeholder map has no gestures to switch.
 */
package com.google.android.gms.maps;

public class UiSettings {

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
