/*
 * Gson binding for one page of notifications: the count, the next value and the list read from the
 * JSON key results.
 */
package com.selvivo.micro.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationsModel {

    @SerializedName("count")
    @Expose
    private Integer count;

    @SerializedName("next")
    @Expose
    private String next;

    /**
     * The field name differs from its JSON key, so the field can be renamed freely but the key
     * must stay results.
     */
    @SerializedName("results")
    @Expose
    private List<NotificationsResultsModel> notificationsResultsModels;

    public Integer getCount() {
        return count;
    }

    public String getNext() {
        return next;
    }

    public List<NotificationsResultsModel> getNotificationsResultsModels() {
        return notificationsResultsModels;
    }
}
