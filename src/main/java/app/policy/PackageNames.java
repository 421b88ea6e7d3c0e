/*
 * Picks package names for the calendar, email, gallery, music, contacts and file manager apps,
 * preferring a vendor package when LayoutUtils reports it installed. Calendar and email results
 * are cached in static fields after the first lookup, while gallery and music are checked against
 * the application context on every call. Contacts and file manager return fixed names.
 */
package app.policy;

import android.content.Context;

import com.android.mms.MmsApp;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.mms.util.ActivityLauncher;

public class PackageNames {
    private static String calendarPackage = "com.android.calendar";
    private static String emailPackage = "com.android.email";
    /**
     * Once these flags are true, the matching getter returns the cached name without checking
     * again.
     */
    private static boolean calendarChecked = false;
    private static boolean emailChecked = false;

    /**
     * The context is used only on the first call; later calls return the cached name even if the
     * package has since been installed or removed.
     */
    public static String getCalendarPackage(Context context) {
        if (calendarChecked) {
            return calendarPackage;
        }
        if (LayoutUtils.isPackageInstalled(context, "com.hihonor.calendar")) {
            calendarPackage = "com.hihonor.calendar";
        }
        calendarChecked = true;
        return calendarPackage;
    }

    public static String getEmailPackage(Context context) {
        if (emailChecked) {
            return emailPackage;
        }
        if (LayoutUtils.isPackageInstalled(context, "com.hihonor.email")) {
            emailPackage = "com.hihonor.email";
        }
        emailChecked = true;
        return emailPackage;
    }

    public static String getGalleryPackage() {
        if (LayoutUtils.isPackageInstalled(MmsApp.getApplication().getApplicationContext(), "com.hihonor.photos")) {
            return "com.hihonor.photos";
        } else {
            return "com.android.gallery3d";
        }
    }

    /**
     * Tries three choices in order: the hnmusicplayer package, then whatever resolvePackageName
     * returns for com.hihonor.music, then the mediacenter default.
     */
    public static String getMusicPackage() {
        if (LayoutUtils.isPackageInstalled(MmsApp.getApplication().getApplicationContext(), "com.hihonor.hnmusicplayer")) {
            return "com.hihonor.hnmusicplayer";
        } else if (LayoutUtils.isPackageInstalled(MmsApp.getApplication().getApplicationContext(), ActivityLauncher.resolvePackageName("com.hihonor.music"))) {
            // resolvePackageName is called a second time here, and its result is returned.
            return ActivityLauncher.resolvePackageName("com.hihonor.music");
        } else {
            return "com.android.mediacenter";
        }
    }

    public static String getContactsPackage() {
        return "com.hihonor.contacts";
    }

    public static String getFileManagerPackage() {
        return "com.android.documentsui";
    }
}
