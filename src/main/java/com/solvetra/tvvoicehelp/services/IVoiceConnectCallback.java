/*
 * Defines the contract the voice service uses to call back into its client, with the same Binder
 * split as IVoiceConnect. Stub.asInterface yields the local object or a VoiceConnectCallbackProxy,
 * and Stub.onTransact unpacks each of three numbered requests. heartBeat and onPCMData also send
 * data back in the reply after the call, so the proxy can copy it into the caller's Bundle or byte
 * array. The static fallback for unhandled codes lives in VoiceConnectCallbackProxy.defaultImpl.
 */
package com.solvetra.tvvoicehelp.services;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVoiceConnectCallback extends IInterface {
    String onEvent(int command, java.lang.String inFileName, java.lang.String outFileName, java.lang.String param) throws RemoteException;
    Bundle heartBeat(Bundle data) throws RemoteException;
    void onPCMData(String inText, byte[] audioBuffer, int sampleRate, int channels) throws RemoteException;
    abstract class Stub extends android.os.Binder implements com.solvetra.tvvoicehelp.services.IVoiceConnectCallback{

        /**
         * These numbers overlap IVoiceConnect's 1 to 3 without conflict, because each Stub class
         * handles only the codes sent to its own binder.
         */
        static final int TRANSACTION_onEvent = 1;
        static final int TRANSACTION_heartBeat = 2;
        static final int TRANSACTION_onPCMData = 3;

        private static final java.lang.String DESCRIPTOR = "com.solvetra.tvvoicehelp.services.IVoiceConnectCallback";

        public Stub() {
            this.attachInterface(this, Stub.DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.solvetra.tvvoicehelp.services.IVoiceConnectCallback interface,
         * generating a proxy if needed.
         */
        public static com.solvetra.tvvoicehelp.services.IVoiceConnectCallback asInterface(android.os.IBinder obj) {
            // Null in, null out. The instanceof check keeps a different local object registered
            // under this descriptor from being returned.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
            if (((iin != null) && (iin instanceof IVoiceConnectCallback))) {
                return ((com.solvetra.tvvoicehelp.services.IVoiceConnectCallback) iin);
            }
            return new VoiceConnectCallbackProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String DESCRIPTOR = "com.solvetra.tvvoicehelp.services.IVoiceConnectCallback";
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // onEvent's String result, null included, goes back through writeString, and the
                // proxy reads it with readString.
                case TRANSACTION_onEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    int command;
                    command = data.readInt();
                    java.lang.String inFileName;
                    inFileName = data.readString();
                    java.lang.String outFileName;
                    outFileName = data.readString();
                    java.lang.String param;
                    param = data.readString();
                    java.lang.String _result = this.onEvent(command, inFileName, outFileName, param);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // Only the token is read here. The handler builds a new empty Bundle and passes it
                // to heartBeat, then replies with the result behind a 1/0 presence flag.
                // Afterwards it writes that Bundle behind a flag of 1, so whatever heartBeat put
                // into it reaches the caller.
                case TRANSACTION_heartBeat: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundle;
                    bundle = new android.os.Bundle();
                    Bundle _result = this.heartBeat(bundle);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    // The proxy reads this second flag and Bundle into the Bundle its caller
                    // passed, so it must stay after the result.
                    reply.writeInt(1);
                    bundle.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_onPCMData: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String inText;
                    inText = data.readString();
                    byte[] audioBuffer;
                    // createByteArray allocates a fresh array from the length-prefixed data. The
                    // array is written back after the call, so changes made by onPCMData reach the
                    // caller's buffer.
                    audioBuffer = data.createByteArray();
                    int sampleRate;
                    sampleRate = data.readInt();
                    int channels;
                    channels = data.readInt();
                    this.onPCMData(inText, audioBuffer, sampleRate, channels);
                    reply.writeNoException();
                    reply.writeByteArray(audioBuffer);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Fallback used by VoiceConnectCallbackProxy when transact reports the code as unhandled.
         */
        public static IVoiceConnectCallback getDefaultImpl() {
            return VoiceConnectCallbackProxy.defaultImpl;
        }

        /**
         * Set the default implementation for an IVoiceConnectCallback.
         */
        public static boolean setDefaultImpl(IVoiceConnectCallback impl) {
            // Once-only, like IVoiceConnect.Stub.setDefaultImpl: a second non-null store throws,
            // and null returns false.
            if (VoiceConnectCallbackProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if ((impl != null)) {
                VoiceConnectCallbackProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }
    }

    /**
     * onEvent and heartBeat return null and onPCMData ignores its data, so no IPC ever happens
     * through this object.
     */
    class Default implements IVoiceConnectCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }
        @Override
        public String onEvent(int command, String inFileName, String outFileName, String param) {
            return null;
        }
        @Override
        public Bundle heartBeat(Bundle data) {
            return null;
        }
        @Override
        public void onPCMData(String inText, byte[] audioBuffer, int sampleRate, int channels) {

        }
    }
}
