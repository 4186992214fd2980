/*
 * Lets JSLocalizationUtil report to a caller over a binder interface. Each method null-checks the
 * remote callback and prints a RemoteException instead of throwing it into the localization code.
 */
package localization;

import android.os.RemoteException;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.localization.ILocalizationCallback;
import com.pelravo.js_view_app.localization.JSLocalizationUtil;

/**
 * Forwards local localization callbacks to a remote callback, ignoring a missing one.
 */
public final class LocalizationCallbackAdapter implements JSLocalizationUtil.LocalizationCallback {
    /**
     * May be null when the caller passed no callback; every method then does nothing.
     */
    public final ILocalizationCallback callback;

    public LocalizationCallbackAdapter(ILocalizationCallback iLocalizationCallback) {
        this.callback = iLocalizationCallback;
    }

    @Override
    public final void onException(int i10, Exception exc) {
        ILocalizationCallback iLocalizationCallback = this.callback;
        if (iLocalizationCallback != null) {
            try {
                // Only the exception's toString text is sent across, so its type and stack trace
                // reach the remote side only as that string.
                iLocalizationCallback.onException(i10, exc.toString());
            } catch (RemoteException e10) {
                e10.printStackTrace();
            }
        }
    }

    @Override
    public final void onJSDownloaded(MiniAppParams miniAppParams) {
        ILocalizationCallback iLocalizationCallback = this.callback;
        if (iLocalizationCallback != null) {
            try {
                iLocalizationCallback.onJSDownloaded(miniAppParams);
            } catch (RemoteException e10) {
                e10.printStackTrace();
            }
        }
    }

    @Override
    public final void onJSNothingToUpdate() {
        ILocalizationCallback iLocalizationCallback = this.callback;
        if (iLocalizationCallback != null) {
            try {
                iLocalizationCallback.onJSNothingToUpdate();
            } catch (RemoteException e10) {
                e10.printStackTrace();
            }
        }
    }

    @Override
    public final void onResult(MiniAppParams miniAppParams) {
        ILocalizationCallback iLocalizationCallback = this.callback;
        if (iLocalizationCallback != null) {
            try {
                // onResult, onJSDownloaded and onJSNothingToUpdate share the same null check and
                // RemoteException handling as onException.
                iLocalizationCallback.onResult(miniAppParams);
            } catch (RemoteException e10) {
                e10.printStackTrace();
            }
        }
    }
}
