package com.hihonor.mms.util;

import android.os.UserHandle;

/**
 * The privacy mode of the device: the app runs either for the owner (the normal mode) or in a
 * private space, where some entries (favorites, for instance) are not offered.
 */
public final class PrivacyModeReceiver {
    private PrivacyModeReceiver() {
    }

    /**
     * The mode the app runs in.
     */
    public static final class ModeState {
        private static final ModeState INSTANCE = new ModeState();

        private ModeState() {
        }

        public static ModeState getInstance() {
            return INSTANCE;
        }

        public boolean isNormalMode() {
            return UserHandle.myUserId() == UserHandle.USER_SYSTEM;
        }
    }
}
