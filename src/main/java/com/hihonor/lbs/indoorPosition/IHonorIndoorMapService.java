/*
 * Declares a Binder interface with two calls that each return a boolean result.
 */
package com.hihonor.lbs.indoorPosition;

import android.os.IInterface;
import android.os.RemoteException;

public interface IHonorIndoorMapService extends IInterface {
    boolean cancelMapNotification() throws RemoteException;

    boolean showMapNotification() throws RemoteException;
}
