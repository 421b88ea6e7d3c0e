package permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.fileloader.PermissionSettingsDialogBuilder;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

/**
 * What happens when the user refused a permission for good: the system no longer asks, so the
 * user is offered the app's settings page, where it can be granted.
 */
public final class PermissionSplitUtils {
    private static final String TAG = "PermissionSplitUtils";

    private PermissionSplitUtils() {
    }

    public static void handleRejectedPermissions(Activity activity, String[] permissions, int requestCode) {
        if (activity == null || activity.isFinishing() || permissions == null) {
            return;
        }
        for (String permission : permissions) {
            // While the system still asks, the user may grant it the next time.
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return;
            }
        }
        CspLog.i(TAG, "permissions refused for good, request " + requestCode);
        new PermissionSettingsDialogBuilder(activity)
                .setMessage(R.string.permission_rejected_message)
                .setPositiveButton(R.string.permission_go_to_settings, (dialog, which) -> openSettings(activity))
                .setNegativeButton(R.string.cancel_btn, null)
                .create()
                .show();
    }

    private static void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CspLog.w(TAG, "no settings screen");
        }
    }
}
