/*
 * Defines the callback contract that carries localization results back across a Binder connection:
 * a result or downloaded-script params, a nothing-to-update signal, or an error code and message.
 * Stub checks the interface token on each incoming call, unpacks the arguments and calls the
 * matching abstract method. It then writes a no-exception marker, and for the two params methods
 * it also writes the params object back. _Parcel holds the null-marker encoding that both sides
 * share.
 */
package com.pelravo.js_view_app.localization;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.pelravo.js_view_app.bean.MiniAppParams;

public interface ILocalizationCallback extends IInterface {
    /**
     * Interface token that callers write and Stub checks before call transactions, so both ends
     * must use this exact string.
     */
    String DESCRIPTOR = "com.pelravo.js_view_app.localization.ILocalizationCallback";

    void onResult(MiniAppParams miniAppParams) throws RemoteException;
    void onJSDownloaded(MiniAppParams miniAppParams) throws RemoteException;
    void onJSNothingToUpdate() throws RemoteException;
    void onException(int code, String msg) throws RemoteException;

    class _Parcel {
        /**
         * Reads the int marker written by writeTypedObject. A 0 yields null without touching the
         * creator, and any other value lets the creator read the object that follows.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        /**
         * Writes 1 followed by the object, or only 0 for null, so a null params travels as a
         * single int.
         */
        static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    class Default implements ILocalizationCallback {
        @Override
        public void onResult(MiniAppParams miniAppParams) {}
        @Override
        public void onJSDownloaded(MiniAppParams miniAppParams) {}
        @Override
        public void onJSNothingToUpdate() {}
        @Override
        public void onException(int code, String msg) {}

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements ILocalizationCallback {


        /**
         * These codes are the wire contract, so a caller must send the same number for each
         * method.
         */
        static final int TRANSACTION_onResult = 1;
        static final int TRANSACTION_onJSDownloaded = 2;
        static final int TRANSACTION_onJSNothingToUpdate = 3;
        static final int TRANSACTION_onException = 4;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface finds
         * it when caller and callee share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ILocalizationCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // A local match means the same process, so the object is returned directly and
                // calls skip parceling.
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                if (iInterface != null && iInterface instanceof ILocalizationCallback) {
                    return (ILocalizationCallback) iInterface;
                } else {
                    return new LocalizationCallbackProxy(binder);
                }

            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes from FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION must carry the
            // token; INTERFACE_TRANSACTION lies outside that range and is answered without a
            // check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResult: {
                    MiniAppParams params = _Parcel.readTypedObject(data, MiniAppParams.CREATOR);
                    this.onResult(params);
                    reply.writeNoException();
                    // Written back after the call with the return-value flag, so the reply carries
                    // any change the implementation made to params.
                    _Parcel.writeTypedObject(reply, params, 1);
                    return true;
                }
                case TRANSACTION_onJSDownloaded: {
                    MiniAppParams params = _Parcel.readTypedObject(data, MiniAppParams.CREATOR);
                    this.onJSDownloaded(params);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, params, 1);
                    return true;
                }
                case TRANSACTION_onJSNothingToUpdate: {
                    this.onJSNothingToUpdate();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onException: {
                    // Named code2 because code already holds the transaction code.
                    int code2 = data.readInt();
                    String msg = data.readString();
                    this.onException(code2, msg);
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
