/*
 * One int flag with its accessor pair; it defaults to 0, which is not the loaded value.
 */
package cn.braletor.terminalsdk.bean;

import java.io.Serializable;

/**
 * State of a hot-loaded secret jar; isHot 54007 marks it as loaded.
 */
public class HotJarBean implements Serializable {
    private int isHot;

    public int getIsHot() {
        return isHot;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }
}
