/*
 * Carries a single callback, onResponse(id, code, Bundle), across a binder boundary. A caller
 * holding an IBinder gets an object from Stub.asInterface. If the binder lives in the same
 * process, that object is the receiver's own Stub. Otherwise it is a Proxy that writes the
 * arguments into a Parcel and calls transact. On the receiving side, Stub.onTransact reads the
 * same fields in the same order and calls the concrete onResponse. A process-wide default
 * implementation can be installed once, and the Proxy uses it when the remote transact reports
 * that the code was not handled.
 */
package com.hihonor.hnvoipservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICaasMsgCallback extends IInterface {

    public static abstract class Stub extends Binder implements ICaasMsgCallback {
        private static final String DESCRIPTOR = "com.hihonor.hnvoipservice.ICaasMsgCallback";

        /**
         * Transaction code for onResponse
         */
        static final int TRANSACTION_onResponse = 1;

        public Stub() {
            // Registering the descriptor makes queryLocalInterface on this binder return this
            // object, so asInterface in the same process skips the Proxy and calls methods
            // directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local implementation, or a proxy for a remote binder
         */
        public static ICaasMsgCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ICaasMsgCallback))) {
                return ((ICaasMsgCallback) iin);
            }
            return new Stub.Proxy(obj);
        }

        /**
         * Returns the default implementation
         */
        public static ICaasMsgCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Set the default implementation
         */
        public static boolean setDefaultImpl(ICaasMsgCallback impl) {
            // The default can be installed only once: a second non-null install throws, and
            // passing null returns false and changes nothing.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns the binder object
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches incoming transactions
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResponse:
                    // Rejects a parcel whose leading interface token differs from the descriptor,
                    // matching writeInterfaceToken in the Proxy.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    Bundle _arg2;
                    // A leading int of 0 means the sender had a null Bundle; any other value means
                    // a Bundle follows.
                    if ((0 != data.readInt())) {
                        _arg2 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    this.onResponse(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICaasMsgCallback {
            private IBinder mRemote;

            public static ICaasMsgCallback sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResponse(int id, int code, Bundle msgInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(code);
                    // The presence flag lets a null Bundle cross the boundary, and it must stay in
                    // step with the read in onTransact.
                    if (msgInfo != null) {
                        data.writeInt(1);
                        msgInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean status = mRemote.transact(Stub.TRANSACTION_onResponse, data, reply, 0);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a default is installed, the call is rerouted locally and
                    // the reply is skipped.
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onResponse(id, code, msgInfo);
                        return;
                    }
                    // Rethrows, in this process, an exception that the remote onTransact recorded
                    // in the reply.
                    reply.readException();
                } finally {
                    // Both parcels came from Parcel.obtain and go back to the pool on every path,
                    // including when transact or the default throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Delivers a response to the callback
     */
    void onResponse(int id, int code, Bundle msgInfo) throws RemoteException;
}
