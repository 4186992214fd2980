/*
 * Mutable description of a storage volume: its path, a read-only flag, a removable flag, and a
 * number that shows in the display name of removable volumes when it is above 1.
 */
package com.pelravo.js_view_app.util;

public class StorageInfo {
    private String path;
    private boolean readonly;
    private boolean removable;
    private int number;

    public StorageInfo()
    {

    }

    public StorageInfo(String path, boolean readonly, boolean removable, int number) {
        this.path = path;
        this.readonly = readonly;
        this.removable = removable;
        this.number = number;
    }

    /**
     * Builds the label in a fixed order: internal text when not removable, then the read-only
     * suffix, then removable text with the number only above 1. Not removable and read-only gives
     * "Internal Sdcard (Read only)"; removable, writable, number 2 gives "Removeable Sdcard 2";
     * removable with number 1 gives "Removeable Sdcard " with a trailing space.
     */
    public String getDisplayName() {
        StringBuilder res = new StringBuilder();
        if (!removable) {
            res.append("Internal Sdcard");
        }
        if (readonly) {
            res.append(" (Read only)");
        }
        if (removable && number > 1) {
            res.append("Removeable Sdcard " + number);
        } else if (removable) {
            res.append("Removeable Sdcard ");
        }
        return res.toString();
    }

    public int getNumber() {
        return number;
    }

    public String getPath() {
        return path;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    @Override
    public String toString() {
        return "StorageInfo{" +
                "number=" + number +
                ", path='" + path + '\'' +
                ", readonly=" + readonly +
                ", removable=" + removable +
                '}';
    }
}
