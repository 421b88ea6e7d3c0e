/*
 * Defines a Binder IPC contract of three int-returning setters for message ringtone and vibration,
 * plus the Stub and Proxy classes that carry those calls across processes. A client turns an
 * IBinder into this interface through Stub.asInterface. Each Proxy method writes the interface
 * token and then its arguments into a Parcel and calls transact with that method's code.
 * Stub.onTransact reads the arguments back in the same order, calls the implementation, and writes
 * a no-exception marker followed by the int result. Booleans travel as ints, 1 for true and 0 for
 * false. A static default implementation, which can be set only once, is used when transact
 * returns false.
 */
package com.hihonor.mms.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMessageRingtonInterface extends IInterface {

    int setMessageVibrator(String vibratorType, String card) throws RemoteException;

    int setRingtone(String ringtone, String tab, boolean isFollowSystem) throws RemoteException;

    int setVibration(int type, String card, boolean isAvailable) throws RemoteException;

    public static abstract class Stub extends Binder implements IMessageRingtonInterface {
        /**
         * Proxy writes this string as the interface token, and onTransact checks it with
         * enforceInterface before reading any argument, so both ends must carry the same value. It
         * is also the reply to INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.hihonor.mms.service.IMessageRingtonInterface";
        /**
         * Transaction codes are part of the wire format shared by Stub and Proxy.
         */
        static final int TRANSACTION_setMessageVibrator = 3;
        static final int TRANSACTION_setRingtone = 1;
        static final int TRANSACTION_setVibration = 2;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it within the
            // same process, so asInterface returns it directly instead of wrapping it in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the local object when the binder lives in
         * this process and implements the interface. Otherwise it returns a new Proxy that
         * forwards every call through transact.
         */
        public static IMessageRingtonInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IMessageRingtonInterface)) {
                return new Proxy(iBinder);
            }
            return (IMessageRingtonInterface) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatch is a chain of code checks: 1 is setRingtone, 2 is setVibration, 3 is
         * setMessageVibrator, and the interface query code returns the descriptor. In each branch,
         * arguments must be read in exactly the order the matching Proxy method wrote them.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean isFollowSystem = false;
            if (code != TRANSACTION_setRingtone) {
                if (code != TRANSACTION_setVibration) {
                    if (code != TRANSACTION_setMessageVibrator) {
                        // INTERFACE_TRANSACTION
                        if (code != INTERFACE_TRANSACTION) {
                            // Codes this interface does not know fall through to Binder's own
                            // handling.
                            return super.onTransact(code, data, reply, flags);
                        }
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readString is
                    // vibratorType and the second is card, matching the Proxy's write order.
                    int messageVibrator = setMessageVibrator(data.readString(), data.readString());
                    // The marker must come before the result, because the Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(messageVibrator);
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                // Any nonzero int counts as true here, so 1 gives isAvailable true and 0 gives
                // false.
                int vibration = setVibration(data.readInt(), data.readString(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(vibration);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            String ringtone = data.readString();
            String tab = data.readString();
            if (data.readInt() != 0) {
                isFollowSystem = true;
            }
            int result = setRingtone(ringtone, tab, isFollowSystem);
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static class Proxy implements IMessageRingtonInterface {
            /**
             * A single static slot shared by every Proxy. It is written only through
             * Stub.setDefaultImpl and read through Stub.getDefaultImpl.
             */
            public static IMessageRingtonInterface sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.hihonor.mms.service.IMessageRingtonInterface
            public int setVibration(int type, String card, boolean isAvailable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(type);
                    data.writeString(card);
                    data.writeInt(isAvailable ? 1 : 0);
                    // Falls back to the default implementation only when transact returns false
                    // and a default has been set. Otherwise the reply is parsed, and readException
                    // rethrows any exception the remote side wrote.
                    if (!this.mRemote.transact(Stub.TRANSACTION_setVibration, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setVibration(type, card, isAvailable);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.mms.service.IMessageRingtonInterface
            public int setMessageVibrator(String vibratorType, String card) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(vibratorType);
                    data.writeString(card);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setMessageVibrator, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setMessageVibrator(vibratorType, card);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.mms.service.IMessageRingtonInterface
            public int setRingtone(String ringtone, String tab, boolean isFollowSystem) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(ringtone);
                    data.writeString(tab);
                    data.writeInt(isFollowSystem ? 1 : 0);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setRingtone, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setRingtone(ringtone, tab, isFollowSystem);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }

        public static IMessageRingtonInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * A second call throws even when its argument is null, because a default is already
         * stored. A null argument on the first call returns false and leaves the slot empty.
         */
        public static boolean setDefaultImpl(IMessageRingtonInterface iMessageRingtonInterface) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iMessageRingtonInterface == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iMessageRingtonInterface;
                return true;
            }
        }
    }

    /**
     * No-op implementation: each setter returns 0 without doing anything, and asBinder returns
     * null.
     */
    public static class Default implements IMessageRingtonInterface {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override // com.hihonor.mms.service.IMessageRingtonInterface
        public int setMessageVibrator(String vibratorType, String card) throws RemoteException {
            return 0;
        }

        @Override // com.hihonor.mms.service.IMessageRingtonInterface
        public int setRingtone(String ringtone, String tab, boolean isFollowSystem) throws RemoteException {
            return 0;
        }

        @Override // com.hihonor.mms.service.IMessageRingtonInterface
        public int setVibration(int type, String card, boolean isAvailable) throws RemoteException {
            return 0;
        }
    }
}
