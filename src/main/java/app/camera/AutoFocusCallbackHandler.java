/*
 * Forwards the camera's auto-focus result to a Handler chosen by setCallbackTarget, as a message
 * sent after 1500 ms whose object is the boxed success flag; each target set gets at most one
 * message.
 */
package app.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.hihonor.cspcommon.CspLog;

public final class AutoFocusCallbackHandler implements Camera.AutoFocusCallback {

    private Handler handler;
    private int messageId;

    public void setCallbackTarget(Handler handler, int messageId) {
        this.handler = handler;
        this.messageId = messageId;
    }

    @Override
    public void onAutoFocus(boolean success, Camera ignored) {
        if (handler != null) {
            Message message = handler.obtainMessage(messageId, success);
            handler.sendMessageDelayed(message, 1500L);
            // Clearing the target means later callbacks are only logged until setCallbackTarget is
            // called again.
            handler = null;
        } else {
            CspLog.debug("AutoFocusCallback",
                "Got auto-focus callback, but no handler for it");
        }
    }

}
