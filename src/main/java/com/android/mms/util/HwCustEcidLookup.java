package com.android.mms.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.mms.MmsConfig;

/**
 * The caller ID lookup of numbers that are not saved contacts, where the operator offers it.
 */
public class HwCustEcidLookup {
    /** Whether numbers are looked up by caller ID. */
    public boolean getNameIdFeatureEnable() {
        return MmsConfig.getBoolean("ecidNameLookupEnabled", false);
    }

    /**
     * The name the caller ID tells for the number, else the given one.
     */
    public String getEcidName(ContentResolver resolver, String number, String defaultName) {
        if (!getNameIdFeatureEnable() || TextUtils.isEmpty(number)) {
            return defaultName;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.ENTERPRISE_CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = resolver.query(uri, new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            return defaultName;
        }
        return defaultName;
    }

    /** The caller ID picture of the number; there is none beside the default one. */
    public Drawable getEcidDrawableIfExists(Context context, String number, Drawable defaultDrawable) {
        return defaultDrawable;
    }
}
