package com.hihonor.rcs.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.camera.CameraManager;

import barcode.scan.CaptureActivityHandlerTest;

import com.hihonor.mms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

import scan.ScanHelper;

/**
 * Scanning a QR code: the scanner that ScanHelper starts opens the camera, decodes a preview frame
 * on its decode thread and returns the code's text as its result.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureFragmentTest {
    private static final String TEXT = "sip:12599@botplatform.rcs.example.com";

    @Test
    public void scannedQrCodeIsTheResult() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);

        Activity caller = Robolectric.setupActivity(Activity.class);
        ScanHelper.startScanActivity(caller, 100);
        Intent started = shadowOf(caller).getNextStartedActivity();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        assertEquals(scanner.getString(R.string.scan_code), scanner.getTitle().toString());

        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        Camera camera = CameraManager.getInstance().getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(CaptureActivityHandlerTest.frame(size.width, size.height, TEXT));

        long deadline = System.currentTimeMillis() + 10000;
        while (!scanner.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals(TEXT, ScanHelper.getScanResult(shadowOf(scanner).getResultIntent(), "test"));
    }
}
