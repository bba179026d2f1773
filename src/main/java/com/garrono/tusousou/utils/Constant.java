package com.garrono.tusousou.utils;

/**
 * The service address and the key the app sends with every request.
 */
public class Constant {

    /** System property that names the service address (tests and the start set it). */
    private static final String SERVICE_URL_PROPERTY = "tusousou.serviceUrl";

    private static final String DEFAULT_SERVICE_URL = "http://127.0.0.1:18080";

    /** Sent as the form field "appkey" with every request. */
    private static final String APP_KEY = "tusousou_android_app";

    /**
     * @return the base address of the service, without a trailing slash; paths such as
     * "/user/login" are appended to it
     */
    public static String getServiceUrl() {
        return System.getProperty(SERVICE_URL_PROPERTY, DEFAULT_SERVICE_URL);
    }

    public static String getAppKey() {
        return APP_KEY;
    }
}
