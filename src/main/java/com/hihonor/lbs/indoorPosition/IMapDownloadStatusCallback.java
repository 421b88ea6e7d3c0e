/*
 * Binder callback that reports each change as a type code, a string and an integer value.
 */
package com.hihonor.lbs.indoorPosition;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMapDownloadStatusCallback extends IInterface {
    void onStatusChange(int cbType, String bId2, int value) throws RemoteException;
}
