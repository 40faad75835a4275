/*
 * Holds the server base address and, for each endpoint, its full URL plus the request or response
 * field names that callers use to build form fields or read JSON. The controller classes also use
 * DOMAIN as the Retrofit base URL, and each SER_ URL is DOMAIN followed by a relative path.
 */
package com.selvivo.micro.control;

import android.app.Application;

public class APIs extends Application {

    /**
     * Ends with a slash, which Retrofit requires of a base URL. The SER_ strings below copy its
     * value once when the class loads, so reassigning DOMAIN later changes only the Retrofit
     * calls, not these URLs.
     */
    public static String DOMAIN = "https://cloudapp.cabservice.example/";

    /******** Send Location Update ***********/
    public static String SER_SEND_LOCATION_UPDATE = DOMAIN + "api/track_v1/";
    public static String KEY_SEND_LOCATION_UPDATE_DRIVER_ID = "id";
    public static String KEY_SEND_LOCATION_UPDATE_LAT = "lat";
    public static String KEY_SEND_LOCATION_UPDATE_LNG = "longitude";
    public static String KEY_SEND_LOCATION_UPDATE_CURRENT_STATUS = "status";
    public static String KEY_SEND_LOCATION_UPDATE_OLD_STATUS = "old_status";
    public static String KEY_SEND_LOCATION_UPDATE_ACCURACY = "accuracy";
    public static String KEY_SEND_LOCATION_UPDATE_DURATION = "duration";
    public static String KEY_SEND_LOCATION_UPDATE_SPEED = "speed";
    public static String KEY_SEND_LOCATION_UPDATE_IMEI = "imei";
    public static String KEY_SEND_LOCATION_UPDATE_DEVICE_TYPE = "device_type";
    public static String KEY_SEND_LOCATION_UPDATE_OS_VERSION = "os_version";
    public static String KEY_SEND_LOCATION_UPDATE_APP_VERSION = "app_version";
    public static String KEY_SEND_LOCATION_UPDATE_BATTERY = "battery";


    /******** Get Areas ****************/
    public static String SER_GET_AREAS = DOMAIN + "api/areas/";
    public static String KEY_GET_AREAS_ID = "id";
    public static String KEY_GET_AREAS_NAME = "name";
    public static String KEY_GET_AREAS_AREAS = "areas";
    /**
     * The driver id goes under "id" for most endpoints but under "driver_id" here, so keys must be
     * taken per endpoint rather than shared.
     */
    public static String KEY_GET_AREAS_DRIVER_ID = "driver_id";
    public static String KEY_GET_AREAS_AREA_ID = "area_id";

    /********** Set Area ***********************/
    public static String SER_SET_AREA = DOMAIN + "api/set_area/";
    public static String KEY_SET_AREA_DRIVER_ID = "id";
    public static String KEY_SET_AREA_AREA_ID = "area_id";

    /**************Send Registration id*****************/
    public static String SER_SEND_REG_ID = DOMAIN + "api/reg/";
    public static String KEY_SEND_REG_ID_REG_ID = "push_id";
    public static String KEY_SEND_REG_ID_DRIVER_ID = "id";


}
