/*
 * Decides whether the user still has to accept the system manager's privacy agreement, and
 * launches its UserPrivacyActivity for a result. needsPrivacyAgreement is true only in the China
 * region, when the hsm.policy.status system setting reads 0 (0 is also the default when the
 * setting is unset), and when the activity resolves on the device. Two start methods serve
 * framework and AndroidX fragments; both ignore a null fragment and log, rather than throw, when
 * the activity is missing.
 */
package app.policy;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.android.mms.data.Contact;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.IntentFilterMatchLogger;

public class PrivacyPolicyUtil {

    private static boolean isPrivacyActivityPresent(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.hihonor.systemmanager",
                "com.hihonor.systemmanager.useragreement.UserPrivacyActivity");
        // With flags 0, resolveActivity returns null when no activity matches the explicit
        // component, so this reports whether the target exists.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
    public static boolean needsPrivacyAgreement(Context context) {
        if (context == null) {
            return false;
        }
        // The checks run in order and stop at the first false one, so the package manager is
        // queried only when the region and the setting both pass.
        return Contact.IS_CHINA_REGION
                && Settings.System.getInt(context.getContentResolver(), "hsm.policy.status", 0) == 0
                && isPrivacyActivityPresent(context);
    }

    public static void startPrivacyActivity(Fragment fragment, int requestCode) {
        if (fragment == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setPackage("com.hihonor.systemmanager");
        intent.setClassName("com.hihonor.systemmanager",
                "com.hihonor.systemmanager.useragreement.UserPrivacyActivity");
        // Only this framework-fragment variant logs the intent match before starting; the compat
        // variant does not.
        IntentFilterMatchLogger.logActivityMatch(fragment.getActivity(), intent);
        try {
            // The result returns to this fragment's onActivityResult with the given requestCode.
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            CspLog.d("MmsPolicyUtil", "startPrivacyActivity, No Activity found");
        }

    }

    public static void startPrivacyActivityCompat(androidx.fragment.app.Fragment fragment, int requestCode) {
        if (fragment == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setPackage("com.hihonor.systemmanager");
        intent.setClassName("com.hihonor.systemmanager",
                "com.hihonor.systemmanager.useragreement.UserPrivacyActivity");
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            CspLog.d("MmsPolicyUtil", "startPrivacyActivity, No Activity found");
        }

    }
}
