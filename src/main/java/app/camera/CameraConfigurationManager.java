package app.camera;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;

import com.hihonor.cspcommon.CspLog;

import java.util.List;

/**
 * Reads the screen size and picks the camera preview size and format used by CameraManager.
 */
public final class CameraConfigurationManager {
    private static final String TAG = "CameraConfiguration";

    private final Activity activity;

    private Point screenResolution;

    private Point cameraResolution;

    private int previewFormat;

    private String previewFormatString;

    public CameraConfigurationManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reads the screen size in the current orientation and sets the preview size closest to it.
     */
    public void setConfiguration(Camera camera, Configuration configuration) {
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        screenResolution = screen;
        Camera.Parameters parameters = camera.getParameters();
        previewFormat = parameters.getPreviewFormat();
        previewFormatString = parameters.get("preview-format");
        // Preview sizes are landscape, so a portrait screen is compared with its sides swapped.
        boolean isPortrait = configuration != null
                && configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        Point wanted = isPortrait ? new Point(screen.y, screen.x) : screen;
        cameraResolution = findPreviewSize(parameters, wanted);
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        camera.setParameters(parameters);
        CspLog.info(TAG, "screen " + screenResolution + ", preview " + cameraResolution);
    }

    public void setDisplayOrientation(Camera camera, int degrees) {
        camera.setDisplayOrientation(degrees);
    }

    private Point findPreviewSize(Camera.Parameters parameters, Point wanted) {
        Camera.Size current = parameters.getPreviewSize();
        Point best = new Point(current.width, current.height);
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null) {
            return best;
        }
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - wanted.x) + Math.abs(size.height - wanted.y);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = new Point(size.width, size.height);
            }
        }
        return best;
    }

    public Point getScreenResolution() {
        return screenResolution;
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    public int getPreviewFormat() {
        return previewFormat;
    }

    public String getPreviewFormatString() {
        return previewFormatString;
    }
}
