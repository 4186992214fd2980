/*
 * Serializable holder for the app list report; applist is a raw List, so whoever fills it decides
 * the element type, and nothing here checks it.
 */
package cn.braletor.terminalsdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Report body: the list with the device model and manufacturer.
 */
public class AppInfosList implements Serializable {
    private List applist;
    private String model;
    private String manufacturer;

    public List getApplist() {
        return applist;
    }

    public void setApplist(List applist) {
        this.applist = applist;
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
