package com.android.mms.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Optional;

/**
 * The automatic deletion settings that the device management reads and writes through
 * AutoDeleteProvider; without the customization there are none.
 */
public class HwCustAutoDeleteProvider {
    public Optional<Cursor> custQuery(Context context, String[] projection) {
        return Optional.empty();
    }

    public Optional<Uri> custInsert(Context context, Uri uri, ContentValues values) {
        return Optional.empty();
    }
}
