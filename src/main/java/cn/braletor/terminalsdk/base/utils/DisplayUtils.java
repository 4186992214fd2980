/*
 * One linear scaling helper; for example, 100 px on a 720-line screen gives round(66.67) = 67.
 */
package cn.braletor.terminalsdk.base.utils;

import cn.braletor.terminalsdk.base.config.SystemConfig;

/**
 * Sizes designed for a 1080-line screen, scaled to this screen's height.
 */
public class DisplayUtils {

    public static int getPxOnHDpi(int px) {
        return Math.round(px * (float) SystemConfig.ScreenHeight / 1080f);
    }
}
