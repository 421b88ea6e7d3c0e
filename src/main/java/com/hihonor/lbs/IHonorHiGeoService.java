package com.hihonor.lbs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.geo.LocationInfo;
import app.wifi.WifiFence;
import app.wifi.WifiFenceResult;

import com.hihonor.lbs.altitude.ISatelliteLocationListener;
import com.hihonor.lbs.batch.IHnSdkToServiceBatchCallback;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import parcel.model.IntegerListHolder;
import parcel.model.RangedIntegerListParcel;
import satellite.location.SatelliteLocation;

/**
 * The interface of the phone's location service (com.hihonor.lbs), as IplManager calls it over
 * binder: batching, satellite positions, cell, Wi-Fi and geo fences.
 */
public interface IHonorHiGeoService extends IInterface {
    void registerHnSdkToServiceBatchCallback(IHnSdkToServiceBatchCallback callback, String packageName)
            throws RemoteException;

    boolean startBatch(String packageName) throws RemoteException;

    SatelliteLocation getNowAltitudeDuringSatelliteModeV2(int type) throws RemoteException;

    void registerSatelliteLocationListener(long minTime, long minDistance, int provider, String packageName,
            ISatelliteLocationListener listener) throws RemoteException;

    boolean registerHnSdkToLbsCallback(IHnSdkToLbsCallback callback, String packageName) throws RemoteException;

    IntegerListHolder addCellFenceExt(List<RangedIntegerListParcel> fences, String packageName)
            throws RemoteException;

    int operateCellFenceExt(int operation, int[] fenceIds, String packageName) throws RemoteException;

    int[] addGeofence(List<LocationInfo> geofences, String packageName) throws RemoteException;

    void removeGeofence(int[] fenceIds, String packageName) throws RemoteException;

    WifiFenceResult addWifiFence(List<WifiFence> fences, String packageName) throws RemoteException;

    int operateWifiFence(int operation, int[] fenceIds, String packageName) throws RemoteException;

    public static abstract class Stub extends Binder implements IHonorHiGeoService {
        private static final String DESCRIPTOR = "com.hihonor.lbs.IHonorHiGeoService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind the binder: the local object in the same process, else a proxy that
         * calls it across processes.
         */
        public static IHonorHiGeoService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IHonorHiGeoService) {
                return (IHonorHiGeoService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Writes each call as a transaction numbered in the order the interface declares the
         * methods, and reads the reply after the exception header.
         */
        private static final class Proxy implements IHonorHiGeoService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private <T> T call(int code, Consumer<Parcel> arguments, Function<Parcel, T> result)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    arguments.accept(data);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return result.apply(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private static <T> T readNullable(Parcel reply, android.os.Parcelable.Creator<T> creator) {
                return reply.readInt() != 0 ? creator.createFromParcel(reply) : null;
            }

            @Override
            public void registerHnSdkToServiceBatchCallback(IHnSdkToServiceBatchCallback callback,
                    String packageName) throws RemoteException {
                call(1, data -> {
                    data.writeStrongInterface(callback);
                    data.writeString(packageName);
                }, reply -> null);
            }

            @Override
            public boolean startBatch(String packageName) throws RemoteException {
                return call(2, data -> data.writeString(packageName), reply -> reply.readInt() != 0);
            }

            @Override
            public SatelliteLocation getNowAltitudeDuringSatelliteModeV2(int type) throws RemoteException {
                return call(3, data -> data.writeInt(type),
                        reply -> readNullable(reply, SatelliteLocation.CREATOR));
            }

            @Override
            public void registerSatelliteLocationListener(long minTime, long minDistance, int provider,
                    String packageName, ISatelliteLocationListener listener) throws RemoteException {
                call(4, data -> {
                    data.writeLong(minTime);
                    data.writeLong(minDistance);
                    data.writeInt(provider);
                    data.writeString(packageName);
                    data.writeStrongInterface(listener);
                }, reply -> null);
            }

            @Override
            public boolean registerHnSdkToLbsCallback(IHnSdkToLbsCallback callback, String packageName)
                    throws RemoteException {
                return call(5, data -> {
                    data.writeStrongInterface(callback);
                    data.writeString(packageName);
                }, reply -> reply.readInt() != 0);
            }

            @Override
            public IntegerListHolder addCellFenceExt(List<RangedIntegerListParcel> fences, String packageName)
                    throws RemoteException {
                return call(6, data -> {
                    data.writeTypedList(fences);
                    data.writeString(packageName);
                }, reply -> readNullable(reply, IntegerListHolder.CREATOR));
            }

            @Override
            public int operateCellFenceExt(int operation, int[] fenceIds, String packageName)
                    throws RemoteException {
                return call(7, data -> {
                    data.writeInt(operation);
                    data.writeIntArray(fenceIds);
                    data.writeString(packageName);
                }, Parcel::readInt);
            }

            @Override
            public int[] addGeofence(List<LocationInfo> geofences, String packageName) throws RemoteException {
                return call(8, data -> {
                    data.writeTypedList(geofences);
                    data.writeString(packageName);
                }, Parcel::createIntArray);
            }

            @Override
            public void removeGeofence(int[] fenceIds, String packageName) throws RemoteException {
                call(9, data -> {
                    data.writeIntArray(fenceIds);
                    data.writeString(packageName);
                }, reply -> null);
            }

            @Override
            public WifiFenceResult addWifiFence(List<WifiFence> fences, String packageName)
                    throws RemoteException {
                return call(10, data -> {
                    data.writeTypedList(fences);
                    data.writeString(packageName);
                }, reply -> readNullable(reply, WifiFenceResult.CREATOR));
            }

            @Override
            public int operateWifiFence(int operation, int[] fenceIds, String packageName)
                    throws RemoteException {
                return call(11, data -> {
                    data.writeInt(operation);
                    data.writeIntArray(fenceIds);
                    data.writeString(packageName);
                }, Parcel::readInt);
            }
        }
    }
}
