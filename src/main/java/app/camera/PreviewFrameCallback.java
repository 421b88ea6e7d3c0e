package app.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.hihonor.cspcommon.CspLog;

/**
 * Hands each preview frame to the handler that asked for it, with the preview width in arg1 and
 * its height in arg2.
 */
public final class PreviewFrameCallback implements Camera.PreviewCallback {
    private final CameraConfigurationManager configManager;

    private final boolean oneShotPreview;

    private Handler handler;

    private int messageId;

    public PreviewFrameCallback(CameraConfigurationManager configManager, boolean oneShotPreview) {
        this.configManager = configManager;
        this.oneShotPreview = oneShotPreview;
    }

    public void setCallbackTarget(Handler handler, int messageId) {
        this.handler = handler;
        this.messageId = messageId;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.getCameraResolution();
        // A continuous callback is stopped so that frames arrive only when asked for.
        if (!oneShotPreview) {
            camera.setPreviewCallback(null);
        }
        if (handler != null && cameraResolution != null) {
            Message message = handler.obtainMessage(messageId, cameraResolution.x,
                    cameraResolution.y, data);
            message.sendToTarget();
            // One frame per request; the next request sets the target again.
            handler = null;
        } else {
            CspLog.debug("PreviewFrameCallback", "Got preview frame, but no handler for it");
        }
    }
}
