/*
 * Holds one record read from JSON by Gson: a person's contact details, car data, zone, company,
 * trip counters, a current trip id and a status. Each @SerializedName maps a snake_case JSON key
 * onto a camelCase field. @Expose only has an effect when Gson is built to exclude fields without
 * it. All fields use boxed or String types, so a key missing from the JSON leaves its field null
 * rather than zero or false. The getters and setters only read and write the fields, with no
 * checks or conversion.
 */
package com.selvivo.micro.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserModel {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("gender")
    @Expose
    private String gender;

    @SerializedName("car_model")
    @Expose
    private String carModel;

    @SerializedName("car_color")
    @Expose
    private String carColor;

    /**
     * The expiry date is kept as the raw JSON string; no parsing or format check happens here, so
     * callers must parse it themselves.
     */
    @SerializedName("car_expiry_date")
    @Expose
    private String carExpiryDate;

    @SerializedName("car_number")
    @Expose
    private String carNumber;

    @SerializedName("zone")
    @Expose
    private String zone;

    @SerializedName("mobile_phone")
    @Expose
    private String mobilePhone;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("photo")
    @Expose
    private String photo;

    /**
     * Boxed Boolean, so this is null when the key is absent; unboxing it straight into a boolean
     * would then throw NullPointerException.
     */
    @SerializedName("tracking_flag")
    @Expose
    private Boolean trackingFlag;

    /**
     * The day, month and all-time trip counters are separate JSON keys; nothing here keeps them
     * consistent, for example day not exceeding month.
     */
    @SerializedName("day_trips")
    @Expose
    private Integer dayTrips;

    /**
     * Like the expiry date, the join date stays an unparsed string.
     */
    @SerializedName("join_date")
    @Expose
    private String joinDate;

    @SerializedName("month_trips")
    @Expose
    private Integer monthTrips;

    @SerializedName("all_trips")
    @Expose
    private Integer allTrips;

    @SerializedName("company_id")
    @Expose
    private Integer companyId;

    /**
     * Null when the JSON carries no trip id, which callers can use to tell that no trip is set.
     */
    @SerializedName("trip_id")
    @Expose
    private Integer tripId;

    @SerializedName("status")
    @Expose
    private String status;


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getAllTrips() {
        return allTrips;
    }

    public void setAllTrips(Integer allTrips) {
        this.allTrips = allTrips;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public Integer getMonthTrips() {
        return monthTrips;
    }

    public void setMonthTrips(Integer monthTrips) {
        this.monthTrips = monthTrips;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Integer getDayTrips() {
        return dayTrips;
    }

    public void setDayTrips(Integer dayTrips) {
        this.dayTrips = dayTrips;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public String getCarExpiryDate() {
        return carExpiryDate;
    }

    public void setCarExpiryDate(String carExpiryDate) {
        this.carExpiryDate = carExpiryDate;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Returns the boxed value as stored, possibly null.
     */
    public Boolean getTrackingFlag() {
        return trackingFlag;
    }

    public void setTrackingFlag(Boolean trackingFlag) {
        this.trackingFlag = trackingFlag;
    }

    public String getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(String joinDate) {
        this.joinDate = joinDate;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public Integer getTripId() {
        return tripId;
    }

    public void setTripId(Integer tripId) {
        this.tripId = tripId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }
}
