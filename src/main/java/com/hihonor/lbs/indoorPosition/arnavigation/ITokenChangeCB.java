/*
 * Binder callback that delivers each token change as a single string.
 */
package com.hihonor.lbs.indoorPosition.arnavigation;

import android.os.IInterface;
import android.os.RemoteException;

public interface ITokenChangeCB extends IInterface {
    void onTokenChange(String s) throws RemoteException;
}
