/*
 * Binder interface with one call that passes a single string message.
 */
package com.hihonor.lbs.vehicle;

import android.os.IInterface;
import android.os.RemoteException;

public interface IHnSdkToServiceVehicleCallback extends IInterface {
    void sendMsgToVehicle(String s) throws RemoteException;
}
