/*
 * Defines the callbacks a remote service uses to report what happened to a shown tip, plus a
 * Binder Stub that decodes incoming transactions. Each numbered transaction code is checked
 * against the interface token and then dispatched to one callback. The Stub has no Proxy, so this
 * side only receives calls. FoldDeviceUtils supplies the implementation it passes to show.
 */
package com.hihonor.foldscreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IExtScreenNotSupportListener extends IInterface {
  void onButtonPressed() throws RemoteException;
  void onError() throws RemoteException;
  void onGestureBack() throws RemoteException;
  void onPhoneOut() throws RemoteException;
  void onScreenDisplayModeChange() throws RemoteException;
  void onShowing(boolean isShowing) throws RemoteException;
  void onTimeOut() throws RemoteException;

  public static abstract class Stub extends Binder implements IExtScreenNotSupportListener {
    public Stub() {
      // Registering the descriptor lets queryLocalInterface on this binder return the local object
      // within the same process.
      attachInterface(this, "com.hihonor.foldscreen.IExtScreenNotSupportListener");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      boolean consumed = true;
      // Codes do not follow the declaration order: 2 is onTimeOut and 6 is onError, so a sender
      // must use exactly these numbers.
      switch(code) {
        case 1:
          // enforceInterface throws a SecurityException if the token the sender wrote does not
          // match this descriptor.
          data.enforceInterface("com.hihonor.foldscreen.IExtScreenNotSupportListener");
          onButtonPressed();
          reply.writeNoException();
          break;
        case 2:
          data.enforceInterface("com.hihonor.foldscreen.IExtScreenNotSupportListener");
          onTimeOut();
          reply.writeNoException();
          break;
        case 3:
          data.enforceInterface("com.hihonor.foldscreen.IExtScreenNotSupportListener");
          onGestureBack();
          reply.writeNoException();
          break;
        case 4:
          data.enforceInterface("com.hihonor.foldscreen.IExtScreenNotSupportListener");
          onScreenDisplayModeChange();
          reply.writeNoException();
          break;
        case 5:
          data.enforceInterface("com.hihonor.foldscreen.IExtScreenNotSupportListener");
          onPhoneOut();
          reply.writeNoException();
          break;
        case 6:
          data.enforceInterface("com.hihonor.foldscreen.IExtScreenNotSupportListener");
          onError();
          reply.writeNoException();
          break;
        case 7:
          data.enforceInterface("com.hihonor.foldscreen.IExtScreenNotSupportListener");
          // The boolean arrives as an int, and any nonzero value means true; for example, 1 gives
          // true and 0 gives false.
          onShowing(data.readInt() != 0);
          reply.writeNoException();
          break;
        // Answers descriptor queries without checking a token.
        case INTERFACE_TRANSACTION:
          reply.writeString("com.hihonor.foldscreen.IExtScreenNotSupportListener");
          break;
        default:
          // Other codes, including Binder's own system codes, go to Binder's default handling,
          // whose return value is passed back.
          consumed = super.onTransact(code, data, reply, flags);
          break;
      }

      return consumed;
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
