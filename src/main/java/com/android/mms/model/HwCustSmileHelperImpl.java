/*
 * Adds the vCard and vCalendar parts of an MMS body to a SMIL document when the slide-rendering
 * config flag is on. Each matching part becomes one body element, located by the part's generated
 * location.
 */
package com.android.mms.model;

import android.drm.DrmManagerClient;

import com.android.mms.HwCustMmsConfigImpl;
import com.android.mms.MmsApp;
import com.google.android.mms.ContentType;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.hihonor.cspcommon.CspLog;

import smil.ItemBinder;

import java.nio.charset.Charset;

import org.w3c.dom.Node;
import org.w3c.dom.smil.SMILDocument;

public class HwCustSmileHelperImpl extends HwCustSmileHelper {
    private static final String TAG = "HwCustSmilHelperImpl/smil";

    @Override
    public SMILDocument appendVcardToDocument(SMILDocument dstSmil, PduBody body) {
        // When the feature is off or either input is null, the document comes back unchanged, so
        // callers can always use the result.
        if (!HwCustMmsConfigImpl.getSupportMmsRenderingSlide() || body == null || dstSmil == null) {
            return dstSmil;
        }
        int count = body.getPartsNum();
        if (count == 0) {
            return dstSmil;
        }
        String mediaType;
        DrmManagerClient drmClient = MmsApp.getApplication().getDrmManagerClient();
        for (int i = 0; i < count; i++) {
            PduPart part = body.getPart(i);
            if (part != null) {
                // The type bytes are decoded with the default charset. DRM parts then swap in the
                // original MIME type, read from their data URI.
                mediaType = new String(part.getContentType(), Charset.defaultCharset());
                if (ContentType.isDrmType(mediaType)) {
                    mediaType = drmClient.getOriginalMimeType(part.getDataUri());
                }
                // Types are matched ignoring case, so text/x-vcard also counts. Other types are
                // only logged and add nothing.
                if ("text/x-vCard".equalsIgnoreCase(mediaType)) {
                    Node mediaBody = ItemBinder.getBody(dstSmil);
                    mediaBody.appendChild(ItemBinder.createElement("vcard", dstSmil, part.generateLocation()));
                } else if ("text/x-vCalendar".equalsIgnoreCase(mediaType)) {
                    Node mediaBody = ItemBinder.getBody(dstSmil);
                    mediaBody.appendChild(ItemBinder.createElement("vcalendar", dstSmil, part.generateLocation()));
                } else {
                    CspLog.r(TAG, "unsupport media type");
                }
            }
        }
        return dstSmil;
    }

    @Override
    public boolean getSupportMmsRenderingSlide() {
        // Reports the same config flag that gates the appending.
        return HwCustMmsConfigImpl.getSupportMmsRenderingSlide();
    }
}
