/*
 * Binder listener that receives each status update as a single integer value.
 */
package com.hihonor.lbs.indoorPosition;

import android.os.IInterface;
import android.os.RemoteException;

public interface IIndoorLocationStatusListener extends IInterface {

    void onStatusUpdate(int status) throws RemoteException;
}
