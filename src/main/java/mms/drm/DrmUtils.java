package mms.drm;

import app.alvavio.MimeTypeUtils;

import android.content.ContentUris;
import android.content.Context;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.net.Uri;
import android.provider.Telephony;

import com.android.mms.MmsApp;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.DrmAttachmentUtils;

import model.Slideshow;

import java.nio.charset.Charset;

public class DrmUtils {
    private static final String TAG = "DrmUtils";

    /**
     * check drm rights,return result.
     * @param uri uri
     * @param action action
     * @return boolean
     */
    public static boolean hasDrmRights(final Uri uri, final int action) {
        // Starts as allowed, so a URI the DRM client doesn't recognize passes without a rights
        // check.
        boolean ret = true;

        DrmManagerClient drmManagerClient = MmsApp.getApplication().getDrmManagerClient();

        // A null client or null URI throws inside this try, which leaves the result true.
        try {
            if (drmManagerClient.canHandle(uri.toString(), null)) {
                ret = false;
                int check = drmManagerClient.checkRightsStatus(uri.toString(), action);
                // Any status other than valid, such as expired or not acquired, keeps the answer
                // false.
                if (check == DrmStore.RightsStatus.RIGHTS_VALID) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            // Content that could not be identified as DRM is treated as allowed;
            // DRM content is only allowed once its rights are confirmed
        }

        return ret;
    }

    /**
     * @param context App Context.
     * @param msgId The id of the MMS message.
     * @return Whether an attached DRM audio part has valid ringtone rights.
     */
    public static boolean isDrmRingtoneWithRights(final Context context, final long msgId) {
        // Load the pdu body from the message ID.
        PduBody body = null;
        try {
            body = Slideshow.getPduBody(
                    context, ContentUris.withAppendedId(
                            Telephony.Mms.CONTENT_URI, msgId));
        } catch (MmsException me) {
            CspLog.d(TAG, "isDrmRingtoneWithRights can't load pdu body: " + msgId);
        }
        // Also null when loading failed above; no DRM part can then be confirmed.
        if (body == null) {
            return false;
        }

        // Find a DRM audio attachment and get its data uri.
        int count = body.getPartsNum();

        for (int loc = 0; loc < count; loc++) {
            final PduPart part = body.getPart(loc);
            String type = new String(part.getContentType(), Charset.defaultCharset());
            // Only parts the DRM client claims are asked for their original type.
            if (canHandleMimeType(type)) {
                String origType = MmsApp.getApplication().getDrmManagerClient().
                        getOriginalMimeType(part.getDataUri());
                if (MimeTypeUtils.isAudio(origType)) {
                    // Found an audio part, check its ringtone rights.
                    if (hasDrmRights(part.getDataUri(), DrmStore.Action.RINGTONE)) {
                        // Stops at the first audio part with rights; later parts are not checked.
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @param mimeType Type to query.
     * @return True if DrmMananger can potentially handle the rights for this MIME type.
     */
    public static boolean canHandleMimeType(final String mimeType) {
        DrmManagerClient drm = MmsApp.getApplication().getDrmManagerClient();
        boolean ret = false;
        // Without a client, or if it throws, the type counts as not handled.
        if (drm != null) {
            try {
                // An empty path asks about the MIME type alone.
                ret = drm.canHandle("", mimeType);
            } catch (IllegalArgumentException e) {
                CspLog.r(TAG, "canHandle called with wrong parameters");
            } catch (IllegalStateException e) {
                CspLog.r(TAG, "DrmManagerClient didn't initialize properly");
            }
        }
        return ret;
    }

    /**
     * if do we have drm attach then copy and update it in MmsProvider.
     * @param context App Context.
     * @param msgId The id of the MMS message.
     * @return true if every DRM part was copied, false if one failed or the body could not be loaded.
     */
    public static boolean copyToDrmProvider(final Context context, final long msgId) {
        // Load the pdu body from the message ID.
        PduBody body = null;
        try {
            body = Slideshow.getPduBody(
                    context, ContentUris.withAppendedId(
                            Telephony.Mms.CONTENT_URI, msgId));
        } catch (MmsException me) {
            CspLog.d(TAG, "copyToDrmProvider can't load pdu body: " + msgId);
        }
        if (body == null) {
            return false;
        }
        // A message with no DRM parts yields true.
        boolean result = true;
        int count = body.getPartsNum();
        for (int loc = 0; loc < count; loc++) {
            final PduPart part = body.getPart(loc);
            String type = new String(part.getContentType(), Charset.defaultCharset());
            if (canHandleMimeType(type)) {
                // &= does not short-circuit, so later parts are still copied after one fails. The
                // id goes in hex, e.g. 255 becomes "ff".
                result &= DrmAttachmentUtils.copyPart(context, part,
                        Long.toHexString(msgId)).isSuccess();
            }
        }
        return result;
    }

}
