/*
 * Declares three loader calls carried over Binder: a synchronous command that returns a Bundle, a
 * command tagged with a uuid and a request type, and registration of an event sink binder. Stub is
 * the service side: onTransact unpacks each parcel and dispatches to the abstract methods that a
 * service implements. Proxy is the client side and writes the same fields in the same order under
 * the same transaction codes. asInterface chooses between the two, so callers in the service's own
 * process skip parceling.
 */
package com.solvetra.jsview.loader.intf;

/**
 * Binder interface for loader commands
 */
public interface ILoaderInterface extends android.os.IInterface
{
	void registerEventListener(String eventName, android.os.IBinder eventSink) throws android.os.RemoteException;
	android.os.Bundle syncCall(String command, android.os.Bundle args) throws android.os.RemoteException;
	void asyncCall(String command, android.os.Bundle args, String uuid, int requestType) throws android.os.RemoteException;

	abstract class Stub extends android.os.Binder implements ILoaderInterface {
		/**
		 * Every Proxy call writes this as the interface token and enforceInterface checks it on
		 * receipt, so both sides must use the same string.
		 */
		private static final String DESCRIPTOR = "com.solvetra.jsview.loader.intf.ILoaderInterface";

		public Stub (){
			// Registers this object so that queryLocalInterface on it returns it directly.
			attachInterface(this, DESCRIPTOR);
		}

		public static ILoaderInterface asInterface(android.os.IBinder obj){
			if (obj == null){
				return null;
			}
			// A non-null result means the binder lives in this process; otherwise calls go through
			// a Proxy.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && (iin instanceof ILoaderInterface)){
				return (ILoaderInterface)iin;
			}
			return new Proxy(obj);
		}

		/**
		 * Client side: writes the calls into parcels with the same codes and order as onTransact.
		 */
		private static class Proxy implements ILoaderInterface {
			private final android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			@Override
			public android.os.Bundle syncCall(String command, android.os.Bundle args) throws android.os.RemoteException {
				// Both parcels come from a pool and are recycled in finally, even when transact
				// throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(command);
					writeBundle(_data, args);
					mRemote.transact(TRANSACTION_syncCall, _data, _reply, 0);
					// Rethrows an exception written by the remote side; writeNoException on
					// success writes none.
					_reply.readException();
					// Reads the presence flag that onTransact writes: 1 means a Bundle follows, 0
					// means null.
					return (0 != _reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void asyncCall(String command, android.os.Bundle args, String uuid, int requestType) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(command);
					writeBundle(_data, args);
					_data.writeString(uuid);
					_data.writeInt(requestType);
					// Flags 0 is not one-way, so the caller blocks until the service's asyncCall
					// returns.
					mRemote.transact(TRANSACTION_asyncCall, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void registerEventListener(String eventName, android.os.IBinder eventSink) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(eventName);
					_data.writeStrongBinder(eventSink);
					mRemote.transact(TRANSACTION_registerEventListener, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Writes an int flag of 1 followed by the bundle, or only 0 for null, matching how
			 * onTransact reads it.
			 */
			private static void writeBundle(android.os.Parcel data, android.os.Bundle bundle) {
				if (bundle != null) {
					data.writeInt(1);
					bundle.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
			}
		}

		/**
		 * These codes must be the same in Proxy and onTransact, or calls reach the wrong case or
		 * none.
		 */
		static final int TRANSACTION_syncCall = 1;
		static final int TRANSACTION_asyncCall = 2;
		static final int TRANSACTION_registerEventListener = 3;

		public android.os.IBinder asBinder(){
			return (android.os.IBinder)this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException{
			switch (code){
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_syncCall: {
					// Reads and checks the token first; the fields must then be read in the exact
					// order Proxy wrote them.
					data.enforceInterface(DESCRIPTOR);
					String _arg0;
					_arg0 = data.readString();
					android.os.Bundle _arg1;
					if (0 !=data.readInt()){
						_arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
					}
					else{
						_arg1 = null;
					}
					android.os.Bundle _result = this.syncCall(_arg0, _arg1);
					reply.writeNoException();
					if ((_result != null)){
						reply.writeInt(1);
						// PARCELABLE_WRITE_RETURN_VALUE tells the Parcelable that it is being
						// written as a return value.
						_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					}
					else{
						reply.writeInt(0);
					}
					return true;
				}
				case TRANSACTION_asyncCall: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0;
					_arg0 = data.readString();
					android.os.Bundle _arg1;
					if (0 !=data.readInt()){
						_arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
					}
					else{
						_arg1 = null;
					}
					String _arg2;
					_arg2 = data.readString();
					int _arg3;
					_arg3 = data.readInt();
					this.asyncCall(_arg0, _arg1, _arg2, _arg3);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_registerEventListener: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0;
					_arg0 = data.readString();
					android.os.IBinder _arg1;
					_arg1 = data.readStrongBinder();
					this.registerEventListener(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
			}
			// Codes not handled above fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
