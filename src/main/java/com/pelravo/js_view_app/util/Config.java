/*
 * Holds the device address, MAC and model as process-wide static values that other code sets and
 * reads.
 */
package com.pelravo.js_view_app.util;

/*
a configuration management class
 */
public class Config {
    /**
     * All three start null until their setters run; setters store whatever they receive, including
     * null or empty values.
     */
    private static String address;
    private static String mac;
    private static String model;

    public static String getModel() {
        return model;
    }


    public static void setModel(String model) {
        Config.model = model;
    }

    public static String getMac() {
        return mac;
    }

    public static void setMac(String mac) {
        Config.mac = mac;
    }

    public static String getAddress() {
        return address;
    }

    public static void setAddress(String address) {
        Config.address = address;
    }

}
