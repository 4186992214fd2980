/*
 * Checked exception that carries an app name both as a field and inside its message.
 */
package com.pelravo.js_view_app.localization;

import util.CommonUtils;

public final class RealAppNameException extends Exception {
    public final String appName;

    public RealAppNameException(String appName) {
        super(CommonUtils.appendString("Real AppName is ", appName));
        this.appName = appName;
    }
}
