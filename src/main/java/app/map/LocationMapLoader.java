/*
 * Shows a location by starting a location-viewing activity in "look" mode, passing on the
 * latitude, longitude, title and subtitle taken from the given parameter map.
 */
package app.map;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import app.rcs.map.RcsMapLoader;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.rcs.utils.map.impl.RcsGaodeLocationActivity;

import java.util.HashMap;

public class LocationMapLoader extends RcsMapLoader {

    @Override
    public void showLocation(Context context, HashMap<String, String> showParams) {

        // Either argument being null makes the call do nothing.
        if (context == null || showParams == null) {
            return;
        }

        Intent intent = new Intent(context, RcsGaodeLocationActivity.class);
        intent.putExtra("type", "look");
        // Keys missing from the map are put as null extras rather than skipped.
        intent.putExtra("latitude",
                showParams.get("latitude"));
        intent.putExtra("longitude",
                showParams.get("longitude"));
        intent.putExtra("title",
                showParams.get("title"));
        intent.putExtra("subtitle",
                showParams.get("subtitle"));
        // If no activity can handle the intent, the failure is only logged and nothing is shown.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CspLog.d("RcsGaodeMapLoader", "loadMap fail");
        }
    }

}
