/*
 * Gson binding that keeps only a stop's name, read from the key stop_name.
 */
package com.selvivo.micro.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StartEndStationModel {

    @SerializedName("stop_name")
    @Expose
    private String stopName;

    public String getStopName() {
        return stopName;
    }
}
