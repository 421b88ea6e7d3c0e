/*
 * Owns the thread that runs the decode handler: the constructor builds the ZXing hint map, and run
 * creates a looper and the handler on this thread. The thread must be started before getHandler,
 * which blocks on a one-shot latch until run has published the handler.
 */
package barcode.scan;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.rcs.scan.CaptureFragment;

import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {
    private final CaptureFragment activity;

    private final CountDownLatch handlerReady;

    private final ConcurrentHashMap<DecodeHintType, Object> decodeHints;

    private Handler handler;

    DecodeThread(CaptureFragment activity, Vector<BarcodeFormat> decodeFormats, String characterSet,
        ResultPointCallback resultPointCallback) {
        this.activity = activity;
        handlerReady = new CountDownLatch(1);
        // Sized for the three hints below. ConcurrentHashMap rejects null values, so the character
        // set is added only when non-null and a null resultPointCallback throws here.
        decodeHints = new ConcurrentHashMap<>(3);
        Vector<BarcodeFormat> formats = decodeFormats;
        // A null or empty list falls back to a new vector holding the default formats.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            formats = new Vector<BarcodeFormat>();
            formats.addAll(DecodeFormats.DEFAULT_FORMATS);
        }
        decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (characterSet != null) {
            decodeHints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        decodeHints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            CspLog.d("DecodeThread", "getHandler  InterruptedException");
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity, decodeHints);
        handlerReady.countDown();
        Looper.loop();
    }
}
