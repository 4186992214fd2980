/*
 * Client-side Binder proxy for ILocalizationCallback. Each method writes the interface token and
 * its arguments into a pooled Parcel, makes a transact call with a fixed code, and rethrows
 * through readException any exception the remote side wrote into the reply. Codes 1 to 4 map to
 * onResult, onJSDownloaded, onJSNothingToUpdate and onException, and must match the receiving
 * side. Both parcels are recycled in finally blocks, so they return to the pool even when the call
 * throws.
 */
package com.pelravo.js_view_app.localization;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.pelravo.js_view_app.bean.MiniAppParams;

public final class LocalizationCallbackProxy implements ILocalizationCallback {
  public final IBinder remote;

  public LocalizationCallbackProxy(IBinder remote) {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  @Override
  public void onResult(MiniAppParams params) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.pelravo.js_view_app.localization.ILocalizationCallback");
      ILocalizationCallback._Parcel.writeTypedObject(_data, params, 0);
      // Flag 0 makes this a two-way call, so the caller blocks until the remote handler returns.
      remote.transact(1, _data, _reply, 0);
      _reply.readException();
      // A non-zero int means the remote side wrote params back, so the local object is updated in
      // place and the caller sees those changes.
      if (0 != _reply.readInt()) {
        params.readFromParcel(_reply);
      }
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void onJSDownloaded(MiniAppParams params) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.pelravo.js_view_app.localization.ILocalizationCallback");
      ILocalizationCallback._Parcel.writeTypedObject(_data, params, 0);
      remote.transact(2, _data, _reply, 0);
      _reply.readException();
      if (0 != _reply.readInt()) {
        params.readFromParcel(_reply);
      }
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void onJSNothingToUpdate() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.pelravo.js_view_app.localization.ILocalizationCallback");
      remote.transact(3, _data, _reply, 0);
      _reply.readException();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void onException(int errorCode, String message) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.pelravo.js_view_app.localization.ILocalizationCallback");
      _data.writeInt(errorCode);
      _data.writeString(message);
      remote.transact(4, _data, _reply, 0);
      _reply.readException();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }
}
