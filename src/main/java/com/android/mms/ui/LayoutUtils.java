package com.android.mms.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.ServiceState;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.hihonor.mms.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Layout, window, SIM and preference helpers shared by the screens of the app.
 */
public class LayoutUtils {
    /** The sms rows of one group message are addressed through the sms table by their group_id. */
    public static final Uri GROUP_SMS_URI = Telephony.Sms.CONTENT_URI;

    /** Number location lookups: one row with a "geolocation" column for the number given. */
    public static final Uri LOCATION_URI = Uri.parse("content://com.hihonor.numberlocation/numberlocation");

    public static final Uri NUMBER_LOCATION_URI = LOCATION_URI;

    /** Some networks send no usable sent date: the received date is shown in its place. */
    public static boolean sUseDateForDateSent = false;

    /** Whether message times show when the message was sent rather than when it was received. */
    public static boolean useSentTime = false;

    private static final String TAG = "LayoutUtils";

    private static final String KEY_KEYBOARD_HEIGHT_PORTRAIT = "keyboard_height_portrait";

    private static final String KEY_KEYBOARD_HEIGHT_LANDSCAPE = "keyboard_height_landscape";

    private static final String KEY_IN_CHINA_NETWORK = "in_china_network_last_time";

    private static final String KEY_GROUP_ID = "last_group_id";

    private static final String SLOT_EXTRA_KEY = "slot";

    private static final String CHINA_MAP_URL = "https://api.map.baidu.com/marker?location=";

    private static final String WORLD_MAP_URL = "https://maps.google.com/maps?q=";

    private static final int TABLET_MIN_WIDTH_DP = 600;

    private static final int FOLD_MIN_WIDTH_DP = 480;

    private static final int MAX_TRAFFIC_PROMPT = 3;

    private LayoutUtils() {
    }

    private static Context app() {
        return ActivityThread.currentApplication();
    }

    // ---------------------------------------------------------------- preferences

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context == null ? null : PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        Context context = app();
        return context == null ? null : context.getSharedPreferences(name, mode);
    }

    /** The value stored for one subscription (key prefix + sub id), else the one stored under the plain key. */
    public static String getSubPreferenceString(int subId, String key, String subKeyPrefix) {
        SharedPreferences prefs = getSharedPreferences(app());
        if (prefs == null) {
            return "";
        }
        String value = prefs.getString(subKeyPrefix + subId, null);
        return value != null ? value : prefs.getString(key, "");
    }

    public static boolean isInChinaNetworkLastTime(Context context) {
        return getPreferences(context).getBoolean(KEY_IN_CHINA_NETWORK, true);
    }

    public static void setInChinaNetworkLastTime(Context context, boolean inChina) {
        getPreferences(context).edit().putBoolean(KEY_IN_CHINA_NETWORK, inChina).apply();
    }

    /** Hands out a new group id for the rows of one message sent to several recipients. */
    public static synchronized long allocateGroupId(ContentResolver resolver) {
        SharedPreferences prefs = getSharedPreferences(app());
        long next = Math.max(prefs.getLong(KEY_GROUP_ID, 0L), System.currentTimeMillis()) + 1;
        prefs.edit().putLong(KEY_GROUP_ID, next).apply();
        return next;
    }

    public static String getRingtoneForSlot(Context context, int slot) {
        String key = slot == 1 ? "pref_key_ringtone_sub2" : "pref_key_ringtone";
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return getPreferences(context).getString(key, defaultUri == null ? "" : defaultUri.toString());
    }

    // ---------------------------------------------------------------- keyboard heights (dp)

    public static int computeKeyboardOffset(Context context, int heightPx) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(heightPx / density);
    }

    public static void setKeyboardHeight(Context context, int heightDp) {
        getPreferences(context).edit().putInt(KEY_KEYBOARD_HEIGHT_PORTRAIT, heightDp).apply();
    }

    public static void setLandKeyboardHeight(Context context, int heightDp) {
        getPreferences(context).edit().putInt(KEY_KEYBOARD_HEIGHT_LANDSCAPE, heightDp).apply();
    }

    public static int getSavedKeyboardHeightPortrait(Context context) {
        return getPreferences(context).getInt(KEY_KEYBOARD_HEIGHT_PORTRAIT, 0);
    }

    public static int getSavedKeyboardHeightLandscape(Context context) {
        return getPreferences(context).getInt(KEY_KEYBOARD_HEIGHT_LANDSCAPE, 0);
    }

    public static int getPortraitHeight(Context context) {
        return getSavedKeyboardHeightPortrait(context);
    }

    public static int getLandscapeHeight(Context context) {
        return getSavedKeyboardHeightLandscape(context);
    }

    /** 1 is landscape, 0 portrait. */
    public static int getScreenMode(Context context) {
        return isHorizontalScreen(context.getResources()) ? 1 : 0;
    }

    /** The saved keyboard height in px for the screen mode given (1 landscape). */
    public static int getKeyboardHeight(Context context, int screenMode) {
        int dp = screenMode == 1 ? getSavedKeyboardHeightLandscape(context) : getSavedKeyboardHeightPortrait(context);
        return dpToPx(context, dp);
    }

    /** The media picker takes the saved keyboard height, or two fifths of the screen when none is saved. */
    public static int getMediaPickerHeight(Context context, int screenHeight) {
        int saved = getKeyboardHeight(context, getScreenMode(context));
        return saved > 0 ? saved : screenHeight * 2 / 5;
    }

    /** The smiley panel takes the same room as the keyboard. */
    public static int getSmileyAreaHeight(Context context, int screenHeight) {
        return getMediaPickerHeight(context, screenHeight);
    }

    // ---------------------------------------------------------------- sizes

    public static int toPixels(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getCurrentScreenHeight(Context context) {
        return getScreenHeight(context);
    }

    public static int getScreenWidth(Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return getScreenWidth(context.getResources());
    }

    /** The width left for content: the screen, less the left pane when the screen is split. */
    public static int getContentAreaWidth(Resources res) {
        int width = getScreenWidth(res);
        return isSplitMode(res) ? width / 2 : width;
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    private static int getNavigationBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The height of the display cutout: the status bar on a device that declares one, else 0. */
    public static int getNotchSize() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        return id > 0 && !TextUtils.isEmpty(res.getString(id)) ? getStatusBarHeight() : 0;
    }

    public static int getCutoutPadding() {
        return isHorizontalScreen(Resources.getSystem()) ? getNotchSize() : 0;
    }

    /** The status bar covers the top unless the navigation bar is at the bottom of a cut out screen. */
    public static int getTopOffset(boolean isNavBarAtBottom) {
        return isNavBarAtBottom ? getNotchSize() : getStatusBarHeight();
    }

    public static int getSplitPadding() {
        return isSplitMode(Resources.getSystem()) ? getStatusBarHeight() : 0;
    }

    public static int getAppbarOffset() {
        return getStatusBarHeight();
    }

    public static int getBottomNavPadding() {
        return getNavigationBarHeight();
    }

    public static int getMultiWindowPadding() {
        return getNavigationBarHeight();
    }

    /** A window in multi window mode lies below the status bar: it needs no room for it. */
    public static int getToolbarTopPadding(boolean inMultiWindow) {
        return inMultiWindow ? 0 : getStatusBarHeight();
    }

    public static int getTopPadding(boolean inMultiWindow) {
        return getToolbarTopPadding(inMultiWindow);
    }

    public static int getActionBarTopPadding(boolean inMultiWindow) {
        return getToolbarTopPadding(inMultiWindow);
    }

    public static int getExtraTopPadding(boolean inMultiWindow) {
        return getToolbarTopPadding(inMultiWindow);
    }

    public static int getMultiWindowInset(boolean inMultiWindow) {
        return getToolbarTopPadding(inMultiWindow);
    }

    public static int getMultiWindowTopInset(boolean inMultiWindow) {
        return getToolbarTopPadding(inMultiWindow);
    }

    // ---------------------------------------------------------------- screen shape

    private static Configuration config(Resources res) {
        return (res == null ? Resources.getSystem() : res).getConfiguration();
    }

    public static boolean isHorizontalScreen(Resources res) {
        return config(res).orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscapeLayout(Resources res) {
        return isHorizontalScreen(res);
    }

    public static boolean isRealLandscape(Context context) {
        return isHorizontalScreen(context.getResources());
    }

    public static boolean isTabletLayout(Resources res) {
        return config(res).smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    public static boolean isPadLayout(Resources res) {
        return isTabletLayout(res);
    }

    public static boolean isPadMode(Resources res) {
        return isTabletLayout(res);
    }

    public static boolean isBigScreen(Resources res) {
        return isTabletLayout(res);
    }

    public static boolean isLargeScreen(Resources res) {
        return isTabletLayout(res);
    }

    public static boolean isLargeScreen(Context context) {
        return isTabletLayout(context.getResources());
    }

    public static boolean isWideLayout(Context context) {
        return config(context.getResources()).screenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    public static boolean isWideLayout(Resources res) {
        return config(res).screenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    /** The list and the conversation stand side by side: a wide screen in landscape. */
    public static boolean isSplitLayout(Resources res) {
        return isTabletLayout(res) && isHorizontalScreen(res);
    }

    public static boolean isSplitMode(Resources res) {
        return isSplitLayout(res);
    }

    public static boolean isSplitMode(Context context) {
        return isSplitLayout(context.getResources());
    }

    public static boolean isSplitActivity(Activity activity) {
        return isSplitLayout(activity.getResources()) && !activity.isInMultiWindowMode();
    }

    public static Rect2 getSplitLayoutParam(Resources res) {
        int width = getScreenWidth(res);
        return new Rect2(isSplitLayout(res) ? width / 2 : 0, width);
    }

    /** A folding phone's small screen: between phone and tablet width. */
    public static boolean isMiniFoldScreen(Resources res) {
        int dp = config(res).smallestScreenWidthDp;
        return dp >= FOLD_MIN_WIDTH_DP && dp < TABLET_MIN_WIDTH_DP;
    }

    public static boolean isFoldLandscape(Context context) {
        return isMiniFoldScreen(context.getResources()) && isHorizontalScreen(context.getResources());
    }

    public static boolean isInverseRotation() {
        Context context = app();
        if (context == null) {
            return false;
        }
        WindowManager wm = context.getSystemService(WindowManager.class);
        return wm != null && wm.getDefaultDisplay().getRotation() == android.view.Surface.ROTATION_270;
    }

    public static boolean isNotchView(View view) {
        if (view == null) {
            return false;
        }
        WindowInsets insets = view.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    public static boolean hasTopInset(Context context) {
        return getStatusBarHeight() > 0 && !(context instanceof Activity && ((Activity) context).isInMultiWindowMode());
    }

    public static boolean isInMultiWindow(Activity activity) {
        return activity != null && activity.isInMultiWindowMode();
    }

    /** 1 is the split (two pane) display, 0 the single one. */
    public static int getDisplayMode() {
        return isSplitLayout(Resources.getSystem()) ? 1 : 0;
    }

    /** 2 a wide window, 1 a landscape one, 0 a phone in portrait. */
    public static int getWindowLayoutType(Context context) {
        if (isWideLayout(context)) {
            return 2;
        }
        return isHorizontalScreen(context.getResources()) ? 1 : 0;
    }

    public static boolean isGestureNavigation(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0) == 2;
    }

    // ---------------------------------------------------------------- direction

    public static boolean isLayoutRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRtl() {
        return isLayoutRtl();
    }

    public static boolean isRtlLayout() {
        return isLayoutRtl();
    }

    public static boolean isRtlLanguage() {
        return isLayoutRtl();
    }

    /** Numbers and buttons read left to right even in a right to left language. */
    public static boolean needForceLtrLayout() {
        return isLayoutRtl();
    }

    public static boolean isScrollbarLeft() {
        return isLayoutRtl();
    }

    public static boolean showDividerAtBeginning() {
        return isLayoutRtl();
    }

    public static boolean needAdjustStatusMargin() {
        return isLayoutRtl();
    }

    // ---------------------------------------------------------------- theme

    public static boolean isNightMode(Resources res) {
        return (config(res).uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isNightMode(Context context) {
        return isNightMode(context.getResources());
    }

    public static boolean isDarkMode(Resources res) {
        return isNightMode(res);
    }

    public static boolean isDarkTheme(Resources res) {
        return isNightMode(res);
    }

    /** A theme from the theme store is applied: the system lists overlay packages for it. */
    public static boolean isOnlineTheme(Context context) {
        return !TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(),
                "theme_customization_overlay_packages"));
    }

    public static boolean isThemeApplied(Resources res) {
        Context context = app();
        return context != null && isOnlineTheme(context);
    }

    public static boolean useThemeResources(Resources res) {
        return isThemeApplied(res);
    }

    public static boolean useOnlineThemeColor(Context context) {
        return isOnlineTheme(context);
    }

    public static boolean shouldTintText(Context context) {
        return !isOnlineTheme(context);
    }

    public static boolean isTranslucentBackground(Resources res) {
        return res.getBoolean(R.bool.translucent_background);
    }

    public static boolean isTransparentTheme(Context context) {
        return isTranslucentBackground(context.getResources());
    }

    public static boolean isTransparentBar(Resources res) {
        return isTranslucentBackground(res);
    }

    public static boolean isTransparentActionBar(Context context) {
        return isTranslucentBackground(context.getResources());
    }

    public static boolean isTransparentBackgroundEnabled(Context context) {
        return isTranslucentBackground(context.getResources());
    }

    public static boolean useTransparentBackground(Resources res) {
        return isTranslucentBackground(res);
    }

    public static boolean supportsTranslucentCards(Resources res) {
        return isTranslucentBackground(res) && isCardStyleEnabled(res);
    }

    public static boolean keepDefaultBackground(Resources res) {
        return !isTranslucentBackground(res);
    }

    public static boolean isCardStyleEnabled(Resources res) {
        return res.getBoolean(R.bool.card_style);
    }

    public static boolean isCardStyle(Context context) {
        return isCardStyleEnabled(context.getResources());
    }

    public static boolean useCardBackground(Resources res) {
        return isCardStyleEnabled(res);
    }

    public static boolean isRoundCornerCard(Resources res) {
        return isCardStyleEnabled(res);
    }

    public static boolean useAccentBackground(Resources res) {
        return !isNightMode(res) && isThemeApplied(res);
    }

    /** Edge to edge: the window draws behind the system bars. */
    public static boolean isE2EEnabled(Resources res) {
        return res.getBoolean(R.bool.edge_to_edge);
    }

    // ---------------------------------------------------------------- windows and bars

    private static void statusBar(Activity activity, boolean light) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    private static void statusBar(Activity activity) {
        statusBar(activity, !isNightMode(activity.getResources()));
    }

    private static void navigationBar(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(isE2EEnabled(activity.getResources()) ? Color.TRANSPARENT
                : activity.getResources().getColor(R.color.window_background, activity.getTheme()));
    }

    private static void actionBar(Activity activity) {
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setElevation(0);
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private static void background(Activity activity) {
        // A window that only hosts a dialog (a translucent theme) keeps its theme's see-through background.
        TypedArray theme = activity.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        boolean translucent = theme.getBoolean(0, false);
        theme.recycle();
        if (!translucent) {
            activity.getWindow().setBackgroundDrawableResource(R.color.window_background);
        }
    }

    private static void cutout(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(lp);
    }

    private static void edgeToEdge(Activity activity) {
        if (isE2EEnabled(activity.getResources())) {
            activity.getWindow().setDecorFitsSystemWindows(false);
        }
    }

    private static void window(Activity activity) {
        background(activity);
        statusBar(activity);
        navigationBar(activity);
    }

    public static void setupWindow(Activity activity) {
        window(activity);
    }

    public static void applyWindowStyle(Activity activity) {
        window(activity);
    }

    public static void applyDefaultWindowStyle(Activity activity) {
        window(activity);
    }

    public static void applyCommonWindowStyle(Activity activity) {
        window(activity);
    }

    public static void applyDefaultStyle(Activity activity) {
        window(activity);
    }

    public static void applyHwStyle(Activity activity) {
        window(activity);
    }

    public static void applyTheme(Activity activity) {
        background(activity);
    }

    public static void initWindowStyle(Activity activity) {
        window(activity);
    }

    public static void initWindowLayout(Activity activity) {
        cutout(activity);
    }

    public static void updateWindowLayout(Activity activity) {
        cutout(activity);
    }

    public static void updateNonSplitLayout(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        if (content != null && !isSplitActivity(activity)) {
            content.setPaddingRelative(0, content.getPaddingTop(), 0, content.getPaddingBottom());
        }
    }

    public static void adjustLayout(Activity activity) {
        cutout(activity);
    }

    public static void applyBaseLayout(Activity activity) {
        background(activity);
    }

    public static void applyContentLayout(Activity activity) {
        background(activity);
    }

    public static void applyDefaultLayout(Activity activity) {
        background(activity);
    }

    public static void applyEdgeToEdge(Activity activity) {
        edgeToEdge(activity);
    }

    public static void applyNotchMode(Activity activity) {
        cutout(activity);
    }

    public static void setCutoutLayoutMode(Activity activity) {
        cutout(activity);
    }

    public static void setupActivityLayout(Activity activity) {
        background(activity);
    }

    public static void setupActivityDisplay(Activity activity) {
        cutout(activity);
    }

    public static void setupActivityTheme(Activity activity) {
        background(activity);
    }

    public static void setupActivityWindow(Activity activity) {
        window(activity);
    }

    public static void setupActivityStyle(Activity activity) {
        if (activity != null) {
            window(activity);
        }
    }

    public static void applyStatusBarStyle(Activity activity) {
        statusBar(activity);
    }

    public static void applyStatusBarStyle(Activity activity, boolean light) {
        statusBar(activity, light);
    }

    public static void applyStatusBarColor(Activity activity) {
        statusBar(activity);
    }

    public static void setStatusBarStyle(Activity activity) {
        statusBar(activity);
    }

    public static void setupStatusBar(Activity activity) {
        statusBar(activity);
    }

    public static void setupStatusBarColor(Activity activity) {
        statusBar(activity);
    }

    public static void setupWindowFlags(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public static void setTransparentStatusBar(Activity activity) {
        statusBar(activity, false);
    }

    public static void setNavigationBarTransparent(Activity activity) {
        activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
    }

    public static void setLayoutFullScreen(Activity activity) {
        activity.getWindow().setDecorFitsSystemWindows(false);
    }

    public static void enterImmersiveMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void applyNavigationBarStyle(Activity activity) {
        navigationBar(activity);
    }

    public static void applyNavigationStyle(Activity activity) {
        navigationBar(activity);
    }

    public static void setupNavigationBar(Activity activity) {
        navigationBar(activity);
    }

    public static void setupNavigation(Activity activity) {
        navigationBar(activity);
    }

    public static void applyActionBarStyle(Activity activity) {
        actionBar(activity);
    }

    public static void applyToolbarStyle(Activity activity) {
        actionBar(activity);
    }

    public static void setupToolbar(Activity activity) {
        actionBar(activity);
    }

    public static void setupActionBarStyle(Activity activity) {
        if (activity != null) {
            actionBar(activity);
        }
    }

    public static void setupActionBarTheme(Activity activity, boolean showHome) {
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setElevation(0);
            bar.setDisplayHomeAsUpEnabled(showHome);
        }
    }

    public static void setActionBarStyle(ActionBar actionBar, boolean showHome) {
        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setDisplayHomeAsUpEnabled(showHome);
        }
    }

    public static void applyWindowInsets(Activity activity) {
        edgeToEdge(activity);
    }

    /** Without fitting, the window draws behind the bars, and the page's layout takes their insets as padding. */
    public static void applyWindowInsets(Activity activity, boolean fitSystemWindows) {
        activity.getWindow().setDecorFitsSystemWindows(fitSystemWindows);
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (!fitSystemWindows && content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(true);
        }
    }

    public static void applySplitLayout(Activity activity, Rect2 param) {
        View content = activity.findViewById(android.R.id.content);
        if (content != null) {
            content.setPaddingRelative(param.start, content.getPaddingTop(), 0, content.getPaddingBottom());
        }
    }

    public static void setupContentLayout(Activity activity, boolean fitSystemWindows, View content) {
        activity.getWindow().setDecorFitsSystemWindows(fitSystemWindows);
        if (content != null && !fitSystemWindows) {
            content.setPaddingRelative(content.getPaddingStart(), getToolbarTopPadding(activity.isInMultiWindowMode()),
                    content.getPaddingEnd(), content.getPaddingBottom());
        }
    }

    // ---------------------------------------------------------------- padding

    /** The view gets the top inset on top of the padding given when the window has one. */
    public static void applyInsetsPadding(View view, boolean hasTopInset, int start, int top, int end, int bottom) {
        if (view == null) {
            return;
        }
        view.setPaddingRelative(start, top + (hasTopInset ? getStatusBarHeight() : 0), end, bottom);
    }

    public static void applyToolbarInsets(View toolbar, boolean hasTopInset, boolean inMultiWindow) {
        if (toolbar == null) {
            return;
        }
        int top = hasTopInset ? getToolbarTopPadding(inMultiWindow) : 0;
        toolbar.setPaddingRelative(toolbar.getPaddingStart(), top, toolbar.getPaddingEnd(), toolbar.getPaddingBottom());
    }

    public static boolean canApplyInsets(Activity activity, View view) {
        return activity != null && view != null && !activity.isInMultiWindowMode();
    }

    public static void updateSearchLayout(View view, Context context, boolean hasTopInset, boolean inMultiWindow) {
        if (view == null) {
            return;
        }
        int side = isSplitLayout(context.getResources()) ? getNotchSize() : 0;
        view.setPaddingRelative(side, hasTopInset ? getToolbarTopPadding(inMultiWindow) : 0, side,
                view.getPaddingBottom());
    }

    /**
     * Sets the padding when it differs from the view's own; the flag given is handed back, or true
     * once the padding was changed.
     */
    public static boolean applyPaddingIfChanged(View view, boolean changed, int start, int top, int end, int bottom) {
        if (view == null) {
            return changed;
        }
        if (view.getPaddingStart() == start && view.getPaddingTop() == top && view.getPaddingEnd() == end
                && view.getPaddingBottom() == bottom) {
            return changed;
        }
        view.setPaddingRelative(start, top, end, bottom);
        return true;
    }

    public static boolean updatePadding(View view, boolean changed, int start, int top, int end, int bottom) {
        return applyPaddingIfChanged(view, changed, start, top, end, bottom);
    }

    /** The inset padding (notch side) is added to the start padding; the new inset is handed back. */
    public static int applyLayoutPadding(View view, int insetPadding, int start, int top, int end, int bottom) {
        if (view == null) {
            return insetPadding;
        }
        int inset = isHorizontalScreen(view.getResources()) ? getCutoutPadding() : 0;
        view.setPaddingRelative(start + inset, top, end, bottom);
        return inset;
    }

    /** Values below zero keep the view's own padding on that side. */
    public static void setListPadding(View view, int start, int bottom, int end, int top) {
        if (view == null) {
            return;
        }
        view.setPaddingRelative(start < 0 ? view.getPaddingStart() : start, top < 0 ? view.getPaddingTop() : top,
                end < 0 ? view.getPaddingEnd() : end, bottom < 0 ? view.getPaddingBottom() : bottom);
    }

    /** paddings: start, top, end, bottom; a wide or floating window adds the notch to the sides. */
    public static void setWindowAdaptivePadding(View view, int layoutType, int[] paddings, boolean keepSides,
            boolean isFloating) {
        if (view == null || paddings == null || paddings.length < 4) {
            return;
        }
        int side = (layoutType == 1 && !isFloating && !keepSides) ? getCutoutPadding() : 0;
        view.setPaddingRelative(paddings[0] + side, paddings[1], paddings[2] + side, paddings[3]);
    }

    public static boolean needAdjustPadding(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    // ---------------------------------------------------------------- dialogs and toasts

    public static void setDialogButtonColor(AlertDialog dialog, int which, int color) {
        if (dialog == null) {
            return;
        }
        Button button = dialog.getButton(which);
        if (button != null) {
            button.setTextColor(color);
        }
    }

    public static void setButtonTextColor(AlertDialog dialog, int which, int color) {
        setDialogButtonColor(dialog, which, color);
    }

    public static void setDialogButtonTextColor(AlertDialog dialog, int which, int color) {
        setDialogButtonColor(dialog, which, color);
    }

    public static void showToast(Context context, String text, View anchor) {
        if (context != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    private static void toast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showNoActivityToast(Context context) {
        toast(context, R.string.activity_not_found);
    }

    public static void showActivityNotFoundToast(Context context) {
        toast(context, R.string.activity_not_found);
    }

    public static void notifyActivityNotFound(Context context) {
        toast(context, R.string.activity_not_found);
    }

    public static void showNoAppToast(Context context) {
        toast(context, R.string.app_not_installed);
    }

    public static void handleEmailAppNotFound(Activity activity) {
        toast(activity, R.string.app_not_installed);
    }

    public static void showAppNotInstalledDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(R.string.app_not_installed)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** Asks whether to mark all threads read; onConfirmed runs once the user agrees. */
    public static void showMarkAllAsReadDialog(Activity activity, int listType, Runnable onConfirmed) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(R.string.mark_all_read_confirm)
                .setPositiveButton(R.string.mark_all_read, (dialog, which) -> onConfirmed.run())
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** The app is not the default SMS app: offer to make it so. */
    public static void showSetDefaultSmsDialog(Context context) {
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showActivityNotFoundToast(context);
        }
    }

    /** The time the mobile data warning is checked for. */
    public static Calendar getWarningDialogParam() {
        return Calendar.getInstance();
    }

    public static Calendar getDefaultSubId() {
        return getWarningDialogParam();
    }

    // ---------------------------------------------------------------- text

    public static String trimText(String text) {
        return text == null ? null : text.trim();
    }

    public static boolean isBlankText(String text) {
        return TextUtils.isEmpty(text) || text.trim().isEmpty();
    }

    public static String toTalkbackText(String text) {
        return text == null ? "" : text.replace("\n", " ");
    }

    public static String formatSubject(String subject) {
        return TextUtils.isEmpty(subject) ? "" : subject.trim();
    }

    public static boolean isUnknownFileName(String name) {
        return TextUtils.isEmpty(name) || name.startsWith("unknown") || name.indexOf('.') < 0;
    }

    public static boolean isAmr(String contentType) {
        return contentType != null && contentType.toLowerCase(Locale.ROOT).contains("amr");
    }

    public static boolean isProtectedMedia(String src) {
        return src != null && src.toLowerCase(Locale.ROOT).endsWith(".dcf");
    }

    public static String getLocationPrefix(Context context) {
        return getMapUrlPrefix(context);
    }

    public static String getCoordinatePrefix(Context context) {
        return getMapUrlPrefix(context);
    }

    public static String getMapUrlPrefix(Context context) {
        return isInChinaNetworkLastTime(context) ? CHINA_MAP_URL : WORLD_MAP_URL;
    }

    public static String getLocationWebLink(Context context) {
        return getMapUrlPrefix(context);
    }

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    // ---------------------------------------------------------------- SIM cards

    private static TelephonyManager telephony() {
        Context context = app();
        return context == null ? null : context.getSystemService(TelephonyManager.class);
    }

    private static SubscriptionManager subscriptions() {
        Context context = app();
        return context == null ? null : context.getSystemService(SubscriptionManager.class);
    }

    public static boolean isMultiSimEnabled() {
        TelephonyManager tm = telephony();
        return tm != null && tm.getActiveModemCount() > 1;
    }

    public static boolean isMultiSim() {
        return isMultiSimEnabled();
    }

    public static boolean isMultiSimSupported() {
        TelephonyManager tm = telephony();
        return tm != null && tm.getSupportedModemCount() > 1;
    }

    public static boolean isDualCardMode() {
        return isMultiSimEnabled();
    }

    public static boolean isSingleSimMode() {
        return !isMultiSimEnabled();
    }

    /** 0 a normal SIM configuration, 1 a single SIM phone. */
    public static int getSimConfigMode() {
        return isMultiSimEnabled() ? 0 : 1;
    }

    public static int getSimState(int slot) {
        TelephonyManager tm = telephony();
        return tm == null ? TelephonyManager.SIM_STATE_UNKNOWN : tm.getSimState(slot);
    }

    public static int getDefaultSimState() {
        TelephonyManager tm = telephony();
        return tm == null ? TelephonyManager.SIM_STATE_UNKNOWN : tm.getSimState();
    }

    public static boolean isSimReady(int slot) {
        return getSimState(slot) == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isSimActive(int slot) {
        return getSubscriptionInfo(slot) != null;
    }

    public static boolean isSlotAvailable(int slot) {
        return isSimReady(slot) && isSimActive(slot);
    }

    public static boolean isSimCardPresent() {
        return getDefaultSimState() != TelephonyManager.SIM_STATE_ABSENT
                && getDefaultSimState() != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /** 2 when the card in the slot is inactive (switched off by the user), else 1. */
    public static int getSimUiState(int slot) {
        return getSimState(slot) != TelephonyManager.SIM_STATE_ABSENT && !isSimActive(slot) ? 2 : 1;
    }

    /** 1 when the card in the slot can send, else 0. */
    public static int getCardState(int slot) {
        return isSlotAvailable(slot) ? 1 : 0;
    }

    public static int getCardStateAt(int slot) {
        return getCardState(slot);
    }

    public static int getSlotState(int slot) {
        return getCardState(slot);
    }

    public static int getSingleCardState() {
        return getDefaultSimState() == TelephonyManager.SIM_STATE_READY ? 1 : 0;
    }

    /** 2 when the card's plan holds unlimited messages, else 1; no card 0. */
    public static int getSmsSlotMode(int slot) {
        if (!isSlotAvailable(slot)) {
            return 0;
        }
        return getPreferences(app()).getBoolean("unlimited_sms_" + slot, false) ? 2 : 1;
    }

    private static SubscriptionInfo getSubscriptionInfo(int slot) {
        SubscriptionManager sm = subscriptions();
        if (sm == null) {
            return null;
        }
        try {
            return sm.getActiveSubscriptionInfoForSimSlotIndex(slot);
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getSimCardInfo(int slot) {
        SubscriptionInfo info = getSubscriptionInfo(slot);
        CharSequence name = info == null ? null : info.getDisplayName();
        return TextUtils.isEmpty(name) ? "SIM " + (slot + 1) : name.toString();
    }

    public static int getSlotIdBySubId(int subId) {
        return SubscriptionManager.getSlotIndex(subId);
    }

    public static int getSlotId(int subId) {
        return getSlotIdBySubId(subId);
    }

    public static int getSlotIdFromSubId(int subId) {
        return getSlotIdBySubId(subId);
    }

    /** The slot of the subscription index; 1 for the second card, else 0. */
    public static int getSubscriptionType(int subId) {
        return getSlotIdBySubId(subId) == 1 ? 1 : 0;
    }

    public static Integer getSubIdBySlotId(int slot) {
        SubscriptionInfo info = getSubscriptionInfo(slot);
        return info == null ? null : info.getSubscriptionId();
    }

    public static int getSubIdBySlot(int slot) {
        Integer subId = getSubIdBySlotId(slot);
        return subId == null ? SubscriptionManager.INVALID_SUBSCRIPTION_ID : subId;
    }

    public static int getDefaultSubscriptionId() {
        return SubscriptionManager.getDefaultSmsSubscriptionId();
    }


    public static int getDefaultSimId() {
        int slot = getSlotIdBySubId(getDefaultSubscriptionId());
        return slot < 0 ? 0 : slot;
    }

    /** The slot that received the message; the extra key "slot" of the delivering intent. */
    public static String getSlotExtraKey() {
        return SLOT_EXTRA_KEY;
    }

    /** The slot of the subscription the message came in on. */
    public static int getSlotId(SmsMessage message) {
        if (message == null) {
            return 0;
        }
        int slot = getSlotIdBySubId(message.getSubId());
        return slot < 0 ? getDefaultSimId() : slot;
    }

    public static int getSimIndex(SmsMessage message) {
        return getSlotId(message);
    }

    public static int getNetworkType(int slot) {
        TelephonyManager tm = telephony();
        if (tm == null) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        Integer subId = getSubIdBySlotId(slot);
        TelephonyManager forSub = subId == null ? tm : tm.createForSubscriptionId(subId);
        try {
            return forSub.getDataNetworkType();
        } catch (SecurityException e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    /** The phone number of the card in the slot given; "" when it has none. */
    public static String getLocalNumber(int slotId) {
        SubscriptionManager sm = subscriptions();
        if (sm == null) {
            return "";
        }
        try {
            SubscriptionInfo info = sm.getActiveSubscriptionInfoForSimSlotIndex(slotId);
            return info == null || info.getNumber() == null ? "" : info.getNumber();
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The SMS centre number of the card in the slot: the number the device configuration puts in
     * its place, else the card's own; none without a card.
     */
    public static String getSmsCenterAddress(int slot) {
        Object cust = com.hihonor.android.cust.HwCustUtils.createObj(HwCustHwSmsCenterNumberEditerActivity.class);
        String number = cust instanceof HwCustHwSmsCenterNumberEditerActivity
                ? ((HwCustHwSmsCenterNumberEditerActivity) cust).getCustReplaceSmsCenterNumber(slot) : null;
        SubscriptionInfo info = getSubscriptionInfo(slot);
        if (TextUtils.isEmpty(number) && info != null) {
            try {
                number = android.telephony.SmsManager.getSmsManagerForSubscriptionId(info.getSubscriptionId())
                        .getSmscAddress();
            } catch (SecurityException | UnsupportedOperationException e) {
                number = null;
            }
        }
        return number == null ? "" : number;
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** Calls and messages over Wi-Fi: the card's service is in service while the radio is off. */
    public static boolean isVowifiRegistered() {
        TelephonyManager tm = telephony();
        if (tm == null) {
            return false;
        }
        try {
            ServiceState state = tm.getServiceState();
            return state != null && state.getState() == ServiceState.STATE_IN_SERVICE
                    && tm.getVoiceNetworkType() == TelephonyManager.NETWORK_TYPE_IWLAN;
        } catch (SecurityException e) {
            return false;
        }
    }

    public static boolean isSlotVowifiRegistered(Context context, int slot) {
        return isSlotAvailable(slot) && isVowifiRegistered();
    }

    public static boolean isRcsAvailable() {
        return getPreferences(app()).getBoolean("pref_key_rcs_switch", false);
    }

    /** RCS messages wait in the sending queue while the RCS service is not registered. */
    public static boolean isAddToRcsSendingQueue() {
        return isRcsAvailable();
    }

    /** Whether messages show their attachments in the list (a device may hide them). */
    public static boolean isAttachmentViewEnabled() {
        Context context = app();
        return context != null && context.getResources().getBoolean(R.bool.show_attachments);
    }

    public static boolean isAutoDownloadAllowed(Context context) {
        return !"false".equals(getPreferences(context).getString("pref_key_mms_auto_retrieval_mms", "true"));
    }

    public static boolean hasTrafficPromptLimit() {
        return getTrafficPromptLimit() > 0;
    }

    public static int getTrafficPromptLimit() {
        return getPreferences(app()).getInt("rcs_traffic_prompt_limit", MAX_TRAFFIC_PROMPT);
    }

    /** The privacy moment: the app runs in the private space of a second user. */
    public static boolean isInPrivacyMoment() {
        return android.os.UserHandle.myUserId() != 0;
    }

    // ---------------------------------------------------------------- packages and intents

    public static PackageManager getPackageManager(Context context) {
        return context.getPackageManager();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    public static Intent createGetContentIntent(String type, boolean allowMultiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        return intent;
    }

    public static Intent createImagePickIntent(Context context, int maxCount) {
        Intent intent = createGetContentIntent("image/*", maxCount > 1);
        intent.putExtra("max_select_count", maxCount);
        return intent;
    }

    public static Intent createSoundPickIntent(Context context, long sizeLimit) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, sizeLimit);
        return intent;
    }

    public static Intent createSoundPickIntentFallback(Context context, long sizeLimit) {
        Intent intent = createGetContentIntent("audio/*", false);
        intent.putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, sizeLimit);
        return intent;
    }

    /** index: 0 any file, 1 images and videos; the file manager of the phone picks them. */
    public static Intent createFilePickIntent(Context context, int index, boolean allowMultiple, boolean localOnly) {
        Intent intent = createGetContentIntent("*/*", allowMultiple);
        if (index == 1) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
        }
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, localOnly);
        return intent;
    }

    public static void openGallery(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(createImagePickIntent(fragment.getActivity(), 1), requestCode);
    }

    public static void requestForResult(Fragment fragment, int requestCode) {
        openGallery(fragment, requestCode);
    }

    /** The media store forgets a file deleted from the disk. */
    public static void deleteMediaFile(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[]{new File(path).getAbsolutePath()});
    }

    public static Bitmap getVideoThumbnail(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                android.util.Log.w(TAG, "release retriever failed");
            }
        }
    }

    /** The uri with the notify flag that tells the provider whether to notify its observers. */
    public static Uri buildUri(Uri uri, boolean notify) {
        return uri.buildUpon().appendQueryParameter("notify", String.valueOf(notify)).build();
    }

    /**
     * Starts deleting the threads given: the runner, on the calling (UI) thread, shows its progress or
     * dialogs and hands the deletion to a worker; token tells the request apart in the log.
     */
    public static void startDeleteRequest(Context context, Collection<Long> threadIds, int token, Runnable runner) {
        android.util.Log.i(TAG, "startDeleteRequest token " + token + " threads "
                + (threadIds == null ? "all" : String.valueOf(threadIds.size())));
        runner.run();
    }

    /** Deleted SMS leave the system's message index too. */
    public static void onSmsDeleted(Context context, List<Long> smsIds, boolean fromRecycle) {
        if (context == null || smsIds == null || smsIds.isEmpty()) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        for (Long id : smsIds) {
            uris.add(ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id));
        }
        for (Uri uri : uris) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    /** The start offset and the width of a pane in a split layout. */
    public static final class Rect2 {
        public final int start;

        public final int width;

        public Rect2(int start, int width) {
            this.start = start;
            this.width = width;
        }
    }

    /**
     * The text of a message as shown: html text rendered, and the parts that match the search
     * highlight in bold.
     *
     * @param subId the card the message came by
     * @param contentType the type of the text part ("text/html" renders the html)
     * @param fontScale the scale the list shows the text at
     */
    public static CharSequence formatMessage(String body, int subId, Pattern highlight, String contentType,
            float fontScale) {
        if (TextUtils.isEmpty(body)) {
            return "";
        }
        SpannableStringBuilder text = new SpannableStringBuilder("text/html".equals(contentType)
                ? Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY) : body);
        if (highlight != null) {
            Matcher matcher = highlight.matcher(text);
            while (matcher.find()) {
                text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    /** Whether the phone's location is on. */
    public static boolean isLocationEnabled(Context context) {
        android.location.LocationManager manager = context.getSystemService(android.location.LocationManager.class);
        return manager != null && manager.isLocationEnabled();
    }

    /**
     * The kind of media of a multimedia message: 0 text, 1 picture, 2 video, 3 sound, 4 a
     * slideshow of several slides, 5 a contact card, 6 a calendar event.
     */
    public static int getMediaType(model.Slideshow slideshow, com.google.android.mms.pdu.MultimediaMessagePdu pdu) {
        if (slideshow == null || slideshow.isEmpty()) {
            return 0;
        }
        if (slideshow.size() > 1) {
            return 4;
        }
        model.ConversationEntry slide = slideshow.get(0);
        if (slide.getImage() != null) {
            return 1;
        }
        if (slide.getVideo() != null) {
            return 2;
        }
        if (slide.getAudio() != null) {
            return 3;
        }
        if (slide.getVcard() != null) {
            return 5;
        }
        return slide.getVcalendarSlide() != null ? 6 : 0;
    }

    /** Media without DRM information play in the list; protected media open in their own player. */
    public static boolean isDrmPlayable(String drmInfo) {
        return TextUtils.isEmpty(drmInfo);
    }

    /** The user the app runs for now. */
    public static com.hihonor.android.content.pm.UserInfoEx getCurrentUserInfo(Context context) {
        android.os.UserManager manager = context.getSystemService(android.os.UserManager.class);
        if (manager == null) {
            return null;
        }
        return new com.hihonor.android.content.pm.UserInfoEx(manager.getUserInfo(android.os.UserHandle.myUserId()));
    }

    /**
     * Shows the text of the message in a dialog in which a part of it can be selected and copied;
     * over the screen of the host fragment when one is given (the split screen).
     */
    public static void showMessageDialog(Context context, MessageItem message, Fragment host) {
        Context owner = host != null && host.getActivity() != null ? host.getActivity() : context;
        if (owner == null || message == null) {
            return;
        }
        android.widget.TextView textView = new android.widget.TextView(owner);
        textView.setText(message.getOriginalMessageBody());
        textView.setTextIsSelectable(true);
        int padding = owner.getResources().getDimensionPixelSize(R.dimen.margin_m);
        textView.setPadding(padding, padding, padding, padding);
        new AlertDialog.Builder(owner).setView(textView).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Opens the slideshow of a multimedia message; SMS have none. The slideshow and the dialog
     * runner are handed on to the slideshow screen's opener.
     */
    public static void viewSlideshow(Context context, Uri messageUri, Object slideshow, int requestCode,
            Object asyncDialog) {
        DialogStyler.openSlideshowDialog(context, messageUri, slideshow, requestCode, asyncDialog);
    }
}
