/*
 * Client-side binding for a remote service with a single show method that takes options and a
 * listener. asInterface returns the local object when the binder lives in this process; otherwise
 * it wraps the binder in a Proxy that marshals the call into transaction 1. If the remote side
 * does not handle that transaction and a default implementation has been set, the call goes there
 * instead.
 */
package com.hihonor.foldscreen;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IExtScreenNotSupportService extends IInterface {
  void show(Bundle bundle, IExtScreenNotSupportListener listener) throws RemoteException;

  public static abstract class Stub extends Binder implements IExtScreenNotSupportService {
    /**
     * A null binder gives null, which callers must check before use.
     */
    public static IExtScreenNotSupportService asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }

      IInterface queryObject = binder.queryLocalInterface("com.hihonor.foldscreen.IExtScreenNotSupportService");
      if (queryObject != null && queryObject instanceof IExtScreenNotSupportService) {
        return (IExtScreenNotSupportService) queryObject;
      }

      return new Proxy(binder);
    }

    public static IExtScreenNotSupportService getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }

    private static class Proxy implements IExtScreenNotSupportService {
      /**
       * The fallback used when transact reports the code as unhandled; it stays null unless
       * assigned from outside this class.
       */
      public static IExtScreenNotSupportService sDefaultImpl;
      private IBinder remote;

      Proxy(IBinder binder) {
        this.remote = binder;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void show(Bundle bundle, IExtScreenNotSupportListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken("com.hihonor.foldscreen.IExtScreenNotSupportService");
          // A leading 1 or 0 tells the receiver whether a Bundle follows, so a null bundle is
          // encoded as a single 0.
          if (bundle != null) {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          // transact returns false when the remote did not handle the code, and only then, if a
          // default is set, is the call rerouted.
          if (!remote.transact(1, data, reply, 0)
                  && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().show(bundle, listener);
            return;
          }

          // Rethrows any exception the remote wrote into the reply before results are read.
          reply.readException();
          if (reply.readInt() != 0) {
            bundle.readFromParcel(reply);
          }
        } finally {
          // Both parcels are returned to the pool on every path, including the early return and
          // exceptions.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
