package app.camera;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hihonor.cspcommon.CspLog;
import com.android.mms.attachment.ui.mediapicker.CameraParametersHelper;

import java.io.IOException;

/**
 * Wraps the camera used for scanning: opening, preview, auto focus, torch and cropping of the
 * preview frames.
 */
public final class CameraManager {

    /**
     * Read by buildFramingRect and used as they stand, so they start at -1 until set.
     */
    public static int frameWidth = -1;
    public static int frameHeight = -1;
    public static int frameTop = -1;
    public static int frameBottomOffset = -1;
    /**
     * Stays null until initialize is called, and getInstance returns it as is.
     */
    private static CameraManager instance;
    private final CameraConfigurationManager configManager;
    private final boolean oneShotPreview;
    private final PreviewFrameCallback previewCallback;
    private final AutoFocusCallbackHandler autoFocusCallback;
    private Camera camera;
    private Rect framingRect;
    private boolean previewing;
    private Configuration configuration;

    private CameraManager(Activity activity) {
        this.configManager = new CameraConfigurationManager(activity);
        // Always one-shot, so every frame needs its own requestPreviewFrame call.
        oneShotPreview = true;
        previewCallback = new PreviewFrameCallback(this.configManager, oneShotPreview);
        autoFocusCallback = new AutoFocusCallbackHandler();
    }

    /**
     * Gets the camera display orientation.
     */
    private int getDisplayOrientation(Activity activity, Camera.CameraInfo cameraInfo) {
        // 获取准确的竖屏展示角度，传递给底层屏幕显示用
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degree = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 0;
                break;
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
            default:
                break;
        }
        // Adding 360 keeps the value non-negative before the modulo. For example, sensor 90 and
        // rotation 270 give (90 - 270 + 360) % 360 = 180.
        return (cameraInfo.orientation - degree + 360) % 360;
    }

    public static CameraManager getInstance() {
        return instance;
    }

    /**
     * Initializes this static object with the Context of the calling Activity.
     *
     * @param context The Activity which wants to use the camera.
     */
    public static void initialize(Activity context) {
        // Each call replaces the instance without closing a camera held by the previous one.
        instance = new CameraManager(context);
    }

    /**
     * A factory method to build the appropriate LuminanceSource object based on the format of the
     * preview buffers, as described by Camera.Parameters.
     *
     * @param data  A preview frame.
     * @param width The width of the image.
     * @param height The height of the image.
     *
     * @return A PreviewLuminanceSource instance.
     */
    public PreviewLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        int previewFormat = configManager.getPreviewFormat();
        String previewFormatString = configManager.getPreviewFormatString();
        switch (previewFormat) {
            // YUV formats whose luminance plane comes first can be cropped directly.
            case ImageFormat.NV16:
            // In NV16 and NV21 the luminance plane comes first, so the crop works on the leading
            // width*height bytes.
            case ImageFormat.NV21:
                return new PreviewLuminanceSource(data, width, height, rect.left, rect.top,
                        rect.width(), rect.height());
            default:
                // Planar YUV 4:2:0 is only recognised by its format string.
                if ("yuv420p".equals(previewFormatString)) {
                    return new PreviewLuminanceSource(data, width, height, rect.left, rect.top,
                            rect.width(), rect.height());
                }
        }
        CspLog.debug("CameraOperator",
                "Unsupported picture format: " + previewFormat + '/' + previewFormatString);
        // Any other preview format is rejected here rather than decoded.
        throw new IllegalArgumentException("Unsupported picture format: " + previewFormat + '/'
                + previewFormatString);
    }

    /**
     * Closes the camera driver if still in use.
     */
    public void closeDriver() {
        if (camera != null) {
            // The state tracker is reset before the camera is released.
            CameraStateTracker.reset();
            camera.release();
            camera = null;
        }
    }

    /**
     * Enable flash for camera.
     */
    public void enableTorch() {
        if (camera != null) {
            Camera.Parameters parameters = CameraParametersHelper.getParametersSafely(camera);
            if (parameters == null) {
                return;
            }
            parameters.setFlashMode("torch");
            camera.setParameters(parameters);
            // Preview is started again after the parameter change; the previewing flag is left as
            // it is.
            camera.startPreview();
        }
    }

    public AutoFocusCallbackHandler getAutoFocusCallback() {
        return autoFocusCallback;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Return the rect of framing camera.
     *
     * @return Rect
     */
    public Rect buildFramingRect() {
        Point screenResolution = configManager.getScreenResolution();
        if (camera == null || screenResolution == null) {
            // Camera not opened or screen size not known
            return null;
        }
        int width = frameWidth;
        // Centres the frame horizontally. For example, a 1080 wide screen with frameWidth 600
        // gives left 240 and right 840.
        int left = (screenResolution.x - width) / 2;
        int bottom = screenResolution.y;
        if (configuration != null && configuration.orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the bottom edge is raised by frameBottomOffset from the screen bottom.
            bottom -= frameBottomOffset;
        }
        return new Rect(left, frameTop, left + width, bottom);
    }

    /**
     * Return the rect of framing in preview.
     *
     * @return Rect
     */
    public Rect getFramingRectInPreview() {
        Rect viewRect = new Rect(buildFramingRect());
        Point cameraResolution = configManager.getCameraResolution();
        Point screenResolution = configManager.getScreenResolution();
        if (cameraResolution == null || screenResolution == null) {
            // Resolutions not known, keep the unscaled rect
            CspLog.warn("CameraOperator",
                "getFramingRectInPreview cameraResolution or screenResolution is null");
            return viewRect;
        }
        if (configuration != null && configuration.orientation
            == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the camera resolution is landscape, so screen x scales by camera y and
            // screen y by camera x. Multiplying before dividing keeps integer precision: top 500
            // with camera x 1920 and screen y 2340 gives 960000 / 2340 = 410.
            viewRect.left = viewRect.left * cameraResolution.y
                    / screenResolution.x;
            viewRect.right = viewRect.right * cameraResolution.y
                    / screenResolution.x;
            viewRect.top = viewRect.top * cameraResolution.x
                    / screenResolution.y;
            viewRect.bottom = viewRect.bottom * cameraResolution.x
                    / screenResolution.y;
        } else {
            viewRect.left = viewRect.left * cameraResolution.x
                    / screenResolution.x;
            viewRect.right = viewRect.right * cameraResolution.x
                    / screenResolution.x;
            viewRect.top = viewRect.top * cameraResolution.y
                    / screenResolution.y;
            viewRect.bottom = viewRect.bottom * cameraResolution.y
                    / screenResolution.y;
        }

        return viewRect;
    }

    public PreviewFrameCallback getPreviewCallback() {
        return this.previewCallback;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public boolean isTorchOn() {
        if (camera != null) {
            Camera.Parameters cp = CameraParametersHelper.getParametersSafely(camera);
            if (cp == null) {
                return false;
            }
            // Returns false when the camera is closed or its parameters are unavailable.
            return Camera.Parameters.FLASH_MODE_TORCH.equals(cp.getFlashMode());
        }
        return false;
    }

    public boolean isOneShotPreview() {
        return oneShotPreview;
    }

    /**
     * Opens the camera driver and initializes the hardware parameters.
     *
     * @param holder The surface object which the camera will draw preview frames into.
     *
     * @throws IOException Indicates the camera driver failed to open.
     */
    public void openDriver(SurfaceHolder holder, Activity activity) throws IOException {
        // A null activity returns without opening anything.
        if (activity == null) {
            return;
        }
        // Does nothing if the camera is already open.
        if (camera == null) {
            // Camera id 0 is opened, and the same id is used for getCameraInfo below.
            camera = Camera.open(0);
            if (camera == null) {
                throw new IOException();
            }
            camera.setPreviewDisplay(holder);
            if (activity.getResources() != null) {
                configuration = activity.getResources().getConfiguration();
            } else {
                // Without resources the camera stays open but unconfigured, and markOpened is not
                // reached.
                return;
            }
            configManager.setConfiguration(camera, configuration);
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(0, cameraInfo);
            int displayOrientation = getDisplayOrientation(activity, cameraInfo);
            configManager.setDisplayOrientation(camera, displayOrientation);
            CameraStateTracker.markOpened();
        }
    }

    public void requestAutoFocus(Handler handler, int message) {
        // The request is ignored unless the camera is open and previewing.
        if (camera != null && previewing) {
            autoFocusCallback.setCallbackTarget(handler, message);
            camera.autoFocus(autoFocusCallback);
        }
    }

    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewCallback.setCallbackTarget(handler, message);
            if (oneShotPreview) {
                camera.setOneShotPreviewCallback(previewCallback);
            } else {
                camera.setPreviewCallback(previewCallback);
            }
        }
    }

    /**
     * Changes only the flag; startPreview and stopPreview consult it to decide whether to act.
     */
    public void setPreviewing(boolean isPreviewing) {
        this.previewing = isPreviewing;
    }

    /**
     * Asks the camera hardware to begin drawing preview frames to the screen.
     */
    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /**
     * Tells the camera to stop drawing preview frames.
     */
    public void stopPreview() {
        if (camera != null && previewing) {
            // Only a continuous callback needs clearing, because a one-shot callback ends after
            // its frame.
            if (!oneShotPreview) {
                camera.setPreviewCallback(null);
            }
            camera.stopPreview();
            // Targets are cleared after stopping so that callbacks arriving late are not forwarded
            // to the old handler.
            previewCallback.setCallbackTarget(null, 0);
            autoFocusCallback.setCallbackTarget(null, 0);
            previewing = false;
        }
        if (framingRect != null) {
            framingRect = null;
        }
    }

    /**
     * Disable camera flash.
     */
    public void disableTorch() {
        if (camera != null) {
            Camera.Parameters parameters = CameraParametersHelper.getParametersSafely(camera);
            if (parameters == null) {
                return;
            }
            parameters.setFlashMode("off");
            camera.setParameters(parameters);
        }
    }
}
