package com.hihonor.rcs.scan;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import app.camera.CameraManager;
import barcode.scan.CaptureActivityHandler;

import com.google.zxing.Result;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.rcs.scan.view.ViewfinderView;

import java.io.IOException;

import scan.ScanHelper;

/**
 * The scanner: shows the camera preview behind the viewfinder, decodes the frames on the decode
 * thread and returns the first decoded text to the caller as the activity result.
 */
public class CaptureFragment extends Fragment implements SurfaceHolder.Callback {
    private static final String TAG = "CaptureFragment";

    private CaptureActivityHandler handler;

    private ViewfinderView viewfinderView;

    private SurfaceView surfaceView;

    private boolean hasSurface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraManager.initialize(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.capture_fragment, container, false);
        surfaceView = root.findViewById(R.id.preview_view);
        viewfinderView = root.findViewById(R.id.viewfinder_view);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceHolder holder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            // The camera opens once the surface exists.
            holder.addCallback(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.getInstance().closeDriver();
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        CspLog.d(TAG, "surfaceChanged " + width + "x" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.getInstance().openDriver(holder, getActivity());
        } catch (IOException | RuntimeException e) {
            // No camera, or another app holds it: nothing can be scanned.
            CspLog.error(TAG, "initCamera failed: " + e.getClass().getSimpleName());
            finishWith(null);
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, null, null, viewfinderView);
        }
    }

    /**
     * The handler on the main thread that the decode thread reports its results to.
     */
    public Handler getDecodeHandler() {
        return handler;
    }

    /**
     * Redraws the viewfinder for the next decode cycle.
     */
    public void clearViewfinder() {
        viewfinderView.refresh();
    }

    /**
     * A code was decoded: its text becomes the result of the scan.
     */
    public void handleDecodeResult(Result result) {
        CspLog.info(TAG, "decoded " + result.getBarcodeFormat());
        finishWith(result.getText());
    }

    private void finishWith(String text) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (text == null) {
            activity.setResult(Activity.RESULT_CANCELED);
        } else {
            activity.setResult(Activity.RESULT_OK, ScanHelper.createResult(text));
        }
        activity.finish();
    }
}
