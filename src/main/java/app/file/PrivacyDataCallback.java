/*
 * Callback that receives a context and a map of string results.
 */
package app.file;

import android.content.Context;

import java.util.HashMap;

public interface PrivacyDataCallback {
    void onResult(Context context, HashMap<String, String> hashMap);
}
