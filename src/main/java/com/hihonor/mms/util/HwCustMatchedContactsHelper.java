package com.hihonor.mms.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Optional;

/**
 * The operator customization of the contact matching of the recipient editor. This base is the
 * uncustomized behaviour: no call-protect accounts, no custom number prefixes or lengths; an
 * operator's subclass (HwCustMatchedContactsHelperImpl) changes it.
 */
public class HwCustMatchedContactsHelper {
    public HwCustMatchedContactsHelper(Context context) {
    }

    public boolean isCallProtectEnable() {
        return false;
    }

    /** "true" when numbers match by the custom prefixes and lengths, else "false". */
    public String getFlagForCustomNumberRelevance() {
        return "false";
    }

    /** The custom number prefixes, or null when there are none. */
    public String getHwCustomNumberRelevance() {
        return null;
    }

    public String getHwCustomNumberLength() {
        return null;
    }

    /** The recently called contacts, without the call-protect ones; none without call protect. */
    public Optional<Cursor> doCallProtectedQuery(Context context, String sortKey, String[] projection) {
        return Optional.empty();
    }

    public Uri getSelectionForProtectedContacts(Uri uri) {
        return uri;
    }
}
