/*
 * Single-field wrapper that nests the registration payload one level down, under the key data.
 */
package cn.braletor.terminalsdk.bean;

import java.io.Serializable;

/**
 * Body of the device registration request: {"data": DeviceAuthenBean}.
 */
public class DeviceAuthenFatherBean implements Serializable {
    private DeviceAuthenBean data;

    public DeviceAuthenBean getData() {
        return data;
    }

    public void setData(DeviceAuthenBean data) {
        this.data = data;
    }
}
