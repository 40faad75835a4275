/*
 * Gson binding for the version-check answer, holding its status, a message and the upgrade_url
 * value; it has getters only, so Gson alone fills it.
 */
package com.selvivo.micro.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckVersionModel {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("upgrade_url")
    @Expose
    private String upgradeUrl;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }
}
