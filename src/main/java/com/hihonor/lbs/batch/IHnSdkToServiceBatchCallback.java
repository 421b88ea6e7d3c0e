/*
 * Binder-side receiver for batched locations and a test number. A Stub subclass implements both
 * methods, and onTransact sends code 1 to getBatchLocations and code 2 to testNum. It also answers
 * descriptor queries and defers other codes to Binder.
 */
package com.hihonor.lbs.batch;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IHnSdkToServiceBatchCallback extends IInterface {

    void getBatchLocations(List<Location> location) throws RemoteException;

    void testNum(int i) throws RemoteException;

    public static abstract class Stub extends Binder implements IHnSdkToServiceBatchCallback {
        public Stub() {
            attachInterface(this, "com.hihonor.lbs.batch.IHnSdkToServiceBatchCallback");
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                // enforceInterface rejects a parcel whose descriptor token does not match, before
                // any arguments are read.
                data.enforceInterface("com.hihonor.lbs.batch.IHnSdkToServiceBatchCallback");
                ArrayList<Location> arrayListCreateTypedArrayList = data.createTypedArrayList(Location.CREATOR);
                getBatchLocations(arrayListCreateTypedArrayList);
                reply.writeNoException();
                // The list is written back after the call, following the no-exception marker, so
                // changes the implementation makes to it reach the caller in the reply.
                reply.writeTypedList(arrayListCreateTypedArrayList);
                return true;
            }
            if (code == 2) {
                data.enforceInterface("com.hihonor.lbs.batch.IHnSdkToServiceBatchCallback");
                // Code 2 carries a single int, and its reply holds only the no-exception marker.
                int num = data.readInt();
                testNum(num);
                reply.writeNoException();
                return true;
            }
            // 1598968902 is the interface transaction: answer with the descriptor
            if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString("com.hihonor.lbs.batch.IHnSdkToServiceBatchCallback");
            return true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }
    }
}
