package scan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.rcs.scan.CaptureActivity;

/**
 * Starts the QR code scanner for a result and reads the scanned text out of that result.
 */
public final class ScanHelper {
    private static final String TAG = "ScanHelper";

    private static final String EXTRA_SCAN_RESULT = "scan_result";

    private ScanHelper() {
    }

    public static void startScanActivity(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivityForResult(new Intent(activity, CaptureActivity.class), requestCode);
        } catch (ActivityNotFoundException e) {
            CspLog.error(TAG, "startScanActivity: no scanner");
        }
    }

    /**
     * The result that the scanner returns for a decoded text.
     */
    public static Intent createResult(String text) {
        return new Intent().putExtra(EXTRA_SCAN_RESULT, text);
    }

    /**
     * The scanned text, or null when the result holds none.
     */
    public static String getScanResult(Intent data, String caller) {
        String text = data == null ? null : data.getStringExtra(EXTRA_SCAN_RESULT);
        CspLog.info(TAG, caller + " scan result " + (text == null ? "empty" : "received"));
        return text;
    }
}
