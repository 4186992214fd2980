/*
 * Serializable holder of one string field; md5 stays null until setMd5 is called.
 */
package cn.braletor.terminalsdk.bean;

import java.io.Serializable;

/**
 * Saved record of an installed secret library: its md5.
 */
public class SecretBean implements Serializable {
    private String md5;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
