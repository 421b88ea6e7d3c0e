/*
 * Content provider that hands query and insert to a customization object built by HwCustUtils.
 * update and delete do nothing and return 0, and getType returns null.
 */
package com.android.mms.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.android.cust.HwCustUtils;

public class AutoDeleteProvider extends ContentProvider {
    /**
     * This may be null, in which case query and insert both return null.
     */
    private HwCustAutoDeleteProvider custProvider = ((HwCustAutoDeleteProvider) HwCustUtils.createObj(HwCustAutoDeleteProvider.class, new Object[0]));

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the projection reaches the delegate. The uri, selection, its arguments and the sort
        // order are ignored, and an empty Optional becomes null.
        if (this.custProvider != null) {
            return this.custProvider.custQuery(getContext(), projection).orElse(null);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (this.custProvider != null) {
            return this.custProvider.custInsert(getContext(), uri, values).orElse(null);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
