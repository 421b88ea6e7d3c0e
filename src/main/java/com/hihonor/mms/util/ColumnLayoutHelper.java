/*
 * Computes the width available to message content, and exposes one shared HwColumnSystem for
 * gutter, single column width and column count. getContentWidth picks one of two calculations: a
 * screen-width one, or an avatar-based one. Which it uses depends on column system support and
 * floating window mode. The HwColumnSystem is created lazily under a lock with the application
 * context. Every static getter reuses that instance, and refreshConfiguration updates it in place.
 */
package com.hihonor.mms.util;

import android.app.Activity;
import android.content.Context;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;

public class ColumnLayoutHelper {
    /**
     * Created on first use by getColumnSystem and then reused. Nothing here resets it;
     * refreshConfiguration only reconfigures it.
     */
    private static HwColumnSystem columnSystem;

    private static final Object lock = new Object();

    /**
     * Returns 0 for a null context. The select mode and special width flags only matter on the
     * first branch; the column system branch ignores them.
     */
    public static int getContentWidth(Context context, boolean isSelectMode, boolean isNeedSpecialWidth,
            boolean hasAvatar) {
        if (context == null) {
            return 0;
        }

        boolean isSplitState = HwMessageUtils.isSplitOn() && context instanceof ConversationList
                && ((ConversationList) context).isSplitState();

        int contentWidth;
        // The screen-width branch is taken when the column system is unsupported or the activity
        // floats in multi-window mode. Every other case uses the avatar column calculation.
        if (!MmsConfig.isSupportColumnSystem()
                || context instanceof  Activity && HwMessageUtils.isInMultiWindowFloatingMode((Activity) context)) {
            contentWidth = computeColumnWidth(context, isSelectMode, isNeedSpecialWidth, hasAvatar, isSplitState);
            // On curved-side screens, this branch alone loses one more margin_sm.
            if (SafeInsetsUtils.curvedSideEnabled) {
                contentWidth -= (int) context.getResources().getDimension(R.dimen.margin_sm);
            }
        } else {
            contentWidth = computeAvatarColumnWidth(context, hasAvatar, isSplitState);
        }
        return contentWidth;
    }

    public static int getGutterWidth() {
        return getColumnSystem().getGutter();
    }

    private static HwColumnSystem getColumnSystem() {
        // Creation happens under the lock, so concurrent first calls build a single instance.
        synchronized (lock) {
            if (columnSystem == null) {
                initColumnSystem();
            }
        }
        return columnSystem;
    }

    private static int computeColumnWidth(Context context, boolean isSelectMode, boolean isNeedSpecialWidth,
            boolean hasAvatar, boolean isSplitState) {
        int screenWidth = LayoutUtils.getScreenWidth(context.getResources());
        // In split state the list gets three fifths of the screen. The division comes first in
        // integer math, so 1080 becomes 1080 / 5 * 3 = 648.
        if (isSplitState) {
            screenWidth = screenWidth / 5 * 3;
        }

        int contentWidth;
        if (hasAvatar) {
            contentWidth = screenWidth - (int) context.getResources().getDimension(R.dimen.message_pop_avatar_width_sum);
        } else {
            contentWidth = screenWidth - (int) context.getResources().getDimension(R.dimen.padding_l)
                    - (int) context.getResources().getDimension(R.dimen.mms_img_min_width);
        }
        // Select mode keeps 75% unless special width is requested, e.g. 800 becomes 600.
        if (isSelectMode && !isNeedSpecialWidth) {
            contentWidth = (int) (contentWidth * 0.75f);
        }
        return contentWidth;
    }

    /**
     * Get column width use single column width.
     *
     * @return column width
     */
    public static float getSingleColumnWidth() {
        return getColumnSystem().getSingleColumnWidth();
    }

    private static int computeAvatarColumnWidth(Context context, boolean hasAvatar, boolean isSplitState) {
        // Unlike computeColumnWidth, this reads raw display metrics instead of
        // LayoutUtils.getScreenWidth.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (isSplitState) {
            screenWidth = screenWidth / 5 * 3;
        }

        // Two avatar sizes plus padding_xl are always reserved; a visible avatar takes a third
        // avatar size.
        int contentWidth = screenWidth
                - (
                (int) context.getResources().getDimension(R.dimen.icon_avator_size)
                        + (int) context.getResources().getDimension(R.dimen.icon_avator_size)
                        + (int) context.getResources().getDimension(R.dimen.padding_xl)
        );
        if (hasAvatar) {
            contentWidth = contentWidth - (int) context.getResources().getDimension(R.dimen.icon_avator_size);
        }
        return contentWidth;
    }

    /**
     * Get total column count use single column.
     *
     * @return column count
     */
    public static int getTotalColumnCount() {
        return getColumnSystem().getTotalColumnCount();
    }

    private static void initColumnSystem() {
        columnSystem = new HwColumnSystem(MmsApp.getApplication().getApplicationContext());
    }

    /**
     * Calling this before any getter creates the instance first, then updates it.
     */
    public static void refreshConfiguration() {
        getColumnSystem().updateConfigation(MmsApp.getApplication().getApplicationContext());
    }
}
