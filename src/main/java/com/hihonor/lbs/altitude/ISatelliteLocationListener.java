/*
 * Binder-side receiver for satellite location updates. A subclass of Stub implements
 * onLocationChange, and onTransact unpacks each incoming call with code 1 into that method. It
 * also answers descriptor queries and hands every other code to Binder.
 */
package com.hihonor.lbs.altitude;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import satellite.location.SatelliteLocation;

public interface ISatelliteLocationListener extends IInterface {

    void onLocationChange(SatelliteLocation location) throws RemoteException;

    public static abstract class Stub extends Binder implements ISatelliteLocationListener {
        /**
         * Registering the descriptor lets queryLocalInterface return this object directly to
         * callers in the same process.
         */
        public Stub() {
            attachInterface(this, "com.hihonor.lbs.altitude.ISatelliteLocationListener");
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface("com.hihonor.lbs.altitude.ISatelliteLocationListener");
                // The caller writes an int flag first: zero means a null location was sent, and
                // any other value means a parcelled SatelliteLocation follows.
                SatelliteLocation satelliteLocationCreateFromParcel = data.readInt() != 0 ? SatelliteLocation.CREATOR.createFromParcel(data) : null;
                onLocationChange(satelliteLocationCreateFromParcel);
                reply.writeNoException();
                return true;
            }
            // 1598968902 is the interface transaction: answer with the descriptor
            if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString("com.hihonor.lbs.altitude.ISatelliteLocationListener");
            return true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }
    }
}
