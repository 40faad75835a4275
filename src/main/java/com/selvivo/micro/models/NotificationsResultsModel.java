/*
 * One notification as Gson reads it. NotificationsAdapter uses subid as the row id and selection
 * key, and passes date, as the string received, to Utilities.getDate.
 */
package com.selvivo.micro.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationsResultsModel {

    @SerializedName("subid")
    @Expose
    private Integer subid;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("date")
    @Expose
    private String date;

    public Integer getSubid() {
        return subid;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }
}
