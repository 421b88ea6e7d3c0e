/*
 * Presents the tip of type 1, which offers to turn on the enhancement feature. checkAndShow shows
 * it only when enhancement is off, tips are not suppressed, the linker plugin is available and
 * enhancement is supported; if any of these fails, control passes to the next tip. The positive
 * button records the user's agreement if needed, hides the tip for good and enables enhancement,
 * reporting counter 5001. The negative button only hides the tip for good and reports 5002. Both
 * listeners are built lazily and cached.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.View;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.hihonor.mms.R;
import com.hihonor.mms.util.DeviceUtils;
import com.hihonor.mms.util.SharedPrefsHelper;
import com.hihonor.mms.util.StatisticalHelper;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.dortavia.hwcontroller.DortaViaUtilControl;
import com.dortavia.util.EnvUtils;

public class EnhanceTipsPresenter extends TipsHelper {

    private View.OnClickListener enableListener;
    private View.OnClickListener noThanksListener;

    @Override
    public void checkAndShow() {
        // Without a context or a view nothing happens, not even a move to the next tip.
        if (context == null || view == null) {
            return;
        }
        if (!DortaViaUtilControl.getEnhance() && !PreferenceUtils.isTipsSuppressed(context) && EnvUtils.isLinkerPluginAvailable() && !MmsConfig.isEnhanceUnsupported()) {
            // The tip is eligible but only shows when it holds the current slot; otherwise it is
            // hidden.
            if (getTipType() == getCurrentTipType()) {
                setTipsVisibility(View.VISIBLE);
                return;
            }
            hideTips();
            return;
        }
        // Reached when any one of the four conditions fails, meaning this tip does not apply.
        showNextTips();
    }

    /**
     * Turns enhancement on in both DortaViaUtilControl and the device settings, then increments
     * statistics counter 5001.
     */
    private void enableDortaViaEnhance() {
        DortaViaUtilControl.setEnhance(context, true);
        DeviceUtils.setEnhanceEnabled(MmsApp.getApplication(), true);
        StatisticalHelper.reportIncrementCount(context, 5001);
    }

    /**
     * Besides hiding the tip, sets both the persisted no-show-again flag and the app-wide flag, so
     * function tips stay off.
     */
    private void disableFunctionTips() {
        setTipsVisibility(View.GONE);
        DortaViaUtilControl.setNoShowAgain(context, true);
        MmsApp.setIsAllowShowFunctionTips(false);
    }

    @Override
    public int getTipType() {
        // Compared with getCurrentTipType in checkAndShow.
        return 1;
    }

    @Override
    public CharSequence getTitle() {
        // Each text getter returns an empty string when there is no context.
        if (context == null) {
            return "";
        }
        return context.getResources().getString(R.string.enable_smart_sms_enhance_function_tips);
    }

    @Override
    public CharSequence getSummary() {
        if (context == null) {
            return "";
        }
        return context.getResources().getString(R.string.enbale_smart_sms_enhance_function_tips_summary);
    }

    @Override
    public String getNegativeText() {
        if (context == null) {
            return "";
        }
        return context.getResources().getString(R.string.function_tips_no_thanks);
    }

    @Override
    public String getPositiveText() {
        if (context == null) {
            return "";
        }
        return context.getResources().getString(R.string.mms_enable);
    }

    public EnhanceTipsPresenter(Context context, View view, HwTextView title, HwTextView summary, HwTextView negativeText, HwTextView positiveText) {
        super(context, view, title, summary, negativeText, positiveText);
    }

    @Override
    public View.OnClickListener getPositiveListener() {
        if (enableListener == null) {
            enableListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPrefsHelper helper = SharedPrefsHelper.getInstance(context);
                    // Both branches end the same way; the else branch first stores the user's
                    // agreement.
                    if (helper.isAgreed()) {
                        disableFunctionTips();
                        enableDortaViaEnhance();
                    } else {
                        SharedPrefsHelper.getInstance(context)
                                .setAgreed(true);
                        disableFunctionTips();
                        enableDortaViaEnhance();
                    }
                }
            };
        }
        return enableListener;
    }

    @Override
    public View.OnClickListener getNegativeListener() {
        if (noThanksListener == null) {
            noThanksListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same flags as disableFunctionTips, but enhancement is left unchanged.
                    DortaViaUtilControl.setNoShowAgain(context, true);
                    MmsApp.setIsAllowShowFunctionTips(false);
                    setTipsVisibility(View.GONE);
                    StatisticalHelper.reportIncrementCount(context, 5002);
                }
            };
        }
        return noThanksListener;
    }
}
