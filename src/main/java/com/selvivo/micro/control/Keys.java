/*
 * Gathers shared constants: preference keys, JSON field names, driver status codes, caller tags,
 * formats, location intervals and the HTTP status codes that the controllers compare against
 * Retrofit's response.code().
 */
package com.selvivo.micro.control;

public class Keys {


    /**
     * Names under which values are saved in shared preferences; renaming one leaves the value
     * stored under the old name unreachable.
     */
    public static final String PREF_DRIVER_ID = "pref_driver_id";
    public static final String PREF_USER_NAME = "pref_user_name";
    public static final String PREF_PASSWORD = "pref_password";
    public static final String PREF_DISPLAY_NAME = "pref_display_name";
    public static final String PREF_COMPANY_NAME = "pref_company_name";
    public static final String PREF_GCM_TOKEN = "pref_gcm_token";
    public static final String PREF_LANG = "pref_lang";
    public static final String PREF_IS_SEND_LOCATION_UPDATES = "pref_is_send_location_updates";
    public static final String PREF_CURRENT_STATUS = "pref_current_status";
    public static final String PREF_OLD_STATUS = "pref_old_status";
    public static final String PREF_FLAG_EXIT_APP = "pref_flag_exit_app";
    public static final String PREF_USER_TRIP_ID = "pref_user_trip_id";
    public static final String PREF_START_DATE = "pref_start_date";

    public static final String PREF_REGISTRATION_COMPLETE = "pref_registration_complete";
    public static final String PREF_GCM_REGISTERED = "pref_gcm_registered";


    /**
     * Field names and values of the server's JSON replies; KEY_STATUS matches the "status" key
     * that GetAreasControl checks for "success".
     */
    public static final String KEY_STATUS = "status";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_ERROR = "error";
    public static final String KEY_SUCCESS = "success";

    public static final int KEY_NOTIFICATION_ID = 1500;
    public static final String EN = "en";
    public static final String AR = "ar";



    /**
     * Integer driver states; their values must stay distinct because a status is held as a single
     * int.
     */
    public static final int DRIVER_STATUS_FREE = 0;
    public static final int DRIVER_STATUS_BUSY = 1;
    public static final int DRIVER_STATUS_OFFLINE = 2;

    /**
     * Tags passed with a request to name the code that started it; MyLocationUpdateControl hands
     * CALLER_SEND_LOCATION_UPDATES to Uploader this way.
     */
    public static final String CALLER_COMPANY_LOGIN = "caller_company_login";
    public static final String CALLER_INDEPENDENT_LOGIN = "caller_independent_login";
    public static final String CALLER_GET_GOING_TO_AREAS = "caller_get_going_to_areas";
    public static final String CALLER_SET_GOING_TO_AREA = "caller_set_going_to_area";
    public static final String CALLER_CHECK_VERSION = "caller_check_version";
    public static final String CALLER_SEND_REG_ID = "caller_send_reg_id";
    public static final String CALLER_CLEAR_REG_ID = "caller_clear_reg_id";

    public static final String CALLER_SEND_LOCATION_UPDATES = "caller_send_location_update";



    //notification
    public static String INTENT_NOTIFICATION_ID = "tag";

    /**
     * A date-time pattern in which HH is the hour on a 24-hour clock, MM the month and mm the
     * minutes, so changing the case of a letter changes its meaning.
     */
    public static String CONST_NOTIFICATION_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static String CONST_OUR_SITE = "http://www.cabservice.example/";
    public static String CONST_OUR_MAIL = "contact@cabservice.example";



    // Location updates intervals in milliseconds
    public static int CONST_LOCATION_UPDATE_INTERVAL = 60000; // 60 sec
    public static int CONST_LOCATION_UPDATE_FASTEST_INTERVAL = 40000; // 40 sec

    public static int CONST_ACCURACY_TO_DISCARD_FIRST_POINT = 2000;
    public static int CONST_ACCURACY_TO_DISCARD_POINT = 1000;

    /**
     * The controllers compare these with == against Retrofit's response.code(), which is a plain
     * numeric comparison because both are int. A code not listed here is only logged by the
     * controllers.
     */
    public static int SUCCESS = 200;
    public static int NOT_FOUND = 404;
    public static int INTERNAL_SERVER_ERROR = 500;

    public static final String CONST_DATE_FORMAT1 = "yyyy-MM-dd HH:mm:ss";

    public static String CONST_GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID";

}
