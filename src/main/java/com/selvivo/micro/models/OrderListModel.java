/*
 * Gson binding for one order row, with setters as well as getters; OrderListAdapter shows its five
 * values and uses orderId as the row id.
 */
package com.selvivo.micro.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderListModel {

    /**
     * The time stays the string received and is shown as is.
     */
    @SerializedName("time")
    @Expose
    private String time;

    /**
     * Boxed, so it stays null when the key is absent from the JSON.
     */
    @SerializedName("order_id")
    @Expose
    private Integer orderId;

    @SerializedName("order_status")
    @Expose
    private String orderStatus;

    /**
     * pick_up_location and drop_off_location map onto the camel-case fields below.
     */
    @SerializedName("pick_up_location")
    @Expose
    private String pickUpLocation;

    @SerializedName("drop_off_location")
    @Expose
    private String dropOffLocation;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPickUpLocation() {
        return pickUpLocation;
    }

    public void setPickUpLocation(String pickUpLocation) {
        this.pickUpLocation = pickUpLocation;
    }

    public String getDropOffLocation() {
        return dropOffLocation;
    }

    public void setDropOffLocation(String dropOffLocation) {
        this.dropOffLocation = dropOffLocation;
    }
}
