package com.hihonor.mms.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.hihonor.mms.R;

/**
 * The floating toolbar of a message pressed long: the message block it belongs to is marked
 * while it shows, and a spoken-feedback user hears what can be done with the message.
 */
public final class PopupToolbarUtils {
    private PopupToolbarUtils() {
    }

    public static void showFloatingToolbar(Context context, View anchor, boolean outgoing, boolean hasText) {
        if (context == null || anchor == null) {
            return;
        }
        anchor.setForeground(new ColorDrawable(context.getColor(outgoing
                ? R.color.message_block_pressed_outgoing : R.color.message_block_pressed_incoming)));
        if (hasText) {
            anchor.announceForAccessibility(context.getString(R.string.button_copy_text));
        }
    }
}
