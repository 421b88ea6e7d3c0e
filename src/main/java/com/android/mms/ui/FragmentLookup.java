package com.android.mms.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import java.util.Optional;

/**
 * A class for looking up Fragment by tag in the Fragment manager
 */

public class FragmentLookup {

    /**
     * Find fragment by tag
     *
     * @param activity search fragment in the activity
     * @param tag the tag to search
     * @return fragment if found otherwise return Optional.empty()
     */
    public static Optional<Fragment> findFragmentByTag(final Activity activity, final String tag) {
        // A null activity and an unknown tag both give Optional.empty().
        if (activity != null) {
            return Optional
                    .ofNullable(activity.getFragmentManager().findFragmentByTag(tag));
        } else {
            return Optional.empty();
        }
    }

    /**
     * Find fragment by tag
     *
     * @param context search fragment in the context if it's activity
     * @param tag the tag to search
     * @return Optional.of(Fragment) if found
     */
    public static Optional<Fragment> findFragmentInContext(final Context context,
            final String tag) {
        // Non-activity contexts, such as an application context, always give empty. Otherwise the
        // result is the same as findFragmentByTag.
        return context instanceof Activity
                ? Optional.ofNullable(
                        findFragmentByTag((Activity) context, tag).orElse(null))
                : Optional.empty();
    }
}
