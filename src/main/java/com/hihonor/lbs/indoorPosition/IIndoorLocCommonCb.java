/*
 * Binder callback that delivers an integer event code together with a Bundle of data.
 */
package com.hihonor.lbs.indoorPosition;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IIndoorLocCommonCb extends IInterface {

    void onIndoorLocCallback(int event2, Bundle bundle) throws RemoteException;
}
