/*
 * Client side of IVoiceConnectCallback. Each method writes the interface token and its arguments
 * into a pooled Parcel, sends them to the remote binder under the matching Stub code, and unpacks
 * the reply in the order Stub.onTransact wrote it. When transact returns false and a fallback has
 * been set through setDefaultImpl, that fallback answers instead.
 */
package com.solvetra.tvvoicehelp.services;

import android.os.RemoteException;

public final class VoiceConnectCallbackProxy implements IVoiceConnectCallback {
    /**
     * asBinder returns this binder, so writing this proxy with writeStrongBinder sends the
     * original remote binder rather than a wrapper.
     */
    public final android.os.IBinder remote;
    public VoiceConnectCallbackProxy(android.os.IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final android.os.IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final java.lang.String onEvent(int command, java.lang.String inFileName, java.lang.String outFileName, java.lang.String param) throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        java.lang.String result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(command);
            data.writeString(inFileName);
            data.writeString(outFileName);
            data.writeString(param);
            // VoiceConnectCallbackProxy.Stub names IVoiceConnectCallback.Stub, inherited through
            // the implemented interface. Flags 0 makes this a two-way call that waits for the
            // reply.
            boolean status = this.remote.transact(VoiceConnectCallbackProxy.Stub.TRANSACTION_onEvent, data, reply, 0);
            if (!status && IVoiceConnectCallback.Stub.getDefaultImpl() != null) {
                return IVoiceConnectCallback.Stub.getDefaultImpl().onEvent(command, inFileName, outFileName, param);
            }
            // Rethrows an exception the remote side reported, before any result is read.
            reply.readException();
            result = reply.readString();
        } finally {
            // Both parcels go back to the pool on every path, including the early fallback return
            // and a thrown exception.
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public final android.os.Bundle heartBeat(android.os.Bundle data) throws RemoteException {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        android.os.Bundle result;
        try {
            parcel.writeInterfaceToken(DESCRIPTOR);
            // Only the token is sent. The data argument is not written; it is instead filled from
            // the second Bundle in the reply.
            boolean status = this.remote.transact(VoiceConnectCallbackProxy.Stub.TRANSACTION_heartBeat, parcel, reply, 0);
            if (!status && IVoiceConnectCallback.Stub.getDefaultImpl() != null) {
                return IVoiceConnectCallback.Stub.getDefaultImpl().heartBeat(data);
            }
            reply.readException();
            // Presence flag and result Bundle come first, then the second flag, mirroring the
            // write order in Stub.onTransact.
            if ((0 != reply.readInt())) {
                result = android.os.Bundle.CREATOR.createFromParcel(reply);
            } else {
                result = null;
            }
            if ((0 != reply.readInt())) {
                data.readFromParcel(reply);
            }
        } finally {
            reply.recycle();
            parcel.recycle();
        }
        return result;
    }

    @Override
    public final void onPCMData(java.lang.String inText, byte[] audioBuffer, int sampleRate,
                                int channels) throws RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(inText);
            _data.writeByteArray(audioBuffer);
            _data.writeInt(sampleRate);
            _data.writeInt(channels);
            boolean _status = this.remote.transact(VoiceConnectCallbackProxy.Stub.TRANSACTION_onPCMData, _data, _reply, 0);
            if (!_status && IVoiceConnectCallback.Stub.getDefaultImpl() != null) {
                IVoiceConnectCallback.Stub.getDefaultImpl().onPCMData(inText, audioBuffer, sampleRate, channels);
                return;
            }
            _reply.readException();
            // Copies the returned bytes into the caller's own array in place, so audioBuffer holds
            // what the remote callback left in it.
            _reply.readByteArray(audioBuffer);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    private static final String DESCRIPTOR = "com.solvetra.tvvoicehelp.services.IVoiceConnectCallback";

    /**
     * Written by IVoiceConnectCallback.Stub.setDefaultImpl and shared by every proxy instance.
     */
    public static IVoiceConnectCallback defaultImpl;
}
