package com.hihonor.mms.util;

import com.android.mms.data.Contact;

/**
 * Contact pictures as the detail pages show them.
 */
public final class AvatarUtils {
    private AvatarUtils() {
    }

    /** The key the big background of the contact's page is picked by (as its avatar colour is). */
    public static String getBackgroundKey(Contact contact) {
        return MessagingManager.getContactKey(contact);
    }
}
