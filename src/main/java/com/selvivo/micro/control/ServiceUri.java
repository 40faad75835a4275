/*
 * URL and string constants for the server API; BASE_URI is the host of APIs.DOMAIN with "api/"
 * added, and each URL below appends its own path to it.
 */
package com.selvivo.micro.control;

public class ServiceUri {

    public static String BASE_URI = "https://cloudapp.cabservice.example/api/";

    public static final String SHARED_TEXT = "CabService";

    public static final String COUNTER = "COUNTER";

    public static final String SUCCESS = "success";

    public static final String CHECK_VERSION_URL = BASE_URI + "check_version/";

    public static final String COMPANY_DRIVER_LOGIN_URL = BASE_URI + "login/";

    public static final String INDEPENDANT_DRIVER_LOGIN_URL = BASE_URI + "driver/login/";

    public static final String CHANGE_PASSWORD_URL = BASE_URI + "change_pass/";


}
