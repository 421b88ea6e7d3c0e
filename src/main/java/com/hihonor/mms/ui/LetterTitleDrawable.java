/*
 * Draws a circular contact avatar: a circle filled with a two-color diagonal gradient picked by
 * hashing an identifier (or a photo or a flat color), then a single letter or a generic person
 * icon on top. Colors, gradient arrays, the letter size ratio, the person icon and the text Paint
 * are static, loaded once by initialize from the constructor and shared by every instance under
 * LOCK. draw checks visibility and bounds, then drawLetterTitle paints the circle and hands off to
 * setForegroundContent, which draws the letter if one is set and otherwise falls back to
 * drawBitmap. resetColors clears cached colors so the next draw reloads them.
 */
package com.hihonor.mms.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.cspcommon.util.SortUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.util.MessagingManager;
import com.hihonor.uikit.hniconvectordrawable.widget.HnIconVectorDrawable;
import contact.photo.NaturalPhotoUtils;

/**
 * this drawable can draw letter tile and avatar
 *
 */
public class LetterTitleDrawable extends Drawable {
    private static final String TAG = "LetterTitleDrawable";

    /**
     * font family used for the letter
     */
    public static final String FONT_FAMILY_MEDIUM = "HnChinese-medium";

    // Shared rect for drawing
    private static final Rect RECT = new Rect();
    /**
     * Letter height as a fraction of the circle's smaller side, read from a fraction resource.
     */
    private static float sLetterToTitleRatio;

    private static int sTitleFontColor;
    /**
     * Indexed by pickColorIndex; set back to null by resetColors, which makes drawLetterTitle
     * reload them.
     */
    private static volatile TypedArray sGradientStartColors;
    private static volatile TypedArray sGradientEndColors;
    private static int sDefaultColor;
    /**
     * Zero marks a cached color as not yet loaded, so a resource color resolving to 0 is fetched
     * again on each initialize.
     */
    private static final int INVALID_COLOR = 0;
    private static final int DEFAULT_SIZE = 4;
    /**
     * Keeps the low 12 bits of a hash, a non-negative value from 0 to 4095, before the modulo by
     * sColorSize.
     */
    private static final int HASH_MASK = 0xfff;
    /**
     * Stays 4 until initGradientColors replaces it with the length of the start-color array.
     */
    private static volatile int sColorSize = DEFAULT_SIZE;
    private static final Object LOCK = new Object();
    private static volatile HnIconVectorDrawable sDefaultPersonAvatar;
    /**
     * One paint shared by all instances, so its shader, color and alpha are set again on every
     * draw while LOCK is held.
     */
    private static final Paint PAINT = new Paint();
    private static volatile int sLetterColor;
    private static volatile int sProfileAvatarColor;
    private static final int SECOND_LAYOUT_COLOR_INDEX = 2;

    private int mColor;
    private boolean mIsContactId;
    private float mScale = 1.0f;
    /**
     * Vertical shift of the letter or icon as a fraction of the bounds height: 0.1 on a 100 px
     * tall drawable moves it down 10 px.
     */
    private float mOffset = 0.0f;
    private String mIdentifier;
    private Character mLetter;
    /**
     * Per-instance paint holding this drawable's alpha and color filter; it draws the person icon
     * bitmap.
     */
    private final Paint mPaint;

    public LetterTitleDrawable(Resources res) {
        super();
        mPaint = new Paint();
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        PAINT.setTextAlign(Paint.Align.CENTER);
        PAINT.setAntiAlias(true);
        initialize(res);
    }

    /**
     * Draws the background circle (gradient, photo or plain color) and then the letter or the default avatar.
     */
    private void drawLetterTitle(Canvas canvas) {
        // Reentrant, so taking LOCK again when called from draw is harmless; it stops another
        // instance changing the shared PAINT mid-draw.
        synchronized (LOCK) {
            if (canvas == null) {
                CspLog.d(TAG, "canvas is null when draw letter title.");
                return;
            }

            // PAINT is shared, so this instance's alpha must be copied onto it before every draw.
            PAINT.setAlpha(mPaint.getAlpha());

            Rect bounds = getBounds();

            // The circle fits the smaller side: bounds of 100 by 80 give a circle centered at (50,
            // 40) with radius 40.
            int minDimension = bounds.width() > bounds.height() ? bounds.height() : bounds.width();
            Bitmap drawImage = null;
            Shader shader = null;

            // support gradient avatar
            if (isSupportGradientAvatar()) {
                // resetColors may have cleared the arrays since construction; they are reloaded
                // from the application's resources.
                if (sGradientStartColors == null || sGradientEndColors == null) {
                    Resources res = MmsApp.getApplication().getResources();
                    initGradientColors(res);
                }
                // The same identifier always maps to the same index, so a contact keeps its colors
                // across redraws.
                int index = pickColorIndex(mIdentifier);
                int startColor = sGradientStartColors.getColor(index, sDefaultColor);
                int endColor = sGradientEndColors.getColor(index, sDefaultColor);
                // The gradient runs from the top-left to the bottom-right corner of the bounds,
                // clamped beyond the ends.
                Shader gradientShader = new LinearGradient(0, 0, bounds.width(), bounds.height(), startColor, endColor,
                        Shader.TileMode.CLAMP);
                PAINT.setShader(gradientShader);
            } else if (NaturalPhotoUtils.isPhotoEnabled()) {
                // set photo avatar, if failed to get photo, set color
                Bitmap photo = NaturalPhotoUtils.getPhotoBitmap(mIdentifier, mIsContactId).orElse(null);
                if (photo != null) {
                    drawImage = Bitmap.createScaledBitmap(photo, minDimension, minDimension, true);
                    shader = new BitmapShader(drawImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    if (photo != drawImage) {
                        photo.recycle();
                    }
                    PAINT.setShader(shader);
                } else {
                    CspLog.i(TAG, "drawLetterTile get empty bitmap, use color instead.");
                    PAINT.setColor(getColor());
                }
            } else {
                PAINT.setColor(getColor());
            }

            // Draw background circle
            canvas.drawCircle(bounds.width() / 2f, bounds.height() / 2f, minDimension / 2f, PAINT);
            // Cleared before the foreground so the letter is drawn in its plain color, not the
            // gradient.
            PAINT.setShader(null);

            if (drawImage != null) {
                drawImage.recycle();
                return;
            }
            setForegroundContent(canvas, minDimension, bounds);
        }
    }

    /**
     * get first alpha in name string
     *
     * @param name name related to alpha
     * @return alpha
     */
    public static Character getAvtarLetter(String name) {
        // Null or empty names yield null.
        if (name != null && name.length() >= 1) {
            Character firstLetter = name.charAt(0);
            // With Chinese characters the scan runs from the end and stops at the last Chinese
            // one: "A张B" yields '张'; if none matches, the loop ends on the first character.
            if (SortUtils.isContainChineseLetter(name)) {
                for (int i = name.length() - 1; i >= 0; --i) {
                    firstLetter = name.charAt(i);
                    if (SortUtils.isChinese(firstLetter)) {
                        break;
                    }
                }
            } else {
                // Otherwise only a leading English letter is used, upper-cased: "bob" gives 'B',
                // "1bob" gives null.
                if (SortUtils.isEnglish(firstLetter)) {
                    firstLetter = Character.toUpperCase(firstLetter);
                } else {
                    return null;
                }
            }
            return firstLetter;
        }
        return null;
    }

    /**
     * get LetterTitleDrawable
     *
     * @param context context
     * @param color color of background
     * @param letter letter of foreground
     * @return LetterTitleDrawable
     */
    public static Drawable getDefaultImageForContact(Context context, int color, Character letter) {
        if (context == null) {
            return null;
        }
        // The identifier stays null here, so pickColorIndex returns 0 and the first gradient is
        // used.
        LetterTitleDrawable drawable = new LetterTitleDrawable(context.getResources());
        drawable.setLetter(letter);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * get LetterTitleDrawable
     *
     * @param context context
     * @param letter letter of foreground
     * @param identifier identifier
     * @return LetterTitleDrawable
     */
    public static Drawable getDefaultImageForContact(Context context, Character letter, String identifier) {
        if (context == null) {
            return null;
        }
        LetterTitleDrawable drawable = new LetterTitleDrawable(context.getResources());
        drawable.setLetter(letter);
        drawable.setIdentifier(identifier);
        return drawable;
    }

    /**
     * get LetterTitleDrawable
     *
     * @param context context
     * @param identifier identifier
     * @param isContactId contactId
     * @return LetterTitleDrawable
     */
    public static Drawable getDefaultImageForContact(Context context, String identifier, boolean isContactId) {
        if (context == null) {
            return null;
        }
        LetterTitleDrawable drawable = new LetterTitleDrawable(context.getResources());
        // With no letter set, the person icon is drawn over the identifier's gradient.
        drawable.setIdentifier(identifier);
        drawable.setIsContactId(isContactId);
        return drawable;
    }

    // init gradient colors when resource prepared
    private static void initGradientColors(Resources res) {
        // Each array loads only while null; sColorSize follows the start array so pickColorIndex
        // stays within it.
        if (sGradientStartColors == null) {
            sGradientStartColors = res.obtainTypedArray(R.array.gradient_start_colors);
            sColorSize = sGradientStartColors.length();
        }
        if (sGradientEndColors == null) {
            sGradientEndColors = res.obtainTypedArray(R.array.gradient_end_colors);
        }
        // The letter and profile-icon colors reload together after resetColors sets sLetterColor
        // back to 0.
        if (sLetterColor == INVALID_COLOR) {
            sLetterColor = res.getColor(R.color.letter_font_color);
            sProfileAvatarColor = res.getColor(R.color.profile_avatar_color);
        }
    }

    /**
     * initialize default variables
     *
     * @param res res
     */
    private static void initialize(Resources res) {
        synchronized (LOCK) {
            if (res == null) {
                CspLog.d(TAG, "resource is null when initialize letter drawable avatar.");
                return;
            }

            if (isSupportGradientAvatar()) {
                initGradientColors(res);
            }

            // The size ratio is loaded together with the title color, only while that color is
            // still 0.
            if (sTitleFontColor == INVALID_COLOR) {
                sLetterToTitleRatio = res.getFraction(R.dimen.letter_to_title_ratio, 1, 1);
                sTitleFontColor = res.getColor(R.color.default_shader_color, null);
            }

            if (sDefaultColor == INVALID_COLOR) {
                sDefaultColor = res.getColor(R.color.default_shader_color, null);
            }

            // Kept only if the resource inflates to an HnIconVectorDrawable; otherwise it stays
            // null and drawBitmap draws nothing.
            if (sDefaultPersonAvatar == null) {
                Drawable drawable = res.getDrawable(com.hihonor.mms.R.drawable.ic_avatar_persononly, res.newTheme());
                if (drawable instanceof HnIconVectorDrawable) {
                    sDefaultPersonAvatar = (HnIconVectorDrawable) drawable;
                }
            }
        }
    }

    /**
     * def pick color index
     *
     * @param identifier identifier
     * @return color index
     */
    public static int pickColorIndex(String identifier) {
        // Empty or null identifiers get index 0; otherwise a hash of 4100 masks to 4 and, with 4
        // colors, gives index 0.
        if (TextUtils.isEmpty(identifier)) {
            return 0;
        }

        // Map the identifier's hash onto the available colors
        return Math.abs(identifier.hashCode() & HASH_MASK) % sColorSize;
    }

    /**
     * reset color
     */
    public static void resetColors() {
        // Only the gradient arrays and letter color are cleared; the title and default colors and
        // the person icon stay cached.
        synchronized (LOCK) {
            sGradientStartColors = null;
            sGradientEndColors = null;
            sLetterColor = INVALID_COLOR;
        }
    }

    /**
     * set symbol of drawable
     *
     * @param canvas canvas
     * @param minDimension minDimension
     * @param bounds bounds
     */
    private void setForegroundContent(Canvas canvas, int minDimension, Rect bounds) {
        // Draw the drawable to display
        if (mLetter != null) {
            // Draw letter in the canvas
            final char[] firstLetter = { mLetter };

            // Size scales with the circle: scale 1, ratio 0.5 and an 80 px circle give 40 px text.
            PAINT.setTextSize(mScale * sLetterToTitleRatio * minDimension);
            PAINT.getTextBounds(firstLetter, 0, 1, RECT);
            PAINT.setTypeface(Typeface.create(FONT_FAMILY_MEDIUM, Typeface.NORMAL));

            if (isSupportGradientAvatar()) {
                PAINT.setColor(sLetterColor);
            } else {
                PAINT.setColor(sTitleFontColor);
            }

            // exactCenterY is negative for glyphs above the baseline, so subtracting it lowers the
            // baseline: a glyph spanning -30 to 0 sits 15 px below center, plus mOffset times the
            // height.
            canvas.drawText(firstLetter, 0, 1, bounds.centerX(),
                    bounds.centerY() + mOffset * bounds.height() - RECT.exactCenterY(), PAINT);
        } else {
            // Draw avatar in the canvas
            drawBitmap(canvas);
        }
    }

    /**
     * draw avtar
     *
     * @param canvas canvas
     */
    private void drawBitmap(Canvas canvas) {
        if (sDefaultPersonAvatar == null) {
            return;
        }
        // Recolors one layer of the shared icon before it is rasterized.
        sDefaultPersonAvatar.setLayerColor(sProfileAvatarColor, SECOND_LAYOUT_COLOR_INDEX);
        // get drawable width & height
        int width = sDefaultPersonAvatar.getIntrinsicWidth();
        int height = sDefaultPersonAvatar.getIntrinsicHeight();
        // Rasterized on every draw; if conversion fails nothing is drawn over the circle.
        Bitmap bitmap = MessagingManager.drawableToBitmap(sDefaultPersonAvatar).orElse(null);
        if (bitmap == null) {
            return;
        }
        // A copy, so shrinking the rect leaves the drawable's own bounds unchanged.
        Rect bounds = copyBounds();

        // Square target of side 2r on the center: 100 by 80 with scale 0.5 gives r = 20, a 40 px
        // square.
        int r = (int) (mScale * Math.min(bounds.width(), bounds.height()) / 2);
        bounds.set(bounds.centerX() - r, (int) (bounds.centerY() - r + mOffset * bounds.height()),
                bounds.centerX() + r, (int) (bounds.centerY() + r + mOffset * bounds.height()));

        RECT.set(0, 0, width, height);
        canvas.drawBitmap(bitmap, RECT, bounds, mPaint);
    }

    /**
     * draw
     *
     * @param canvas canvas
     */
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (isVisible() && !bounds.isEmpty()) {
            synchronized (LOCK) {
                drawLetterTitle(canvas);
            }
        }
    }

    /**
     * set color
     *
     * @param color color
     */
    public void setColor(int color) {
        mColor = color;
    }

    /**
     * whether support gradient or not
     *
     * @return boolean
     */
    public static boolean isSupportGradientAvatar() {
        return true;
    }

    /**
     * get color
     *
     * @return color
     */
    public int getColor() {
        // 0 means unset, so the shared default is returned instead.
        return (mColor != INVALID_COLOR) ? mColor : sDefaultColor;
    }

    /**
     * set scale
     *
     * @param scale scale
     */
    public void setScale(float scale) {
        mScale = scale;
    }

    /**
     * set offset
     *
     * @param offset offset
     */
    public void setOffset(float offset) {
        mOffset = offset;
    }

    /**
     * set letter
     *
     * @param letter letter
     */
    public void setLetter(Character letter) {
        mLetter = letter;
    }

    /**
     * set identifier
     *
     * @param identifier identifier
     */
    public void setIdentifier(String identifier) {
        synchronized (LOCK) {
            mIdentifier = identifier;
        }
    }

    /**
     * set isContactId
     *
     * @param isContactId isContactId
     */
    public void setIsContactId (boolean isContactId) {
        mIsContactId = isContactId;
    }

    /**
     * get opacity
     *
     * @return opacity
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    /**
     * set aplha
     *
     * @param alpha alpha
     */
    @Override
    public void setAlpha(int alpha) {
        // Only mPaint keeps the alpha; drawLetterTitle copies it onto the shared PAINT.
        mPaint.setAlpha(alpha);
    }

    /**
     * set color filter
     *
     * @param colorFilter colorFilter
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Applies only to mPaint, which draws the person icon, not to the circle or letter.
        mPaint.setColorFilter(colorFilter);
    }

    /**
     * get IntrinsicHeight
     *
     * @return IntrinsicHeight
     */
    @Override
    public int getIntrinsicHeight() {
        synchronized (LOCK) {
            // Follows the person icon, or 0 before it loads, so the drawable then fills whatever
            // bounds it is given.
            return sDefaultPersonAvatar != null ? sDefaultPersonAvatar.getIntrinsicHeight() : 0;
        }
    }

    /**
     * get IntrinsicWidth
     *
     * @return IntrinsicWidth
     */
    @Override
    public int getIntrinsicWidth() {
        synchronized (LOCK) {
            return sDefaultPersonAvatar != null ? sDefaultPersonAvatar.getIntrinsicWidth() : 0;
        }
    }
}
