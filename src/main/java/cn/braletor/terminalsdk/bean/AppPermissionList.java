/*
 * Serializable holder for the permission report, shaped like AppInfosList with appPermission in
 * place of applist; the raw List admits any element type, and nothing here checks it.
 */
package cn.braletor.terminalsdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Report body: the list with the device model and manufacturer.
 */
public class AppPermissionList implements Serializable {
    private List appPermission;
    private String model;
    private String manufacturer;

    public List getAppPermission() {
        return appPermission;
    }

    public void setAppPermission(List appPermission) {
        this.appPermission = appPermission;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
}
