/*
 * Default hooks: appendVcardToDocument returns the SMIL document unchanged, and slide-rendering
 * support reports false.
 */
package com.android.mms.model;

import com.google.android.mms.pdu.PduBody;

import org.w3c.dom.smil.SMILDocument;

public class HwCustSmileHelper {
    public SMILDocument appendVcardToDocument(SMILDocument dstSmil, PduBody body) {
        return dstSmil;
    }

    public boolean getSupportMmsRenderingSlide() {
        return false;
    }
}
