/*
 * Keeps one shared instance that caches themed drawables, contact avatars, bitmaps and theme state
 * for the messaging UI, with static helpers for bitmap cropping and rounding, toasts and
 * operator-specific string choice. getOrCreate must run first, because getInstance and the static
 * getSmsAppIcon read the instance it builds. Contact avatars fall through a gradient letter image,
 * a natural photo default and a plain letter image before a tinted icon, which is kept in a small
 * LRU keyed by colour or type. uiMode and the power-save setting decide which of two static theme
 * contexts resolve the lazily loaded icons, and resetDrawables drops those icons so they reload
 * after a theme change.
 */
package com.hihonor.mms.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.ui.DialogStyler;
import com.android.mms.util.AvatarLruCache;
import com.android.mms.util.DrawableLruCache;
import com.hihonor.android.content.res.ConfigurationEx;
import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.LetterTitleDrawable;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import contact.photo.NaturalPhotoUtils;

import java.util.HashMap;
import java.util.Optional;

import rcs.RcsVersions;

public class ThemeDrawableCache {
    /**
     * Both theme contexts are static but are rebuilt in the constructor; getResolvedTheme picks
     * between them by uiMode.
     */
    private static Context magicThemeContext;
    private static Context darkEmphasizeThemeContext;
    /**
     * Colour values from setToolbarColor and setNavigationBarColor; the matching flags change only
     * when refreshStyleFlags runs.
     */
    private static int toolbarColor;
    private static int navigationBarColor;
    private static boolean toolbarFlag;
    private static boolean navigationBarFlag;
    private static ThemeDrawableCache instance;
    /**
     * Zero means not yet looked up; showToast and showToastText fill it on demand.
     */
    private static int magicThemeResId;
    private static final String SKIN_DIR = Environment.getDataDirectory() + "/skin/com.hihonor.mms";
    // String replacements used when the SIM belongs to a 5G operator
    private static final HashMap<Integer, Integer> fiveGStringMap = new HashMap<>();
    /**
     * Replacements applied only when isRcsAvailable holds; getThemedResId checks this map last.
     */
    private static final HashMap<Integer, Integer> vdfStringMap;
    /**
     * Replacements applied when isRcsDisabled returns true; checked after the 5G map and before
     * the vdf map.
     */
    private static final HashMap<Integer, Integer> caasStringMap;
    /**
     * -1 means unknown, which makes isFiveGOperator read the persisted value; otherwise it holds
     * the last 0 or 1 result.
     */
    private static int fiveGState;
    private static boolean customThemeEnabled;
    private AvatarLruCache letterAvatarCache;
    private AvatarLruCache thumbnailCache;
    private Toast toast;
    /**
     * Heap limit in bytes, clamped to int range; cacheSize takes an eighth of it, so 256 MiB gives
     * 32 MiB, and that value is passed to each AvatarLruCache.
     */
    private final int maxMemorySize = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
    private final int cacheSize = maxMemorySize / 8;
    /**
     * Only read and written through isEnabled and setEnabled.
     */
    private boolean enabled = true;
    /**
     * Keyed by drawable resource id; filled by getCachedDrawable and getSmsAppIcon and emptied by
     * clearDrawables.
     */
    private final DrawableLruCache<Integer, Drawable> drawableCache = new DrawableLruCache<>(20);
    /**
     * Keyed by avatar colour for ordinary contacts or by the negative type for special icons;
     * emptied by resetDrawableCaches.
     */
    private final DrawableLruCache<Integer, Drawable> smallDrawableCache = new DrawableLruCache<>(8);
    /**
     * Lazily loaded icons, set back to null by resetDrawables so they reload with the current
     * theme.
     */
    private Drawable defaultContactDrawable = null;
    private Drawable favoriteDefaultDrawable = null;
    private Drawable nativeAppAvatarDrawable = null;
    /**
     * Decoded once and shared by every caller of the matching getter.
     */
    private Bitmap missingPictureBitmap = null;
    private Bitmap missingVideoBitmap = null;
    private Drawable notificationDrawable = null;
    private Drawable satelliteDrawable = null;
    private Drawable chatbotDrawable = null;
    /**
     * Zero or less means not computed yet; the getters recompute lazily.
     */
    private int actionBarHeight = 0;
    private int powerSaveThemeStatus = 0;
    private float statusBarHeight = 0.0f;
    private int extraConfigTheme = 0;
    /**
     * -1 until the constructor copies the configuration's uiMode; the value 33 selects the dark
     * emphasize theme.
     */
    private int uiMode = -1;
    private Context context;
    /**
     * Keyed by contact id; unlike the letter and thumbnail caches it is built in the constructor,
     * so it is never null.
     */
    private final AvatarLruCache avatarCache;

    static {
        // Several keys, such as rcs_about_message_sub, appear in more than one map; the check
        // order in getThemedResId decides which replacement wins.
        fiveGStringMap.put(R.string.resend_as_sms_des, R.string.resend_as_sms_des_5g);
        fiveGStringMap.put(R.string.resend_as_sms_dialog_message, R.string.resend_as_sms_dialog_message_5g);
        fiveGStringMap.put(R.string.resend_as_only_sms_dialog_message, R.string.resend_as_sms_dialog_message_5g);
        fiveGStringMap.put(R.string.subtitle_prompt_to_open_rcs, R.string.subtitle_prompt_to_open_rcs_5g);
        fiveGStringMap.put(R.string.type_to_compose_im_text_enter_to_send_new_rcs2,
                R.string.type_to_compose_im_text_enter_to_send_new_rcs2_5g);
        fiveGStringMap.put(R.string.spinner_swipetochat2, R.string.spinner_swipetochat2_5g);
        fiveGStringMap.put(R.string.text_bulk_accounterror_new, R.string.text_bulk_accounterror_new_5g);
        fiveGStringMap.put(R.string.popupwindow_title_advancedmessaging_failed_new,
                R.string.popupwindow_title_advancedmessaging_failed_new_5g);
        fiveGStringMap.put(R.string.rich_communications_title_new, R.string.rich_communications_title_new_5g);
        fiveGStringMap.put(R.string.setting_advancedmessaging_new, R.string.setting_advancedmessaging_new_5g);
        fiveGStringMap.put(R.string.text_trafficprompt_chat_001_new, R.string.text_trafficprompt_chat_001_new_5g);
        fiveGStringMap.put(R.string.text_trafficprompt_chat_002_new, R.string.text_trafficprompt_chat_002_new_5g);
        fiveGStringMap.put(R.string.subtitle_offline_new_1, R.string.subtitle_offline_new_1_5g);
        fiveGStringMap.put(R.string.cannot_download_image_dialog_message,
                R.string.cannot_download_image_dialog_message_5g);
        fiveGStringMap.put(R.string.rcs_resend_by_chat_message, R.string.rcs_resend_by_chat_message_5g);
        fiveGStringMap.put(R.string.text_not_open_rcs, R.string.text_not_open_rcs_5g);
        fiveGStringMap.put(R.string.rcs_about_message_sub, R.string.rcs_about_message_sub_5g);
        vdfStringMap = new HashMap<>();
        vdfStringMap.put(R.string.rcs_message, R.string.rcs_message_vdf);
        vdfStringMap.put(R.string.rcs_about_message_sub, R.string.rcs_about_message_sub_vdf);
        vdfStringMap.put(R.string.rcs_network_settings_dialog_title, R.string.rcs_network_settings_dialog_title_vdf);
        vdfStringMap.put(R.string.rcs_network_settings_dialog_content,
                R.string.rcs_network_settings_dialog_content_vdf);
        vdfStringMap.put(R.string.subtitle_offline_new_1, R.string.subtitle_offline_new_1_vdf);
        vdfStringMap.put(R.string.subtitle_prompt_to_open_rcs, R.string.subtitle_prompt_to_open_rcs_vdf);
        vdfStringMap.put(R.string.popupwindow_title_advancedmessaging_failed_new,
                R.string.popupwindow_title_advancedmessaging_failed_new_vdf);
        vdfStringMap.put(R.string.rcs_register_setting_unable_to_verify,
                R.string.rcs_register_setting_unable_to_verify_vdf);
        caasStringMap = new HashMap<>();
        caasStringMap.put(R.string.rcs_about_message_sub, R.string.rcs_caas_about_message_sub);
        caasStringMap.put(R.string.rcs_message, R.string.rcs_message_vdf);
        caasStringMap.put(R.string.subtitle_offline_new_1, R.string.subtitle_offline_new_caas);
        caasStringMap.put(R.string.cannot_download_image_dialog_message,
                R.string.cannot_download_image_dialog_message_chat);
        // Left unknown so that an isFiveGOperator call with no SIM operator falls back to
        // preferences.
        fiveGState = -1;
        customThemeEnabled = false;
    }

    /**
     * Private, so getOrCreate is the only way to build it; it snapshots power-save status, uiMode
     * and the extra theme from the given context, and the setters update those later.
     */
    private ThemeDrawableCache(Context context) {
        this.context = context;
        this.avatarCache = new AvatarLruCache(this.cacheSize);
        // The system setting defaults to 0 when absent; a value of 1 makes isDarkTheme true.
        this.powerSaveThemeStatus = Settings.System.getInt(this.context.getContentResolver(), "power_save_theme_status", 0);
        this.uiMode = context.getResources().getConfiguration().uiMode;
        this.extraConfigTheme = getConfigTheme(context.getResources().getConfiguration());
        // These static contexts come from the application context, not the passed one.
        darkEmphasizeThemeContext = createThemeContext("androidhnext:style/Theme.Magic.Dark.Emphasize");
        magicThemeContext = createThemeContext("androidhnext:style/Theme.Magic");
    }

    /**
     * A null configuration gives 0, the same as the field's default.
     */
    public static int getConfigTheme(Configuration configuration) {
        if (configuration == null) {
            return 0;
        }
        return new ConfigurationEx(configuration).getExtraConfigTheme();
    }

    /**
     * Crops to the map preview size while keeping the source, then rounds only the bottom corners
     * with the alternate bubble radius; a null or recycled input reaches roundCorners and yields
     * null.
     */
    public static Bitmap roundBitmapCorners(Bitmap bitmap, Context context) {
        return roundBottomCorners(cutBitmapToRcsMapSize(bitmap, context, true), MmsPlatformUtil.bubbleRadiusAlt);
    }

    /**
     * Same crop, but the source is recycled after a new bitmap is drawn or allocation fails; an
     * early return hands the source back unrecycled.
     */
    public static Bitmap cutBitmapToRcsMapSizeAndRecycle(Bitmap bitmap, Context context) {
        return cutBitmapToRcsMapSize(bitmap, context, false);
    }

    /**
     * Crops to the map preview size, max bubble width by rcs_map_item_image_height. When
     * keepSource is false the source is recycled after drawing or after a failed allocation; when
     * keepSource is true the caller keeps it. The early returns hand back the input itself, not
     * recycled, so a caller must not assume it got a new bitmap.
     */
    public static Bitmap cutBitmapToRcsMapSize(Bitmap bitmap, Context context, boolean keepSource) {
        Bitmap cropped;
        if (bitmap == null || context == null || bitmap.isRecycled()) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Empty dimensions return the input untouched.
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        int maxBubbleWidth = MessageSizeUtils.getMaxBubbleWidth(context);
        int dimension = (int) context.getResources().getDimension(R.dimen.rcs_map_item_image_height);
        // When the bitmap is already the target size it is returned as is and is not recycled,
        // even with keepSource false.
        if (width == maxBubbleWidth && height == dimension) {
            return bitmap;
        }
        // Takes the larger of the two scales so the image covers the whole target and the excess
        // is cut away. A 400x300 source for an 800x200 target gives 2.0 against about 0.67, so it
        // is drawn at 800x600 and 200 pixels are lost above and below.
        float scale = ((float) maxBubbleWidth) / ((float) width);
        float heightScale = ((float) dimension) / ((float) height);
        if (scale <= heightScale) {
            scale = heightScale;
        }
        try {
            cropped = Bitmap.createBitmap(maxBubbleWidth, dimension, Bitmap.Config.ARGB_8888);
            try {
                Paint paint = new Paint(6);
                Canvas canvas = new Canvas(cropped);
                // The origin moves to the target centre and the source is drawn centred on it, so
                // the crop is symmetric.
                canvas.translate(((float) maxBubbleWidth) / 2.0f, ((float) dimension) / 2.0f);
                canvas.rotate(0.0f);
                canvas.scale(scale, scale);
                canvas.drawBitmap(bitmap, ((float) (-width)) / 2.0f, ((float) (-height)) / 2.0f, paint);
            } catch (IllegalArgumentException e) {
                CspLog.d("ResEx", " compress getCutBitmapNew occured IllegalArgumentException");
            }
        } catch (IllegalArgumentException e) {
            // Allocation failed, so null goes back; the source is recycled first when the caller
            // gave it up.
            cropped = null;
            CspLog.d("ResEx", " compress getCutBitmapNew occured IllegalArgumentException");
            if (!keepSource) {
                bitmap.recycle();
            }
            return cropped;
        }
        if (!keepSource) {
            bitmap.recycle();
        }
        return cropped;
    }

    // Rect that re-fills the corners which must stay square
    private static Optional<Rect> getCornerClipRect(float radius, int width, int height, MmsPlatformUtil.CornerType cornerType) {
        // Every corner is rounded, so no square fill is needed.
        if (cornerType == MmsPlatformUtil.CornerType.CORNER_ALL) {
            return Optional.empty();
        }
        Rect rect = null;
        // For bottom rounding the top strip, radius plus one pixel tall, is filled so the top
        // corners stay square; radius 12.5 on a 100x80 bitmap fills 0,0 to 100,13.
        if (cornerType == MmsPlatformUtil.CornerType.CORNER_BOTTOM) {
            rect = new Rect(0, 0, width, ((int) radius) + 1);
        } else if (cornerType == MmsPlatformUtil.CornerType.CORNER_TOP) {
            rect = new Rect(0, ((int) radius) + 1, width, height);
        } else if (cornerType == MmsPlatformUtil.CornerType.CORNER_LEFT) {
            rect = new Rect(0, 0, ((int) radius) + 1, height);
        } else if (cornerType == MmsPlatformUtil.CornerType.CORNER_RIGHT) {
            rect = new Rect(((int) radius) + 1, 0, width, height);
        }
        // Any other type yields empty, which leaves all corners round.
        return Optional.ofNullable(rect);
    }

    public static Bitmap roundAllCorners(Bitmap bitmap, float radius) {
        return roundCorners(bitmap, radius, MmsPlatformUtil.CornerType.CORNER_ALL);
    }

    public static Bitmap roundBottomCorners(Bitmap bitmap, float radius) {
        return roundCorners(bitmap, radius, MmsPlatformUtil.CornerType.CORNER_BOTTOM);
    }

    public static Bitmap roundTopCorners(Bitmap bitmap, float radius) {
        return roundCorners(bitmap, radius, MmsPlatformUtil.CornerType.CORNER_TOP);
    }

    /**
     * Paints an opaque mask made of a rounded rectangle plus any square-corner strip, then draws
     * the source with SRC_IN so only pixels under the mask keep colour. The result is a new
     * ARGB_4444 bitmap of the same size, and the source is not recycled here.
     */
    public static Bitmap roundCorners(Bitmap bitmap, float radius, MmsPlatformUtil.CornerType cornerType) {
        Rect rect;
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(rounded);
        Paint paint = new Paint();
        Rect bounds = new Rect(0, 0, width, height);
        RectF rectF = new RectF(bounds);
        paint.setAntiAlias(true);
        // Starts fully transparent so the areas outside the mask stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        Optional<Rect> cornerClipRect = getCornerClipRect(radius, width, height, cornerType);
        // The fill rect is drawn only when getCornerClipRect supplied one.
        if (!(!cornerClipRect.isPresent() || (rect = cornerClipRect.get()) == null || canvas == null)) {
            canvas.drawRect(rect, paint);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A draw failure is logged, and the bitmap holding only the mask is still returned.
        try {
            canvas.drawBitmap(bitmap, bounds, bounds, paint);
        } catch (RuntimeException e) {
            CspLog.d("ResEx", "drawBitmap error");
        }
        return rounded;
    }

    /**
     * Needs getOrCreate to have run, since it reads the shared drawableCache. Lookup order is the
     * cached launcher icon, then the installed package icon, then the bundled mipmap, and the
     * result is stored under the mipmap id so later calls hit the cache.
     */
    public static final Drawable getSmsAppIcon(Context context) {
        if (context == null) {
            return null;
        }
        Drawable drawable = getInstance().drawableCache.getDrawable(context, R.mipmap.ic_launcher_icon);
        if (drawable != null) {
            return drawable;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                drawable = packageManager.getApplicationIcon("com.hihonor.mms");
            } catch (PackageManager.NameNotFoundException e) {
                CspLog.d("ResEx", "getSmsAppIcon fail, package not found");
            }
        }
        if (drawable == null) {
            drawable = context.getResources().getDrawable(R.mipmap.ic_launcher_icon);
        }
        getInstance().drawableCache.putDrawable(R.mipmap.ic_launcher_icon, drawable);
        return drawable;
    }

    public static void setToolbarColor(int color) {
        toolbarColor = color;
    }

    public static void setNavigationBarColor(int color) {
        navigationBarColor = color;
    }

    /**
     * Derives the light or dark flags from the last colours set; call it after the setters,
     * because they do not update the flags.
     */
    public static void refreshStyleFlags() {
        navigationBarFlag = DialogStyler.isDarkColor(navigationBarColor);
        toolbarFlag = DialogStyler.isDarkColor(toolbarColor);
    }

    /**
     * Looks the colours up by name in the androidhnext resources through the application context.
     * The navigation colour is set only when hasNavigationBar returns false; otherwise the
     * previous value stays.
     */
    public static void initThemeColors() {
        Context applicationContext = MmsApp.getApplication().getApplicationContext();
        int toolbarColorId = applicationContext.getResources().getIdentifier("androidhnext:color/hwtoolbar_background", null, null);
        int navigationBarColorId = applicationContext.getResources().getIdentifier("androidhnext:color/navigationbar_magic_light", null, null);
        setToolbarColor(applicationContext.getResources().getColor(toolbarColorId));
        if (!DialogStyler.hasNavigationBar(applicationContext.getResources())) {
            setNavigationBarColor(applicationContext.getResources().getColor(navigationBarColorId));
        }
    }

    public static boolean getToolbarFlag() {
        return toolbarFlag;
    }

    public static boolean getNavigationBarFlag() {
        return navigationBarFlag;
    }

    /**
     * Changing this switches both getResolvedTheme and isDarkTheme for later calls.
     */
    public final void setUiMode(int mode) {
        this.uiMode = mode;
    }

    public final int getUiMode() {
        return this.uiMode;
    }

    /**
     * True when the power-save theme status is 1 or uiMode equals exactly 33; a uiMode carrying
     * other type bits does not match.
     */
    public final boolean isDarkTheme() {
        return this.powerSaveThemeStatus == 1 || this.uiMode == 33;
    }

    public final void setPowerSaveThemeStatus(int status) {
        this.powerSaveThemeStatus = status;
    }

    public final void setExtraConfigTheme(int theme) {
        this.extraConfigTheme = theme;
    }

    public final int getExtraConfigTheme() {
        return this.extraConfigTheme;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    /**
     * Uses the static dark emphasize theme when uiMode is 33 and the Magic theme otherwise; the
     * notification, satellite and chatbot icons resolve against it.
     */
    private Resources.Theme getResolvedTheme() {
        Context themeContext;
        if (this.uiMode == 33) {
            themeContext = darkEmphasizeThemeContext;
        } else {
            themeContext = magicThemeContext;
        }
        return themeContext.getTheme();
    }

    /**
     * Builds the singleton lazily under the class lock; later calls ignore their context argument,
     * and setContext replaces the context the instance holds.
     */
    public static ThemeDrawableCache getOrCreate(Context context) {
        ThemeDrawableCache themeDrawableCache;
        synchronized (ThemeDrawableCache.class) {
            if (instance == null) {
                instance = new ThemeDrawableCache(context);
            }
            themeDrawableCache = instance;
        }
        return themeDrawableCache;
    }

    /**
     * Returns null until getOrCreate has run.
     */
    public static final ThemeDrawableCache getInstance() {
        ThemeDrawableCache themeDrawableCache;
        synchronized (ThemeDrawableCache.class) {
            themeDrawableCache = instance;
        }
        return themeDrawableCache;
    }

    /**
     * Loads misses through the stored context, which also supplies the theme for new entries.
     */
    public Drawable getDrawable(int resId) {
        return getCachedDrawable(this.context, resId);
    }

    public static void setCustomThemeEnabled(boolean isEnabled) {
        customThemeEnabled = isEnabled;
    }

    public static boolean isCustomThemeEnabled() {
        return customThemeEnabled;
    }

    /**
     * Returns false without RCS support. Otherwise it reads the SIM operator, from the default
     * data subscription in multi-SIM mode, and maps an operator starting with 460 to state 1 and
     * any other non-empty operator to 0. When the operator is empty the cached state is kept, or
     * the stored one is read if nothing is cached, defaulting to 0.
     */
    public static boolean isFiveGOperator() {
        String operator;
        int operatorState;
        if (!RcsVersions.isRcsVersionSupported()) {
            return false;
        }
        MSimTelephonyManager defaultSimTelephonyManager = MmsApp.getDefaultSimTelephonyManager();
        if (DialogStyler.isMultiSimMode()) {
            operator = defaultSimTelephonyManager.getSimOperator(DialogStyler.resolveSubId(HwSimUtils.getDefaultDataSubId()));
        } else {
            operator = defaultSimTelephonyManager.getSimOperator();
        }
        int state = fiveGState;
        if (!TextUtils.isEmpty(operator)) {
            if (operator.trim().startsWith("460")) {
                operatorState = 1;
            } else {
                operatorState = 0;
            }
            // Writes only on a change against the in-memory state, so after a restart the first
            // lookup writes once even if the stored value already matches.
            if (fiveGState != operatorState) {
                SharedPreferences preferences = DialogStyler.getPreferences(MmsApp.getApplication().getApplicationContext());
                if (preferences != null) {
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putInt("pref_key_res_5g_state", operatorState);
                    // commit writes synchronously on the calling thread.
                    edit.commit();
                }
            }
            state = operatorState;
        } else if (state == -1) {
            SharedPreferences preferences = DialogStyler.getPreferences(MmsApp.getApplication().getApplicationContext());
            if (preferences != null) {
                state = preferences.getInt("pref_key_res_5g_state", 0);
            }
        }
        fiveGState = state;
        if (state == 1) {
            return true;
        }
        return false;
    }

    /**
     * alpha is the paint alpha, 0 to 255, applied evenly; the source is left untouched.
     */
    public static Bitmap createAlphaBitmap(Bitmap bitmap, int alpha) {
        Bitmap alphaBitmap = Bitmap.createBitmap(bitmap == null ? 0 : bitmap.getWidth(),
                bitmap != null ? bitmap.getHeight() : 0, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            return alphaBitmap;
        }
        Canvas canvas = new Canvas(alphaBitmap);
        Paint paint = new Paint();
        // Paint alpha scales each source pixel's alpha, so 128 roughly halves the opacity.
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return alphaBitmap;
    }

    public static void setCardLongPressForeground(Context context, View view) {
        if (context != null && view != null) {
            view.setForeground(context.getResources().getDrawable(R.drawable.a2p_card_pop_bg_long_press));
        }
    }

    /**
     * isImage takes precedence over isSend, so an image bubble gets the image highlight whether it
     * was sent or received.
     */
    public static void setMessageLongPressForeground(Context context, View view, boolean isSend, boolean isImage) {
        if (context != null && view != null) {
            if (isImage) {
                view.setForeground(context.getResources().getDrawable(R.drawable.message_pop_rcs_image_bg_long_press));
            } else if (isSend) {
                view.setForeground(context.getResources().getDrawable(R.drawable.message_pop_rcs_send_bg_long_press));
            } else {
                view.setForeground(context.getResources().getDrawable(R.drawable.message_pop_rcs_receive_bg_long_press));
            }
        }
    }

    /**
     * Null views are ignored; the SPANNABLE buffer type lets later span changes show on the
     * displayed text.
     */
    public static final void setSpannableText(HwTextView view, CharSequence charSequence) {
        if (view == null) {
            return;
        }
        view.setText(charSequence, TextView.BufferType.SPANNABLE);
    }

    /**
     * A BitmapDrawable already at the requested size returns its own bitmap, shared with the
     * drawable, so the caller must not recycle or change it. Otherwise a new bitmap is drawn with
     * the drawable stretched to width by height. A null drawable yields a transparent bitmap of
     * that size.
     */
    public static final Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        // The fast path applies only to a BitmapDrawable whose intrinsic width and height both
        // equal the requested size; any mismatch or other drawable type draws a new bitmap.
        if (!(drawable == null || !(drawable instanceof BitmapDrawable) || width != drawable.getIntrinsicWidth() || height != drawable.getIntrinsicHeight())) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (drawable == null) {
            return bitmap;
        }
        Canvas canvas = new Canvas(bitmap);
        // Bounds set to the full canvas stretch the drawable without keeping its aspect ratio;
        // this also changes the drawable's own bounds, which other users of it will see.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Wraps the application context with the named theme; when the resource lookup throws
     * NotFoundException, the plain application context is returned instead.
     */
    private static Context createThemeContext(String themeName) {
        Context applicationContext = MmsApp.getApplication().getApplicationContext();
        try {
            applicationContext = new ContextThemeWrapper(applicationContext, applicationContext.getResources().getIdentifier(themeName, null, null));
        } catch (Resources.NotFoundException e) {
            CspLog.f("ResEx", "theme %{public}s not found", themeName);
        }
        return applicationContext;
    }

    /**
     * The string of the themed variant of the id, as getThemedResId picks it.
     */
    public static String getString(int resId) {
        return MmsApp.getApplication().getString(getThemedResId(resId));
    }

    /**
     * Checks three maps in a fixed order: the 5G map when isFiveGOperator holds, then the caas map
     * when isRcsDisabled returns true, then the vdf map when isRcsAvailable holds, and otherwise
     * returns the id unchanged. For rcs_about_message_sub on a 5G operator the 5G variant wins
     * even though all three maps hold it. isFiveGOperator runs only for ids in the 5G map.
     */
    public static int getThemedResId(int resId) {
        HashMap<Integer, Integer> fiveGMap = fiveGStringMap;
        if (!fiveGMap.containsKey(Integer.valueOf(resId)) || !isFiveGOperator()) {
            HashMap<Integer, Integer> caasMap = caasStringMap;
            if (!caasMap.containsKey(Integer.valueOf(resId)) || !isRcsDisabled()) {
                HashMap<Integer, Integer> vdfMap = vdfStringMap;
                if (!vdfMap.containsKey(Integer.valueOf(resId)) || !isRcsAvailable()) {
                    return resId;
                }
                return vdfMap.get(Integer.valueOf(resId)).intValue();
            }
            return caasMap.get(Integer.valueOf(resId)).intValue();
        }
        return fiveGMap.get(Integer.valueOf(resId)).intValue();
    }

    /**
     * True when RCS is supported and the feature flags are not restricted.
     */
    public static boolean isRcsAvailable() {
        return RcsVersions.isRcsVersionSupported() && !FeatureSwitches.FeatureFlags.isRestricted();
    }

    /**
     * True when the flags are not restricted or the RCS config is on; this lets caas strings
     * replace the defaults.
     */
    private static boolean isRcsDisabled() {
        return !FeatureSwitches.FeatureFlags.isRestricted() || MmsConfig.isHnRcsEnabled();
    }

    /**
     * Loaded once with the resolved theme and kept until resetDrawables, so a theme change in
     * between keeps the earlier tint.
     */
    private Drawable getNotificationDrawable() {
        if (this.notificationDrawable == null) {
            this.notificationDrawable = ResourcesCompat.getDrawable(MmsApp.getThemeContext().getResources(), R.drawable.ic_round_notification, getResolvedTheme());
        }
        return this.notificationDrawable;
    }

    private Drawable getSatelliteDrawable() {
        if (this.satelliteDrawable == null) {
            this.satelliteDrawable = ResourcesCompat.getDrawable(MmsApp.getThemeContext().getResources(), R.drawable.ic_satellite_main_item, getResolvedTheme());
        }
        return this.satelliteDrawable;
    }

    private Drawable getChatbotDrawable() {
        if (this.chatbotDrawable == null) {
            this.chatbotDrawable = MmsApp.getThemeContext().getResources().getDrawable(R.drawable.rcs_chatbot_conversation_icon, getResolvedTheme());
        }
        return this.chatbotDrawable;
    }

    /**
     * Prefers the current activity's theme and falls back to the app theme context when no
     * activity is available; the first result is kept until resetDrawables.
     */
    private Drawable getNativeAppAvatarDrawable() {
        if (this.nativeAppAvatarDrawable == null) {
            Context themeContext;
            if (MmsApp.getAvailableActivity() == null) {
                themeContext = MmsApp.getThemeContext();
            } else {
                themeContext = MmsApp.getAvailableActivity();
            }
            this.nativeAppAvatarDrawable = ResourcesCompat.getDrawable(themeContext.getResources(), R.drawable.rcs_native_app_avatar_icon, themeContext.getTheme());
        }
        return this.nativeAppAvatarDrawable;
    }

    /**
     * Uses the same activity-first theme choice as the native app icon and is cached until
     * resetDrawables.
     */
    private Drawable getFavoriteDrawable() {
        if (this.favoriteDefaultDrawable == null) {
            Context themeContext;
            if (MmsApp.getAvailableActivity() == null) {
                themeContext = MmsApp.getThemeContext();
            } else {
                themeContext = MmsApp.getAvailableActivity();
            }
            this.favoriteDefaultDrawable = ResourcesCompat.getDrawable(themeContext.getResources(), R.drawable.ic_favorite_default, themeContext.getTheme());
        }
        return this.favoriteDefaultDrawable;
    }

    /**
     * Same activity-first theme choice; this icon is the base for every tinted ordinary-contact
     * avatar.
     */
    private Drawable getDefaultContactDrawable() {
        if (this.defaultContactDrawable == null) {
            Context themeContext;
            if (MmsApp.getAvailableActivity() == null) {
                themeContext = MmsApp.getThemeContext();
            } else {
                themeContext = MmsApp.getAvailableActivity();
            }
            this.defaultContactDrawable = themeContext.getResources().getDrawable(R.drawable.ic_contact_default, themeContext.getTheme());
        }
        return this.defaultContactDrawable;
    }

    /**
     * When the Magic theme resolves, the duration argument is ignored and 1 (LENGTH_LONG) is used;
     * duration applies only in the fallback. A lookup result of 0 is not kept, so the lookup
     * repeats on every call until it succeeds.
     */
    public static void showToastText(CharSequence charSequence, int duration) {
        Context application = MmsApp.getApplication();
        if (magicThemeResId == 0) {
            magicThemeResId = application.getResources().getIdentifier("androidhnext:style/Theme.Magic", null, null);
        }
        if (magicThemeResId != 0) {
            Toast.makeText(new ContextThemeWrapper(application, magicThemeResId), charSequence, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(application, charSequence, duration).show();
        }
    }

    /**
     * Uses the same theme lookup and LENGTH_LONG override as showToastText, but for a string
     * resource id.
     */
    public static void showToast(int resId, int duration) {
        Context application = MmsApp.getApplication();
        if (magicThemeResId == 0) {
            magicThemeResId = application.getResources().getIdentifier("androidhnext:style/Theme.Magic", null, null);
        }
        if (magicThemeResId != 0) {
            Toast.makeText(new ContextThemeWrapper(application, magicThemeResId), resId, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(application, resId, duration).show();
        }
    }

    /**
     * The int argument is not read; a null contact gives a null letter.
     */
    private Drawable getLetterDrawable(Contact contact, int i) {
        Character character;
        if (contact != null) {
            character = LetterTitleDrawable.getAvtarLetter(contact.getName());
        } else {
            character = null;
        }
        return LetterTitleDrawable.getDefaultImageForContact(this.context, character, MessagingManager.getContactKey(contact));
    }

    /**
     * The int argument is not read; the id as text serves as the contact key.
     */
    private Drawable getLetterDrawableById(long id, String name, int i) {
        return LetterTitleDrawable.getDefaultImageForContact(this.context, LetterTitleDrawable.getAvtarLetter(name), String.valueOf(id));
    }

    /**
     * RTL layouts switch to the RTL colour id, and the colour resolves against the app theme
     * context.
     */
    public int getSendSmsTextColor() {
        Resources resources = MmsApp.getApplication().getApplicationContext().getResources();
        int colorId = R.color.messaeg_pop_text_color_send_sms_theme_adapter;
        if (DialogStyler.isRtl(MmsApp.getApplication().getApplicationContext())) {
            colorId = R.color.custom_text_oline_theme_rtl_color;
        }
        return resources.getColor(colorId, MmsApp.getThemeContext().getTheme());
    }

    public int getSendRcsTextColor() {
        Resources resources = MmsApp.getApplication().getApplicationContext().getResources();
        int colorId = R.color.messaeg_pop_text_color_send_rcs_theme_adapter;
        if (DialogStyler.isRtl(MmsApp.getApplication().getApplicationContext())) {
            colorId = R.color.custom_text_oline_theme_rtl_color;
        }
        return resources.getColor(colorId, MmsApp.getThemeContext().getTheme());
    }

    /**
     * Received messages use the primary text colour, resolved with the passed context's theme when
     * one is given and with the app theme otherwise; sent messages use the RCS or SMS send colour.
     */
    public int getTextColor(boolean isSend, boolean isRcs, Context context) {
        if (!isSend) {
            int colorId = R.color.text_color_primary;
            if (context != null) {
                return context.getResources().getColor(DialogStyler.isRtl(context) ? R.color.custom_text_oline_theme_rtl_color : colorId, context.getTheme());
            }
            Resources resources = MmsApp.getApplication().getApplicationContext().getResources();
            if (DialogStyler.isRtl(MmsApp.getApplication().getApplicationContext())) {
                colorId = R.color.custom_text_oline_theme_rtl_color;
            }
            return resources.getColor(colorId, MmsApp.getThemeContext().getTheme());
        } else if (isRcs) {
            return getSendRcsTextColor();
        } else {
            return getSendSmsTextColor();
        }
    }

    public int getErrorColor() {
        return MmsApp.getApplication().getApplicationContext().getResources().getColor(R.color.color_error, MmsApp.getThemeContext().getTheme());
    }

    /**
     * Clears the lazily loaded icons so the next request reloads them with the current theme; the
     * LRU caches are cleared by separate methods.
     */
    public void resetDrawables() {
        this.defaultContactDrawable = null;
        this.favoriteDefaultDrawable = null;
        this.nativeAppAvatarDrawable = null;
        this.notificationDrawable = null;
        this.satelliteDrawable = null;
        this.chatbotDrawable = null;
    }

    /**
     * Cancels the toast still held from an earlier call before showing the new one, so quick
     * repeats replace each other instead of queueing.
     */
    public void showCancelableToast(Context context, int resId, int duration) {
        Toast previousToast = this.toast;
        if (previousToast != null) {
            previousToast.cancel();
        }
        final Toast shownToast = Toast.makeText(context, resId, duration);
        this.toast = shownToast;
        this.toast.show();
        // After the display time, 3500 ms for LENGTH_LONG and 2000 ms otherwise, the field is
        // cleared, so a later call does not cancel a toast that is already gone.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The identity check stops an older timer from clearing a newer toast.
                if (ThemeDrawableCache.this.toast == shownToast) {
                    ThemeDrawableCache.this.toast = null;
                }
            }
        }, duration == Toast.LENGTH_LONG ? 3500 : 2000);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    /**
     * An IllegalStateException from evictAll is logged with the current size instead of being
     * thrown.
     */
    public void clearAvatarCache() {
        AvatarLruCache avatarLruCache = this.avatarCache;
        if (avatarLruCache != null) {
            try {
                avatarLruCache.evictAll();
            } catch (IllegalStateException e) {
                CspLog.d("Mms_app", "clearContactDrawableCache occur IllegalStateException, and the size: " + this.avatarCache.size());
            }
        }
    }

    /**
     * The letter and thumbnail caches exist only after their init calls; before that, clearing
     * does nothing.
     */
    public void clearLetterAvatarCache() {
        AvatarLruCache avatarLruCache = this.letterAvatarCache;
        if (avatarLruCache != null) {
            avatarLruCache.evictAll();
        }
    }

    public void clearThumbnailCache() {
        AvatarLruCache avatarLruCache = this.thumbnailCache;
        if (avatarLruCache != null) {
            avatarLruCache.evictAll();
        }
    }

    public void resetActionBarHeight() {
        this.actionBarHeight = 0;
    }

    /**
     * Resets LetterTitleDrawable colours and empties the small icon cache; the resource drawable
     * cache is cleared by clearDrawables.
     */
    public void resetDrawableCaches() {
        LetterTitleDrawable.resetColors();
        this.smallDrawableCache.clear();
    }

    public void clearDrawables() {
        this.drawableCache.clear();
    }

    /**
     * Each call replaces the cache with a new empty one of cacheSize, dropping earlier entries.
     */
    public void initLetterAvatarCache() {
        this.letterAvatarCache = new AvatarLruCache(this.cacheSize);
    }

    public void initThumbnailCache() {
        this.thumbnailCache = new AvatarLruCache(this.cacheSize);
    }

    /**
     * Follows the same fallback chain as getContactAvatar but works from a raw id and name:
     * gradient letter image, natural photo default, letter on the id's colour, then a cached or
     * new tinted default icon stored under that colour. The int argument is passed only to
     * getLetterDrawableById, which does not read it.
     */
    public Drawable getContactAvatarById(long id, String name, int i) {
        Drawable drawable;
        if (LetterTitleDrawable.isSupportGradientAvatar()) {
            drawable = getLetterDrawableById(id, name, i);
            if (drawable != null) {
                return drawable;
            }
        } else {
            drawable = null;
        }
        // With natural photos enabled the default image is returned directly, with isContactId
        // true.
        if (NaturalPhotoUtils.isPhotoEnabled()) {
            return LetterTitleDrawable.getDefaultImageForContact(this.context, String.valueOf(id), true);
        }
        int avatarColorById = MessagingManager.getAvatarColorById(id);
        Character avtarLetter = LetterTitleDrawable.getAvtarLetter(name);
        if (avtarLetter != null) {
            drawable = LetterTitleDrawable.getDefaultImageForContact(this.context, avatarColorById, avtarLetter);
        }
        if (drawable != null) {
            return drawable;
        }
        Drawable cachedDrawable = this.smallDrawableCache.getDrawable(this.context, avatarColorById);
        if (cachedDrawable != null) {
            return cachedDrawable;
        }
        Drawable wrapDrawable = MessagingManager.wrapDrawable(this.context, getDefaultContactDrawable(), avatarColorById, false, 0.0f);
        this.smallDrawableCache.putDrawable(avatarColorById, wrapDrawable);
        return wrapDrawable;
    }

    /**
     * Uses type 0, an ordinary contact.
     */
    public Drawable getContactDrawable(Contact contact) {
        return getContactDrawableBySize(contact, 0);
    }

    /**
     * The third argument is fixed at 0.
     */
    public Drawable getContactDrawableBySize(Contact contact, int type) {
        return getContactAvatar(contact, type, 0);
    }

    /**
     * A result of 0 or less is not kept, so the lookup repeats until it is positive;
     * resetActionBarHeight forces a reload.
     */
    public int getSplitActionBarHeight() {
        if (this.actionBarHeight <= 0) {
            this.actionBarHeight = HwMessageUtils.getSplitActionBarHeight(MmsApp.getApplication().getApplicationContext());
        }
        return this.actionBarHeight;
    }

    /**
     * Returns 0 for a null context, an unresolved attribute, a value with no resource id, or a
     * missing dimension resource. Otherwise the pixel dimension is truncated to int, so 24.7
     * becomes 24.
     */
    public static int resolveDimensionAttr(Context context, int attr) {
        if (context == null) {
            return 0;
        }
        TypedValue typedValue = new TypedValue();
        boolean resolved = context.getTheme().resolveAttribute(attr, typedValue, true);
        float dimension = 0.0f;
        try {
            if (!resolved) {
                CspLog.d("ResEx", "Failed to resolve Attribute resourceId:[" + attr + "]");
                return 0;
            } else if (typedValue.resourceId > 0) {
                dimension = context.getResources().getDimension(typedValue.resourceId);
            } else {
                CspLog.d("ResEx", "Failed to resolve resource or invalid type resourceId:[" + attr + "]");
                return 0;
            }
        } catch (Resources.NotFoundException e) {
            CspLog.d("ResEx", "getDimension resources NotFound");
        }
        return (int) dimension;
    }

    /**
     * Zero means not loaded, so a zero dimension is read again on every call.
     */
    public float getStatusBarHeight() {
        if (this.statusBarHeight <= 0.0f) {
            this.statusBarHeight = MmsApp.getApplication().getApplicationContext().getResources().getDimension(R.dimen.fake_statusbar_view_height);
        }
        return this.statusBarHeight;
    }

    /**
     * Type 0 gives the letter image for the contact and -1 a blank default with an empty key. Any
     * other type returns the passed drawable, which getContactAvatar sets to null, so the caller
     * falls through.
     */
    private Drawable resolveGradientDrawable(Contact contact, int type, int i2, Drawable drawable) {
        if (type == 0) {
            return getLetterDrawable(contact, i2);
        }
        if (type == -1) {
            return LetterTitleDrawable.getDefaultImageForContact(this.context, null, "");
        }
        return drawable;
    }

    /**
     * isContactId marks contacts that exist in the database or for which isYpContact is true, and
     * is passed on so the default image can differ.
     */
    private Drawable resolveDefaultDrawable(Contact contact, int type, Drawable drawable) {
        boolean isContactId = false;
        if (type == 0) {
            String contactKey = MessagingManager.getContactKey(contact);
            if (contact != null && (contact.existsInDatabase() || contact.isYpContact())) {
                isContactId = true;
            }
            return LetterTitleDrawable.getDefaultImageForContact(this.context, contactKey, isContactId);
        } else if (type == -1) {
            return LetterTitleDrawable.getDefaultImageForContact(this.context, "", false);
        } else {
            return drawable;
        }
    }

    /**
     * type selects the kind: 0 is an ordinary contact, -1 a blank default, and other negative
     * values pick special icons. Fallback order is gradient letter avatar, natural photo default,
     * plain letter avatar on the contact colour, cached tinted icon, then a new tinted icon.
     */
    public Drawable getContactAvatar(Contact contact, int type, int i2) {
        if (LetterTitleDrawable.isSupportGradientAvatar()) {
            Drawable resolveGradientDrawable = resolveGradientDrawable(contact, type, i2, null);
            if (resolveGradientDrawable != null) {
                return resolveGradientDrawable;
            }
        }
        Drawable drawable = null;
        if (NaturalPhotoUtils.isPhotoEnabled()) {
            Drawable resolveDefaultDrawable = resolveDefaultDrawable(contact, type, null);
            if (resolveDefaultDrawable != null) {
                return resolveDefaultDrawable;
            }
        }
        // The colour depends on the contact and type, and for type 0 it is also the small cache
        // key.
        int avatarColor = MessagingManager.getAvatarColor(contact, type);
        // Plain letter avatars are tried only when both the gradient and natural photo modes are
        // off, and only for an ordinary contact whose name yields an initial.
        if (!LetterTitleDrawable.isSupportGradientAvatar() && !NaturalPhotoUtils.isPhotoEnabled()) {
            if (type == 0 && contact != null) {
                Character avtarLetter = LetterTitleDrawable.getAvtarLetter(contact.getName());
                if (avtarLetter != null) {
                    drawable = LetterTitleDrawable.getDefaultImageForContact(this.context, avatarColor, avtarLetter);
                }
            }
            if (drawable != null) {
                return drawable;
            }
        }
        // Type 0 entries are keyed by colour, so contacts sharing a colour share one tinted icon;
        // special types are keyed by the type itself.
        Drawable cachedDrawable = this.smallDrawableCache.getDrawable(this.context, type == 0 ? avatarColor : type);
        if (cachedDrawable != null) {
            return cachedDrawable;
        }
        return buildIconDrawable(type, avatarColor);
    }

    // Negative ids select a special icon, otherwise the default contact icon is tinted
    @NonNull
    private Drawable buildIconDrawable(int type, int color) {
        Drawable drawable;
        // The stroke width applies only to the special icons, which are wrapped with the stroke
        // flag on; the default and favourite icons use no stroke.
        float dimension = this.context.getResources().getDimension(R.dimen.duoqu_sms_company_default_photo_stroke_width);
        if (type == -8) {
            drawable = MessagingManager.wrapDrawable(this.context, getChatbotDrawable(), color, true, dimension);
        } else if (type == -6 || type == -2 || type == -4 || type == -7) {
            drawable = MessagingManager.wrapDrawable(this.context, getNotificationDrawable(), color, true, dimension);
        } else if (type == -5) {
            drawable = MessagingManager.wrapDrawable(this.context, getNativeAppAvatarDrawable(), color, true, dimension);
        } else if (type == -9) {
            drawable = MessagingManager.wrapDrawable(this.context, getSatelliteDrawable(), color, true, dimension);
        } else if (type != -3) {
            drawable = MessagingManager.wrapDrawable(this.context, getDefaultContactDrawable(), color, false, 0.0f);
        } else {
            drawable = MessagingManager.wrapDrawable(this.context, getFavoriteDrawable(), color, false, 0.0f);
        }
        // Stored under the same key getContactAvatar looks up, so the next request for this type
        // or colour hits the cache.
        this.smallDrawableCache.putDrawable(type == 0 ? color : type, drawable);
        return drawable;
    }

    /**
     * Returns what putContactDrawable stored for the id, or null.
     */
    public Drawable getCachedContactDrawable(long id) {
        return this.avatarCache.get(Long.valueOf(id));
    }

    /**
     * Creates the letter cache on first use so the lookup always has a cache to read.
     */
    public Drawable getLetterAvatar(long id) {
        if (this.letterAvatarCache == null) {
            initLetterAvatarCache();
        }
        return this.letterAvatarCache.get(Long.valueOf(id));
    }

    public void putContactDrawable(long id, Drawable drawable) {
        this.avatarCache.put(Long.valueOf(id), drawable);
    }

    /**
     * Looks in the cache through the stored context but loads misses with the given context and
     * its theme; a null context returns the cached value or null. A missing resource is logged and
     * null is returned without caching.
     */
    public Drawable getCachedDrawable(Context context, int resId) {
        Drawable drawable = this.drawableCache.getDrawable(this.context, resId);
        if (drawable != null || context == null) {
            return drawable;
        }
        try {
            drawable = context.getResources().getDrawable(resId, context.getTheme());
            this.drawableCache.putDrawable(resId, drawable);
        } catch (Resources.NotFoundException e) {
            CspLog.e("Mms_app", "can't find drawable : ", e);
        }
        return drawable;
    }

    /**
     * Decoded once through the stored context and kept; callers share the same bitmap, so they
     * must not recycle it.
     */
    public Bitmap getMissingPictureBitmap() {
        if (this.missingPictureBitmap == null) {
            this.missingPictureBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_missing_thumbnail_picture);
        }
        return this.missingPictureBitmap;
    }

    /**
     * Same single decode and sharing rule as the missing picture bitmap.
     */
    public Bitmap getMissingVideoBitmap() {
        if (this.missingVideoBitmap == null) {
            this.missingVideoBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_missing_thumbnail_video);
        }
        return this.missingVideoBitmap;
    }
}
