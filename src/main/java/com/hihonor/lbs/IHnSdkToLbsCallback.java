/*
 * Binder stub for a callback interface that declares no methods of its own. onTransact answers
 * only the standard interface-descriptor query and hands every other transaction code to
 * Binder.onTransact, and asBinder returns the stub itself.
 */
package com.hihonor.lbs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHnSdkToLbsCallback extends IInterface {
    public static abstract class Stub extends Binder implements IHnSdkToLbsCallback {
        private static final String DESCRIPTOR = "com.hihonor.lbs.IHnSdkToLbsCallback";

        public Stub() {
            // Lets queryLocalInterface with this descriptor find the stub within its own process.
            this.attachInterface(this, DESCRIPTOR);
        }



        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

    }
}
