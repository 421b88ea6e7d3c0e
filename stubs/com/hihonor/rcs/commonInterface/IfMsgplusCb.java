package com.hihonor.rcs.commonInterface;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the callback interface through which the phone's RCS service reports events
 * (outside program, not built here). Implementations extend {@link Stub}; calls stay in process.
 */
public interface IfMsgplusCb extends IInterface {
    String DESCRIPTOR = "com.hihonor.rcs.commonInterface.IfMsgplusCb";

    void handleEvent(int eventType, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IfMsgplusCb {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IfMsgplusCb asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IfMsgplusCb ? (IfMsgplusCb) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
