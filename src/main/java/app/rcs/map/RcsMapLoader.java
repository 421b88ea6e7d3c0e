package app.rcs.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rcs.filetrans.GeoLocation;

/**
 * Shows a shared location on a map, and reads and writes the text that carries a location in a
 * message: the place name, the address and a map link ending in "latitude,longitude", one per
 * line, for example "Park\nMain St\nhttps://maps.google.com/maps?q=12.5,45.3".
 */
public abstract class RcsMapLoader {
    public static final String KEY_TITLE = "title";

    public static final String KEY_SUBTITLE = "subtitle";

    public static final String KEY_LATITUDE = "latitude";

    public static final String KEY_LONGITUDE = "longitude";

    public static final String KEY_LOCATION_INFO = "locationinfo";

    public static final String KEY_IS_LOCATION = "islocation";

    /**
     * The content type of an RCS message that carries a location (the GSMA geolocation push).
     */
    public static final String LOCATION_CONTENT_TYPE = "application/vnd.gsma.rcspushlocation+xml";

    private static final String TAG = "RcsMapLoader";

    private static final Pattern MAP_LINK = Pattern.compile(
            "^https?://\\S+[?&](?:q|location)=(-?\\d+(?:\\.\\d+)?),(-?\\d+(?:\\.\\d+)?)$");

    /**
     * Opens a map at the location that showParams gives by latitude, longitude, title and
     * subtitle.
     */
    public abstract void showLocation(Context context, HashMap<String, String> showParams);

    /**
     * Sends the location that a map page returned (its extras, as MapBaseFragment.showMapImage
     * sets them) to the RCS group.
     */
    public void handleResult(Intent data, String groupId) {
        if (data == null || data.getExtras() == null) {
            return;
        }
        HashMap<String, String> extras = new HashMap<>();
        for (String key : new String[] {KEY_TITLE, KEY_SUBTITLE, KEY_LATITUDE, KEY_LONGITUDE}) {
            extras.put(key, data.getStringExtra(key));
        }
        GeoLocation location = parseLocationMap(extras);
        if (location == null) {
            return;
        }
        // The group call takes the address before the name.
        FeatureManager.getBackgroundRcsTransaction().sendGroupLocation(groupId, location.latitude,
                location.longitude, location.address, location.label);
    }

    public static boolean isLocationType(String contentType) {
        return LOCATION_CONTENT_TYPE.equalsIgnoreCase(contentType);
    }

    public static boolean isMapBody(String body) {
        return parseLocation(body) != null;
    }

    /**
     * The location a message body carries, or null when the body is no location.
     */
    public static GeoLocation parseLocation(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        String[] lines = body.replaceAll("\\s+$", "").split("\n");
        if (lines.length < 3) {
            return null;
        }
        Matcher matcher = MAP_LINK.matcher(lines[lines.length - 1].trim());
        if (!matcher.matches()) {
            return null;
        }
        double latitude = Double.parseDouble(matcher.group(1));
        double longitude = Double.parseDouble(matcher.group(2));
        // Everything between the name and the link is the address.
        StringBuilder address = new StringBuilder(lines[1]);
        for (int i = 2; i < lines.length - 1; i++) {
            address.append('\n').append(lines[i]);
        }
        return new GeoLocation(latitude, longitude, lines[0], address.toString());
    }

    /**
     * The location held by the extras of a location attachment, as getLocationParams makes them.
     */
    public static GeoLocation parseLocationMap(HashMap<String, String> extras) {
        if (extras == null) {
            return null;
        }
        try {
            return new GeoLocation(Double.parseDouble(extras.get(KEY_LATITUDE)),
                    Double.parseDouble(extras.get(KEY_LONGITUDE)), extras.get(KEY_TITLE),
                    extras.get(KEY_SUBTITLE));
        } catch (NumberFormatException | NullPointerException e) {
            CspLog.error(TAG, "parseLocationMap: no coordinates");
            return null;
        }
    }

    /**
     * The extras of a location attachment for the location in body, or null when it holds none.
     */
    public static HashMap<String, String> getLocationParams(String body) {
        GeoLocation location = parseLocation(body);
        if (location == null) {
            return null;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_TITLE, location.label);
        params.put(KEY_SUBTITLE, location.address);
        params.put(KEY_LATITUDE, String.valueOf(location.latitude));
        params.put(KEY_LONGITUDE, String.valueOf(location.longitude));
        params.put(KEY_IS_LOCATION, String.valueOf(true));
        params.put(KEY_LOCATION_INFO, body.trim());
        return params;
    }

    /**
     * The text of the location in body with the map link of the current network's region, or the
     * body unchanged when it holds no location.
     */
    public static String getLocationText(Context context, String body) {
        GeoLocation location = parseLocation(body);
        if (location == null) {
            return body;
        }
        return buildLocationText(context, location.label, location.address, location.latitude,
                location.longitude);
    }

    public static String buildLocationText(Context context, String title, String subtitle,
            double latitude, double longitude) {
        return title + "\n" + subtitle + "\n" + LayoutUtils.getCoordinatePrefix(context)
                + BigDecimal.valueOf(latitude).toPlainString() + ","
                + BigDecimal.valueOf(longitude).toPlainString();
    }

    /**
     * The picture of the location in body: the map image saved when it was picked, else the
     * default map image. Null when body holds no location or the picture cannot be written.
     */
    public static Uri getLocationImageUri(String body) {
        GeoLocation location = parseLocation(body);
        if (location == null) {
            return null;
        }
        Context context = MmsApp.getApplication();
        File file = getLocationImageFile(context, location.latitude, location.longitude);
        if (file.exists()) {
            return Uri.fromFile(file);
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.rcs_map_item_default_image);
        return saveLocationImage(context, bitmap, location.latitude, location.longitude);
    }

    /**
     * Saves the picture of a location where getLocationImageUri finds it.
     */
    public static Uri saveLocationImage(Context context, Bitmap bitmap, double latitude,
            double longitude) {
        if (bitmap == null) {
            return null;
        }
        File file = getLocationImageFile(context, latitude, longitude);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            CspLog.error(TAG, "saveLocationImage failed");
            return null;
        }
        return Uri.fromFile(file);
    }

    private static File getLocationImageFile(Context context, double latitude, double longitude) {
        File dir = new File(context.getCacheDir(), "location");
        if (!dir.exists() && !dir.mkdirs()) {
            CspLog.error(TAG, "cannot create " + dir.getName());
        }
        return new File(dir, String.format(Locale.ROOT, "location_%f_%f.png", latitude, longitude));
    }
}
