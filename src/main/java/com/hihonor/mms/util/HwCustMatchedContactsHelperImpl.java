/*
 * Supplies contact-matching settings and a contacts query shaped by a call-protect feature. The
 * setting flags are read from Settings.System. When HwCustUiUtils.CALL_PROTECTED_SUPPORT is off,
 * the query returns empty and the URI passes through unchanged. The prefix list is read once and
 * cached in this instance, while the flag and the length are read fresh on every call.
 */
package com.hihonor.mms.util;

import localsearch.QueryUtils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.mms.util.HwCustUiUtils;

import java.util.Optional;

public class HwCustMatchedContactsHelperImpl extends HwCustMatchedContactsHelper {
    private static final String CALL_PROTECT_ACCOUNT_TYPE = "account_type";
    private static final String CALL_PROTECT_ACCOUNT_VALUE = "com.att.callprotect.account";
    private static final String CALL_PROTECT_COLUMN = "exclude_types";
    private static final String TAG = "HwCustMatchedContactsHelperImpl";
    private Context mContext;
    private String mHwCustomNumberRelevance;

    public HwCustMatchedContactsHelperImpl(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public boolean isCallProtectEnable() {
        return HwCustUiUtils.CALL_PROTECTED_SUPPORT;
    }

    @Override
    public String getFlagForCustomNumberRelevance() {
        String flag = Settings.System.getString(this.mContext.getContentResolver(), "enable_CustomNumberRelevance");
        // Any stored value other than exactly "true", including null when the setting is absent,
        // is reported as "false".
        return "true".equals(flag) ? flag : "false";
    }

    @Override
    public String getHwCustomNumberRelevance() {
        // A missing setting leaves the field null, so the lookup runs again on the next call until
        // a value exists.
        if (this.mHwCustomNumberRelevance == null) {
            this.mHwCustomNumberRelevance = Settings.System.getString(this.mContext.getContentResolver(), "enable_CustomNumberPrefixList");
        }
        return this.mHwCustomNumberRelevance;
    }

    @Override
    public String getHwCustomNumberLength() {
        return Settings.System.getString(this.mContext.getContentResolver(), "enable_CustomNumberLength");
    }

    @Override
    public Optional<Cursor> doCallProtectedQuery(Context context, String sortKey, String[] projection) {
        if (context == null || !HwCustUiUtils.CALL_PROTECTED_SUPPORT || TextUtils.isEmpty(sortKey)) {
            return Optional.empty();
        }
        Cursor cursor = null;
        try {
            // Selects rows with mimetype_id 5 whose sortKey column is positive and whose
            // account_type is not the call-protect account, ordered descending by sortKey. sortKey
            // is inserted as a column name in both the filter and the ordering.
            cursor = QueryUtils.query(context, ContactsContract.Data.CONTENT_URI, projection, "mimetype_id=5 AND " + sortKey + ">0" + " AND " + CALL_PROTECT_ACCOUNT_TYPE + " != '" + CALL_PROTECT_ACCOUNT_VALUE + "'", null, sortKey + " DESC");
        } catch (SQLException e) {
            Log.e(TAG, "initRecentVisibleContact happens data exception");
        } catch (Exception e) {
            Log.e(TAG, "initRecentVisibleContact happens other exception");
        }
        // Exceptions from the query are logged and swallowed, so a failure yields an empty
        // Optional instead of a throw. A returned cursor becomes the caller's to close.
        return Optional.ofNullable(cursor);
    }

    @Override
    public Uri getSelectionForProtectedContacts(Uri uri) {
        if (!HwCustUiUtils.CALL_PROTECTED_SUPPORT || uri == null) {
            return uri;
        }
        // Appends the call-protect account value as the exclude_types query parameter, keeping any
        // parameters already on the URI.
        return uri.buildUpon().appendQueryParameter(CALL_PROTECT_COLUMN, CALL_PROTECT_ACCOUNT_VALUE).build();
    }
}
