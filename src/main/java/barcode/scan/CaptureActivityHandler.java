/*
 * Drives the scan loop from the calling thread: it starts a decode thread, asks the camera for one
 * preview frame at a time for that thread's handler, and reacts to the result messages that come
 * back. A State value gates the loop: PREVIEW while a frame is out for decoding, SUCCESS after a
 * result, DONE after shutdown. A failed decode requests the next frame at once, a success pauses
 * until restart_preview, and quitSynchronously stops the camera and ends the thread.
 */
package barcode.scan;

import android.os.Handler;
import android.os.Message;

import app.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.rcs.scan.CaptureFragment;
import com.hihonor.rcs.scan.view.ViewfinderView;
import scan.viewfinder.ResultPointForwarder;

import java.util.Vector;

/**
 * Capture Activity Handler
 * This class handles messages sent about camera/barcode scanning events.
 * Capture activity handler processing messages of scan component
 */
public final class CaptureActivityHandler extends Handler {
    private final CaptureFragment activity;

    private final DecodeThread decodeThread;

    private State state;

    public CaptureActivityHandler(CaptureFragment activity, Vector<BarcodeFormat> decodeFormats,
        String characterSet, ViewfinderView view) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, characterSet,
            new ResultPointForwarder(view));
        decodeThread.start();
        // Set to SUCCESS first because restartPreviewAndDecode acts only in that state, so the
        // call below makes the first frame request.
        state = State.SUCCESS;
        CameraManager.getInstance().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message == null) {
            return;
        }
        if (message.what == R.id.auto_focus) {
            // Focus is re-requested only while a frame is pending, so the focus cycle stops after
            // a result or after shutdown.
            if (state == State.PREVIEW) {
                CameraManager.getInstance().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            Object messageObject = message.obj;
            if (messageObject instanceof Result) {
                activity.handleDecodeResult((Result) messageObject);
            }
        } else if (message.what == R.id.decode_failed) {
            // A failed frame keeps the loop going by asking for the next preview frame for the
            // decode thread.
            state = State.PREVIEW;
            CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(),
                R.id.decode);
        }
    }

    public void quitSynchronously() {
        // Set first so later auto_focus messages no longer request focus and restart_preview does
        // nothing.
        state = State.DONE;
        CameraManager.getInstance().stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            // Blocks until the decode thread's looper quits; if interrupted, the wait ends early
            // and the removals below still run.
            decodeThread.join();
        } catch (InterruptedException e) {
            CspLog.d("CaptureActivityHandler", "quitSynchronously InterruptedException");
        }

        // Drops result messages still queued on this handler, so none is handled after shutdown.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        removeMessages(R.id.decode);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(),
                R.id.decode);
            CameraManager.getInstance().requestAutoFocus(this, R.id.auto_focus);
            activity.clearViewfinder();
        }
    }

    private enum State {
        PREVIEW, SUCCESS, DONE
    }
}
