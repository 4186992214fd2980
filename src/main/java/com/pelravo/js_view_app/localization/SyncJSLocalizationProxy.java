/*
 * Client-side Binder proxy for ISyncJSLocalization. Each call is written into a Parcel with its
 * interface token and sent with transaction code 1, 2 or 3 for doDownloadJS,
 * getLastLocalizationParams and clearLocalVersion. Remote exceptions are rethrown through
 * readException, and both parcels are recycled in finally blocks.
 */
package com.pelravo.js_view_app.localization;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.pelravo.js_view_app.bean.MiniAppParams;

public final class SyncJSLocalizationProxy implements ISyncJSLocalization {
  public final IBinder remote;

  public SyncJSLocalizationProxy(IBinder remote) {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  @Override
  public void doDownloadJS(MiniAppParams params, ILocalizationCallback cb) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.pelravo.js_view_app.localization.ISyncJSLocalization");
      ISyncJSLocalization._Parcel.writeTypedObject(_data, params, 0);
      // The callback is sent as a binder so the remote side can call back into this process;
      // results come through cb because the method returns nothing.
      _data.writeStrongInterface(cb);
      remote.transact(1, _data, _reply, 0);
      _reply.readException();
      // A non-zero int means params was written back, so the caller's object is updated in place.
      if (0 != _reply.readInt()) {
        params.readFromParcel(_reply);
      }
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void getLastLocalizationParams(String appName, ILocalizationCallback cb) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.pelravo.js_view_app.localization.ISyncJSLocalization");
      _data.writeString(appName);
      _data.writeStrongInterface(cb);
      remote.transact(2, _data, _reply, 0);
      _reply.readException();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void clearLocalVersion(String appName) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.pelravo.js_view_app.localization.ISyncJSLocalization");
      _data.writeString(appName);
      remote.transact(3, _data, _reply, 0);
      _reply.readException();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }
}
