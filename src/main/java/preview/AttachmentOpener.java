package preview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;

import java.util.HashMap;

import model.MediaPart;

/**
 * Opens an attachment of a message being written: a location on a map, any other file in the app
 * that views its kind.
 */
public final class AttachmentOpener {
    private static final String TAG = "AttachmentOpener";

    private AttachmentOpener() {
    }

    public static void open(Context context, MediaPart part) {
        if (context == null || part == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        HashMap<String, String> location = part.getExtras();
        if (location != null && location.containsKey("latitude") && location.containsKey("longitude")) {
            intent.setData(Uri.parse("geo:" + location.get("latitude") + "," + location.get("longitude")));
        } else if (part.getUri() != null) {
            intent.setDataAndType(part.getUri(), part.getContentType());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CspLog.d(TAG, "no app opens the attachment");
            LayoutUtils.showNoActivityToast(context);
        }
    }
}
