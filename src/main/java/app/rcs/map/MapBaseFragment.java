package app.rcs.map;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.mms.attachment.ui.mediapicker.MediaPicker;
import com.android.rcs.ui.RcsGroupChatComposeMessageFragment;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.ui.MagicActionBar;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the map screens. A map shows a shared location, or picks one to send: in the media
 * picker of a compose screen it hands the picked location, with a picture of it, to the handler
 * the compose screen gave it; on a page of its own it returns it as the page's result.
 */
public abstract class MapBaseFragment extends Fragment
        implements RcsGroupChatComposeMessageFragment.ActionCallback {
    /**
     * Sent to the compose screen's handler with the picked location (its attachment extras and
     * the picture's "uri") in obj; the compose screen then closes the media picker.
     */
    public static final int MSG_LOCATION_PICKED = 2001;

    public static final String KEY_IMAGE_URI = "uri";

    private static final String TAG = "MapBaseFragment";

    private MagicActionBar actionBar;

    private Handler handler;

    private MediaPicker mediaPicker;

    private boolean selected;

    /**
     * The map stops or starts following the user's gestures.
     */
    public abstract void disableMapGestures();

    public abstract void enableMapGestures();

    /**
     * The place a map shows or picks: its coordinates, name and address.
     */
    public static class LocationInfo {
        private double latitude;

        private double longitude;

        private String title;

        private String subtitle;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }
    }

    /**
     * The compose screen's media picker that holds this map, when it sits in one.
     */
    public void setMediaPicker(MediaPicker picker) {
        mediaPicker = picker;
    }

    public MediaPicker getMediaPicker() {
        return mediaPicker;
    }

    /**
     * Whether the map is the chooser the user works with; only then it follows gestures.
     */
    public void setSelected(boolean isSelected) {
        selected = isSelected;
        if (isSelected) {
            enableMapGestures();
        } else {
            disableMapGestures();
        }
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * True on the map's own page, and in a media picker while the picker is open on the map.
     */
    public boolean isMapShowing() {
        return mediaPicker == null || (mediaPicker.isOpen() && selected);
    }

    /**
     * The activity of the screen the map serves: the compose screen's when it sits in a picker.
     */
    public Activity getHostActivity() {
        if (mediaPicker != null && mediaPicker.getActivity() != null) {
            return mediaPicker.getActivity();
        }
        return getActivity();
    }

    public boolean isNetworkAvailable() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The bar of the map's own page: the toolbar in view when it holds one, else the activity's.
     */
    public MagicActionBar createMagicActionBar(View view) {
        return new MagicActionBar(getActivity(), view, null);
    }

    /**
     * The compose screen's bar, whose confirm action sends the picked location; null detaches it.
     */
    public void setToolbar(MagicActionBar toolbar) {
        attachActionBar(toolbar);
    }

    /**
     * The bar this map drives from now on.
     */
    public void attachActionBar(MagicActionBar actionBars) {
        setActionBar(actionBars);
    }

    public void setActionBar(MagicActionBar actionBars) {
        actionBar = actionBars;
    }

    /**
     * Enables the confirm action that sends the location.
     */
    public void setSendEnabled(boolean enabled) {
        if (actionBar != null) {
            actionBar.setActionEnabled(enabled);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The compose screen's confirm action, or the location chooser's share: the location is sent
     * with the default map picture.
     */
    @Override
    public void onAction() {
        showDefaultImage();
    }

    /**
     * The picked location is about to be sent with a picture in place of the live map; sending
     * stays off until a new address is shown.
     */
    public void showDefaultImage() {
        setSendEnabled(false);
    }

    /**
     * Saves the picture of the location and hands the location to the compose screen: through
     * its handler when the map sits in its media picker, else as the result of the map's page.
     */
    public void showMapImage(Bitmap bitmap, LocationInfo locationInfo) {
        Context context = getContext();
        if (context == null || locationInfo == null) {
            return;
        }
        Uri uri = RcsMapLoader.saveLocationImage(context, bitmap, locationInfo.getLatitude(),
                locationInfo.getLongitude());
        String text = RcsMapLoader.buildLocationText(context, locationInfo.getTitle(),
                locationInfo.getSubtitle(), locationInfo.getLatitude(), locationInfo.getLongitude());
        HashMap<String, String> params = RcsMapLoader.getLocationParams(text);
        if (uri == null || params == null) {
            CspLog.error(TAG, "showMapImage: location not handed on");
            return;
        }
        params.put(KEY_IMAGE_URI, uri.toString());
        if (handler != null) {
            Message.obtain(handler, MSG_LOCATION_PICKED, params).sendToTarget();
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            Intent result = new Intent();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                result.putExtra(entry.getKey(), entry.getValue());
            }
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }

    /**
     * Draws a drawable into a bitmap of its own size; null when it has none.
     */
    public Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
