/*
 * Defines the service side of script localization over Binder: fetching the last stored params for
 * a language, starting a script download for given params, and clearing the stored version for a
 * language. The first two methods take an ILocalizationCallback. Stub rebuilds it from the
 * incoming strong binder through ILocalizationCallback.Stub.asInterface, so results return through
 * that callback rather than through the reply. Stub checks the token, reads arguments in the order
 * the caller wrote them, dispatches, and writes a no-exception marker; doDownloadJS also writes
 * its params back.
 */
package com.pelravo.js_view_app.localization;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.pelravo.js_view_app.bean.MiniAppParams;

public interface ISyncJSLocalization extends IInterface {
    String DESCRIPTOR = "com.pelravo.js_view_app.localization.ISyncJSLocalization";

    void getLastLocalizationParams(String language, ILocalizationCallback localCallback) throws RemoteException;

    void doDownloadJS(MiniAppParams params, ILocalizationCallback callback) throws RemoteException;

    void clearLocalVersion(String language) throws RemoteException;

    class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    class Default implements ISyncJSLocalization {
        @Override
        public void getLastLocalizationParams(String language, ILocalizationCallback localCallback) {}

        @Override
        public void doDownloadJS(MiniAppParams params, ILocalizationCallback callback) {}

        @Override
        public void clearLocalVersion(String language) {}

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements ISyncJSLocalization {
        /**
         * The codes do not follow declaration order: doDownloadJS is 1 and
         * getLastLocalizationParams is 2, and callers must send these same numbers.
         */
        static final int TRANSACTION_doDownloadJS = 1;
        static final int TRANSACTION_getLastLocalizationParams = 2;
        static final int TRANSACTION_clearLocalVersion = 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISyncJSLocalization asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // A local match is returned as is; otherwise the binder is wrapped in
                // SyncJSLocalizationProxy.
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                if (iInterface != null && iInterface instanceof ISyncJSLocalization) {
                    return (ISyncJSLocalization) iInterface;
                } else {
                    return new SyncJSLocalizationProxy(binder);
                }

            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token is checked only for user call codes, and INTERFACE_TRANSACTION gets the
            // descriptor without a check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_doDownloadJS: {
                    // Arguments must be read in the order they were written: the params marker and
                    // object first, then the callback binder.
                    MiniAppParams params = _Parcel.readTypedObject(data, MiniAppParams.CREATOR);
                    // A null strong binder makes asInterface return null, so the implementation
                    // can receive a null callback.
                    ILocalizationCallback localizationCallback = ILocalizationCallback.Stub.asInterface(data.readStrongBinder());
                    this.doDownloadJS(params, localizationCallback);
                    reply.writeNoException();
                    // Params are written back with the return-value flag after the call, so any
                    // change made during doDownloadJS reaches the caller.
                    _Parcel.writeTypedObject(reply, params, 1);
                    return true;
                }
                case TRANSACTION_getLastLocalizationParams: {
                    String language = data.readString();
                    ILocalizationCallback localizationCallback = ILocalizationCallback.Stub.asInterface(data.readStrongBinder());
                    this.getLastLocalizationParams(language, localizationCallback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearLocalVersion: {
                    // Only the language string is read here; no callback binder follows for this
                    // transaction.
                    String language = data.readString();
                    this.clearLocalVersion(language);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }
}
