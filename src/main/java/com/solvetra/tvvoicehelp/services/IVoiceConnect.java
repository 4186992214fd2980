/*
 * Declares the voice service's call contract and its Binder server side. A caller turns an IBinder
 * into an IVoiceConnect with Stub.asInterface: it gets the Stub itself in the same process, or a
 * VoiceConnectProxy otherwise. The proxy writes a method's arguments into a Parcel under a
 * numbered transaction code. Stub.onTransact reads them back in the same order, calls the matching
 * abstract method and writes the result. Stub and proxy share one static fallback object, kept in
 * VoiceConnectProxy.defaultImpl, which a proxy uses when the remote side reports a code as
 * unhandled.
 */
package com.solvetra.tvvoicehelp.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/*
* 标准aidl方法接口套路，和大家平时使用的aidl没多少区别
* 同样也分成IVoiceConnect，Stub(内部抽象类)，和一个默认Proxy的IVoiceConnect实现类
* 这里需要注意的是服务提供端的Stub，服务调用端的Proxy 也都实现了IVoiceConnect接口
* 也就是在实际的设计中，对于服务调用方，底层通讯在Proxy端实现，而具体使用方法还是IVoiceConnect
*/
public interface IVoiceConnect extends IInterface {
    /**
     * A service subclasses Stub, implements the eight methods and hands the Stub out as its
     * IBinder. Calls from other processes arrive through onTransact.
     */
    public abstract class Stub extends Binder implements IVoiceConnect {
        /**
         * Proxies write this token first in every request, and onTransact checks it with
         * enforceInterface, so both sides must hold the identical string. It is also the key
         * attachInterface registers the local object under.
         */
        private static final java.lang.String DESCRIPTOR = "com.solvetra.tvvoicehelp.services.IVoiceConnect";

        public Stub() {
            // Registering this as the local interface makes queryLocalInterface on this binder
            // return the Stub itself, which lets asInterface skip the proxy for same-process
            // callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is an IVoiceConnect is returned
         * directly, so calls become plain Java calls with no parceling. Anything else is wrapped
         * in a new VoiceConnectProxy on every call.
         */
        public static IVoiceConnect asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IVoiceConnect))) {
                return ((IVoiceConnect) iin);
            }
            return new VoiceConnectProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Shadows the static field with an identical string; changing the token means changing
            // both, or enforceInterface rejects proxy requests.
            String DESCRIPTOR = "com.solvetra.tvvoicehelp.services.IVoiceConnect";
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // The caller sent a binder or null, and asInterface turns it into a local callback
                // or a VoiceConnectCallbackProxy. A null binder therefore reaches
                // setVoiceConnectCallback as null.
                case TRANSACTION_setVoiceConnectCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IVoiceConnectCallback callback;
                    callback = IVoiceConnectCallback.Stub.asInterface(data.readStrongBinder());
                    this.setVoiceConnectCallback(callback);
                    // writeNoException must come before any result value, because the proxy calls
                    // readException first and only then reads the value.
                    reply.writeNoException();
                    return true;
                }
                // Reads exactly the order VoiceConnectProxy.registerEvent writes: one int, then
                // four strings. Parcel carries no field names, so reordering either side silently
                // shifts values into the wrong parameters.
                case TRANSACTION_registerEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    int command;
                    command = data.readInt();
                    String inFileName;
                    inFileName = data.readString();
                    String outFileName;
                    outFileName = data.readString();
                    String param;
                    param = data.readString();
                    String payload;
                    payload = data.readString();
                    int _result = this.registerEvent(command, inFileName, outFileName, param, payload);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Same wire layout as registerEvent; only the transaction code decides which
                // method runs.
                case TRANSACTION_unregisterEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    int command;
                    command = data.readInt();
                    String inFileName;
                    inFileName = data.readString();
                    String outFileName;
                    outFileName = data.readString();
                    String param;
                    param = data.readString();
                    String payload;
                    payload = data.readString();
                    int _result = this.unregisterEvent(command, inFileName, outFileName, param, payload);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // tts, setParams, getParams and inputAsrText share one layout (three strings in,
                // one int back) and differ only in their code.
                case TRANSACTION_tts: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String inFileName;
                    inFileName = data.readString();
                    java.lang.String outFileName;
                    outFileName = data.readString();
                    java.lang.String param;
                    param = data.readString();
                    int _result = this.tts(inFileName, outFileName, param);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setParams: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String inFileName;
                    inFileName = data.readString();
                    java.lang.String outFileName;
                    outFileName = data.readString();
                    java.lang.String param;
                    param = data.readString();
                    int _result = this.setParams(inFileName, outFileName, param);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getParams: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String inFileName;
                    inFileName = data.readString();
                    java.lang.String outFileName;
                    outFileName = data.readString();
                    java.lang.String param;
                    param = data.readString();
                    int _result = this.getParams(inFileName, outFileName, param);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_inputAsrText: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String inFileName;
                    inFileName = data.readString();
                    java.lang.String outFileName;
                    outFileName = data.readString();
                    java.lang.String param;
                    param = data.readString();
                    int _result = this.inputAsrText(inFileName, outFileName, param);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isAvailable: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isAvailable();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false; the proxy treats
                    // any nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Unrecognised codes go to Binder's own handling, which returns false for codes it
                // does not know. The proxy sees that false from transact and may switch to the
                // default implementation.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads the fallback shared with every VoiceConnectProxy; it stays null until
         * setDefaultImpl stores an object.
         */
        public static IVoiceConnect getDefaultImpl() {
            return VoiceConnectProxy.defaultImpl;
        }

        /**
         * Set the default implementation for an IVoiceConnect.
         */
        public static boolean setDefaultImpl(IVoiceConnect impl) {
            // Once a non-null object is stored, any further call throws. A null argument stores
            // nothing and returns false, so a later call can still set one.
            if (VoiceConnectProxy.defaultImpl != null) {
              throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if ((impl != null)) {
              VoiceConnectProxy.defaultImpl = impl;
              return true;
            }
            return false;
        }

        /**
         * Proxies send these same constants, so each number alone identifies a method on the wire;
         * two methods must never share one.
         */
        static final int TRANSACTION_setVoiceConnectCallback = 1;
        static final int TRANSACTION_registerEvent = 2;
        static final int TRANSACTION_unregisterEvent = 3;
        static final int TRANSACTION_tts = 4;
        static final int TRANSACTION_setParams = 5;
        static final int TRANSACTION_getParams = 6;
        static final int TRANSACTION_inputAsrText = 7;
        static final int TRANSACTION_isAvailable = 8;
    }

    /**
     * These first three declare no RemoteException, so VoiceConnectProxy has to pass transport
     * failures out unchecked; the remaining five declare it.
     */
    void setVoiceConnectCallback(IVoiceConnectCallback cb);
    int registerEvent(int command, String inFileName, String outFileName, String param, String data);
    int unregisterEvent(int command, String inFileName, String outFileName, String param, String data);
    int tts(String inFileName, String outFileName, String param) throws RemoteException;
    int setParams(String inFileName, String outFileName, String param) throws RemoteException;
    int getParams(String inFileName, String outFileName, String param) throws RemoteException;
    int inputAsrText(String inFileName, String outFileName, String param) throws RemoteException;
    boolean isAvailable() throws RemoteException;

    class Default implements IVoiceConnect {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void setVoiceConnectCallback(IVoiceConnectCallback cb) {

        }

        @Override
        public int registerEvent(int command, String inFileName, String outFileName, String param,
                                 String data) {
            return 0;
        }

        @Override
        public int unregisterEvent(int command, String inFileName, String outFileName, String param,
                                   String data) {
            return 0;
        }

        @Override
        public int tts(String inFileName, String outFileName, String param) {
            return 0;
        }

        @Override
        public int setParams(String inFileName, String outFileName, String param) {
            return 0;
        }

        @Override
        public int getParams(String inFileName, String outFileName, String param) {
            return 0;
        }

        @Override
        public int inputAsrText(String inFileName, String outFileName, String param) {
            return 0;
        }

        @Override
        public boolean isAvailable() {
            return false;
        }
    }
}
