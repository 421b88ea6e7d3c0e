/*
 * Every method leaves its inputs unchanged. gatherUssdLink adds nothing, and the other three
 * methods return the pattern or intent they are given, so callers keep their defaults.
 */
package com.hihonor.mms.util;

import android.content.Context;
import android.content.Intent;
import android.text.util.Linkify;

import java.util.List;
import java.util.regex.Pattern;

public class HwCustCommonGatherLinks {
    public HwCustCommonGatherLinks() {
    }

    /**
     * Adds no entries to links and reads none of its other arguments.
     */
    public void gatherUssdLink(List<CallbackNumberInfo> links, CharSequence text, String[] concatnatedRegex, Linkify.MatchFilter filter, Context context) {
    }

    public Pattern getCustPhoneNumberLinkPattern(Pattern pattern) {
        return pattern;
    }

    public Intent getIntentForUssdNumber(Intent uiIntent, String phoneNumber) {
        return uiIntent;
    }

    public Pattern getWebUrl(Pattern pattern) {
        return pattern;
    }
}
