/*
 * Computes pixel sizes for message bubbles, text areas and image previews, plus small list and
 * slideshow helpers. Sizes come from screen width and dimension resources. Most methods fall back
 * to the application context when given null. Widths are built by subtracting resource dimensions,
 * each truncated to int first, and some are capped by fixed maxima. getTextWidth builds on
 * ColumnLayoutHelper.getContentWidth, while the five-flag getContentWidth repeats a similar
 * screen-width calculation inline.
 */
package com.hihonor.mms.util;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ListView;

import com.android.mms.MmsApp;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.mms.R;

import model.ConversationEntry;
import model.Slideshow;

public class MessageSizeUtils {

    /**
     * Select mode halves the screen width unless full width is requested. Both sides then lose
     * padding_l, e.g. 1080 in select mode gives 540 minus twice padding_l.
     */
    public static int getBubbleWidth(Context context, boolean isSelectMode, boolean isNeedFullWidth) {
        if (context == null) {
            context = MmsApp.getApplication().getApplicationContext();
        }
        int maxBubbleWidth = LayoutUtils.getScreenWidth(context.getResources());
        if (isSelectMode && !isNeedFullWidth) {
            maxBubbleWidth = (int) (maxBubbleWidth * 0.5f);
        }
        int paddingSize = (int) context.getResources().getDimension(R.dimen.padding_l) * 2;
        return maxBubbleWidth - paddingSize;
    }

    public static int[] getImageSize(int bmWidth, int bmHeight, Context context) {
        // Non-positive dimensions are returned unchanged, which also keeps the ratio divisions
        // below away from zero.
        if (bmWidth <= 0 || bmHeight <= 0) {
            return new int[] {bmWidth, bmHeight};
        }
        if (context == null) {
            context = MmsApp.getApplication().getApplicationContext();
        }

        // Available width is the content area less two screen margins and the check box, plus
        // margin_m. It caps both minWidth and maxWidth.
        int width = LayoutUtils.getContentAreaWidth(context.getResources())
                - (int) context.getResources().getDimension(R.dimen.message_block_margin_screen) * 2
                - (int) context.getResources().getDimension(R.dimen.checkbox_wapper_width)
                + (int) context.getResources().getDimension(R.dimen.margin_m);

        int minWidth = (int) context.getResources().getDimension(R.dimen.layout_image_min_width);
        if (minWidth > width) {
            minWidth = width;
        }
        // Square bitmaps get a minWidth square.
        if (bmWidth == bmHeight) {
            return new int[] {minWidth, minWidth};
        }
        if (bmHeight > bmWidth) {
            final int maxHeight =
                    (int) context.getResources().getDimension(R.dimen.image_max_height_when_height_more_than_width);
            // Portrait: width is fixed at minWidth and height scales with the aspect ratio up to
            // maxHeight. With minWidth 200 and maxHeight 400, a 100x300 bitmap (ratio 3, at least
            // 2) gives 200x400. A 300x450 bitmap (ratio 1.5) gives 400 * 1.5 / 2 = 300, so
            // 200x300.
            if ((float) bmHeight / bmWidth >= maxHeight / (float) minWidth) {
                return new int[] {minWidth, maxHeight};
            }
            return new int[] {minWidth, (int) (maxHeight * ((float) bmHeight / bmWidth) / (maxHeight / (float) minWidth))};
        }
        final int minHeight = (int) context.getResources().getDimension(R.dimen.layout_image_min_height);
        int maxWidth = (int) context.getResources().getDimension(R.dimen.bg_message_min_width);
        // In split mode, the failure icon and its margin are reserved out of the landscape
        // maximum.
        if (HwMessageUtils.isSplitOn()) {
            maxWidth = maxWidth - (int) context.getResources().getDimension(R.dimen.failed_indicator_image_width)
                    - (int) context.getResources().getDimension(R.dimen.send_message_failed_icon_margin_end);
        }
        if (maxWidth > width) {
            maxWidth = width;
        }
        // Landscape: height is fixed at minHeight and width scales up to maxWidth. With minHeight
        // 100 and maxWidth 400, a 300x200 bitmap (ratio 1.5, below 4) gives 400 * 1.5 / 4 = 150,
        // so 150x100.
        if ((float) bmWidth / bmHeight >= maxWidth / (float) minHeight) {
            return new int[] {maxWidth, minHeight};
        }
        return new int[] {(int) ((maxWidth * ((float) bmWidth / bmHeight)) / (maxWidth / (float) minHeight)), minHeight};
    }

    public static int[] getDefaultImageSize(Context context) {
        if (context == null) {
            context = MmsApp.getApplication().getApplicationContext();
        }
        // Uses getDimensionPixelSize, which rounds, unlike the truncating casts elsewhere in this
        // class.
        return new int[] {
            context.getResources().getDimensionPixelSize(R.dimen.bg_message_min_width),
            context.getResources().getDimensionPixelSize(R.dimen.rcs_map_item_image_height)
        };
    }

    public static int[] getSquareImageSize(Context context) {
        if (context == null) {
            context = MmsApp.getApplication().getApplicationContext();
        }
        int size = (int) context.getResources().getDimension(R.dimen.image_height_when_width_more_than_height);
        return new int[] {size, size};
    }

    /**
     * balloon maximum size
     *
     * @param context context
     * @return maximum bubble width
     */
    public static int getMaxBubbleWidth(Context context) {
        if (context == null) {
            context = MmsApp.getApplication().getApplicationContext();
        }
        // Display width less avatar and check box space, plus margin_m. The smaller of this and
        // bg_message_min_width is returned.
        int width = context.getResources().getDisplayMetrics().widthPixels
                - (int) context.getResources().getDimension(R.dimen.message_pop_avatar_width_sum)
                - (int) context.getResources().getDimension(R.dimen.checkbox_wapper_width)
                + (int) context.getResources().getDimension(R.dimen.margin_m);
        int minWidth = (int) context.getResources().getDimension(R.dimen.bg_message_min_width);
        if (minWidth > width) {
            minWidth = width;
        }
        return minWidth;
    }

    public static int getTextWidth(Context context, boolean isAddPadding, boolean isSelectMode,
            boolean isNeedSpecialWidth, boolean hasAvatar) {
        Context applicationContext;
        if (context == null) {
            applicationContext = MmsApp.getApplication().getApplicationContext();
        } else {
            applicationContext = context;
        }
        // The column width is computed from the resolved context, so a null context uses the fallback
        int maxBubbleWidth = ColumnLayoutHelper.getContentWidth(applicationContext, isSelectMode, isNeedSpecialWidth, hasAvatar);
        // Both sides lose padding_l. isAddPadding also removes the check box, and with an avatar
        // it gives margin_m back.
        int paddingSize = maxBubbleWidth
                - (int) applicationContext.getResources().getDimension(R.dimen.padding_l) * 2;
        if (isAddPadding) {
            paddingSize = paddingSize - (int) applicationContext.getResources().getDimension(R.dimen.checkbox_wapper_width);
            if (hasAvatar) {
                paddingSize = paddingSize + (int) applicationContext.getResources().getDimension(R.dimen.margin_m);
            }
        }
        return paddingSize;
    }

    /**
     * Get content view maximum width
     *
     * @param context             context
     * @param isAddPadding        whether the check box width is taken off
     * @param isSelectMode        check box view show , max width will be shrinked
     * @param isNeedSpecialWidth  whether the select mode shrink is skipped
     * @param hasAvatar           hasAvatar
     * @return width
     */
    public static int getContentWidth(Context context, boolean isAddPadding, boolean isSelectMode,
            boolean isNeedSpecialWidth, boolean hasAvatar) {
        if (context == null) {
            context = MmsApp.getApplication().getApplicationContext();
        }
        // Mirrors the screen-width branch of ColumnLayoutHelper.getContentWidth: three fifths in
        // split state and 75% in select mode. It has no column system branch and no curved-side
        // margin.
        int width = LayoutUtils.getScreenWidth(context.getResources());
        if (HwMessageUtils.isSplitOn() && context instanceof ConversationList
                && ((ConversationList) context).isSplitState()) {
            width = width / 5 * 3;
        }
        int contentWidth;
        if (hasAvatar) {
            contentWidth = width
                    - (int) context.getResources().getDimension(R.dimen.message_pop_avatar_width_sum);
        } else {
            contentWidth = width - (int) context.getResources().getDimension(R.dimen.padding_l)
                    - (int) context.getResources().getDimension(R.dimen.mms_img_min_width);
        }
        if (isSelectMode && !isNeedSpecialWidth) {
            contentWidth = (int) (contentWidth * 0.75f);
        }
        // Then reserves three padding_l, the attachment icon, and the failure indicator with its
        // margin.
        contentWidth = contentWidth
                - (int) context.getResources().getDimension(R.dimen.padding_l)
                - (int) context.getResources().getDimension(R.dimen.padding_l) * 2
                - (int) context.getResources().getDimension(R.dimen.vattch_image_width)
                - (int) context.getResources().getDimension(R.dimen.failed_indicator_image_width)
                - (int) context.getResources().getDimension(R.dimen.send_message_failed_icon_margin_end);

        if (isAddPadding) {
            contentWidth = contentWidth - (int) context.getResources().getDimension(R.dimen.checkbox_wapper_width);
            if (hasAvatar) {
                contentWidth = contentWidth + (int) context.getResources().getDimension(R.dimen.margin_m);
            }
        }

        // A cap derived from bg_message_min_width less three padding_l and a small icon. The
        // smaller of the cap and contentWidth is returned.
        int maxWidthTemp = (int) context.getResources().getDimension(R.dimen.bg_message_min_width)
                - (int) context.getResources().getDimension(R.dimen.padding_l) * 2
                - (int) context.getResources().getDimension(R.dimen.icon_size_small)
                - (int) context.getResources().getDimension(R.dimen.padding_l);
        maxWidthTemp = maxWidthTemp <= contentWidth ? maxWidthTemp : contentWidth;
        return maxWidthTemp;
    }

    /**
     * The widest a message's text may be in a list of the given display width: the display less
     * the room left and right of the bubble, the avatar when one shows, and the check box while
     * messages are selected.
     */
    public static int getContentWidth(Context context, boolean isSelectMode, int displayWidth,
            int horizontalPadding, boolean hasAvatar) {
        if (context == null) {
            context = MmsApp.getApplication().getApplicationContext();
        }
        // No lower bound is applied; a display narrower than the deductions yields a negative
        // width.
        int contentWidth = displayWidth - horizontalPadding;
        if (hasAvatar) {
            contentWidth -= (int) context.getResources().getDimension(R.dimen.message_pop_avatar_width_sum);
        }
        if (isSelectMode) {
            contentWidth -= (int) context.getResources().getDimension(R.dimen.checkbox_wapper_width);
        }
        return contentWidth;
    }

    public static boolean hasLeadingMedia(Slideshow slideshow) {
        if (slideshow == null) {
            return false;
        }
        // Only slideshows with more than one entry qualify; a single entry returns false even with
        // an attachment.
        if (slideshow.size() > 1) {
            ConversationEntry entry = slideshow.get(0);
            if (entry != null && (entry.hasAttachment() || entry.isMms())) {
                return true;
            }
        }
        return false;
    }

    public static void hideFooterDividers(Resources resources, ListView listView) {
        if (resources == null || listView == null) {
            return;
        }
        // Turns off footer dividers and sets a transparent overscroll footer; a null argument
        // returns before any change.
        listView.setFooterDividersEnabled(false);
        listView.setOverscrollFooter(resources.getDrawable(android.R.color.transparent));
    }

    public static void hideHeaderDividers(Resources resources, ListView listView) {
        if (resources == null || listView == null) {
            return;
        }
        // Header counterpart of hideFooterDividers.
        listView.setHeaderDividersEnabled(false);
        listView.setOverscrollHeader(resources.getDrawable(android.R.color.transparent));
    }
}
