package com.hihonor.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.location.Location;
import android.os.Looper;

import com.hihonor.lbs.altitude.ISatelliteLocationListener;
import com.hihonor.lbs.batch.IHnSdkToServiceBatchCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.geo.LocationInfo;
import app.wifi.WifiFence;
import app.wifi.WifiFenceResult;
import parcel.model.IntegerListHolder;
import parcel.model.RangedIntegerListParcel;
import satellite.location.SatelliteLocation;

@RunWith(RobolectricTestRunner.class)
public class IplManagerTest {
    /** The location service as far as batching goes: it starts a batch and keeps the callback. */
    private static class BatchService extends IHonorHiGeoService.Stub {
        IHnSdkToServiceBatchCallback batchCallback;

        @Override
        public void registerHnSdkToServiceBatchCallback(IHnSdkToServiceBatchCallback callback, String packageName) {
            batchCallback = callback;
        }

        @Override
        public boolean startBatch(String packageName) {
            return true;
        }

        @Override
        public SatelliteLocation getNowAltitudeDuringSatelliteModeV2(int type) {
            return null;
        }

        @Override
        public void registerSatelliteLocationListener(long minTime, long minDistance, int provider,
                String packageName, ISatelliteLocationListener listener) {
        }

        @Override
        public boolean registerHnSdkToLbsCallback(IHnSdkToLbsCallback callback, String packageName) {
            return true;
        }

        @Override
        public IntegerListHolder addCellFenceExt(List<RangedIntegerListParcel> fences, String packageName) {
            return new IntegerListHolder();
        }

        @Override
        public int operateCellFenceExt(int operation, int[] fenceIds, String packageName) {
            return 0;
        }

        @Override
        public int[] addGeofence(List<LocationInfo> geofences, String packageName) {
            return new int[0];
        }

        @Override
        public void removeGeofence(int[] fenceIds, String packageName) {
        }

        @Override
        public WifiFenceResult addWifiFence(List<WifiFence> fences, String packageName) {
            return new WifiFenceResult();
        }

        @Override
        public int operateWifiFence(int operation, int[] fenceIds, String packageName) {
            return 0;
        }
    }

    @Test
    public void batchedLocationsReachTheCallbackGivenToStartBatch() throws Exception {
        ShadowSystemProperties.override("ro.build.version.magic", "7.1.0");
        Application app = RuntimeEnvironment.getApplication();
        BatchService service = new BatchService();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.hihonor.lbs", "com.hihonor.lbs.HnLBSService"), service);
        IplManager manager = new IplManager(app, null);
        manager.connectService();
        shadowOf(Looper.getMainLooper()).idle();

        List<Location> received = new ArrayList<>();
        assertTrue(manager.startBatch(received::addAll));
        assertNotNull(service.batchCallback);
        Location fix = new Location("gps");
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        service.batchCallback.getBatchLocations(Collections.singletonList(fix));

        assertEquals(Collections.singletonList(fix), received);
    }
}
