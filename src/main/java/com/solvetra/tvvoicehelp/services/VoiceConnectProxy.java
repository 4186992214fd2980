/*
 * Client side of IVoiceConnect. Each method writes the interface token and its arguments into a
 * pooled Parcel, sends them to the remote service under the code from IVoiceConnect.Stub, checks
 * the reply for a remote exception, and reads the int or boolean result. If transact returns false
 * and a fallback was stored through setDefaultImpl, that fallback answers instead. The three
 * methods whose signatures declare no RemoteException wrap their body in a catch-all that rethrows
 * through sneakyThrow, so remote and transport failures still reach the caller unchanged.
 */
package com.solvetra.tvvoicehelp.services;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class VoiceConnectProxy implements IVoiceConnect {
    /**
     * The service binder; asBinder returns it rather than this wrapper.
     */
    public final IBinder remote;
    public VoiceConnectProxy(IBinder remote) {
        this.remote = remote;
    }
    @Override
    public final void setVoiceConnectCallback(IVoiceConnectCallback cb) {
        // The outer try exists because this signature cannot declare RemoteException; any
        // Throwable, checked or not, is rethrown as is rather than wrapped.
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // A null callback goes as a null binder, and the Stub passes null on. Otherwise
                // the callback's binder crosses over, and the service turns it back into a
                // callable object with IVoiceConnectCallback.Stub.asInterface.
                data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                // VoiceConnectProxy.Stub names IVoiceConnect.Stub, inherited through the
                // implemented interface, so these are the codes onTransact switches on.
                boolean _status = this.remote.transact(VoiceConnectProxy.Stub.TRANSACTION_setVoiceConnectCallback, data, reply, 0);
                // False from transact means the remote did not handle the code. Without a
                // fallback, the method goes on to read the reply as usual.
                if (!_status && IVoiceConnect.Stub.getDefaultImpl() != null) {
                    IVoiceConnect.Stub.getDefaultImpl().setVoiceConnectCallback(cb);
                    return;
                }
                reply.readException();
            } finally {
                // Recycled on every path, including the fallback return, before the outer catch
                // sees any exception.
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    @Override
    public final int registerEvent(int command, java.lang.String inFileName, java.lang.String outFileName, java.lang.String param, java.lang.String data) {
        try {
            Parcel _data = Parcel.obtain();
            android.os.Parcel _reply = Parcel.obtain();
            int _result;
            try {
                // This order (an int, then four strings) must match the reads in Stub.onTransact
                // exactly. For example, swapping param and data here would hand the service each
                // other's values with no error.
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(command);
                _data.writeString(inFileName);
                _data.writeString(outFileName);
                _data.writeString(param);
                _data.writeString(data);
                boolean _status = this.remote.transact(VoiceConnectProxy.Stub.TRANSACTION_registerEvent, _data, _reply, 0);
                if (!_status && IVoiceConnect.Stub.getDefaultImpl() != null) {
                    return IVoiceConnect.Stub.getDefaultImpl().registerEvent(command, inFileName, outFileName, param, data);
                }
                _reply.readException();
                _result = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return _result;
        } catch (Throwable thrown) {
            // A RemoteException from transact or readException leaves here unchanged, although
            // registerEvent declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final int unregisterEvent(int command, java.lang.String inFileName, java.lang.String outFileName, java.lang.String param, java.lang.String data) {
        try {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            int _result;
            try {
                // Same layout as registerEvent; only the transaction code tells the service to
                // unregister.
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(command);
                _data.writeString(inFileName);
                _data.writeString(outFileName);
                _data.writeString(param);
                _data.writeString(data);
                boolean _status = this.remote.transact(VoiceConnectProxy.Stub.TRANSACTION_unregisterEvent, _data, _reply, 0);
                if (!_status && IVoiceConnect.Stub.getDefaultImpl() != null) {
                    return IVoiceConnect.Stub.getDefaultImpl().unregisterEvent(command, inFileName, outFileName, param, data);
                }
                _reply.readException();
                _result = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return _result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final int tts(java.lang.String inFileName, java.lang.String outFileName, java.lang.String param) throws RemoteException {
        // tts, setParams, getParams and inputAsrText declare RemoteException, so they need no
        // catch-all and failures propagate directly.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(inFileName);
            _data.writeString(outFileName);
            _data.writeString(param);
            boolean _status = this.remote.transact(VoiceConnectProxy.Stub.TRANSACTION_tts, _data, _reply, 0);
            if (!_status && IVoiceConnect.Stub.getDefaultImpl() != null) {
                return IVoiceConnect.Stub.getDefaultImpl().tts(inFileName, outFileName, param);
            }
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public final int setParams(java.lang.String inFileName, java.lang.String outFileName, java.lang.String param) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(inFileName);
            _data.writeString(outFileName);
            _data.writeString(param);
            boolean _status = this.remote.transact(VoiceConnectProxy.Stub.TRANSACTION_setParams, _data, _reply, 0);
            if (!_status && IVoiceConnect.Stub.getDefaultImpl() != null) {
                return IVoiceConnect.Stub.getDefaultImpl().setParams(inFileName, outFileName, param);
            }
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public final int getParams(java.lang.String inFileName, java.lang.String outFileName, java.lang.String param) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(inFileName);
            _data.writeString(outFileName);
            _data.writeString(param);
            boolean _status = this.remote.transact(VoiceConnectProxy.Stub.TRANSACTION_getParams, _data, _reply, 0);
            if (!_status && IVoiceConnect.Stub.getDefaultImpl() != null) {
                return IVoiceConnect.Stub.getDefaultImpl().getParams(inFileName, outFileName, param);
            }
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public final int inputAsrText(java.lang.String inFileName, java.lang.String outFileName, java.lang.String param) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(inFileName);
            _data.writeString(outFileName);
            _data.writeString(param);
            boolean _status = this.remote.transact(VoiceConnectProxy.Stub.TRANSACTION_inputAsrText, _data, _reply, 0);
            if (!_status && IVoiceConnect.Stub.getDefaultImpl() != null) {
                return IVoiceConnect.Stub.getDefaultImpl().inputAsrText(inFileName, outFileName, param);
            }
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public final boolean isAvailable() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result = false;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            boolean _status = this.remote.transact(VoiceConnectProxy.Stub.TRANSACTION_isAvailable, _data, _reply, 0);
            if (!_status && IVoiceConnect.Stub.getDefaultImpl() != null) {
                return IVoiceConnect.Stub.getDefaultImpl().isAvailable();
            }
            _reply.readException();
            // Any nonzero int counts as true; the Stub sends 1 or 0.
            _result = ((0 != _reply.readInt()));
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    /**
     * Must equal IVoiceConnect.Stub's DESCRIPTOR, since the Stub's enforceInterface rejects any
     * other token.
     */
    private static final String DESCRIPTOR = "com.solvetra.tvvoicehelp.services.IVoiceConnect";
    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    /**
     * Read by IVoiceConnect.Stub.getDefaultImpl, written by setDefaultImpl, and shared by every
     * proxy instance.
     */
    public static IVoiceConnect defaultImpl;

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so the compiler accepts the throw.
        // The cast is erased at runtime, and the original Throwable is thrown unchanged. The
        // declared RuntimeException return is never produced; it only lets callers write "throw
        // sneakyThrow(x)" so the compiler knows control stops there.
        throw (T) thrown;
    }
}
