/*
 * Host-supplied helpers installed through RcsMessageFeature.setCallbackRcsTool: number filtering,
 * database replacement and matching, Afw queries, a location link, an orientation value for a
 * content Uri, and opening a settings screen.
 */
package app.rcs.api;

import android.content.Context;
import android.net.Uri;

public interface RcsToolCallback {
    int getAfwModeSub();

    String filterVcardNumbers(String number);

    String replaceNumberFromDatabase(String number, Context uiContext);

    boolean isAfwEnable();

    boolean isNumbersMatched(String number1, String number2);

    String getLocationWebLink(Context context);

    int getOrientation(Context inContext, Uri contentUri);

    void startRcsSettingsPreferenceActivity(Context context);
}
