/*
 * Builds styled notice texts: an icon drawn over a leading placeholder word, followed by the
 * notice string. The string is sized and colored using the SMS font scale preference. One shared
 * instance holds the application context and the smiley size read at construction. Each build call
 * reads the preference and resources again. isFraudCode inspects the first element of a type
 * array.
 */
package com.hihonor.mms.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.android.mms.MmsApp;
import com.android.mms.ui.PreferenceUtils;
import com.hihonor.mms.R;

/**
 * Builds risk notice texts with a leading icon.
 */
public class RiskNoticeBuilder {
    private static final Object lock = new Object();
    private static RiskNoticeBuilder instance = null;
    private Context context;
    /**
     * Read once in the constructor; every icon size derives from it.
     */
    private int smileySize;

    private RiskNoticeBuilder(Context context) {
        this.context = context;
        smileySize = context.getResources().getDimensionPixelOffset(R.dimen.smiley_size);
    }

    public static RiskNoticeBuilder getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new RiskNoticeBuilder(MmsApp.getApplication().getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Build the fraud warning text with a leading icon.
     *
     * @return CharSequence of the riskNotice.
     */
    public CharSequence buildFraudNotice() {
        // App-level text scale from preferences, defaulting to 1.0; it multiplies both icon and
        // text size.
        float fontScale = PreferenceUtils.getFontScale(context, "pref_key_sms_font_scale", 1.0f);
        String value = context.getResources().getString(R.string.risk_warning);
        Drawable drawable = context.getResources().getDrawable(R.drawable.fraud_message_icon,
                MmsApp.getThemeContext().getTheme());
        // The image span covers "fraud" (indices 0 to 5), so the icon replaces that word. The size
        // and color spans start at the following space.
        SpannableStringBuilder builder = new SpannableStringBuilder("fraud " + value);
        // The icon edge is smileySize times the system font scale times the preference scale times
        // 0.8, e.g. 40 * 1.0 * 1.5 * 0.8 = 48 px.
        int imageWidth = (int) ((smileySize * context.getResources().getConfiguration().fontScale) * fontScale * 0.8f);
        drawable.setBounds(0, 0, imageWidth, imageWidth);
        builder.setSpan(new VerticallyCenteredImageSpan(drawable), 0,
                5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Converts 12 sp to px with +0.5, then scales by the preference and truncates. A
        // scaledDensity of 3 gives 36.5, which becomes 36 at scale 1.0.
        int textSize = (int) ((context.getResources().getDisplayMetrics().scaledDensity * 12f + 0.5f) * fontScale);
        builder.setSpan(new AbsoluteSizeSpan(textSize),
                5, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(context.getColor(R.color.color_error)),
                5, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Build the risk url notice text with a leading icon.
     *
     * @return CharSequence of the riskNotice.
     */
    public CharSequence buildRiskNotice() {
        float fontScale = PreferenceUtils.getFontScale(context, "pref_key_sms_font_scale", 1.0f);
        String value = context.getResources().getString(R.string.risk_url_notice);
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_public_error,
                MmsApp.getThemeContext().getTheme());
        // No space follows "risk", so the notice text starts right after the four-character
        // placeholder under the icon.
        SpannableStringBuilder builder = new SpannableStringBuilder("risk" + value);
        int imageWidth = (int) ((smileySize * context.getResources().getConfiguration().fontScale) * fontScale * 0.8f);
        drawable.setBounds(0, 0, imageWidth, imageWidth);
        builder.setSpan(new VerticallyCenteredImageSpan(drawable), 0,
                4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int textSize = (int) ((context.getResources().getDisplayMetrics().scaledDensity * 12f + 0.5f) * fontScale);
        builder.setSpan(new AbsoluteSizeSpan(textSize),
                4, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.GRAY),
                4, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Build the safety notice text with a leading icon.
     *
     * @param context Context.
     * @return CharSequence of the riskNotice.
     */
    public CharSequence buildSafetyNotice(Context context) {
        if (context == null) {
            return "";
        }
        // The context argument is only null-checked and supplies the theme for the secondary text
        // color. Strings, drawable and sizes come from the stored application context.
        float fontScale = PreferenceUtils.getFontScale(this.context, "pref_key_sms_font_scale", 1.0f);
        String value = this.context.getResources().getString(R.string.bubbles_safety_sms_magic_notice);
        Drawable drawable = this.context.getResources().getDrawable(R.drawable.ic_mms_safe_12dp);
        SpannableStringBuilder builder = new SpannableStringBuilder(
                "safety " + value);
        int imageWidth = (int) ((smileySize * this.context.getResources().getConfiguration().fontScale) * fontScale * 0.8f);
        drawable.setBounds(0, 0, imageWidth, imageWidth);
        // The span ends at 6, the length of "safety"; changing a placeholder word means changing
        // these indices too.
        builder.setSpan(new VerticallyCenteredImageSpan(drawable), 0,
                6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int textSize = (int) ((this.context.getResources().getDisplayMetrics().scaledDensity * 12f + 0.5f) * fontScale);
        builder.setSpan(new AbsoluteSizeSpan(textSize),
                6, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(this.context.getResources()
                        .getColor(R.color.text_color_secondary, context.getTheme())),
                6, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public boolean isFraudCode(int[] specialTypeList) {
        // True only when the array is non-empty and its first element is -6; later elements are
        // not examined.
        if (specialTypeList != null && specialTypeList.length > 0 && specialTypeList[0] == -6) {
            return true;
        }
        return false;
    }
}
