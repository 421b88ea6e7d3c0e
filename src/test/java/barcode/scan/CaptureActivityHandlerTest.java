package barcode.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hihonor.mms.R;
import com.hihonor.rcs.scan.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;

import scan.ScanHelper;

/** A preview frame without a code fails to decode: the scanner stays open and decodes the next frame. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityHandlerTest {
    private static final String TEXT = "https://example.com/contact/42";

    @Test
    public void frameWithoutCodeAsksForNextFrame() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        Camera camera = CameraManager.getInstance().getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();

        byte[] blank = frame(size.width, size.height, null);
        shadowOf(camera).invokePreviewCallback(blank);
        camera.setOneShotPreviewCallback(null); // the camera hands a one-shot callback one frame
        // Only the scanner's request for the next frame lets the camera hand over the one with the code.
        byte[] withCode = frame(size.width, size.height, TEXT);
        long deadline = System.currentTimeMillis() + 10000;
        while (!scanner.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(camera).invokePreviewCallback(withCode);
        }
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals(TEXT, ScanHelper.getScanResult(shadowOf(scanner).getResultIntent(), "test"));
    }

    /** An NV21 preview frame: white, with the QR code of the text given (if any) in black at its centre. */
    public static byte[] frame(int width, int height, String text) throws Exception {
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        if (text == null) {
            return frame;
        }
        int side = Math.min(width, height) / 3;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
