/*
 * Maps the registration answer, with a nested static DeviceAuthenResultData for the data object so
 * a JSON mapper can build both levels; fields that are never set stay 0 or null.
 */
package cn.braletor.terminalsdk.bean;

import java.io.Serializable;

/**
 * Device registration answer: code (4001, 4002, 4003 and 5001 are errors) and the ids the server
 * gave the device.
 */
public class DeviceAuthenResultBean implements Serializable {
    private int code;
    private String message;
    /**
     * Null until it is set, so callers must check it before reading termId or appId.
     */
    private DeviceAuthenResultData data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DeviceAuthenResultData getData() {
        return data;
    }

    public void setData(DeviceAuthenResultData data) {
        this.data = data;
    }

    /**
     * Static, so it can be built without an outer instance, as reflection-based mappers need.
     */
    public static class DeviceAuthenResultData implements Serializable {
        private String termId;
        private String appId;

        public String getTermId() {
            return termId;
        }

        public void setTermId(String termId) {
            this.termId = termId;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }
    }
}
