/*
 * Holds the SDK version as constants, with the name formed by appending VERSION_CODE.
 */
package com.solvetra.data_collector_common;

public class SDKVersion {
    public final static String VERSION_CODE = "74";
    public final static String VERSION_NAME = "1.0.7777." + VERSION_CODE;

    public SDKVersion() {
    }
}
