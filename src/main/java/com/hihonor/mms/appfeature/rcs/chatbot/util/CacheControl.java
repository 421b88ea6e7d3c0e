/*
 * Parses an HTTP Cache-Control header value into per-directive flags and two absolute expiry
 * dates. The constructor splits the value on commas, normalises each directive, and either sets a
 * flag or hands max-age and s-maxage to helpers. The helpers turn the seconds into dates measured
 * from the instant the object was created. Only the max-age expiry is exposed, through getMaxAge.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.util;

import android.text.TextUtils;

import java.util.Date;
import java.util.Locale;

import app.media.LogUtils;
import app.media.SafeParseUtils;

public class CacheControl {

    private static final String TAG = "CacheControl";

    private static final String MAX_AGE = "max-age=";

    private static final String SMAX_AGE = "s-maxage=";

    private static final String MUST_REVALIDATE = "must-revalidate";

    private static final String NO_CACHE = "no-cache";

    private static final String NO_STORE = "no-store";

    private static final String PUBLIC_CACHE = "public";

    private static final String PRIVATE_CACHE = "private";

    private static final String PROXY_REVALIDATE = "proxy-revalidate";

    private static final int SECOND_TO_MILLISECOND = 1000;

    private boolean mCache;

    private boolean mStore;

    private boolean mPublicCache;

    private boolean mPrivateCache;

    private boolean mMustRevalidate;

    private boolean mProxyRevalidate;

    /**
     * Captured when the object is created, before the constructor body runs, so the max-age and
     * s-maxage dates from one instance share the same base instant.
     */
    private Date mNow = new Date();

    private Date mMaxAge;

    private Date mSmaxAge;

    /**
     * Parses the comma separated directives of an HTTP Cache-Control header value.
     *
     * @param cacheControl the cacheControl data
     */
    public CacheControl(String cacheControl) {
        // A null or blank header leaves every flag false and both dates null, so getMaxAge then
        // returns null.
        if (cacheControl == null || cacheControl.trim().isEmpty()) {
            return;
        }
        String[] split = cacheControl.split(",");
        for (String current : split) {
            // Input like "a,,b" yields an empty piece, which is skipped.
            if (TextUtils.isEmpty(current)) {
                continue;
            }
            // Trimming and lowercasing with a fixed locale lets " Max-Age=60" match the prefix.
            // Only the two age directives are matched by prefix; the rest need an exact match, so
            // "no-cache=\"x\"" reaches the final branch.
            String directive = current.trim().toLowerCase(Locale.ENGLISH);
            if (directive.startsWith(MAX_AGE)) {
                parseMaxAge(directive);
            } else if (directive.startsWith(SMAX_AGE)) {
                parseSmaxAge(directive);
            } else if (MUST_REVALIDATE.equals(directive)) {
                mMustRevalidate = true;
            } else if (PROXY_REVALIDATE.equals(directive)) {
                mProxyRevalidate = true;
            } else if (NO_CACHE.equals(directive)) {
                mCache = true;
            } else if (NO_STORE.equals(directive)) {
                mStore = true;
            } else if (PUBLIC_CACHE.equals(directive)) {
                mPublicCache = true;
            } else if (PRIVATE_CACHE.equals(directive)) {
                mPrivateCache = true;
            } else {
                // Unrecognised directives are only logged, leaving the parsed state unchanged.
                LogUtils.logVerbose(TAG, "CacheControl not content");
            }
        }
    }

    /**
     * For example, "max-age=60" gives "60", and the expiry becomes the creation instant plus 60 *
     * 1000 ms. The long cast keeps large ages from overflowing int. A repeated directive
     * overwrites the earlier date. A value the parser rejects with IllegalArgumentException keeps
     * any earlier date.
     */
    private void parseMaxAge(String directive) {
        String lastPart = directive.substring(MAX_AGE.length());
        try {
            int age = SafeParseUtils.parseIntOrThrow(lastPart);
            mMaxAge = new Date(mNow.getTime() + (age * (long) SECOND_TO_MILLISECOND));
        } catch (IllegalArgumentException e) {
            LogUtils.logWarn(TAG, "parse max-age error");
        }
    }

    /**
     * Same steps as parseMaxAge, but the result is stored in mSmaxAge.
     */
    private void parseSmaxAge(String directive) {
        String lastPart = directive.substring(SMAX_AGE.length());
        try {
            int smaxAge = SafeParseUtils.parseIntOrThrow(lastPart);
            mSmaxAge = new Date(mNow.getTime() + (smaxAge * (long) SECOND_TO_MILLISECOND));
        } catch (IllegalArgumentException e) {
            LogUtils.logWarn(TAG, "parse s-maxage illegal");
        }
    }

    /**
     * Returns an absolute expiry time rather than a duration, or null when no valid max-age was
     * parsed.
     */
    public Date getMaxAge() {
        return mMaxAge;
    }
}
