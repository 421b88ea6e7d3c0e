package com.hihonor.linker.framework.core.pm;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities of a parsed plugin archive with the intent filters that the manifest declares for
 * each, as PackageParserUtil reads them.
 */
public class PackageParseStub {
    public final List<ActivityStub> activities = new ArrayList<>();

    /**
     * One declared activity and its intent filters.
     */
    public static class ActivityStub {
        public final ActivityInfo info;
        public final List<IntentFilter> intents;

        public ActivityStub(ActivityInfo info, List<IntentFilter> intents) {
            this.info = info;
            this.intents = intents;
        }
    }
}
