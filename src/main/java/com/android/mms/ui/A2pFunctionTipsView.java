/*
 * Drives a conversation-list tip that offers the A2P function, shows it with a service agreement
 * link, and stores the user's accept or decline answer in preferences. refresh() asks the static
 * shouldShowA2pTips gate. That gate needs the feature supported, not disabled and the plugin
 * available, and then limits display by a stored show count and a wait after the last close. Both
 * buttons go through handleTipClick, which hides the tip, raises the show count and reports the
 * click. A decline also clears the switch, enhance and agreement state and starts the wait.
 * Exposure statistics come from an ExposureEvent registered when the tip is first shown.
 */
package com.android.mms.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.DeviceUtils;
import com.hihonor.mms.util.HwSimUtils;
import com.hihonor.mms.util.SharedPrefsHelper;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.dortavia.hwcontroller.A2pEventReporter;
import com.dortavia.hwcontroller.IpEventController;
import com.dortavia.hwcontroller.IpMessageController;
import com.dortavia.hwcontroller.DortaViaUtilControl;
import com.dortavia.linker.entry.api.ICustStatisticsEventProcessor;
import com.dortavia.linker.event.AbsCustEvent;
import com.dortavia.util.EnvUtils;
import com.dortavia.util.DortaViaUtils;
import com.dortavia.util.SmartStringUtil;

import java.io.File;

public class A2pFunctionTipsView extends TipsHelper {
    /**
     * Click listeners are created on first request and cached, so every later call returns the
     * same instance.
     */
    private View.OnClickListener agreeClickListener;
    private View.OnClickListener declineClickListener;
    private BroadcastReceiver receiver;
    private HwSimUtils.SimStateCallback callback;

    public A2pFunctionTipsView(Context context, View containerView, HwTextView titleView,
                               HwTextView summary, HwTextView positiveView, HwTextView negativeView) {
        super(context, containerView, titleView, summary, positiveView, negativeView);
        receiver = null;
        callback = null;
    }

    /**
     * Fills the agreement view with the service text turned into clickable spans; it does nothing
     * when the layout has no agreement view.
     */
    private void showServiceAgreement() {
        if (agreementView == null) {
            return;
        }

        agreementView.setVisibility(View.VISIBLE);
        // LinkMovementMethod is what makes the spans in the agreement text respond to taps.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops a tapped link from being tinted.
        agreementView.setHighlightColor(context.getResources().getColor(
                R.color.background_transparent, context.getTheme()));
        String content = SmartStringUtil.getA2pServiceText(context);
        agreementView.setText(DortaViaUtilControl.getAgreementSpannableText(context, content));
        agreementView.setLongClickable(false);
    }

    /**
     * Static so callers can check before building the tip; the first three checks short-circuit
     * before any count or date is read.
     */
    public static boolean shouldShowA2pTips(Context context) {
        boolean isShowA2pFunctionTips = IpMessageController.isSupportA2pFunction() &&
                !PreferenceUtils.isA2pTipsDisabled(context) && EnvUtils.isLinkerPluginAvailable();
        if (!isShowA2pFunctionTips) {
            return false;
        }

        long lastCloseDate = PreferenceUtils.getA2pTipsLastCloseDate(context);
        int hasShowTimes = PreferenceUtils.getA2pTipsShowTimes(context);
        int maxCanShowTimes = PreferenceUtils.getA2pTipsMaxShowTimes(context);
        long intervalTime = PreferenceUtils.getA2pTipsInterval(context);
        CspLog.i("A2pFunctionTips", "isShowA2pFunctionTips, lastCloseDate: " + lastCloseDate
                + ", showTimes: " +
                hasShowTimes + ", maxCanShowTimes :" + maxCanShowTimes + ", intervalTime: "
                + intervalTime);

        // Both limits must hold. With a max of 3 and 3 showings already counted, it returns false.
        // With a last close at 1000, an interval of 500 and a current time of 1400, the check is
        // 1500 < 1400, which is false, so the tip stays hidden.
        return hasShowTimes < maxCanShowTimes &&
                (lastCloseDate + intervalTime) < System.currentTimeMillis();
    }

    /**
     * Shared handler for both buttons; isAgree picks the branch.
     */
    private void handleTipClick(boolean isAgree) {
        // Hiding comes before the null-context check, so the tip disappears even when nothing can
        // be stored.
        setTipsVisibility(View.GONE);
        if (context == null) {
            return;
        }

        int hasShowTimes = PreferenceUtils.getA2pTipsShowTimes(context);
        // The count rises for both answers, so accepting also uses up one of the allowed showings.
        PreferenceUtils.setA2pTipsShowTimes(context, hasShowTimes + 1);

        IpEventController.getInstance().onEventForClick("scene_conversation_list_tip_click",
                isAgree);
        A2pEventReporter.onA2pTipsClick(isAgree);

        // A decline turns off the switch, enhance and agreement values and records the close time
        // that shouldShowA2pTips measures the interval from.
        if (!isAgree) {
            PreferenceUtils.setA2pTipsLastCloseDate(context, System.currentTimeMillis());
            PreferenceUtils.setA2pSwitchState(context, false);
            SharedPrefsHelper.getInstance(context).setA2pEnhanceValue("0");
            SharedPrefsHelper.getInstance(context).setA2pAgreementValue("0");
            DortaViaUtilControl.setA2pAgreeAgreement(context, false);
            A2pEventReporter.onUserAgreementClick(false);
            PreferenceUtils.setA2pTipsDeclined(context, true);
        } else {
            // An accept clears the declined flag and turns enhance on; the show count was already
            // raised above.
            PreferenceUtils.setA2pTipsDeclined(context, false);
            DortaViaUtilControl.setA2pEnhance(context, true);
        }
    }

    /**
     * Re-reads title and summary through the getters so the shown texts match their current
     * values; each view is skipped when it is null.
     */
    private void refreshTexts() {
        if (titleView != null) {
            titleView.setText(getTitleText());
        }
        if (summaryView != null) {
            summaryView.setText(getSummaryText());
        }
    }

    /**
     * Statistics callback that reports exposure only while this tip's layout type, 0, is the one
     * showing.
     */
    class ExposureEvent extends AbsCustEvent {
        @Override
        protected void onEvent(String eventId, ICustStatisticsEventProcessor.EventType eventType) {
            if (tipsView == null || getShowingLayoutType() != 0) {
                return;
            }

            // At page start the texts are refreshed before the exposure is reported.
            if (eventType == ICustStatisticsEventProcessor.EventType.TYPE_PAGE_START) {
                refreshTexts();
            }
            // The "0" in the key is the same value getLayoutType returns, joined with the view's
            // hash code.
            IpEventController.getInstance().onExposure("scene_conversation_list_tip_exposure", eventType, tipsView,
                    "0" + File.separator + tipsView.hashCode(), null);
        }
    }

    @Override
    public String getNegativeButtonText() {
        if (context != null) {
            return context.getResources().getString(R.string.function_tips_no_thanks);
        }
        // Without a context an empty label is returned instead of reading resources.
        return "";
    }

    @Override
    public View.OnClickListener getNegativeClickListener() {
        if (declineClickListener == null) {
            declineClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleTipClick(false);
                }
            };
        }
        return declineClickListener;
    }

    @Override
    public String getPositiveButtonText() {
        if (context != null) {
            return context.getResources().getString(R.string.mms_enable);
        }
        return "";
    }

    @Override
    public View.OnClickListener getPositiveClickListener() {
        if (agreeClickListener == null) {
            agreeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hiding and recording the answer run first, then the token refresh, then the
                    // linker state update, which runs only in merge style.
                    handleTipClick(true);
                    DortaViaUtils.tryRefreshToken(context);
                    if (EnvUtils.sIsLinkerMergeStyle) {
                        DeviceUtils.updateLinkerState(MmsApp.getApplication(), true);
                    }
                }
            };
        }
        return agreeClickListener;
    }

    @Override
    public CharSequence getSummaryText() {
        return SmartStringUtil.getString(context, SmartStringUtil.getA2pTipsSummaryId());
    }

    @Override
    public CharSequence getTitleText() {
        return SmartStringUtil.getString(context, SmartStringUtil.getA2pTipsTitleId());
    }

    @Override
    public void refresh() {
        if (context == null || tipsView == null) {
            return;
        }

        // When the gate fails, the else branch hides both the agreement and the tip.
        if (shouldShowA2pTips(context)) {
            // Already showing this tip: only make sure it is visible
            if (getLayoutType() == getShowingLayoutType()) {
                setTipsVisibility(View.VISIBLE);
                // Makes sure the agreement view is visible again in case it was hidden while the
                // tip stayed in place.
                if (agreementView != null && agreementView.getVisibility() != View.VISIBLE) {
                    agreementView.setVisibility(View.VISIBLE);
                }
                return;
            }
            // First showing: the tip, then the agreement, then a new ExposureEvent is registered,
            // once for each time this branch is reached.
            showTips();
            showServiceAgreement();
            IpEventController.getInstance().monitor(new ExposureEvent());
        } else {
            if (agreementView != null) {
                agreementView.setVisibility(View.GONE);
            }
            hideTips();
        }
    }

    @Override
    public int getLayoutType() {
        return 0;
    }
}
