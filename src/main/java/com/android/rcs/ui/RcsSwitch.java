package com.android.rcs.ui;

import app.rcs3.FeatureFlags;

/**
 * Whether RCS messaging is switched on.
 */
public final class RcsSwitch {
    public static final Companion Companion = new Companion();

    private RcsSwitch() {
    }

    public static final class Companion {
        private Companion() {
        }

        public boolean isRcsEnabled() {
            return FeatureFlags.isRcsEnabled();
        }
    }
}
