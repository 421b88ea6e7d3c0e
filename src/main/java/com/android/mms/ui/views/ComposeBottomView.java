/*
 * Drives the send button area at the bottom of a message compose screen. It decides whether the
 * send button is enabled and clickable, which icon and spoken description it shows, and which SIM
 * slot a tap sends on. It also switches the button between send, voice and record modes through
 * SendController, and sizes the message edit area against keyboard and screen heights. It shows
 * the text-length and MMS-size counters and runs a countdown that hides the send button while a
 * satellite message wait is pending. The host passes a ComposeState to init, which must run before
 * nearly every other method because they dereference the host and the bound views. SIM readiness
 * is cached in card1Valid and card2Valid, refreshed from a telephony receiver and SimStateMonitor,
 * and releaseResources undoes those registrations.
 */
package com.android.mms.ui.views;

import app.alvavio.ViewUtils;

import app.satellite.BeidouMessageManager;
import app.satellite.SatelliteStatusManager;
import app.satellite.SatelliteUtils;

import app.fileloader.SendController;

import app.rcs3.FeatureFlags;

import selleza.SelleZaManager;

import config.BuildFlags;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.util.AccessibilityUtils;
import com.hihonor.android.cust.HwCustUtils;
import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.feature.FeatureManager;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.control.ComposeBottomEditLayoutHelper;
import com.hihonor.mms.util.HwTelephony;
import com.hihonor.mms.util.NavigationBarUtils;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.SimStateMonitor;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

/**
 * Listens for taps on the send button's parent view and for SIM info changes. One instance owns
 * the bottom-bar views found in init and keeps the SIM, RCS and mode state that all of its methods
 * share.
 */
public class ComposeBottomView implements View.OnClickListener,
        SimStateMonitor.OnSimInfoChangedListener {
    private static final String TAG = "MMS_SendMsgButton";
    /**
     * Width in dp that the satellite countdown label is scaled to fit. It is multiplied by the
     * display density, so 24 dp at density 3 gives 72 px.
     */
    private static final float COUNTER_SPACE_DP = 24;
    /**
     * Mode values shared with SendController: getMode results are compared against them and they
     * are passed to SendController.setMode. MODE_SEND selects the send icon, while MODE_VOICE and
     * MODE_RECORD select the voice and audio-button layouts in updateBottomLayout and
     * updateSendDescription.
     */
    private static final int MODE_VOICE = 1;
    private static final int MODE_RECORD = 2;
    private static final int MODE_SEND = 3;
    private View messageEditLayout;
    private View sendButtonParent;
    private SendController sendController;
    private HwImageView sendButton;
    private HwTextView textCounter;
    private HwTextView isMmsTextView;
    private Context context;
    private View composeView;
    private HwScrollView scrollView;
    /**
     * Whether the attachment scroll view could scroll on the last layout pass.
     * LayoutChangeListener reads it to detect the change from scrolling back to not scrolling.
     */
    private boolean scrolling = false;
    private LayoutChangeListener layoutListener;
    /**
     * Freshness flag for card1Valid and card2Valid. refreshSimState sets it to 1, and the
     * telephony callbacks set it to 0 before refreshing. isBothSimSelected, isAnySimSelected and
     * onSimChanged re-read SIM state whenever it is not 1, including the starting value -1.
     */
    private int simStateCache = -1;
    /**
     * Card states from LayoutUtils. Every check in this class treats only 1 as usable, and
     * hasMissingSim treats 0 as missing. In single-SIM mode refreshSimState writes only
     * card1Valid, so card2Valid keeps its earlier value.
     */
    private int card1Valid = 0;
    private int card2Valid = 0;
    /**
     * Set by the host through setSubId. It is used as the sender slot in onClick, as the operator
     * lookup key in checkForbiddenOperator, and plus one as the card number spoken in
     * updateSendDescription.
     */
    private int subId;
    private BroadcastReceiver telephonyReceiver = null;
    private ComposeState composeHolder = null;
    /**
     * Shared by all instances and filled once by the static initializer below. It stays null when
     * HwCustUtils.createObj returns an object of another type.
     */
    private static HwCustComposeBottomView custView;
    private HwTextView smsCounterView;
    private HwTextView mmsSingleSimView;
    private HwImageView emojiButton;
    private LinearLayout attachmentEditorSuper;
    private HwButton rcsPickAudio;
    private ComposeBottomEditLayoutHelper layoutHelper;
    /**
     * waitTimeView shows the remaining satellite wait, beidouTimer is the running countdown, and
     * beidouSendable becomes true once the wait is over. All three are written only by
     * startBeidouCountdown and its timer.
     */
    private HwTextView waitTimeView = null;
    private CountDownTimer beidouTimer = null;
    private boolean beidouSendable = false;
    /**
     * Slot picked as a side effect of hasSendableCard. onClick falls back to it when neither subId
     * nor a single-card setting decides the slot.
     */
    private int selectedSlot = 0;
    private boolean rcsMode = false;
    private boolean rcsReady = false;
    /**
     * Backs isSendEnabled. It is set to true only in the plain branch of showSendMode and cleared
     * at the start of every refreshSendIcon, so it can differ from sendButton.isEnabled().
     */
    private boolean sendButtonReady = false;
    /**
     * Tracks which side of the portrait max-height threshold the bottom layout was last on, so
     * onHeightChanged reacts only when the threshold is crossed.
     */
    private boolean bottomLayoutSmall = true;


    static {
        // Resolves the optional customization object once, when the class loads.
        // checkForbiddenOperator calls it to look up operators that are on the MMS forbid list.
        Object cust = HwCustUtils.createObj(HwCustComposeBottomView.class,
                new Object[] {});
        if (cust instanceof HwCustComposeBottomView) {
            custView = (HwCustComposeBottomView)cust;
        }
    }

    /**
     * Contract the compose screen implements for this view. It adds send gating, editor
     * resizability, input lock and bottom margin to ComposeHost, and init stores it as
     * composeHolder.
     */
    public static interface ComposeState extends ComposeHost {
        boolean isSendAllowed();
        boolean isContentEmpty();
        boolean isLayoutResizable();
        boolean isInputLocked();
        public int getBottomMargin();
    }

    /**
     * Callbacks and measurements the bottom view needs from the screen. These cover layout heights
     * for the scroller clamp, editor visibility and mode changes, sending on a slot, SIM selection
     * updates, and view lookup by id.
     */
    public static interface ComposeHost {
        public boolean isSmsAllowed();
        public boolean isMmsExceedsLimit();
        public boolean isInNewMessageMode();
        public Resources getResources();
        public int getHeaderHeight();
        public int getListPaddingTop();
        public int getPanelHeight();
        public int getContentHeight();
        public void setEditorMode(int mode);
        public void setEditorVisibility(int visibility);
        public boolean hasContent();
        public void showBottomBar();
        public void hidePanel();
        public boolean resetSendState();
        public void resetEditorState();
        public void clearInput();
        public int getSoftKeyboardHeight();
        public int getDefaultSubId();
        public void sendMessage(int slotId);
        public void onSimSelected(int card1Valid, int card2Valid);
        public View getComposeParent();
        public <T extends View> T findViewById(int id);
    }

    /**
     * Stores only the context and a layout helper; no view is bound and no listener is registered
     * until init runs.
     */
    public ComposeBottomView(Context context) {
        this.context = context;
        layoutHelper = new ComposeBottomEditLayoutHelper();
    }

    private void applyButtonStyle() {
        AccessibilityUtils.setButtonClassName(context, sendButton);
    }

    /**
     * Decides whether a card can send and records the chosen slot in selectedSlot. With a
     * single-card sub id configured, sub 0 checks card1Valid and any other value checks
     * card2Valid. In multi-SIM mode without that setting, card2Valid of 1 selects slot 1 and
     * otherwise slot 0 is selected; with cards (1,1) that gives slot 1 and a result of true. On a
     * single-SIM device only card1Valid counts.
     */
    private boolean hasSendableCard() {
        if (MmsConfig.hasSingleCardSubId()) {
            int currentSub = MmsConfig.getSingleCardSubId();
            boolean hasSimReady = (currentSub == 0)
                    ? (card1Valid == 1)
                    : (card2Valid == 1);
            if (LayoutUtils.isMultiSimEnabled() && hasSimReady) {
                CspLog.infoFormat(TAG, "mSingleCardSubId = currentSub %{public}s", currentSub);
                selectedSlot = currentSub;
            }
            return hasSimReady;
        }
        if (LayoutUtils.isMultiSimEnabled()) {
            selectedSlot = card2Valid == 1 ? 1 : 0;
            return (card1Valid == 1 || card2Valid == 1);
        }
        return card1Valid == 1;
    }

    /**
     * Returns false, after showing a toast, only when the operator of subId is non-empty and
     * appears in the forbid list; onClick then stops. When the host disallows SMS or context is
     * null, it returns true without any lookup.
     */
    private boolean checkForbiddenOperator() {
        if (!composeHolder.isSmsAllowed() || null == context) {
            return true;
        }
        MSimTelephonyManager manager = MSimTelephonyManager.getDefault();
        String operatorNumeric = manager.getSimOperator(subId);
        if (!TextUtils.isEmpty(operatorNumeric)
                    && custView.isExistInForbidMmsList(operatorNumeric)) {
            Toast.makeText(this.context, R.string.mms_not_supported, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Puts the controller into the mode that matches the content. With content present it forces
     * MODE_SEND and reports a change only if the mode differed. Without content,
     * SendController.switchMode decides. With no controller the result is always false. Callers
     * refresh icon, layout and description only on true, and onClick sends only on false.
     */
    private boolean switchViewForContent() {
        boolean changed = false;
        if (sendController != null) {
            if (composeHolder.hasContent()) {
                if (sendController.getMode() != MODE_SEND) {
                    changed = true;
                    SendController.setMode(MODE_SEND);
                }
            } else {
                changed = sendController.switchMode();
            }
            logSwitchResult(changed);
        }
        return changed;
    }

    /**
     * In multi-SIM mode it needs airplane mode plus either slot flag, which onSimChanged passes in
     * after its overrides. Otherwise it ignores both flags and uses the device-wide VoWiFi
     * registration.
     */
    private boolean isAirplaneModeWithVowifi(boolean isSim1Ready, boolean isSim2Ready) {
        if (LayoutUtils.isMultiSimEnabled()) {
            return LayoutUtils.isAirplaneModeOn(context)
                    && (isSim1Ready || isSim2Ready);
        }

        return LayoutUtils.isAirplaneModeOn(context) && LayoutUtils.isVowifiRegistered();
    }

    /**
     * Same refresh sequence that onClick runs after a mode switch; postRefresh runs it later on
     * the UI thread.
     */
    private void onSendStateChanged() {
        if (switchViewForContent()) {
            updateSendIcon();
            updateBottomLayout();
            updateSendDescription();
        }
    }

    private void logStateChange(boolean isMultiSimActive, boolean isVisible, boolean ready,
            int change) {
        CspLog.infoFormat(TAG, "isMultiSimActive: %{public}b, "
                + "isVisible: %{public}b, ready: %{public}s, "
                + "card1Valid: %{public}b, "
                + "card2Valid: %{public}s, change: %{public}d.",
                        isMultiSimActive, isVisible,
                ready, card1Valid, card2Valid, change);
    }

    private void logSwitchResult(boolean hasSwitchedView) {
        CspLog.infoFormat(TAG, "switch view result is %{public}b, has content to send: %{public}b",
                hasSwitchedView, composeHolder.hasContent()
        );
    }

    /**
     * The emoji button is shown only when it was found in init, input is not locked and the host
     * reports content. This needs composeHolder to be set.
     */
    private boolean shouldShowEmoji() {
        return emojiButton != null && !isSendLocked() && !composeHolder.isContentEmpty();
    }

    /**
     * Writes the fixed pixel height, applies it and requests layout. It then writes WRAP_CONTENT
     * back into the same LayoutParams instance that was just passed to setLayoutParams.
     */
    private void applyScrollerHeight(LinearLayout.LayoutParams layoutParams, int height) {
        layoutParams.height = height;
        messageEditLayout.setLayoutParams(layoutParams);
        messageEditLayout.requestLayout();
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Shows a disabled button whose icon follows the content. With content it shows the disabled
     * send icon in MODE_SEND, and without content the disabled voice icon in MODE_VOICE. It also
     * hides the audio button, restores the attachment editor and emoji button, and refreshes the
     * description. handleSingleLayout uses it when RCS is on and the default sub id is 0.
     */
    private void setDisabledSendState() {
        sendButtonParent.setClickable(false);
        if (composeHolder.hasContent()) {
            if (null != sendController) {
                SendController.setMode(MODE_SEND);
            }
            sendButton.setImageResource(R.drawable.ic_send_message_disable);
        } else {
            if (null != sendController) {
                SendController.setMode(MODE_VOICE);
            }
            sendButton.setImageResource(R.drawable.ic_rcs_voice_icon_disable);
        }
        if (rcsPickAudio != null) {
            rcsPickAudio.setVisibility(View.GONE);
            if (attachmentEditorSuper != null) {
                attachmentEditorSuper.setVisibility(View.VISIBLE);
            }
            if (shouldShowEmoji()) {
                emojiButton.setVisibility(View.VISIBLE);
            }
        }
        sendButton.setEnabled(false);
        updateSendDescription();
    }

    /**
     * Sets the spoken description in two passes. The first pass uses isSendEnabled: with both
     * cards valid and the hint enabled, it reads "send by card N" with N = subId + 1, so subId 1
     * speaks card 2. The second pass lets the controller mode override this. MODE_SEND repeats or
     * disables based on content and the enabled state, while MODE_VOICE and MODE_RECORD use their
     * own strings.
     */
    private void updateSendDescription() {
        if (sendButton == null || null == context) {
            return;
        }
        // Converts the zero-based subId into the one-based card number used in the spoken text.
        int slotId = subId + 1;
        boolean isBothSimSelected = (card1Valid == 1) && (card2Valid == 1);
        String sendBySim = null;
        if (isSendEnabled()) {
            if (isBothSimSelected && !BuildFlags.isCardHintDisabled()) {
                sendBySim = context.getString(R.string.send_by_card_result, slotId);
                sendButton.setContentDescription(LayoutUtils.toTalkbackText(sendBySim));
            } else {
                sendButton.setContentDescription(context.getString(R.string.send));
            }
        } else {
            sendButton.setContentDescription(context.getString(R.string.send_button_disable));
        }
        if (null == sendController) {
            return;
        }
        int index = sendController.getMode();
        switch (index) {
            case MODE_SEND:
                if (composeHolder.hasContent() && sendButton.isEnabled()) {
                    if (isBothSimSelected && null != sendBySim && !BuildFlags.isCardHintDisabled()) {
                        sendButton.setContentDescription(LayoutUtils.toTalkbackText(sendBySim));
                    } else {
                        sendButton.setContentDescription(context.getString(R.string.send));
                    }
                } else {
                    sendButton.setContentDescription(context.getString(R.string.send_button_disable));
                }
                break;
            case MODE_VOICE:
                sendButton.setContentDescription(context.getString(R.string.touch_voice_button_for_talkback));
                break;
            case MODE_RECORD:
                sendButton.setContentDescription(context.getString(R.string.duoqu_back_to_input_bar));
                break;
            default:
                break;
        }
    }

    /**
     * Called only after switchViewForContent returned true, which happens only with a non-null
     * sendController, so the controller is not null here. Non-send modes show the disabled send
     * icon, send mode shows the plain or RCS send icon, and the controller may then substitute its
     * own icon.
     */
    private void updateSendIcon() {
        int resId;
        if (sendController.getMode() != MODE_SEND) {
            resId = R.drawable.ic_send_message_disable;
        } else {
            resId = R.drawable.ic_send_message;
            if (rcsMode || FeatureFlags.isRcsConfigEnabled()) {
                resId = R.drawable.ic_send_message_rcs;
            }
        }
        resId = sendController.resolveIcon(resId);
        sendButton.setImageResource(resId);
    }

    /**
     * Clears sendButtonReady first, so the description refreshed at the end reports send as
     * disabled. The icon stays disabled unless a controller exists, RCS is on and content is
     * present. In that case the controller resolves the icon, and send-first flags in MODE_SEND
     * with content upgrade it to the RCS or plain send icon. resolveSendIcon has the final say.
     */
    private void refreshSendIcon() {
        sendButtonReady = false;
        int resId;
        boolean isRcsEnabled = rcsReady || rcsMode;
        if (null == sendController || !isRcsEnabled
                || composeHolder.isContentEmpty()) {
            resId = R.drawable.ic_send_message_disable;
        } else {
            resId = R.drawable.ic_send_message_disable;
            resId = sendController.resolveIcon(resId);
            if ((FeatureFlags.isSendFirstEnabled() || FeatureFlags.isSendFirstConfigured())
                    && sendController.getMode() == MODE_SEND
                    && composeHolder.hasContent()) {
                resId = rcsMode ? R.drawable.ic_send_message_rcs
                        : R.drawable.ic_send_message;
            }
        }

        resId = resolveSendIcon(resId);
        sendButton.setImageResource(resId);
        updateSendDescription();
    }

    /**
     * Passes the icon through when the feature is supported, the layout is not resizable or the
     * service is available. Otherwise it disables the button and its parent and returns a disabled
     * icon chosen by mode: the voice icon for MODE_VOICE, the keyboard icon for MODE_RECORD, and
     * otherwise disabled send. adjustForRcs applies the same three-part test to clickability.
     */
    private int resolveSendIcon(int iconResId) {
        if (FeatureFlags.isFeatureSupported()) {
            return iconResId;
        }
        if (!composeHolder.isLayoutResizable()) {
            return iconResId;
        }
        if (FeatureFlags.isServiceAvailable()) {
            return iconResId;
        }
        sendButtonParent.setClickable(false);
        sendButton.setEnabled(false);
        if (null != sendController
                && sendController.getMode() == MODE_VOICE) {
            return R.drawable.ic_rcs_voice_icon_disable;
        }
        if (null != sendController
                && sendController.getMode() == MODE_RECORD) {
            return R.drawable.rcs_audio_key_board;
        }
        return R.drawable.ic_send_message_disable;
    }

    /**
     * Sending needs any route to a network, being ready, and staying within the MMS limit. The
     * routes are a usable card, airplane mode with VoWiFi, multi-SIM active, or the RCS sending
     * queue. For example, a usable card, ready true and no limit breach gives true. The MMS limit
     * is ignored in RCS mode, and a resizable layout also requires the host's isSendAllowed.
     */
    private boolean computeSendable(
            boolean airplaneModeVowifi, boolean isMultiSimActive,
            boolean ready) {
        boolean isCardEnabled = hasSendableCard();
        boolean isExceedsMmsLimit = !rcsMode
                && composeHolder.isMmsExceedsLimit();
        boolean isAddToRcsSendingQueue = LayoutUtils.isAddToRcsSendingQueue();
        boolean sendable = (isCardEnabled
                || airplaneModeVowifi
                || isMultiSimActive
                || isAddToRcsSendingQueue)
                && ready
                && !isExceedsMmsLimit;
        if (composeHolder.isLayoutResizable()) {
            sendable = sendable && composeHolder.isSendAllowed();
        }
        CspLog.infoFormat(TAG, "isCardEnabled: %{public}s, mIsRcsMode: %{public}s, "
                        + "isExceedsMmsLimit: %{public}s, isPreparedForSending: %{public}s, "
                        + "isAddToRcsSendingQueue: %{public}s.",
                isCardEnabled, rcsMode, isExceedsMmsLimit, ready,
                isAddToRcsSendingQueue);
        return sendable;
    }

    /**
     * Returns false only when the feature is unsupported, the layout is resizable and the service
     * is unavailable; otherwise it returns the clickable value unchanged.
     */
    private boolean adjustForRcs(boolean clickable) {
        if (FeatureFlags.isFeatureSupported()) {
            return clickable;
        }
        if (!composeHolder.isLayoutResizable()) {
            return clickable;
        }
        if (FeatureFlags.isServiceAvailable()) {
            return clickable;
        }
        return false;
    }

    /**
     * Handles the case where the bottom layout is not visible. It returns true so onSimChanged
     * stops; when the layout is visible it returns false and changes nothing. multiSimActive here
     * is the caller's both-cards-ready flag. Without that flag, or in RCS mode, it disables
     * sending and sets clickability through the controller. With the flag and no RCS, it shows a
     * disabled send button. With the flag, both counter aliases are hidden.
     */
    private boolean handleSingleLayout(boolean visible, boolean ready, boolean multiSimActive) {
        if (!visible) {
            CspLog.info(TAG, "single layout in unvisible");
            composeHolder.setEditorMode(0);
            if (!multiSimActive || rcsMode) {
                if (!isSendLocked()) {
                    textCounter.setVisibility(View.GONE);
                }
                isMmsTextView.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
                // In RCS mode with default sub id 0, the content-dependent disabled state replaces
                // the normal disable path.
                if (rcsMode && composeHolder.getDefaultSubId() == 0) {
                    setDisabledSendState();
                    return true;
                }
                setSendEnabledInternal(false, !ready);
                boolean shouldClickable = sendController != null
                        && sendController
                        .resolveClickable(false);
                boolean clickable = adjustForRcs(shouldClickable);
                sendButtonParent.setClickable(clickable);
            }
            if (multiSimActive && !rcsMode) {
                sendButton.setImageResource(R.drawable.ic_send_message_disable);
                sendButtonParent.setClickable(false);
                setSendEnabledInternal(false, !ready);
            }
            if (multiSimActive && smsCounterView != null) {
                smsCounterView.setVisibility(View.GONE);
            }
            if (multiSimActive && mmsSingleSimView != null) {
                mmsSingleSimView.setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    public void showBottomEditor() {
        if (null != attachmentEditorSuper) {
            attachmentEditorSuper.setVisibility(View.VISIBLE);
        }
        if (shouldShowEmoji()) {
            emojiButton.setVisibility(View.VISIBLE);
        }
        if (rcsPickAudio != null) {
            rcsPickAudio.setVisibility(View.GONE);
        }
    }

    /**
     * Delegates to the host's input lock, which also starts the satellite countdown in init and
     * makes setSendEnabledInternal a no-op.
     */
    public boolean isSendLocked() {
        return composeHolder.isInputLocked();
    }

    public boolean isRcsMode() {
        return rcsMode;
    }

    /**
     * Re-reads SIM state when the cache is not fresh, then reports true only when both card states
     * are 1.
     */
    public boolean isBothSimSelected() {
        boolean isBothSimSelected = true;
        if (simStateCache != 1) {
            refreshSimState();
        }

        if ((card1Valid != 1) || (card2Valid != 1)) {
            isBothSimSelected = false;
        }

        return isBothSimSelected;
    }

    /**
     * Same lazy refresh as isBothSimSelected, but true when either card state is 1.
     */
    public boolean isAnySimSelected() {
        boolean isAnySimSelected = true;
        if (simStateCache != 1) {
            refreshSimState();
        }
        if ((card1Valid != 1) && (card2Valid != 1)) {
            isAnySimSelected = false;
        }

        return isAnySimSelected;
    }

    /**
     * Reports the flag set by showSendMode and cleared by refreshSendIcon, not the button's
     * enabled state.
     */
    public boolean isSendEnabled() {
        return sendButtonReady;
    }

    /**
     * Undoes what init and registerTelephonyReceiver set up. It drops the receiver, the
     * SimStateMonitor listener in multi-SIM mode and the layout listener, releases and clears the
     * controller, and cancels the countdown so its onFinish can no longer change the views.
     */
    public void releaseResources() {
        unregisterTelephonyReceiver();
        if (LayoutUtils.isMultiSimEnabled()) {
            SimStateMonitor.getInstance().removeListener(this);
        }
        if (messageEditLayout != null && layoutListener != null) {
            messageEditLayout.removeOnLayoutChangeListener(layoutListener);
        }
        if (sendController != null) {
            sendController.release();
            sendController = null;
        }
        if (beidouTimer != null) {
            beidouTimer.cancel();
            beidouTimer = null;
        }
    }

    /**
     * Registers at most one receiver; later calls are ignored until unregisterTelephonyReceiver
     * clears the field. Both callbacks publish the new state to SimStateMonitor, mark the cache
     * stale, re-read the card states at once and pass them to the host. A reset publishes -1.
     */
    public void registerTelephonyReceiver() {
        if (telephonyReceiver == null) {
            telephonyReceiver = HwTelephony.registerSimStateReceiver(context, new HwTelephony.SimStateCallback() {
                @Override
                public void onSimStateReset(int phoneId) {
                    SimStateMonitor.getInstance().setSimState(-1);
                    simStateCache = 0;
                    refreshSimState();
                    composeHolder.onSimSelected(card1Valid, card2Valid);
                }
                @Override
                public void onSimStateChanged(int phoneId, int simState) {
                    SimStateMonitor.getInstance().setSimState(simState);
                    simStateCache = 0;
                    refreshSimState();
                    composeHolder.onSimSelected(card1Valid, card2Valid);
                }
            });

        }
    }

    /**
     * Passes -1 so that resetBottomScrollerHeight uses the host's soft keyboard height.
     */
    public void resetScrollerHeight(boolean inputStateChange) {
        this.resetBottomScrollerHeight(inputStateChange, -1);
    }

    /**
     * Feeds the current host measurements to the layout helper, then either restores wrap_content
     * or clamps the edit area's height. It does nothing in new-message mode or before composeView
     * and the edit layout are set. A non-positive keyboard size is replaced by the host's value.
     */
    public void resetBottomScrollerHeight(boolean inputStateChange, int softKeyboardSize) {
        CspLog.info(TAG, "resetBottomScrollerHeight, needReset? " + inputStateChange
                + ", softHeight: " + softKeyboardSize);
        if (composeHolder.isInNewMessageMode()) {
            CspLog.warn(TAG, "resetBottomScrollerHeight isInNewMessageMode, return!!");
            return;
        }

        if (composeView == null || messageEditLayout == null) {
            CspLog.warn(TAG, "resetBottomScrollerHeight mComposeBottomGroup or "
                    + "mComposeMessageEditLayout is null, return!!");
            return;
        }
        View composeBottomGroup = composeHolder.getComposeParent();
        layoutHelper.applyComposeLayoutGroup(messageEditLayout,composeBottomGroup);
        int headerHeight = composeHolder.getHeaderHeight();
        layoutHelper.applyActionBarHeight(messageEditLayout,headerHeight);
        int actionBarActualHeight = composeHolder.getListPaddingTop();
        layoutHelper.applyActionBarActualHeight(messageEditLayout,actionBarActualHeight);
        int panelHeight = composeHolder.getPanelHeight();
        layoutHelper.applyInMultiWindowMode(messageEditLayout,panelHeight);
        int bottomGroupHeight = composeHolder.getContentHeight();
        layoutHelper.applyBottomGroupHeight(messageEditLayout,bottomGroupHeight);
        int attachmentDraftViewHeight = composeHolder.getBottomMargin();
        layoutHelper.applyAttachmentDraftViewHeight(messageEditLayout,attachmentDraftViewHeight);
        if (softKeyboardSize <= 0) {
            softKeyboardSize = composeHolder.getSoftKeyboardHeight();
        }
        layoutHelper.applySoftKeyboardHeight(messageEditLayout,softKeyboardSize);
        // Lower bound for the clamp below; it is also handed to the helper.
        int minEditLayoutHeight = (int) getHostResources().getDimension(R.dimen.mms_bottom_panal_max_height);
        layoutHelper.applyMinEditLayoutHeight(messageEditLayout,minEditLayoutHeight);
        // The helper calls above still run for other parameter types, but the height clamp needs
        // LinearLayout params.
        if (!(messageEditLayout.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }

        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) messageEditLayout.getLayoutParams();
        if (inputStateChange) { // restore the wrap_content height
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            messageEditLayout.setLayoutParams(layoutParams);
            messageEditLayout.requestLayout();
            return;
        }

        int measureViewHeight = ViewUtils.getMeasuredViewHeight(messageEditLayout);
        int marginTop =
                (int) getHostResources().getDimension(R.dimen.mms_actionbar_margin_top_large);
        int navHeight = NavigationBarUtils.isNavBarMinimized() ? NavigationBarUtils
                .getNavBarHeight(context, false) : 0;
        // Space left between the header and everything below the edit area. The navigation bar
        // height is subtracted only when isNavBarMinimized is true. For example, a group height of
        // 2000 with header 200, keyboard 800, nav 0, attachment 100 and margin 50 leaves 850.
        int maxAvailableHeight = bottomGroupHeight - headerHeight - softKeyboardSize - navHeight
                - attachmentDraftViewHeight - marginTop;

        // Continuing the example, a measured 900 is fixed at 850, and a measured 300 with a
        // minimum of 400 is raised to 400. Heights in between keep their current parameters.
        if (measureViewHeight >= maxAvailableHeight) {
            applyScrollerHeight(layoutParams, maxAvailableHeight);
        } else if (measureViewHeight < minEditLayoutHeight) {
            applyScrollerHeight(layoutParams, minEditLayoutHeight);
        }
    }

    public void smoothScrollToTop() {
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Resets only when the bottom edge crosses the portrait max-height dimen, in either direction,
     * and passes the new bottom as the keyboard size. Repeated calls on the same side of the
     * threshold do nothing.
     */
    public void onHeightChanged(int bottom) {
        if (bottom < getHostResources().getDimensionPixelOffset(R.dimen.mms_bottom_layout_max_height_portrait)) {
            // small
            if (!bottomLayoutSmall) {
                bottomLayoutSmall = true;
                resetBottomScrollerHeight(true, bottom);
            }
        } else {
            if (bottomLayoutSmall) {
                bottomLayoutSmall = false;
                resetBottomScrollerHeight(true, bottom);
            }
        }
    }

    public void setComposeView(View composeView) {
        this.composeView = composeView;
    }

    /**
     * Registered on the edit layout in init. It restores wrap_content when the attachment scroll
     * view stops overflowing, and re-clamps the height when the layout's vertical bounds move.
     */
    private class LayoutChangeListener implements View.OnLayoutChangeListener {
        public void onLayoutChange(
                View v,
                int left,
                int top,
                int right,
                int bottom,
                int oldLeft,
                int oldTop,
                int oldRight,
                int oldBottom) {
            // Acts when the new top is negative or both old and new bottoms are non-negative;
            // other passes are ignored.
            if (top < 0 || (oldBottom >= 0 && bottom >= 0)) {
                if (scrollView == null) {
                    return;
                }

                // True when the scroll view can move in either direction, meaning its content
                // overflows.
                boolean isHeightFilled = scrollView.canScrollVertically(1)
                        || scrollView.canScrollVertically(-1);

                // if pre was scroll and now did not happen, we need to restore the height
                if (scrolling && !isHeightFilled) {
                    scrolling = false;
                    resetScrollerHeight(true); // set back to original height
                    return;
                }
                scrolling = isHeightFilled;
                // Re-clamps only when top or bottom moved; a pass with the same vertical bounds
                // leaves the height alone.
                if (oldTop != top || oldBottom != bottom) {
                    resetScrollerHeight(false);
                }
            }
        }
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public void setRcsMode(boolean rcsMode) {
        this.rcsMode = rcsMode;
    }

    public void setRcsReady(boolean rcsReady) {
        this.rcsReady = rcsReady;
    }

    /**
     * Applies the margin to the send button's layout params, which are cast to MarginLayoutParams.
     * Nothing happens before init has bound the button.
     */
    public void setEmojiMarginEnd(int margin) {
        if (sendButton != null) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) sendButton.getLayoutParams();
            layoutParams.setMarginEnd(margin);
            sendButton.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onSimInfoChanged(String[] simInfo) {
        refreshSimState();
        composeHolder.onSimSelected(card1Valid, card2Valid);
    }

    /**
     * Hands the controller the current rcsPickAudio. That field is null until init has found the
     * button, so calling this after init gives the controller the real button.
     */
    public void setSendController(SendController sendController) {
        this.sendController = sendController;
        if (sendController != null) {
            sendController.setAudioButton(rcsPickAudio);
        }
    }

    /**
     * Runs the mode check and refresh on the send parent's message queue instead of in the
     * caller's frame.
     */
    public void postRefresh() {
        sendButtonParent.post(this::onSendStateChanged);
    }

    /**
     * Acts only when the controller is in MODE_RECORD and switchMode reports a change; otherwise
     * it returns at once. After the switch, the icon is resolved from the RCS or disabled send
     * icon, and reaching MODE_VOICE brings the editor and emoji button back and hides the audio
     * button.
     */
    public void updateRcsSendButton() {
        boolean isHasSwitchedView = (sendController != null
                && sendController.getMode() == MODE_RECORD) ?
                sendController.switchMode() : false;
        if (!isHasSwitchedView) {
            return;
        }
        int resId = rcsMode ? R.drawable.ic_send_message_rcs
                : R.drawable.ic_send_message_disable;
        resId = sendController.resolveIcon(resId);
        sendButton.setImageResource(resId);
        if (sendController.getMode() == MODE_VOICE) {
            if (attachmentEditorSuper != null) {
                attachmentEditorSuper.setVisibility(View.VISIBLE);
            }
            if (shouldShowEmoji()) {
                emojiButton.setVisibility(View.VISIBLE);
            }
            if (rcsPickAudio != null) {
                rcsPickAudio.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the sending slot in a fixed order. A locked input uses subId. Satellite mode uses the
     * satellite slot, or opens the satellite screen when it is not connected. Two active SIMs use
     * subId, or selectedSlot in RCS mode. Otherwise it uses the isolation slot, the single-card
     * sub id or selectedSlot. It then checks the operator and either switches mode or sends.
     */
    @Override
    public void onClick(View v) {
        if (v != sendButtonParent) {
            return;
        }
        int slotId;
        if (isSendLocked()) {
            slotId = subId;
        } else if (SatelliteUtils.isTianTongSatelliteModeOn()) {
            if (!SatelliteStatusManager.isSatelliteEnabled()) {
                CspLog.info(TAG, "satellite not connected, start satellite view");
                // Opens the satellite activity with FLAG_ACTIVITY_CLEAR_TASK and stops, so nothing
                // is sent while the satellite is disconnected.
                Intent intent = new Intent("com.hihonor.satellite.action.MainActivity");
                Bundle bundle = new Bundle();
                bundle.putString("extra_come_from", "com.hihonor.mms");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ActivityLauncher.startActivitySafely(context, intent, TAG,
                        "satellite not connected, start satellite view", null);
                return;
            }

            slotId = SatelliteUtils.getSatelliteCardSlot();
        } else if (LayoutUtils.isSimActive(0)
                && LayoutUtils.isSimActive(1)) {
            // For example, subId 1 without RCS gives slot 1. In RCS mode, or with a subId other
            // than 0 or 1, selectedSlot from hasSendableCard is used.
            slotId = subId == 0 && !rcsMode ? 0
                    : subId == 1 && !rcsMode ? 1 : selectedSlot;
            // The in-call check applies only to non-RCS sends when neither slot has VoWiFi; a true
            // result from allowSmsWhenCalling cancels the tap.
            if (!rcsMode
                    && !LayoutUtils.isSlotVowifiRegistered(context, 0)
                    && !LayoutUtils.isSlotVowifiRegistered(context, 1)) {
                if (allowSmsWhenCalling(slotId)) {
                    return;
                }
            }
        } else {
            CspLog.infoFormat(TAG, "ComposeBottomView before slotId=%{public}s",
                    0);
            if (SelleZaManager.getInstance().isSimIsolationActive()) {
                slotId = SelleZaManager.getInstance().getCurrentCardSlot();
            } else if (MmsConfig.hasSingleCardSubId()) {
                slotId = MmsConfig.getSingleCardSubId();
            } else {
                slotId = selectedSlot;
            }
            CspLog.infoFormat(TAG, "ComposeBottomView after slotId=%{public}s",
                    slotId);
        }

        if (!checkForbiddenOperator()) {
            return;
        }
        // A tap can change mode instead of sending: when the mode does not match the content, the
        // first tap only refreshes the UI, and sendMessage runs only when no switch happened.
        if (switchViewForContent()) {
            updateSendIcon();
            updateBottomLayout();
            updateSendDescription();
        } else {
            updateSendDescription();
            CspLog.infoFormat(TAG, "mHolder.onSendButtonClick %{public}s", slotId);
            composeHolder.sendMessage(slotId);
        }
    }

    public View getMessageEditLayout() {
        return messageEditLayout;
    }

    /**
     * Expects text of the form "size/limit" and reads the number before the first slash. If there
     * is no slash, or it is the first character, nothing changes. A size of 0, including a failed
     * parse, hides the size view and shows the text counter. For example, "1500/300000" shows
     * plain text, while a size above 200000000 colors the part before the slash red.
     */
    public void updateTotalSize(String totalSize) {
        if (null == mmsSingleSimView) {
            CspLog.error(TAG, "mIsMmsTextViewSingleSim is null");
            return;
        }

        int index = totalSize.indexOf("/");
        if (index <= 0) {
            return;
        }
        String sizeStr = totalSize.substring(0, index);

        double totalSizeLong = 0;
        try {
            totalSizeLong = Double.parseDouble(sizeStr);
        } catch (NumberFormatException e) {
            CspLog.error(TAG, "totalSizeLong parse NumberFormatException error");
        } catch (Exception e) {
            CspLog.error(TAG, "totalSizeLong parse error");
        }

        if (0 == totalSizeLong) {
            mmsSingleSimView.setVisibility(View.GONE);
            if (null != textCounter) {
                textCounter.setVisibility(View.VISIBLE);
            }
            return;
        } else {
            if (null != textCounter) {
                textCounter.setVisibility(View.GONE);
            }
            if (mmsSingleSimView.getVisibility() != View.VISIBLE) {
                mmsSingleSimView.setVisibility(View.VISIBLE);
            }
            if (totalSizeLong > 200000000) {
                SpannableString redString = new SpannableString(totalSize);
                redString.setSpan(new ForegroundColorSpan(Color.RED), 0, index,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mmsSingleSimView.setText(redString);
            } else {
                mmsSingleSimView.setText(totalSize);
            }

        }
    }

    public int getSubId() {
        return subId;
    }

    /**
     * An empty label or "0" hides the counter. Otherwise the number before the first space is
     * parsed. For example, "-5 / 2" gives -5, so "-5" is drawn red and a toast appears, while "12
     * / 1" is shown plain. A label with no space, or one starting with a space, makes the counter
     * visible but leaves its text unchanged.
     */
    public void updateTextCounter(String textCounterLabel) {
        if (textCounter == null) {
            CspLog.error(TAG, "mTextCounter is null");
            return;
        }

        if (TextUtils.isEmpty(textCounterLabel) || "0".equals(textCounterLabel)) {
            textCounter.setVisibility(View.GONE);
        } else {
            if (textCounter.getVisibility() != View.VISIBLE) {
                textCounter.setVisibility(View.VISIBLE);
            }
            int index = textCounterLabel.indexOf(" ");
            if (index <= 0) {
                return;
            }
            int textlen = Integer.parseInt(textCounterLabel.substring(0, index));
            if (textlen < 0) {
                SpannableString redString = new SpannableString(textCounterLabel);
                redString.setSpan(new ForegroundColorSpan(Color.RED), 0, index,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textCounter.setText(redString);
                Toast.makeText(context, context.getString(R.string.satellite_message_input_notice),
                        Toast.LENGTH_SHORT).show();
            } else {
                textCounter.setText(textCounterLabel);
            }
        }
    }

    public boolean isRcsEnabled() {
        return rcsMode;
    }

    public HwButton getRcsPickAudio() {
        return rcsPickAudio;
    }

    /**
     * Does nothing while the send area is gone. The MMS label is shown when MmsConfig allows it,
     * but RCS mode or RCS readiness hides it again, so RCS wins when both apply. The aliases stay
     * null until onSimChanged has bound them.
     */
    public void updateMmsLabel(String mmsLabel) {
        if (sendButtonParent.getVisibility() == View.GONE) {
            return;
        }

        if (smsCounterView != null && !rcsReady) {
            smsCounterView.setVisibility(View.GONE);
        }

        if (null != mmsSingleSimView && MmsConfig.isShowMmsLabel()) {
            mmsSingleSimView.setVisibility(View.VISIBLE);
            mmsSingleSimView.setText(mmsLabel);
        }

        if (rcsMode || rcsReady) {
            if (null != mmsSingleSimView) {
                mmsSingleSimView.setVisibility(View.GONE);
            }
        }
    }

    public void refreshEmojiAndAudio() {
        if (null != rcsPickAudio) {
            rcsPickAudio.setVisibility(View.GONE);
        }
        updateRcsSendButton();
    }

    public int getSelectedSlot() {
        return selectedSlot;
    }

    /**
     * The requested state is combined with BeidouMessageManager.canSendBeidouMessage; for example,
     * true with a false check gives false. Parent clickability, button enablement and the send
     * icon all follow the result.
     */
    public void bdSatelliteUpdateSend(boolean isShow) {
        CspLog.info(TAG, "bdsatellite updateSendButtonStatus:" + isShow);
        isShow &= BeidouMessageManager.canSendBeidouMessage();

        sendButtonParent.setClickable(isShow);
        sendButton.setEnabled(isShow);
        if (isShow) {
            sendButton.setImageResource(R.drawable.ic_send_message);
        } else {
            sendButton.setImageResource(R.drawable.ic_send_message_disable);
        }
    }

    /**
     * Recomputes the whole send button state after a SIM or readiness change. It reads per-slot
     * VoWiFi registration, applies the change code, derives the airplane and both-SIM flags, and
     * handles the hidden-layout case. It then binds the counter aliases and sets clickability,
     * enablement and editor mode from computeSendable.
     */
    public void onSimChanged(boolean isVisible, boolean ready, int change, boolean isMultiSimActive) {
        boolean isSim1Ready = LayoutUtils.isSlotVowifiRegistered(context, 0);
        boolean isSim2Ready = LayoutUtils.isSlotVowifiRegistered(context, 1);
        int simState = change;
        // The change code overrides the state of one slot
        switch (simState) {
            case -2:
                isSim2Ready = false;
                break;
            case -1:
                isSim1Ready = false;
                break;
            case 1:
                isSim1Ready = true;
                break;
            case 2:
                isSim2Ready = true;
                break;
            default:
                break;
        }

        // True only in airplane mode with both slots VoWiFi-registered; together with two usable
        // cards it makes isSimListReady true.
        boolean isSimReady = LayoutUtils.isAirplaneModeOn(this.context) && isSim1Ready && isSim2Ready;
        boolean isAirplaneMode = isAirplaneModeWithVowifi(isSim1Ready, isSim2Ready);
        if (isAirplaneMode) {
            CspLog.info(TAG, "Device is airplane mode on and it is registered vowifi");
        }
        refreshSimState();
        boolean isSimListReady = ((card1Valid == 1) && (card2Valid == 1)) || isSimReady;

        logStateChange(isSimListReady, isVisible, ready, simState);
        if (handleSingleLayout(isVisible, ready, isSimListReady)) {
            return;
        }

        if (simStateCache != 1) {
            refreshSimState();
        }

        sendButton.setVisibility(View.VISIBLE);
        // The counter aliases are bound only here, after the hidden-layout check, so
        // updateSmsCounter, updateMmsLabel and updateTotalSize skip them until this line has run
        // once.
        smsCounterView = textCounter;
        mmsSingleSimView = isMmsTextView;
        boolean sendable = computeSendable(isAirplaneMode, isMultiSimActive, ready);
        updateClickable(sendable);
        setSendEnabled(sendable);
        setCardMode(isSimListReady, sendable);
    }

    /**
     * True when either state is 0, including a card2Valid that refreshSimState leaves untouched in
     * single-SIM mode.
     */
    public boolean hasMissingSim() {
        return card1Valid == 0 || card2Valid == 0;
    }

    /**
     * Measures a reference label for quantity 60 at a text size equal to the target width, then
     * scales the size linearly. For example, with a width of 72 px and a measured text width of
     * 144 px, the size becomes 72 / 144 × 72 = 36 px, so that label spans about 72 px.
     */
    private void fitCounterTextSize(HwTextView timer) {
        // Scale the text so that the longest countdown label fits the fixed width
        final int finalWidth = (int) (COUNTER_SPACE_DP * getHostResources()
                .getDisplayMetrics().density);
        String measureText = context.getResources()
                .getQuantityString(R.plurals.beidou_satellite_send_interval,
                        60,
                        60);
        Paint drawPaint = new Paint();
        drawPaint.setTextSize(finalWidth);
        float textWidth = drawPaint.measureText(measureText);
        timer.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (finalWidth / textWidth) * drawPaint.getTextSize());
    }

    /**
     * Clears the field even when context is null, so a later registerTelephonyReceiver call can
     * register again.
     */
    private void unregisterTelephonyReceiver() {
        if (telephonyReceiver != null) {
            if (context != null) {
                context.unregisterReceiver(telephonyReceiver);
            }
            telephonyReceiver = null;
        }
    }

    /**
     * Passes 0 to the host's setEditorMode when both cards are ready and RCS is off, 2 when
     * sending is possible, and 1 otherwise.
     */
    private void setCardMode(boolean isMultiSimActive, boolean sendable) {
        if (isMultiSimActive && !rcsMode) {
            composeHolder.setEditorMode(0);
        } else if (sendable) {
            composeHolder.setEditorMode(2);
        } else {
            composeHolder.setEditorMode(1);
        }
    }

    /**
     * Normal enable path; notReady is false, so the send-first and registration rules decide the
     * mode.
     */
    private void setSendEnabled(boolean enabled) {
        setSendEnabledInternal(enabled, false);
    }

    private Resources getHostResources() {
        return composeHolder.getResources();
    }
    /**
     * Does nothing while input is locked, so the countdown state set by startBeidouCountdown is
     * left as is. The button stays focusable whether it is enabled or disabled. enabled selects
     * send mode and a false value selects voice mode, with notReady passed through.
     */
    private void setSendEnabledInternal(boolean enabled, boolean notReady) {
        if (isSendLocked()) {
            return;
        }
        sendButton.setEnabled(enabled);
        sendButton.setFocusable(true);
        if (enabled) {
            showSendMode(notReady);
        } else {
            showVoiceMode(notReady);
        }
    }

    /**
     * With the RCS audio button visible and a controller present, it picks MODE_RECORD unless a
     * send-first flag is set and the state is ready, then delegates the icon to refreshSendIcon.
     * Otherwise it picks MODE_SEND, marks send ready and shows the RCS icon when RCS mode, the RCS
     * config or empty content applies. It then restores the editor and emoji button and hides the
     * audio button.
     */
    private void showSendMode(boolean notReady) {
        boolean rcsEnabled = rcsMode || rcsReady;
        if (rcsPickAudio != null && rcsPickAudio.getVisibility() == View.VISIBLE
                && rcsEnabled && sendController != null) {
            if ((!FeatureFlags.isSendFirstEnabled()
                    && !FeatureFlags.isSendFirstConfigured()) || notReady) {
                SendController.setMode(MODE_RECORD);
            } else {
                SendController.setMode(MODE_SEND);
            }
            refreshSendIcon();
        } else {
            if (sendController != null) {
                SendController.setMode(MODE_SEND);
            }
            sendButtonReady = true;
            boolean rcsCfgEnabled = FeatureFlags.isRcsConfigEnabled();
            sendButton.setImageResource(rcsMode || rcsCfgEnabled
                    || composeHolder.isContentEmpty()
                    ? R.drawable.ic_send_message_rcs : R.drawable.ic_send_message);
            if (attachmentEditorSuper != null) {
                attachmentEditorSuper.setVisibility(View.VISIBLE);
                if (shouldShowEmoji()) {
                    emojiButton.setVisibility(View.VISIBLE);
                }
            }
            if (rcsPickAudio != null) {
                rcsPickAudio.setVisibility(View.GONE);
            }
            updateSendDescription();
        }
    }

    /**
     * With the RCS audio button visible, it stays in MODE_RECORD. Otherwise, with RCS on and a
     * controller present, a registered logged-in RCS profile or a not-ready state gives MODE_VOICE
     * and anything else gives MODE_SEND, and the normal editor comes back. Both paths end in
     * refreshSendIcon, which clears sendButtonReady.
     */
    private void showVoiceMode(boolean notReady) {
        boolean rcsEnabled = rcsReady || rcsMode;
        if (rcsPickAudio != null && rcsPickAudio.getVisibility() == View.VISIBLE
                && rcsEnabled && sendController != null) {
            SendController.setMode(MODE_RECORD);
        } else {
            boolean isRegister = FeatureManager.getBackgroundRcsProfile()
                    .isRcsServiceEnabledAndUserLogin();
            if (rcsEnabled && sendController != null) {
                if (isRegister || notReady) {
                    SendController.setMode(MODE_VOICE);
                } else {
                    SendController.setMode(MODE_SEND);
                }
            }
            if (attachmentEditorSuper != null) {
                attachmentEditorSuper.setVisibility(View.VISIBLE);
                if (shouldShowEmoji()) {
                    emojiButton.setVisibility(View.VISIBLE);
                }
            }
            if (rcsPickAudio != null) {
                rcsPickAudio.setVisibility(View.GONE);
            }
        }
        refreshSendIcon();
    }

    /**
     * Returns true to cancel sending. A slot other than 0 or 1 is cancelled at once. When the
     * other slot is in a call and sending during the call is not allowed, a toast names both card
     * numbers. For slotId 0 the other slot is 1, so the toast shows card "1" as active and card
     * "2" as in the call.
     */
    private boolean allowSmsWhenCalling(int slotId) {
        if (slotId != 0 && slotId != 1) {
            CspLog.info(TAG, "allowSmsSendingWhenCalling invalid slotId.");
            return true;
        }

        int otherSlotId;
        if (slotId == 0) {
            otherSlotId = 1;
        } else {
            otherSlotId = 0;
        }
        if (MmsApp.getDefaultSimTelephonyManager()
                .getCallState(otherSlotId) == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (ActivityLauncher.canSendDuringCall(slotId, otherSlotId)) {
                return false;
            }

            if (null == context) {
                return false;
            }

            String curSlot = String.valueOf(otherSlotId + 1);
            String activeSlot = String.valueOf(((otherSlotId ^ 1) + 1));
            String prompt = context.getResources().getString(R.string.mms_send_in_call,
                    activeSlot, curSlot);
            Toast.makeText(context, prompt, Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    /**
     * Lets the controller override the computed clickability when one is present.
     */
    private void updateClickable(boolean clickable) {
        boolean isShouldClickable = (sendController != null) ?
                sendController.resolveClickable(clickable) : clickable;
        sendButtonParent.setClickable(isShouldClickable);
    }

    /**
     * In MODE_RECORD it swaps the editor and emoji button for the audio button, tells the
     * controller it entered record mode, and has the host reset state, clear input, hide the panel
     * and show the editor. Any other mode shows the host's bottom bar and restores the normal
     * editor row.
     */
    private void updateBottomLayout() {
        boolean isHasSwitchedView = (sendController != null
                && sendController.getMode() == MODE_RECORD);
        if (isHasSwitchedView) {
            composeHolder.resetEditorState();
            if (null != attachmentEditorSuper) {
                attachmentEditorSuper.setVisibility(View.GONE);
            }
            if (emojiButton != null) {
                emojiButton.setVisibility(View.GONE);
            }
            if (rcsPickAudio != null) {
                rcsPickAudio.setVisibility(View.VISIBLE);
            }
            if (sendController != null) {
                sendController.onEnterRecordMode();
            }
            composeHolder.resetSendState();
            composeHolder.clearInput();
            composeHolder.hidePanel();
            composeHolder.setEditorVisibility(View.VISIBLE);
        } else {
            composeHolder.showBottomBar();
            if (null != attachmentEditorSuper) {
                attachmentEditorSuper.setVisibility(View.VISIBLE);
            }
            if (shouldShowEmoji()) {
                emojiButton.setVisibility(View.VISIBLE);
            }
            if (rcsPickAudio != null) {
                rcsPickAudio.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads both card states in multi-SIM mode and only card1Valid otherwise, then marks the cache
     * fresh.
     */
    private void refreshSimState() {
        if (LayoutUtils.isMultiSimEnabled()) {
            card1Valid = LayoutUtils.getCardState(0);
            card2Valid = LayoutUtils.getCardState(1);
        } else {
            card1Valid = LayoutUtils.getSingleCardState();
        }
        simStateCache = 1;
    }

    /**
     * Applies visibility rules in order, with the last rule winning. The size view is always
     * hidden, empty content hides the counter and stops, empty text makes it INVISIBLE so it keeps
     * its space, and other text is shown. RCS mode finally hides the counter.
     */
    public void updateSmsCounter(String smsCounterTxt) {
        if (sendButtonParent.getVisibility() == View.GONE) {
            return;
        }

        if (null != mmsSingleSimView) {
            mmsSingleSimView.setVisibility(View.GONE);
        }
        if (composeHolder.isContentEmpty()) {
            if (null != smsCounterView) {
                smsCounterView.setVisibility(View.GONE);
            }
            return;
        }

        if (TextUtils.isEmpty(smsCounterTxt)) {
            if (null != smsCounterView) {
                smsCounterView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (null != smsCounterView) {
                smsCounterView.setVisibility(View.VISIBLE);
                smsCounterView.setText(smsCounterTxt);
            }
        }
        if (rcsMode) {
            if (null != smsCounterView) {
                smsCounterView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds views and listeners; with a null root or host it returns without binding anything.
     * composeHolder, sendButton and sendButtonParent must be set before setSendEnabled, because
     * that path reads the input lock and draws the icon. The optional views are bound afterwards,
     * so that first pass sees them as null.
     */
    public void init(View composeRoot, ComposeState holder) {
        if (composeRoot == null || holder == null) {
            return;
        }
        this.composeHolder = holder;
        messageEditLayout = composeRoot.findViewById(R.id.mms_message_edit_layout);
        sendButtonParent = composeRoot.findViewById(R.id.button_singlesim_model_parent);
        sendButton = composeRoot.findViewById(R.id.send_button_sms);
        sendButtonParent.setOnClickListener(this);
        setSendEnabled(false);
        boolean isShouldClickable = (sendController != null) ?
                sendController.resolveClickable(false) : false;
        sendButtonParent.setClickable(isShouldClickable);
        textCounter = (HwTextView) composeRoot.findViewById(R.id.text_counter);
        isMmsTextView = composeRoot.findViewById(R.id.isMms);
        if (LayoutUtils.isMultiSimEnabled()) {
            SimStateMonitor.getInstance().addListener(this);
        }

        // This call performs the first SIM state read, because the cache starts stale.
        if (isBothSimSelected() && !rcsMode) {
            textCounter.setVisibility(View.GONE);
            isMmsTextView.setVisibility(View.GONE);
        }

        if (composeHolder.findViewById(R.id.attachment_editor_view_super)
                instanceof LinearLayout) {
            attachmentEditorSuper = (LinearLayout) composeHolder
                    .findViewById(R.id.attachment_editor_view_super);
        }

        if (composeHolder.findViewById(R.id.add_emojis)
                instanceof HwImageView) {
            emojiButton = (HwImageView) composeHolder
                    .findViewById(R.id.add_emojis);
        }

        if (composeHolder.findViewById(R.id.rcs_pick_audio)
                instanceof HwButton) {
            rcsPickAudio = (HwButton) composeHolder
                    .findViewById(R.id.rcs_pick_audio);
        }

        if (composeHolder.findViewById(R.id.attachment_editor_scroll_view)
                instanceof HwScrollView) {
            scrollView = (HwScrollView) composeHolder
                    .findViewById(R.id.attachment_editor_scroll_view);
        }

        if (composeHolder.findViewById(R.id.wait_time)
                instanceof HwTextView) {
            waitTimeView = (HwTextView) composeHolder
                    .findViewById(R.id.wait_time);
        }

        // Reuses one listener instance across calls; releaseResources removes that same instance.
        if (null == layoutListener) {
            layoutListener = new LayoutChangeListener();
        }

        messageEditLayout.addOnLayoutChangeListener(layoutListener);
        applyButtonStyle();
        // A locked input starts the satellite countdown right away, which hides the send area
        // until the wait ends.
        if (isSendLocked()) {
            startBeidouCountdown();
        }
    }

    /**
     * Cancels any running countdown first, so only one timer changes the views. A wait of zero or
     * less shows the send area at once. Otherwise it hides the send area, shows the label sized by
     * fitCounterTextSize, and ticks once a second until onFinish shows the button again. Any of
     * context, sendButtonParent or waitTimeView being null makes it return early.
     */
    public void startBeidouCountdown() {
        CspLog.info(TAG, "bdsatellite update wait beidou msg time interval");
        if (context == null || sendButtonParent == null
                || waitTimeView == null) {
            return;
        }

        if (beidouTimer != null) {
            beidouTimer.cancel();
            beidouTimer = null;
        }
        int waitSec = SatelliteUtils.getMsgWaitTime(context, SatelliteUtils.STATE_ACTIVE);
        if (waitSec <= 0) {
            beidouSendable = true;
            sendButtonParent.setVisibility(View.VISIBLE);
            waitTimeView.setVisibility(View.GONE);
            return;
        }

        beidouSendable = false;
        sendButtonParent.setVisibility(View.GONE);
        waitTimeView.setVisibility(View.VISIBLE);
        fitCounterTextSize(waitTimeView);
        // Total duration is the wait in milliseconds: 30 seconds gives 30000 ms with 1000 ms
        // ticks.
        beidouTimer = new CountDownTimer(waitSec * 1000L, 1000) {
            @Override
            public void onFinish() {
                beidouSendable = true;
                sendButtonParent.setVisibility(View.VISIBLE);
                waitTimeView.setVisibility(View.GONE);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 4300 ms left gives 4 + 1 = 5 seconds, so the label never shows 0
                // while time remains.
                final int remainSecond = (int) (millisUntilFinished / 1000 + 1); //Round up
                waitTimeView.setText(context.getResources().getQuantityString(
                        R.plurals.beidou_satellite_send_interval, remainSecond, remainSecond));
            }
        }.start();
    }

}
