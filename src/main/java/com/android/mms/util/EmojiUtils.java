package com.android.mms.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji of the emoji keyboard, by category tab (recently used, people, objects, nature,
 * places, symbols), and how they are paged: the pages of all tabs follow each other in one pager,
 * each page as many emoji as the screen fits.
 */
public class EmojiUtils {
    private static final String PREFS = "emoji";
    private static final String KEY_RECENTS = "recents";
    private static final String TAB_TAG_PREFIX = "emoji_tab_";
    private static final int MAX_RECENTS = 32;
    private static final int KEY_SIZE_DP = 48;
    private static final int ROWS_PORTRAIT = 4;
    private static final int ROWS_LANDSCAPE = 2;
    /** The code points of each category but the first (recently used): ranges, first and last. */
    private static final int[][][] CATEGORY_RANGES = {
        {{0x1F600, 0x1F64F}, {0x1F910, 0x1F92F}},
        {{0x1F380, 0x1F3C4}, {0x1F4A1, 0x1F4FF}},
        {{0x1F330, 0x1F37F}, {0x1F400, 0x1F43F}},
        {{0x1F680, 0x1F6C5}, {0x1F3E0, 0x1F3F0}},
        {{0x2600, 0x2653}, {0x2660, 0x26A1}}
    };
    private static final float EMOJI_SIZE = 1.2f;
    private static final float CONV_LIST_EMOJI_SIZE = 1.0f;
    private static final EmojiUtils INSTANCE = new EmojiUtils();
    private static int sScreenWidth;
    private static int sScreenHeight;
    private static Context sContext;

    /** Where a text with emoji is shown, which sets how large its emoji are drawn. */
    public enum TextScene {
        CONV_LIST_TEXTVIEW, MESSAGE_LIST_TEXTVIEW, EDIT_TEXT
    }

    /**
     * Appends the text, its emoji drawn larger in a list of conversations than in the text around
     * them elsewhere.
     */
    public void appendEmojiText(CharSequence text, TextScene scene, SpannableStringBuilder buf) {
        if (buf == null || text == null) {
            return;
        }
        int start = buf.length();
        buf.append(text);
        float size = scene == TextScene.CONV_LIST_TEXTVIEW ? CONV_LIST_EMOJI_SIZE : EMOJI_SIZE;
        String s = text.toString();
        int i = 0;
        while (i < s.length()) {
            int codePoint = s.codePointAt(i);
            int length = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                buf.setSpan(new RelativeSizeSpan(size), start + i, start + i + length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += length;
        }
    }

    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F300 && codePoint <= 0x1FAFF) || (codePoint >= 0x2600 && codePoint <= 0x27BF);
    }

    public static EmojiUtils getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        updateDisplayMetrics(sContext);
    }

    /** Reads the screen's size again, as after it turned or the window changed. */
    public static void updateDisplayMetrics(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sScreenWidth = metrics.widthPixels;
        sScreenHeight = metrics.heightPixels;
    }

    public static int getSavedScreenWidth() {
        return sScreenWidth;
    }

    public static int getSavedScreenHeight() {
        return sScreenHeight;
    }

    public static boolean isInMultiWindowMode(Context context) {
        return context instanceof Activity && ((Activity) context).isInMultiWindowMode();
    }

    public static int getTabCount() {
        return CATEGORY_RANGES.length + 1;
    }

    public static String getTabTag(int tabIndex, int page) {
        return TAB_TAG_PREFIX + tabIndex + "_" + page;
    }

    /** The tab that the tag names; -1 when it names none. */
    public static int getTabIndexByTag(String tag) {
        if (TextUtils.isEmpty(tag) || !tag.startsWith(TAB_TAG_PREFIX)) {
            return -1;
        }
        String rest = tag.substring(TAB_TAG_PREFIX.length());
        int underscore = rest.indexOf('_');
        try {
            return Integer.parseInt(underscore < 0 ? rest : rest.substring(0, underscore));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The emoji of the tab, as text. */
    public static List<String> getEmojis(Context context, int tabIndex) {
        List<String> emojis = new ArrayList<>();
        if (tabIndex == 0) {
            String recents = prefs(context).getString(KEY_RECENTS, "");
            for (String emoji : recents.split(" ")) {
                if (!emoji.isEmpty()) {
                    emojis.add(emoji);
                }
            }
            return emojis;
        }
        for (int[] range : CATEGORY_RANGES[tabIndex - 1]) {
            for (int codePoint = range[0]; codePoint <= range[1]; codePoint++) {
                emojis.add(new String(Character.toChars(codePoint)));
            }
        }
        return emojis;
    }

    /** Puts the emoji first among the recently used ones. */
    public static void addRecent(Context context, String emoji) {
        List<String> recents = getEmojis(context, 0);
        recents.remove(emoji);
        recents.add(0, emoji);
        while (recents.size() > MAX_RECENTS) {
            recents.remove(recents.size() - 1);
        }
        prefs(context).edit().putString(KEY_RECENTS, TextUtils.join(" ", recents)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** How many emoji a page holds on this screen. */
    public static int getPageSize(Context context) {
        Configuration config = context.getResources().getConfiguration();
        int columns = Math.max(config.screenWidthDp / KEY_SIZE_DP, 1);
        boolean landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        return columns * (landscape || isInMultiWindowMode(context) ? ROWS_LANDSCAPE : ROWS_PORTRAIT);
    }

    /** The pages of the tab; an empty tab has one, empty, page. */
    public static int getPageCount(int tabIndex, Context context) {
        int count = getEmojis(context, tabIndex).size();
        int pageSize = getPageSize(context);
        return Math.max((count + pageSize - 1) / pageSize, 1);
    }

    /** The pager position of the tab's first page. */
    public static int getPagerIndexForTab(int tabIndex, Context context) {
        int position = 0;
        for (int i = 0; i < tabIndex && i < getTabCount(); i++) {
            position += getPageCount(i, context);
        }
        return position;
    }

    /** The tab of a pager position. */
    public static int getTabIndexForPage(int position, boolean isLandscape, Context context) {
        int first = 0;
        for (int i = 0; i < getTabCount(); i++) {
            first += getPageCount(i, context);
            if (position < first) {
                return i;
            }
        }
        return getTabCount() - 1;
    }

    /**
     * The tab of a saved pager position; when the screen changed size since, the pages moved, and
     * the tab of the first page is taken instead.
     */
    public static int getTabIndexForSavedPage(int position, boolean displaySizeChanged, Context context) {
        return displaySizeChanged ? getDefaultTab(context) : getTabIndexForPage(position, false, context);
    }

    /** Which page of its tab a pager position is. */
    public static int getPageIndexInTab(int tabIndex, int position, Context context) {
        return position - getPagerIndexForTab(tabIndex, context);
    }

    private static int getDefaultTab(Context context) {
        return getEmojis(context, 0).isEmpty() ? 1 : 0;
    }

    /** The first page shown: the recently used emoji, or the people when none was used yet. */
    public static int getDefaultPagerPosition(Context context) {
        return getPagerIndexForTab(getDefaultTab(context), context);
    }

    // The same paging under the names the group chat uses.

    public static boolean isMultiWindow(Context context) {
        return isInMultiWindowMode(context);
    }

    public static int getDefaultEmojiPager(Context context) {
        return getDefaultPagerPosition(context);
    }

    public static int getDefaultPager(Context context) {
        return getDefaultPagerPosition(context);
    }

    public static String getCategoryTag(int tabIndex, int page) {
        return getTabTag(tabIndex, page);
    }

    public static int getTabIndex(String tag) {
        return getTabIndexByTag(tag);
    }

    public static int getTabIndex(int position, boolean isLandscape, Context context) {
        return getTabIndexForPage(position, isLandscape, context);
    }

    public static int getPagerIndex(int tabIndex, Context context) {
        return getPagerIndexForTab(tabIndex, context);
    }

    public static int resolvePagerIndex(int position, boolean displaySizeChanged, Context context) {
        return getTabIndexForSavedPage(position, displaySizeChanged, context);
    }

    /** The tab of a saved pager position, as the paging of the current screen gives it. */
    public static int convertPager(int position, boolean displaySizeChanged, Context context) {
        return getTabIndexForSavedPage(position, displaySizeChanged, context);
    }

    /** The pager position of the tab's first page. */
    public static int adjustPager(int tabIndex, Context context) {
        return getPagerIndexForTab(tabIndex, context);
    }

    /** Whether each tab shows as one page, as in a window shared with another app. */
    public static boolean isSinglePageMode(Context context) {
        return isInMultiWindowMode(context);
    }
}
