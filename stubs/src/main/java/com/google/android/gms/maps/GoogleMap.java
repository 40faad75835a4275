/*
 * Stand-in for Google Play services (maps): its client library only talks to the Play services
 * app of a phone. The map of a placeholder MapView: its camera goes where animateCamera says, shown
 * as text on the placeholder.
 */
package com.google.android.gms.maps;

import java.util.Locale;

public class GoogleMap {

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void animateCamera(CameraUpdate update) {
        view.setText(String.format(Locale.US, "%.5f, %.5f @ zoom %.0f",
                update.target.latitude, update.target.longitude, update.zoom));
    }
}
