/*
 * Binder callback that receives IndoorLocation updates plus a separate onRemoved notification that
 * carries no data.
 */
package com.hihonor.lbs.indoorPosition;

import android.os.IInterface;
import android.os.RemoteException;

import app.indoor.IndoorLocation;

public interface IIndoorLocationCallback extends IInterface {
    void onLocationChange(IndoorLocation picData) throws RemoteException;

    void onRemoved() throws RemoteException;
}
