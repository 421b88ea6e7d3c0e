/*
 * Runs on the decode thread and turns each preview frame into a ZXing decode attempt, reporting
 * the outcome through the fragment's decode handler. A decode message carries the frame bytes in
 * obj and the width and height in arg1 and arg2; in portrait the bytes are first rotated so the
 * reader sees an upright image. Each attempt that reaches the end posts either decode_succeeded or
 * decode_failed, and a quit message ends the thread's looper.
 */
package barcode.scan;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.camera.CameraManager;
import app.camera.PreviewLuminanceSource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.hihonor.mms.R;
import com.hihonor.rcs.scan.CaptureFragment;
import rcs.RcsLog;

import java.util.concurrent.ConcurrentHashMap;

final class DecodeHandler extends Handler {
    private final CaptureFragment activity;

    private final MultiFormatReader reader;

    DecodeHandler(CaptureFragment motionEventCallback,
        ConcurrentHashMap<DecodeHintType, Object> decodeHints) {
        reader = new MultiFormatReader();
        // Hints are set once here; decodeWithState reuses them for every frame instead of applying
        // them again.
        reader.setHints(decodeHints);
        activity = motionEventCallback;
    }

    @Override
    public void handleMessage(Message message) {
        if (message == null) {
            return;
        }
        if (message.what == R.id.decode) {
            Object object = message.obj;
            if (object instanceof byte[]) {
                byte[] data = (byte[]) object;
                decode(data, message.arg1, message.arg2);
            }
        } else if (message.what == R.id.quit) {
            // This handler runs on the decode thread, so this is that thread's looper; quitting it
            // lets Looper.loop in DecodeThread.run return so the thread can end.
            Looper looper = Looper.myLooper();
            if (looper != null) {
                looper.quit();
            }
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        int widthValue = width;
        int heightValue = height;
        byte[] actualByte = data;
        if (activity.getActivity().getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_PORTRAIT) {
            // Rotate the frame by 90 degrees for portrait orientation
            byte[] rotatedData = new byte[data.length];
            // Frames shorter than width*height+height bytes are dropped without posting any result
            // message; the rotation reads and writes only the first width*height bytes.
            if (height * width + height > data.length) {
                return;
            }

            for (int x = 0; x < height; x++) {
                for (int y = 0; y < width; y++) {
                    // Clockwise turn: source row x, column y goes to row y, column height-1-x of a
                    // height-wide image. With width 4 and height 3, source index 1*4+2=6 lands at
                    // 2*3+3-1-1=7.
                    int xStart = y * height + height - x - 1;
                    int xEnd = x * width + y;
                    rotatedData[xStart] = data[xEnd];
                }
            }
            actualByte = rotatedData;
            // Width and height swap to describe the rotated buffer.
            widthValue = height;
            heightValue = width;
        }

        try {
            PreviewLuminanceSource source = CameraManager.getInstance()
                .buildLuminanceSource(actualByte, widthValue, heightValue);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            rawResult = reader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            RcsLog.error("DecodeHandler", "decode error " + re.getLocalizedMessage());
        } catch (IllegalArgumentException illegalArgumentException) {
            RcsLog.error("DecodeHandler", "decode error Both dimensions must be greater than 0");
        } finally {
            // Clears the reader's per-decode state whether or not this frame decoded.
            reader.reset();
        }
        if (rawResult != null) {
            Message message = Message.obtain(activity.getDecodeHandler(),
                R.id.decode_succeeded, rawResult);
            message.sendToTarget();
        } else {
            Message message = Message.obtain(activity.getDecodeHandler(), R.id.decode_failed);
            message.sendToTarget();
        }
    }
}
