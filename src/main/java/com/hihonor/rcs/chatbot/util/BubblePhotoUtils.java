/*
 * Picks a diagonal gradient background for a phone number from a fixed palette loaded from app
 * resources. A lazily created, process-wide instance builds one GradientDrawable per entry of the
 * paired start and end color arrays when it is constructed, and records the longer screen side.
 * getBigBg hashes the number to a palette index and sizes that drawable to a square of that side.
 * resetColors drops the instance, so the next getInstance reloads resources and screen size.
 */
package com.hihonor.rcs.chatbot.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.NonNull;

import com.hihonor.mms.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class BubblePhotoUtils {
    /**
     * Modulus for the palette index, so indices run from 0 to 5; an index at or past the number of
     * loaded drawables yields empty.
     */
    private static final int DEFAULT_COLOR_SIZE = 6;
    /**
     * Mask keeping the low 12 bits of the hash, which makes the value non-negative (0 to 4095)
     * before the modulus.
     */
    private static final int NUMBER_DEFAULT = 0xFFF;
    public static final int SUB_NUMBER_LENGTH = 3;

    private static final Object LOCK = new Object();

    private static BubblePhotoUtils sInstance;

    private TypedArray mStartBigColors;

    private TypedArray mEndBigColors;

    private int mDefaultColor;

    /**
     * Keyed by array index; the same drawable instance is handed to every caller whose number maps
     * to that index.
     */
    private Map<Integer, Drawable> mDefaultBigBgs = new HashMap<>(DEFAULT_COLOR_SIZE);

    private int mScreenMaxLength;

    private BubblePhotoUtils(@NonNull Context context) {
        initBgs(context);
    }

    /**
     * The context from the first call after creation or reset builds the palette; contexts passed
     * on later calls are ignored.
     */
    public static BubblePhotoUtils getInstance(@NonNull Context context) {
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new BubblePhotoUtils(context);
            }
            return sInstance;
        }
    }

    private void initBgs(@NonNull Context context) {
        Resources resource = context.getResources();

        mStartBigColors = resource.obtainTypedArray(R.array.gradient_start_colors_bg_for_detail);
        mEndBigColors = resource.obtainTypedArray(R.array.gradient_end_colors_bg_for_detail);
        mDefaultColor = resource.getColor(R.color.default_bg_color_for_detail);

        int length = mStartBigColors.length();

        for (int i = 0; i < length; i++) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
            // A missing or unresolved entry at index i falls back to the default color; the end
            // array is read at the same indices as the start array.
            int[] colors = {mStartBigColors.getColor(i, mDefaultColor),
                    mEndBigColors.getColor(i, mDefaultColor)};
            gradientDrawable.setColors(colors);
            mDefaultBigBgs.put(i, gradientDrawable);
        }

        int screenWidth = ChatbotUtils.getScreenWidth();
        int screenHeight = ChatbotUtils.getScreenHeight();

        // The longer side is used, so the square bounds cover the screen in either orientation.
        mScreenMaxLength = screenWidth > screenHeight ? screenWidth : screenHeight;
    }

    public static void resetColors() {
        synchronized (LOCK) {
            sInstance = null;
        }
    }

    public Optional<Drawable> getBigBg(String phoneNumber) {
        if (phoneNumber == null) {
            return Optional.empty();
        }
        // Example: hashCode 0x12345 masked gives 0x345 (837), and 837 % 6 = 3, so index 3 is used;
        // equal numbers always map to the same index.
        int which = Math.abs(phoneNumber.hashCode() & NUMBER_DEFAULT) % DEFAULT_COLOR_SIZE;
        if(which >= mDefaultBigBgs.size()) {
            return Optional.empty();
        }
        Drawable drawable = mDefaultBigBgs.get(which);
        // Bounds are set on the shared drawable, so every holder of this instance sees the new
        // size.
        drawable.setBounds(0, 0, mScreenMaxLength, mScreenMaxLength);
        return Optional.ofNullable(mDefaultBigBgs.get(which));
    }

}
