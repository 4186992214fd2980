/*
 * Implements ISyncJSLocalization.Stub by delegating each call to JSLocalizationUtil.INSTANCE with
 * the application held in JSLocalizationService.sApplication, so these calls depend on that static
 * being set.
 */
package localization;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.localization.ILocalizationCallback;
import com.pelravo.js_view_app.localization.ISyncJSLocalization;
import com.pelravo.js_view_app.localization.JSLocalizationUtil;
import com.pelravo.js_view_app.services.JSLocalizationService;

public final class SyncLocalizationStub extends ISyncJSLocalization.Stub {
    public SyncLocalizationStub() {
    }

    @Override
    public final void clearLocalVersion(String str) {
        JSLocalizationUtil.INSTANCE.clearLocalVersion(JSLocalizationService.sApplication, str);
    }

    @Override
    public final void doDownloadJS(MiniAppParams miniAppParams, ILocalizationCallback iLocalizationCallback) {
        // Each call wraps the caller's callback in a new LocalizationCallbackAdapter, which
        // tolerates a null callback and binder failures.
        JSLocalizationUtil.INSTANCE.doDownloadJS(JSLocalizationService.sApplication, miniAppParams, new LocalizationCallbackAdapter(iLocalizationCallback));
    }

    @Override
    public final void getLastLocalizationParams(String str, ILocalizationCallback iLocalizationCallback) {
        JSLocalizationUtil.INSTANCE.getLastLocalizationParams(JSLocalizationService.sApplication, str, new LocalizationCallbackAdapter(iLocalizationCallback));
    }
}
