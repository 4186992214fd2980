/*
 * Callbacks for runtime failures of a JSViewItem: script exceptions, module load failures and
 * fatal core errors, each with a Bundle of extra details.
 */
package com.pelravo.js_view_app.view;

import android.os.Bundle;

public interface OnJSViewRuntimeException {

    void onJsException(JSViewItem miniApp, Bundle extraInfo);

    void onJsModuleLoadFailed(JSViewItem miniApp, Bundle extraInfo);

    void onCoreFatalException(JSViewItem miniApp, Bundle extraInfo);
}
