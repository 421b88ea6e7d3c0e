/*
 * Runs the compose screen for satellite messages. When BeidouMessageManager reports the message
 * type as configured, it swaps in its own menu, floating action callback, list adapter and message
 * query; otherwise it falls back to the base fragment. A send passes from handleSendButtonClick
 * through a content check and a location-mode check to requestLocationAndSend. That may wait for a
 * location behind a loading dialog before sendSatelliteSmsWithPrompt launches the external
 * satellite activity. That flow reports back through onSlotChanged, which continues with
 * sendBeidouMessageCheck for a send or handleResendSms for a resend. The location checkbox writes
 * the location shared through SatelliteUtils, and updateMessageCount turns it into the counter and
 * send-button state.
 */
package com.android.mms.ui.satellitemessage;

import compose.BaseComposeFragment;

import concurrent.ThreadPoolManager;

import app.insets.ImeTranslateListener;

import satellite.location.SatelliteLocation;
import satellite.location.SatelliteLocationListener;

import model.Slideshow;

import operation.DeleteOperation;
import operation.LockOperation;

import app.satellite.BeidouMessageManager;
import app.satellite.SatelliteStatusManager;
import app.satellite.SatelliteUtils;

import app.alvavio.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.attachment.ui.mediapicker.MediaPicker;
import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.transaction.SatelliteMessageSender;
import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.ui.ComposeMessageFragment;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessageItem;
import com.android.mms.ui.MessageListCursorAdapter;
import com.android.mms.util.SatelliteLocationManager;
import com.hihonor.android.widget.HwTextView;
import com.hihonor.cspcommon.CspLogHolder;
import com.hihonor.mms.R;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.HandlerUtils;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.StatisticalHelper;
import com.hihonor.uikit.hnbubble.widget.HnBubbleStyle;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hnbubble.widget.HnBubbleView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;

import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nullable;

/**
 * Registers itself as BeidouMessageManager's listener through setOnBeidouClipPowerOn in onCreate
 * and again before each send or resend launch, and clears that registration in onDestroy. The
 * progress, completion and state callbacks below all end in refreshComposeState.
 */
public class SatelliteComposeMessageFragment extends BaseComposeFragment implements BeidouMessageManager.SatelliteMessageListener {
    /**
     * Created lazily by the first registerBeiDouObserver call and kept afterwards, so the same
     * instance is registered in each onStart and unregistered in each onStop.
     */
    private ContentObserver beiDouObserver;
    /**
     * One listener object is passed to every requestLocation call in onLocationCheckedForBeidou.
     * It only forwards to onLocationCallback, which moves the work onto the UI thread itself.
     */
    private final SatelliteLocationListener locationListener = location -> onLocationCallback(location);
    /**
     * Stays null unless the message type is configured when onCreate runs;
     * unregisterSettingsObserver relies on that null to skip unregistering.
     */
    private ContentObserver settingsObserver = null;
    /**
     * Built in initWindowInsetsCallback. Until then it is null, which is why setKeyboardHeight and
     * setInsetsAnimationShowType check it before forwarding.
     */
    private ImeTranslateListener insetsAnimationHelper;

    /**
     * Handed out by getFloatingCallback only when the message type is configured, so the satellite
     * delete handling here never runs in the fallback mode.
     */
    private class SatelliteFloatingCallback extends ComposeMessageFragment.ComposeFloatingCallback {
        private SatelliteFloatingCallback() {
            super();
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (!BeidouMessageManager.isMsgTypeConfigured()) {
                return super.onActionItemClicked(mode, item);
            }
            // Item id 3 is handled here as a single-message delete. The item at mPosition is
            // selected before the delete operation is fetched, then the list is told that position
            // is gone.
            if (item.getItemId() == 3) {
                this.actionHandled = true;
                SatelliteComposeMessageFragment.this.mMsgRecyclerView.selectPosition(SatelliteComposeMessageFragment.this.mPosition);
                DeleteOperation deleteOperation = SatelliteComposeMessageFragment.this.mMsgRecyclerView.getSatelliteDeleteOperation();
                if (deleteOperation != null) {
                    deleteOperation.start();
                    SatelliteComposeMessageFragment.this.mMsgRecyclerView.onItemDeleted(SatelliteComposeMessageFragment.this.mPosition);
                    StatisticalHelper.reportIncrementCount(SatelliteComposeMessageFragment.this.getContext(), 2192);
                    // The action mode is finished and the field nulled together, so later code
                    // that tests mActionMode sees no open mode.
                    if (SatelliteComposeMessageFragment.this.mActionMode != null) {
                        SatelliteComposeMessageFragment.this.mActionMode.finish();
                        SatelliteComposeMessageFragment.this.mActionMode = null;
                    }
                } else {
                    CspLogHolder.d("SatelliteComposeMessageFragment",
                            "onActionItemClicked deleteOperation is null");
                }
                // Returns true even when no delete operation was available, so id 3 never falls
                // through to the base callback in this mode.
                return true;
            }
            return super.onActionItemClicked(mode, item);
        }
    }

    private class SatelliteMenuEx extends ComposeMessageFragment.MenuEx {
        private SatelliteMenuEx() {
            super();
        }

        @Override
        protected void addMenuItems() {
            addOverflowMenu(com.hihonor.android.internal.R.id.hwsms_menu_unlock, R.string.menu_unlock);
            addOverflowMenu(com.hihonor.android.internal.R.id.hwsms_menu_lock, R.string.menu_lock);
            addOverflowMenu(com.hihonor.android.internal.R.id.hwsms_menu_view_details, R.string.view_message_details);
        }

        @Override
        public boolean onCustomMenuItemClick(MenuItem item) {
            if (!BeidouMessageManager.isMsgTypeConfigured()) {
                return super.onCustomMenuItemClick(item);
            }
            // Each satellite case returns true whether or not an operation was obtained. A missing
            // operation is logged and swallowed rather than passed to the base menu. Lock and
            // unlock differ only in the boolean given to getLockOperation (true for lock, false
            // for unlock).
            switch (item.getItemId()) {
                case MENU_ID_DELETE:
                    StatisticalHelper.reportIncrementCount(SatelliteComposeMessageFragment.this.getContext(), 2192);
                    DeleteOperation deleteOperation = SatelliteComposeMessageFragment.this.mMsgRecyclerView.getSatelliteDeleteOperation();
                    if (deleteOperation != null) {
                        deleteOperation.start();
                        return true;
                    }
                    CspLogHolder.d("SatelliteComposeMessageFragment",
                            "onCustomMenuItemClick deleteOperation is null");
                    return true;
                case com.hihonor.android.internal.R.id.hwsms_menu_lock:
                    LockOperation lockOperation = SatelliteComposeMessageFragment.this.mMsgRecyclerView.getLockOperation(true);
                    if (lockOperation != null) {
                        lockOperation.start();
                        return true;
                    }
                    CspLogHolder.d("SatelliteComposeMessageFragment",
                            "onCustomMenuItemClick lockOperation is null");
                    return true;
                case com.hihonor.android.internal.R.id.hwsms_menu_unlock:
                    LockOperation unlockOperation = SatelliteComposeMessageFragment.this.mMsgRecyclerView.getLockOperation(false);
                    if (unlockOperation != null) {
                        unlockOperation.start();
                        return true;
                    }
                    CspLogHolder.d("SatelliteComposeMessageFragment",
                            "onCustomMenuItemClick unlockOperation is null");
                    return true;
                default:
                    return super.onCustomMenuItemClick(item);
            }
        }
    }

    private HwImageView addShortMessageView;
    private View locationLayoutView;
    private HnBubbleView locationBubbleView;
    /**
     * Debounce flag for onBubbleTouchOutside. It is cleared when a touch is forwarded to the
     * bubble and set again after the bubble's animation duration.
     */
    private boolean bubbleTouchReady = true;
    private HwImageView locationIconView;
    /**
     * Set when the bubble is shown while the keyboard is open. The first global layout pass after
     * the keyboard closes dismisses the bubble and resets the flag.
     */
    private boolean bubbleShownWithKeyboard = false;

    /**
     * updateMessageCount tests this method, so in this class that guard always passes.
     */
    @Override
    public boolean isCreateSatellite() {
        return true;
    }

    /**
     * Shared by onProgress, onCompleted and onStateChanged. It restarts the bottom view's
     * countdown when that view exists, then requeries the message list so the list shows the
     * latest send state.
     */
    private void refreshComposeState() {
        if (mComposeBottomView != null) {
            mComposeBottomView.startBeidouCountdown();
        }
        startMsgListQuery();
    }

    /**
     * The argument is used only as the attach-layout visibility. The location visibility is
     * derived from configuration: when configured, a call with VISIBLE becomes (VISIBLE, VISIBLE);
     * otherwise it becomes (VISIBLE, GONE).
     */
    private void updateLocationVisibility(int visibility) {
        int locationVisibility = getLocationVisibility();
        updateLocationAndAttachViewVisible(visibility, locationVisibility);
    }

    private void dismissLocationBubble() {
        if (locationBubbleView != null && locationBubbleView.isShowing()) {
            locationBubbleView.dismiss();
        }
    }

    /**
     * Empty on purpose for this screen, so the base attachment-preview refresh does nothing here.
     */
    @Override
    protected void refreshAttachmentPreviewState() {
    }

    private int getLocationVisibility() {
        return BeidouMessageManager.isMsgTypeConfigured() ? View.VISIBLE : View.GONE;
    }

    /**
     * While the short-message panel is open, the button shows the keyboard icon and an "open
     * keyboard" description. Otherwise updateQuickMessageIcon picks an enabled or disabled
     * quick-message icon. The click listener and enabled state are set again on every call, so
     * this can run after any layout or configuration change.
     */
    private void updateAddShortMessageButton() {
        if (addShortMessageView == null) {
            return;
        }
        if (mComposeChoosePanel != null && mComposeChoosePanel.isShortMessageShown()) {
            addShortMessageView.setImageResource(R.drawable.rcs_audio_key_board);
            addShortMessageView.setContentDescription(getString(R.string.open_keyboard_to_compose_message));
        } else {
            updateQuickMessageIcon();
            addShortMessageView.setContentDescription(getString(R.string.satellite_short_message));
        }
        addShortMessageView.setClickable(true);
        addShortMessageView.setEnabled(true);
        addShortMessageView.setOnClickListener(this);
    }

    @Override
    protected void handleMsgRecyclerViewSizeChanged(int left, int top, int right, int bottom) {
        super.handleMsgRecyclerViewSizeChanged(left, top, right, bottom);
        // Runs after the base resize handling so the icon matches the panel state at the new size.
        updateAddShortMessageButton();
    }

    @Override
    protected void handleComposeLayoutGroupOnGlobalLayout() {
        super.handleComposeLayoutGroupOnGlobalLayout();
        updateAddShortMessageButton();
        // Dismisses the bubble only when it was shown with the keyboard up and the keyboard has
        // since closed; clearing the flag keeps this to one dismissal.
        if (!mIsKeyboardOpen && bubbleShownWithKeyboard) {
            dismissLocationBubble();
            bubbleShownWithKeyboard = false;
        }
    }

    /**
     * Usually runs delayed through scheduleHideShortMessage, so the fragment-state check stops a
     * late run after the fragment has become invalid. After hiding the panels it restores the
     * button icon and shows the location row again.
     */
    private void hideShortMessage() {
        if (isFragmentStateInvalid()) {
            CspLogHolder.w("SatelliteComposeMessageFragment",
                    "hideShortMessage FragmentState Invalid");
            return;
        }
        if (mComposeChoosePanel != null) {
            mComposeChoosePanel.hidePanelsIfShown();
            updateAddShortMessageButton();
            updateLocationVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideMediaPicker() {
        // The two checks are independent; when both the input manager and the short-message panel
        // are showing, both branches run.
        if (mConversationInputManager.isShowing()) {
            delayHideMediaPicker();
            showKeyboard();
        }
        if (mComposeChoosePanel.isShortMessageShown()) {
            scheduleHideShortMessage();
            updateAddShortMessageButton();
        }
    }

    /**
     * Landscape hides the short-message panel at once and portrait after a delay, the same split
     * that onAddShortMessageClicked uses when closing the panel.
     */
    @Override
    protected void handleInputManagerShow() {
        setDisplayState(DISPLAY_KEYBOARD);
        showKeyboard();
        delayHideMediaPicker();
        if (isInLandscape()) {
            hideShortMessage();
        } else {
            scheduleHideShortMessage();
        }
    }

    /**
     * Chooses which ViewStub to inflate: the first layout when the message type is not configured,
     * or the v2 stub inside add_short_message_layout, made visible first, when it is. A ViewStub
     * replaces itself on inflate, so a second call finds no stub and keeps the earlier
     * addShortMessageView.
     */
    private void initShortMessageView() {
        ViewStub addShortMessageSub;
        if (!BeidouMessageManager.isMsgTypeConfigured()) {
            addShortMessageSub = (ViewStub) findViewById(R.id.add_short_message_sub);
        } else {
            View addShortMessageLayout = findViewById(R.id.add_short_message_layout);
            if (addShortMessageLayout != null) {
                addShortMessageLayout.setVisibility(View.VISIBLE);
            }
            addShortMessageSub = (ViewStub) findViewById(R.id.add_short_message_sub_v2);
        }
        if (addShortMessageSub != null) {
            View inflatedView = addShortMessageSub.inflate();
            addShortMessageView = (HwImageView) inflatedView.findViewById(R.id.add_short_message);
            if (addShortMessageView != null) {
                addShortMessageView.setVisibility(View.VISIBLE);
                updateQuickMessageIcon();
            }
        }
    }

    @Override
    protected int getSupportedMediaTypes() {
        // Matches the value passed to the MediaPicker constructor below, which keeps the picker
        // and the supported types in step.
        return 5;
    }

    @Override
    protected MediaPicker getMediaPicker() {
        return new MediaPicker(getActivity(), 5);
    }

    @Override
    protected ComposeMessageFragment.MenuEx getMenuEx() {
        return new SatelliteMenuEx();
    }

    @Override
    protected ComposeMessageFragment.ComposeFloatingCallback getFloatingCallback() {
        // Falls back to the base callback when the message type is not configured, mirroring
        // getMessageRecyclerAdapter and startMsgListQuery.
        if (!BeidouMessageManager.isMsgTypeConfigured()) {
            return super.getFloatingCallback();
        }
        return new SatelliteFloatingCallback();
    }

    @Override
    public void onSplitModeChanged(boolean enabled) {
        // Split-mode changes are ignored when the fragment is hosted in ComposeMessageActivity;
        // only other hosts pass them on to the base handling.
        if (getActivity() instanceof ComposeMessageActivity) {
            return;
        }
        super.onSplitModeChanged(enabled);
    }

    /**
     * Returns false when there is no editor. Otherwise the editor decides from the location flag
     * and recipient count, the same inputs updateMessageCount uses for the counter.
     */
    private boolean isBeidouSendable(boolean isChecked, int recipientsSize) {
        if (mRichEditor == null) {
            return false;
        }
        return mRichEditor.isBEIDOUMessageSupportSend(isChecked, recipientsSize);
    }

    /**
     * Indexes the per-slot array by the current slot id. getSlotId must be a valid index into the
     * array returned by isSupportSendImageAndAudio, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean isSatelliteSendEnabled() {
        return BeidouMessageManager.isSupportSendImageAndAudio()[BeidouMessageManager.getSlotId()];
    }

    /**
     * Toggles the short-message panel. Opening sets display state 5, requests editor focus 50 ms
     * later in landscape, opens the panel, hides the keyboard and closes the media picker if it is
     * up. Closing returns to the keyboard display state and hides the panel at once in landscape
     * or after a delay in portrait. In both cases focus and bottom padding are refreshed at the
     * end.
     */
    private void onAddShortMessageClicked() {
        StatisticalHelper.reportIncrementCount(getContext(), 2738);
        if (!mComposeChoosePanel.isShortMessageShown()) {
            setDisplayState(5);
            if (isInLandscape()) {
                mHandler.postDelayed(this::handleRichEditorFocus, 50L);
            }
            mComposeChoosePanel.openShortMessagePanel();
            hideKeyboard();
            updateAddShortMessageButton();
            if (mConversationInputManager != null && mConversationInputManager.isShowing()) {
                mConversationInputManager.showMediaPicker(false, false);
            }
        } else {
            setDisplayState(DISPLAY_KEYBOARD);
            showKeyboard();
            if (isInLandscape()) {
                hideShortMessage();
            } else {
                scheduleHideShortMessage();
            }
        }
        handleRichEditorFocus();
        setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);
    }

    private void scheduleHideShortMessage() {
        // Posts to the shared main handler rather than mHandler, with a 300 ms delay. Each call
        // queues its own run of hideShortMessage.
        HandlerUtils.getMainHandler().postDelayed(this::hideShortMessage, 300L);
    }

    /**
     * Cancelling the dialog stops the timeout timer. Sending continues only if a fresh location is
     * already available; otherwise the cancel simply ends the attempt.
     */
    private void onLoadingDialogCancelled(Timer timerTmp) {
        CspLogHolder.i("SatelliteComposeMessageFragment", "mLoadingDialog cancel");
        timerTmp.cancel();
        if (SatelliteUtils.isLocationFresh()) {
            sendSatelliteSmsWithPrompt();
        }
    }

    private void onLoadingDialogCancel(Timer timerTmp, DialogInterface dialog) {
        // The dialog argument is not used. The work is posted to the main looper so the timer
        // cancel and any send run on the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> onLoadingDialogCancelled(timerTmp));
    }

    /**
     * Stores the location first. Sending continues only while the loading dialog is still up, so a
     * location arriving after a timeout or a user cancel is kept but sends nothing.
     */
    private void continueSendWithLocation(SatelliteLocation location) {
        applyLocationToMessage(location, getActivity());
        if (BeidouMessageManager.isLoadingDialogShowing()) {
            CspLogHolder.i("SatelliteComposeMessageFragment",
                    "continue send sms with location");
            BeidouMessageManager.dismissLoadingDialog();
            sendSatelliteSmsWithPrompt();
        }
    }

    private void showLocationNotObtained() {
        Toast.makeText(getContext(),
                getResources().getString(R.string.beidou_location_not_obtained),
                Toast.LENGTH_SHORT).show();
        BeidouMessageManager.dismissLoadingDialog();
    }

    /**
     * Called from the location request callback. Both outcomes are posted to the main looper
     * because they touch dialogs, toasts and views.
     */
    private void onAsyncLocationResult(SatelliteLocation satelliteLocation) {
        CspLogHolder.i("SatelliteComposeMessageFragment",
                "async get location success");
        if (satelliteLocation != null) {
            new Handler(Looper.getMainLooper())
                    .post(() -> continueSendWithLocation(satelliteLocation));
        } else {
            new Handler(Looper.getMainLooper())
                    .post(this::showLocationNotObtained);
        }
    }

    /**
     * Sends immediately when location is unavailable or the stored location is fresh. Otherwise it
     * starts a timeout, shows a cancellable loading dialog and requests a location. Exactly one
     * path should then continue: the location callback, which cancels the timer; the timeout,
     * which shows a toast if the dialog is still up; or a user cancel through
     * onLoadingDialogCancel.
     */
    private void requestLocationAndSend() {
        if (!SatelliteUtils.isLocationAvailable() || SatelliteUtils.isLocationFresh()) {
            sendSatelliteSmsWithPrompt();
            return;
        }
        CspLogHolder.i("SatelliteComposeMessageFragment",
                "isBeidouLocationBootTimeValid false");
        // Gives up waiting for a fresh location after ten seconds.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer runs its tasks on its own background thread, so the toast and dialog work
                // is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(() -> {
                    CspLogHolder.i("SatelliteComposeMessageFragment",
                            "wait async update location overtime");
                    if (BeidouMessageManager.isLoadingDialogShowing()) {
                        Toast.makeText(getContext(),
                                getResources().getString(R.string.beidou_location_not_obtained),
                                Toast.LENGTH_SHORT).show();
                    }
                    BeidouMessageManager.dismissLoadingDialog();
                });
            }
        };
        // A new Timer, and with it a new background thread, is made for each wait; every exit path
        // calls cancel on it.
        Timer timerTmp = new Timer();
        timerTmp.schedule(timerTask, 10000L);
        BeidouMessageManager.showLoadingDialog(getActivityContext(),
                getResources().getString(R.string.beidou_getting_location),
                dialog -> onLoadingDialogCancel(timerTmp, dialog));
        // The timer is cancelled before the result is handled, so a timeout that has not fired yet
        // cannot toast after a location has arrived.
        SatelliteLocationManager.getInstance().requestLocation(1L, 15L, 0, location -> {
            timerTmp.cancel();
            onAsyncLocationResult(location);
        });
    }

    /**
     * Storing 1 records consent, so later checks skip the security dialog and initSatelliteView
     * pre-checks the box on the next start.
     */
    private void onFirstLocationAgreed(DialogInterface dialog, int which) {
        CspLogHolder.i("SatelliteComposeMessageFragment", "first checked beidou message");
        SatelliteUtils.setLocationForBeidouMessage(getContext(), 1);
        onLocationChecked();
        dialog.dismiss();
    }

    private void onFirstLocationRefused(DialogInterface dialog, int which) {
        CspLogHolder.i("SatelliteComposeMessageFragment", "first unChecked");
        // Unchecking the box fires its change listener with false, which runs
        // applyLocationChecked(false) and clears the shared location state.
        mSatelliteLocationCheckBox.setChecked(false);
        dialog.dismiss();
    }

    /**
     * When checked, the icon appears at once. If no consent is stored (value 0), the security
     * dialog is shown first and onLocationChecked runs only after agreement; otherwise it runs
     * directly. When unchecked, the icon is hidden, the counter is recomputed and the shared
     * location state is cleared. Both branches refresh recipients, hide the location text and
     * report a statistics event (2735 when checked, 2737 when unchecked).
     */
    private void applyLocationChecked(boolean isChecked) {
        if (isChecked) {
            if (locationIconView != null) {
                locationIconView.setVisibility(View.VISIBLE);
            }
            if (SatelliteUtils.getLocationForBeidouMessage(getContext()) == 0) {
                SatelliteUtils.showBeidouLocationSecurityDialog(getContext(),
                        this::onFirstLocationAgreed, this::onFirstLocationRefused);
            } else {
                onLocationChecked();
            }
        } else {
            if (locationIconView != null) {
                locationIconView.setVisibility(View.GONE);
            }
            if (mComposeBottomView != null) {
                updateMessageCount();
            }
            SatelliteUtils.updateLocationState(false);
        }
        if (mComposeRecipientsView != null && mComposeRecipientsView.isRecipientsShown()) {
            mComposeRecipientsView.refreshRecipients();
        }
        hideSatelliteLocationText();
        int eventIndex = isChecked ? 2735 : 2737;
        StatisticalHelper.reportIncrementCount(getContext(), eventIndex);
    }

    /**
     * In split mode inside ConversationList the thread is deleted in place. In
     * ComposeMessageActivity, background operation 7 starts only while the activity is neither
     * finishing nor destroyed.
     */
    private void finishComposeOnDelete() {
        if (HwMessageUtils.isSplitOn() && getActivity() instanceof ConversationList) {
            doDeleteAllInCompose();
        } else if (getActivity() instanceof ComposeMessageActivity) {
            if (!getActivity().isFinishing() && !getActivity().isDestroyed()) {
                mBackgroundQueryHandler.startOperation(7);
            } else {
                CspLogHolder.i("SatelliteComposeMessageFragment", "activity has finish");
            }
        }
    }

    @Override
    protected boolean handleDeleteAfterQueryTaken(long threadId, Cursor cursor) {
        // When the draft is not worth saving, pending list queries are cancelled both as a handler
        // message and as background operations, so no query result arrives after exit. The cursor
        // is closed only on this path; on the false path the caller still holds it.
        if (!mRichEditor.isWorthSaving()) {
            mHandler.removeMessages(MESSAGE_LIST_QUERY_TOKEN);
            mBackgroundQueryHandler.cancelOperation(MESSAGE_LIST_QUERY_TOKEN);
            mBackgroundQueryHandler.cancelOperation(9528);
            Conversation.get(getContext(), threadId, false).setDraftState(false);
            exitComposeMessageActivity(this::finishComposeOnDelete);
            cursor.close();
            Conversation.removeFromCache(threadId);
            Contact.getChangeMoniter().notifyChanged();
            return true;
        }
        // On the false path the adapter drops its cursor, the old message count returns to 0 and
        // the conversation's sub id is reset to -1.
        if (mMsgRecyclerAdapter != null) {
            mMsgRecyclerAdapter.changeCursor(null);
        }
        mOldMessageCount = 0;
        if (mConversation != null) {
            mConversation.setSubId(-1);
        }
        return false;
    }

    @Override
    protected MessageListCursorAdapter getMessageRecyclerAdapter() {
        // A configured message type gets the satellite adapter, which starts with a null cursor;
        // startMsgListQuery fills it using that adapter's PROJECTION.
        if (!BeidouMessageManager.isMsgTypeConfigured()) {
            return super.getMessageRecyclerAdapter();
        }
        return new SatelliteMessageListAdapter(getContext(), null, mMsgRecyclerView);
    }

    private void sendBeidouMessage() {
        // Recipient listeners are detached for the duration of the send and reattached once the
        // editor call returns.
        removeRecipientsListeners();
        CspLogHolder.i("SatelliteComposeMessageFragment", "sendBeidouMessage");
        mDebugRecipients = getSendSmsNumber();
        mRichEditor.sendBeidouMessage(mDebugRecipients, subSelectedForDialog);
        addRecipientsListeners();
    }


    /**
     * The same launch as sendBeidouSatelliteSms except that registerSendObserver gets 1 instead of
     * 0. A null context returns before anything is registered. The listener is set before the
     * external satellite activity starts, so that flow's callbacks reach this fragment.
     */
    private void resendBeidouSatelliteSms() {
        CspLogHolder.i("SatelliteComposeMessageFragment", "resendBeidouSatelliteSms");
        Context context = getContext();
        if (context == null) {
            return;
        }
        BeidouMessageManager.setOnBeidouClipPowerOn(this);
        BeidouMessageManager.registerSendObserver(1);
        Intent intent = new Intent("com.hihonor.satellite.action.MainActivity");
        intent.setClassName("com.hihonor.satellite", "com.hihonor.satellite.MainActivity");
        intent.putExtra("extra_beidou_sms_type", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityLauncher.startActivityWithLog(
                context, intent, "SatelliteComposeMessageFragment",
                "resendBeidouSatelliteSms", null);
    }

    /**
     * Runs from reSend. It stops when the item is null or when the send/receive time check fails.
     * setUiCallback stores the item, and onSlotChanged with action 1 reads it back through
     * getUiCallback and passes it to handleResendSms.
     */
    private void resendSatelliteMessage(MessageItem msgItem) {
        if (msgItem == null) {
            CspLogHolder.i("SatelliteComposeMessageFragment", "bdsatellite msgItem is null");
            return;
        }
        if (!BeidouMessageManager.isSendOrReceiveTimeValid(SatelliteUtils.STATE_ACTIVE)) {
            CspLogHolder.d("SatelliteComposeMessageFragment",
                    "time invalid, can not resend");
            return;
        }
        int msgProtocol = msgItem.getProtocol();
        CspLogHolder.i("SatelliteComposeMessageFragment",
                "bdsatellite resend message protocol:" + msgProtocol);
        // Protocol 102 marks a message sent with location. Its shared location state is refreshed
        // from getLocation(3), or cleared when no location is cached.
        boolean isUseLocation = msgProtocol == 102;
        if (isUseLocation) {
            SatelliteLocation satelliteLocation = SatelliteLocationManager.getInstance().getLocation(3);
            if (satelliteLocation == null) {
                CspLogHolder.i("SatelliteComposeMessageFragment",
                        "bdsatellite satelliteLocation is null");
                SatelliteUtils.updateLocationState(false);
            } else {
                SatelliteUtils.updateLocation(true,
                        satelliteLocation.getLongitude(), satelliteLocation.getLatitude(),
                        satelliteLocation.getBootTimeMs());
            }
        }
        BeidouMessageManager.setUiCallback(msgItem);
        resendBeidouSatelliteSms();
    }

    /**
     * Static and run on the thread-pool executor from handleResendSms, so the sending work stays
     * off the UI thread; each call uses a new sender.
     */
    private static void sendResendMessage(SatelliteMessageItem msgItem) {
        SatelliteMessageSender messageSender = new SatelliteMessageSender();
        messageSender.resendMessage(msgItem);
    }

    private static void onInvalidCharDismiss(DialogInterface dialog, int which) {
        CspLogHolder.i("SatelliteComposeMessageFragment",
                "beidou message contain invalid char");
        dialog.dismiss();
    }

    /**
     * After restoring the location mode, it continues the same path handleSendButtonClick takes
     * when the mode already matches.
     */
    private void onOpenLocationAgreed(DialogInterface dialog, int which) {
        CspLogHolder.i("SatelliteComposeMessageFragment", "agree open location switch");
        BeidouMessageManager.restoreLocationMode(getContext());
        requestLocationAndSend();
    }

    private static void onOpenLocationRefused(DialogInterface dialog, int which) {
        CspLogHolder.i("SatelliteComposeMessageFragment",
                "refuse open location switch");
        dialog.dismiss();
    }

    /**
     * Launches the external satellite activity for a new send after registering this fragment as
     * listener and registering the send observer with 0. The flow resumes in onSlotChanged with
     * action 0.
     */
    private void sendBeidouSatelliteSms() {
        CspLogHolder.i("SatelliteComposeMessageFragment", "sendBeidouSatelliteSms");
        Context context = getContext();
        if (context == null) {
            return;
        }
        BeidouMessageManager.setOnBeidouClipPowerOn(this);
        BeidouMessageManager.registerSendObserver(0);
        Intent intent = new Intent("com.hihonor.satellite.action.MainActivity");
        intent.setClassName("com.hihonor.satellite",
                "com.hihonor.satellite.MainActivity");
        intent.putExtra("extra_beidou_sms_type", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityLauncher.startActivityWithLog(
                context, intent, "SatelliteComposeMessageFragment",
                "sendBeidouSatelliteSms", null);
    }

    private void onFirstSendAgreed(DialogInterface dialog, int which) {
        CspLogHolder.i("SatelliteComposeMessageFragment",
                "first send beidou message, agree");
        // The first-send flag is cleared before sending, so the tips dialog is not shown again.
        // Refusing leaves the flag set, and the dialog returns on the next send.
        SatelliteUtils.setFirstSendBeidouMessage(getContext(), false);
        sendBeidouSatelliteSms();
        dialog.dismiss();
    }

    private static void onFirstSendRefused(DialogInterface dialog, int which) {
        CspLogHolder.i("SatelliteComposeMessageFragment",
                "first send beidou message, not agree");
        dialog.dismiss();
    }

    /**
     * Every send path, whether immediate, after a location arrives or after the loading dialog is
     * cancelled, passes through here, so the first-send tips dialog cannot be skipped.
     */
    private void sendSatelliteSmsWithPrompt() {
        if (SatelliteUtils.isFirstSendBeidouMessage(getContext())) {
            SatelliteUtils.showFirstSendBeidouTipsDialog(getContext(),
                    this::onFirstSendAgreed, SatelliteComposeMessageFragment::onFirstSendRefused);
        } else {
            sendBeidouSatelliteSms();
        }
    }

    /**
     * Reached from onSlotChanged(0) with the current slot id. The subscription is stored for
     * sendBeidouMessage. Recipients are committed into the editor only when the recipients view is
     * enabled, and only then is an empty recipient list a reason to stop. An empty local number
     * for the slot also ends the send.
     */
    private void sendBeidouMessageCheck(int subscription) {
        subSelectedForDialog = subscription;
        if (mComposeRecipientsView != null && mComposeRecipientsView.isRecipientsEnabled()) {
            mComposeRecipientsView.commitRecipients();
            mRichEditor.setWorkingRecipients(mComposeRecipientsView.getRecipients());
            mRichEditor.syncWorkingRecipients();
            if (mComposeRecipientsView.getRecipientCount() == 0) {
                CspLogHolder.d("SatelliteComposeMessageFragment", "sendBeidouMessageCheck no recipient");
                return;
            }
        }
        mRichEditor.setEditTextFocus();
        String localNumber = LayoutUtils.getLocalNumber(subscription);
        if (TextUtils.isEmpty(localNumber)) {
            CspLogHolder.d("SatelliteComposeMessageFragment",
                    "sendBeidouMessageCheck getLocalNumber is empty");
            return;
        }
        if (BeidouMessageManager.isMsgTypeConfigured()) {
            sendBeidouMessage();
        } else {
            super.confirmSendMessageIfNeeded(subscription);
        }
    }

    /**
     * The checks run in order: message content, then location mode, then the location fetch. For
     * example, an invalid character shows its dialog and stops, so the location-mode dialog is
     * never reached.
     */
    @Override
    protected void handleSendButtonClick(int subscription) {
        CspLogHolder.iFormat("SatelliteComposeMessageFragment",
                "handleSendButtonClick satellite %{public}s", BeidouMessageManager.getSlotId());
        if (!isBeidouMessageValid()) {
            SatelliteUtils.showBeidouMessageInvalidDialog(getContext(),
                    SatelliteComposeMessageFragment::onInvalidCharDismiss);
        } else if (BeidouMessageManager.getLocationMode(getContext())
                != BeidouMessageManager.targetLocationMode) {
            SatelliteUtils.showBeidouLocationNoticeDialog(getContext(),
                    this::onOpenLocationAgreed, SatelliteComposeMessageFragment::onOpenLocationRefused);
        } else {
            requestLocationAndSend();
        }
    }

    public boolean isBeidouMessageValid() {
        if (mRichEditor == null) {
            return false;
        }
        return mRichEditor.isBeidouMessageStrValid();
    }

    /**
     * Checkbox listener; it ignores the button argument and routes the state through the
     * overridable handleLocationChecked.
     */
    private void onLocationCheckChanged(CompoundButton compoundButton, boolean isChecked) {
        handleLocationChecked(isChecked);
    }

    @Override
    protected void handleLocationChecked(boolean isChecked) {
        applyLocationChecked(isChecked);
    }

    private void updateLocationInActivity(SatelliteLocation satelliteLocation, Activity activity) {
        applyLocationToMessage(satelliteLocation, activity);
    }

    /**
     * A null location is logged and dropped here. A non-null one is applied on the UI thread only
     * while the fragment still has an activity.
     */
    private void onLocationCallback(SatelliteLocation satelliteLocation) {
        if (satelliteLocation == null) {
            CspLogHolder.d("SatelliteComposeMessageFragment",
                    "hnSatelliteLocation is null.");
            return;
        }
        CspLogHolder.i("SatelliteComposeMessageFragment", "onLocationChanged callback.");
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> updateLocationInActivity(satelliteLocation, activity));
        }
    }

    @Override
    protected void onLocationChanged(SatelliteLocation satelliteLocation, Activity activity) {
        // Runs the base handling first, then hides the location text so it stays hidden after any
        // base update.
        super.onLocationChanged(satelliteLocation, activity);
        hideSatelliteLocationText();
    }

    @Override
    protected void onLocationChecked() {
        // The location switch is opened before the cached location is read and new updates are
        // requested.
        openLocationSwitch();
        onLocationCheckedForBeidou();
    }

    private void unregisterBeiDouObserver() {
        SatelliteStatusManager.getInstance(MmsApp.getApplication()).unregisterBeiDouStatusObserver(beiDouObserver);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Looked up before super.onActivityCreated, so the field is already set if the base setup
        // reaches overrides that use it, such as initWindowInsetsCallback or setViewTranslation.
        // The short-message view is set up after super.
        locationLayoutView = findViewById(R.id.beidou_location_layout);
        super.onActivityCreated(savedInstanceState);
        initShortMessageView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the static flag on Conversation before the listener and the settings observer are
        // registered; onDestroy clears the listener, releases the manager and unregisters the
        // observer.
        Conversation.setIsBeiDouMessage(true);
        BeidouMessageManager.setOnBeidouClipPowerOn(this);
        registerSettingsObserver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BeidouMessageManager.setOnBeidouClipPowerOn(null);
        BeidouMessageManager.release();
        unregisterSettingsObserver();
    }

    /**
     * Clears the compound drawables as well as hiding the view, so no icon is left from an earlier
     * location.
     */
    private void hideSatelliteLocationText() {
        if (mSatelliteLocationText != null) {
            mSatelliteLocationText.setVisibility(View.GONE);
            mSatelliteLocationText
                    .setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Applies a location only when an activity exists, the box is checked, the location is not
     * null and it is not older than the stored one. A statistics event records result 1 for null
     * and 0 otherwise. Example: stored time 5000 ms and callback boot time 4000 ms is dropped;
     * 5000 ms is accepted, since only strictly older values are rejected.
     */
    private void applyLocationToMessage(SatelliteLocation satelliteLocation, Activity activity) {
        if (activity == null) {
            CspLogHolder.d("SatelliteComposeMessageFragment",
                    "onLocationChanged activity is null.");
            return;
        }
        if (mSatelliteLocationCheckBox == null || !mSatelliteLocationCheckBox.isChecked()) {
            CspLogHolder.i("SatelliteComposeMessageFragment",
                    "bdsatellite location check box is not checked");
            return;
        }
        StatisticalHelper.reportEventIntPair(activity, 2736,
                "result", satelliteLocation == null ? 1 : 0);
        if (satelliteLocation == null) {
            CspLogHolder.d("SatelliteComposeMessageFragment",
                    "bdsatellite hnSatelliteLocation is null");
            return;
        }
        if (satelliteLocation.getBootTimeMs() < SatelliteUtils.getLocationTime()) {
            CspLogHolder.w("SatelliteComposeMessageFragment",
                    "bdsatellite location time in callback is older than sync result");
            return;
        }
        showSatelliteLocationText(satelliteLocation);
        SatelliteUtils.updateLocation(true, satelliteLocation.getLongitude(), satelliteLocation.getLatitude(),
                satelliteLocation.getBootTimeMs());
        updateMessageCount();
    }

    /**
     * The cached location is used at once: null clears the state, an equal or newer boot time is
     * stored and shown, and an older one leaves the state as it is. Location updates are requested
     * in every case, and later results arrive through locationListener.
     */
    private void onLocationCheckedForBeidou() {
        SatelliteLocation satelliteLocation = SatelliteLocationManager.getInstance().getLocation(3);
        if (satelliteLocation == null) {
            CspLogHolder.i("SatelliteComposeMessageFragment",
                    "bdsatellite onLocationCheckedForBeidou satelliteLocation is null");
            SatelliteUtils.updateLocationState(false);
        } else if (satelliteLocation.getBootTimeMs() >= SatelliteUtils.getLocationTime()) {
            SatelliteUtils.updateLocation(true, satelliteLocation.getLongitude(),
                    satelliteLocation.getLatitude(), satelliteLocation.getBootTimeMs());
            showSatelliteLocationText(satelliteLocation);
            updateMessageCount();
        } else {
            CspLogHolder.w("SatelliteComposeMessageFragment",
                    "bdsatellite location boot time is older than before");
        }
        SatelliteLocationManager.getInstance().requestLocation(1L, 15L, 3, locationListener);
    }

    private void registerBeiDouObserver() {
        // Does nothing unless satellite messaging is both supported and enabled, so the observer
        // is never created or registered otherwise.
        if (!BeidouMessageManager.isSupportBeidou() || !SatelliteUtils.isBeidouMessageEnabled(getContext())) {
            CspLogHolder.i("SatelliteComposeMessageFragment",
                    "bdsatellite not support or not enabled");
            return;
        }
        if (beiDouObserver == null) {
            beiDouObserver = new ContentObserver(SatelliteStatusManager.getInstance(MmsApp.getApplication()).getHandler()) {
                @Override
                public void onChange(boolean selfChange) {
                    // The observer fires on the status manager's handler thread. It checks
                    // fragment state first, then moves the send-button update onto the activity's
                    // UI thread.
                    if (isFragmentStateInvalid()) {
                        CspLogHolder.d("SatelliteComposeMessageFragment",
                                "mBeiDouObserver FragmentState Invalid");
                        return;
                    }
                    Activity activity = getActivityContext();
                    if (activity != null) {
                        activity.runOnUiThread(this::refreshBeidouState);
                    }
                }

                private void refreshBeidouState() {
                    if (mComposeBottomView != null) {
                        mComposeBottomView.bdSatelliteUpdateSend(
                                SatelliteUtils.isBeidouMessageEnabled(getActivityContext()));
                    }
                }
            };
        }
        SatelliteStatusManager.getInstance(MmsApp.getApplication()).registerBeiDouStatusObserver(beiDouObserver);
    }

    /**
     * The bubble is built lazily with the location text present at that moment. A bubble that is
     * reused keeps its old text and is dismissed and shown again. Clicking the bubble or
     * dismissing it nulls the field, so the next call builds a new bubble with the current text.
     */
    public void showLocationBubble(View view) {
        if (locationBubbleView == null) {
            locationBubbleView = new HnBubbleView(getContext(), 258);
            locationBubbleView.setArrowDirection(HnBubbleStyle.ArrowDirection.AUTO);
            locationBubbleView.setMessage(mSatelliteLocationText.getText());
            locationBubbleView.setAnchorView(view);
            locationBubbleView.setSupportRTL(true);
            locationBubbleView.setFocusable(false);
            locationBubbleView.setOnClickListener(this::showLocationBubbleClicked);
            locationBubbleView.setOnBubbleDismissListener(this::onLocationBubbleDismissed);
        } else {
            if (locationBubbleView.isShowing()) {
                locationBubbleView.dismiss();
            }
        }
        locationBubbleView.show();
        // The flag is only set here, never cleared, so after a show with the keyboard closed it
        // keeps any earlier value until handleComposeLayoutGroupOnGlobalLayout resets it.
        if (mIsKeyboardOpen) {
            bubbleShownWithKeyboard = true;
        }
    }

    private void showLocationBubbleClicked(View buttonView) {
        // The field is nulled on click as well as in the dismiss listener, so later calls that
        // test locationBubbleView treat the bubble as gone.
        if (locationBubbleView.isShowing()) {
            locationBubbleView.dismiss();
            locationBubbleView = null;
        }
    }

    private void onLocationBubbleDismissed() {
        locationBubbleView = null;
    }

    /**
     * Forwards an outside touch to the bubble at most once per animation duration. Touches in
     * between are ignored until the posted runnable sets bubbleTouchReady back to true.
     */
    public void onBubbleTouchOutside(MotionEvent motionEvent) {
        if (locationBubbleView == null) {
            return;
        }
        if (bubbleTouchReady) {
            bubbleTouchReady = false;
            locationBubbleView.setTouchOutsideDismiss(motionEvent.getX(), motionEvent.getY());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bubbleTouchReady = true;
                }
            }, locationBubbleView.getAnimDuration());
        }
    }

    @Override
    public void onProgress(int token, int progress) {
        refreshComposeState();
    }

    @Override
    public void onCompleted() {
        refreshComposeState();
    }

    /**
     * Action 0 continues a new send on the current slot. Action 1 resends the item stored earlier
     * by resendSatelliteMessage. Any other value is only logged.
     */
    @Override
    public void onSlotChanged(int action) {
        CspLogHolder.i("SatelliteComposeMessageFragment",
                "bdsatellite callback action:" + action);
        if (action == 0) {
            sendBeidouMessageCheck(BeidouMessageManager.getSlotId());
        } else if (action == 1) {
            handleResendSms(BeidouMessageManager.getUiCallback());
        } else {
            CspLogHolder.i("SatelliteComposeMessageFragment",
                    "bdsatellite invalid action");
        }
    }

    @Override
    public void onStateChanged(int state, int result) {
        refreshComposeState();
        // After the refresh, state -1 with result 0 or 1005 triggers back navigation, but not in
        // split mode.
        if (state == -1 && !MmsConfig.isInSplitMode(getActivity()) &&
                (result == 0 || result == 1005)) {
            onActionBarBackPressed(root);
        }
    }

    @Override
    public boolean onBackPressed() {
        // With MMS enabled the base back handling applies; otherwise handleBackPress decides.
        if (MmsConfig.isMmsEnabled()) {
            return super.onBackPressed();
        }
        return handleBackPress();
    }

    @Override
    protected void handleResendSms(MessageItem msgItem) {
        CspLogHolder.i("SatelliteComposeMessageFragment",
                "handleResendSms sdk version:" + Build.VERSION.SDK_INT + " msgId:" + msgItem.mMsgId);
        // In the configured mode only a SatelliteMessageItem with a known conversation is resent,
        // and the send runs on the thread pool. Anything else is logged and dropped.
        if (BeidouMessageManager.isMsgTypeConfigured()) {
            if (!(msgItem instanceof SatelliteMessageItem)) {
                CspLogHolder.d("SatelliteComposeMessageFragment", "handleResendSms msgItem is null");
                return;
            }
            SatelliteMessageItem satelliteMessageItem = (SatelliteMessageItem) msgItem;
            if (mConversation == null) {
                CspLogHolder.d("SatelliteComposeMessageFragment", "handleResendSms mConversation is null");
                return;
            }
            ThreadPoolManager.getExecutor().execute(() -> sendResendMessage(satelliteMessageItem));
        } else {
            super.handleResendSms(msgItem);
        }
    }

    @Override
    protected void initRcsComposeMessage() {
    }

    /**
     * Wires the location views only when all three are found; if any is missing, no listeners are
     * attached and the box is not pre-checked.
     */
    @Override
    protected void initSatelliteView() {
        mSatelliteLocationText = (HwTextView) findViewById(R.id.satellite_location_text);
        mSatelliteLocationCheckBox = (HwCheckBox) findViewById(R.id.satellite_use_location_checkbox_beidou);
        locationIconView = (HwImageView) findViewById(R.id.satellite_location_beidou);
        if (mSatelliteLocationText == null || mSatelliteLocationCheckBox == null
                || locationIconView == null) {
            return;
        }
        mSatelliteLocationCheckBox.setOnCheckedChangeListener(this::onLocationCheckChanged);
        locationIconView.setOnClickListener(this::showLocationBubble);
        mSatelliteLocationCheckBox.setText(R.string.beidou_satellite_include_location);
        // Records the checkbox height and removes the listener once a nonzero height has been
        // measured, so the measurement is taken once after the first real layout.
        mSatelliteLocationCheckBox.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mMeasuredHeight = mSatelliteLocationCheckBox.getMeasuredHeight();
                        if (mMeasuredHeight != 0) {
                            mSatelliteLocationCheckBox.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                    }
                });
        mSatelliteLocationText.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // When the text is visible, its height is the measured height plus two
                        // vertical dimens, for example 40 + 8 + 4 = 52 px. The listener stays
                        // attached until that value differs from the previous one, for example 0
                        // to 52; it then refreshes recipients and removes itself.
                        int oldHeight = mSatelliteLocationTextHeight;
                        if (mSatelliteLocationText.getVisibility() == View.VISIBLE) {
                            int dimenVertical =
                                    getDimen(getActivityContext(), R.dimen.magic_dimens_element_vertical_middle_2)
                                    + getDimen(getActivityContext(), R.dimen.margin_xxs);
                            mSatelliteLocationTextHeight = mSatelliteLocationText.getMeasuredHeight()
                                    + dimenVertical;
                        }
                        if (oldHeight != mSatelliteLocationTextHeight) {
                            if (mComposeRecipientsView != null && mComposeRecipientsView.isRecipientsShown()) {
                                mComposeRecipientsView.refreshRecipients();
                            }
                            mSatelliteLocationText.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                    }
                });
        // The change listener is attached above, so pre-checking fires applyLocationChecked(true);
        // with consent stored as 1 this goes straight to onLocationChecked.
        if (SatelliteUtils.getLocationForBeidouMessage(getContext()) == 1) {
            mSatelliteLocationCheckBox.setChecked(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBeiDouObserver();
    }

    /**
     * Each missing dependency logs and returns without touching the bottom view. With everything
     * present, the counter, the size rate and the send-button state are all derived from the same
     * location flag and recipient count.
     */
    public void updateMessageCount() {
        if (!isCreateSatellite()) {
            CspLogHolder.i("SatelliteComposeMessageFragment",
                    "not satellite message");
            return;
        }
        if (mComposeBottomView == null) {
            CspLogHolder.d("SatelliteComposeMessageFragment",
                    "mComposeBottomView is null");
            return;
        }
        if (mRichEditor == null) {
            CspLogHolder.d("SatelliteComposeMessageFragment", "mRichEditor is null");
            return;
        }
        if (mSatelliteLocationCheckBox == null) {
            CspLogHolder.d("SatelliteComposeMessageFragment",
                    "mSatelliteLocationCheckBox is null");
            return;
        }
        if (mComposeRecipientsView == null) {
            CspLogHolder.d("SatelliteComposeMessageFragment",
                    "mComposeRecipientsView is null");
            return;
        }
        boolean isTakeLocation = mSatelliteLocationCheckBox.isChecked();
        int recipientsSize = mComposeRecipientsView.getRecipientCount();
        CspLogHolder.i("SatelliteComposeMessageFragment",
                "update message count isTakeLocation:" + isTakeLocation
                        + ";receiverSize:" + recipientsSize);
        mComposeBottomView.updateTextCounter(
                mRichEditor.getTextCountForBEIDOU(isTakeLocation, recipientsSize));
        mComposeBottomView.updateTotalSize(mRichEditor.getSizeRateForBEIDOU());
        mComposeBottomView.bdSatelliteUpdateSend(isBeidouSendable(isTakeLocation, recipientsSize));
    }

    /**
     * SatelliteUtils fills the text and its drawables, and the view is then set GONE. The filled
     * text is what showLocationBubble later reads when it builds a bubble.
     */
    public void showSatelliteLocationText(SatelliteLocation satelliteLocation) {
        SatelliteUtils.updateLocationText(getContext(),
                mSatelliteLocationText, satelliteLocation, true);
        if (mSatelliteLocationText != null) {
            mSatelliteLocationText.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the settings observer and from updateViewAboutSatellite. It updates the attach
     * button and removes existing attachments when sending media is not enabled for the slot.
     */
    public void onBeidouSettingChanged() {
        boolean canSend = isSatelliteSendEnabled();
        updateAttachButton(canSend);
        clearMediaAttachmentsIfNeeded(canSend);
    }

    private void registerSettingsObserver() {
        if (!BeidouMessageManager.isMsgTypeConfigured()) {
            return;
        }
        if (settingsObserver == null) {
            // The no-argument Handler uses the calling thread's looper; in onCreate that is the
            // main thread, so onBeidouSettingChanged runs there.
            settingsObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    onBeidouSettingChanged();
                }
            };
        }
        // Registered with notifyForDescendants set to true, for the system setting key
        // hn_support_beidou_msg_type.
        getContext().getContentResolver().registerContentObserver(
                Settings.System.getUriFor("hn_support_beidou_msg_type"),
                true, settingsObserver);
    }

    private void unregisterSettingsObserver() {
        if (settingsObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(settingsObserver);
        }
    }

    /**
     * The icon follows whether the editor can edit text. The editor's text alpha is refreshed even
     * when the button has not been inflated yet.
     */
    private void updateQuickMessageIcon() {
        if (mRichEditor == null) {
            return;
        }
        if (addShortMessageView != null) {
            if (mRichEditor.canEditText()) {
                addShortMessageView.setImageResource(R.drawable.ic_satellite_quick_message);
            } else {
                addShortMessageView.setImageResource(R.drawable.ic_satellite_quick_message_disable);
            }
        }
        mRichEditor.changeEditorTextAlpha();
    }

    /**
     * Does nothing when sending media is enabled or when there are no slides. Slides are removed
     * from the last to the first, so the remaining indices stay valid: size 3 removes index 2,
     * then 1, then 0.
     */
    public void clearMediaAttachmentsIfNeeded(boolean sendEnabled) {
        if (mRichEditor == null) {
            return;
        }
        if (sendEnabled) {
            return;
        }
        Slideshow slideshow = mRichEditor.getSlideshow();
        if (slideshow == null || slideshow.size() == 0) {
            return;
        }
        int slideIndex = slideshow.size() - 1;
        while (slideIndex >= 0) {
            mRichEditor.removeSlide(slideIndex);
            slideIndex--;
        }
        CspLogHolder.i("SatelliteComposeMessageFragment",
                "clearAllMediaAttachments done.");
    }

    @Override
    public void saveDraftWhenProtocolChange(boolean smsCheckedState) {
    }

    @Override
    protected void setKeyboardHeight(int changedKeyboardHeight) {
        // Forwards the height to the insets helper only after it exists.
        super.setKeyboardHeight(changedKeyboardHeight);
        if (insetsAnimationHelper != null) {
            insetsAnimationHelper.setPortraitHeight(changedKeyboardHeight);
        }
    }

    /**
     * Positive values go through the keyboard-height path. Zero or negative values move the
     * location row by the negated amount: -20 becomes a translationY of 20, and 0 becomes 0.
     */
    @Override
    protected void setViewTranslation(int translation) {
        super.setViewTranslation(translation);
        if (translation > 0) {
            setViewTranslationKeyboardHeight(translation);
        } else {
            if (locationLayoutView != null) {
                locationLayoutView.setTranslationY(-translation);
            }
        }
    }

    @Override
    protected void setViewTranslationKeyboardHeight(int translation) {
        super.setViewTranslationKeyboardHeight(translation);
        // In multi-window mode the location row is left where it is.
        if (isInMultiWindowMode()) {
            return;
        }
        int blankHeight = ViewUtils.getBlankHeight(mMsgRecyclerView);
        // Example: blank height 0 and translation 3 give gap 3, which is above 2, and translation
        // is at most 3, so the offset is 0. Translation 2 with blank height 0 gives gap 2, which
        // fails the test, so the offset stays 2.
        int gap = Math.abs(blankHeight - translation);
        // Very small translations are ignored.
        int offset = blankHeight < translation && gap > 2 && translation <= 3
                ? 0 : translation;
        if (locationLayoutView != null) {
            locationLayoutView.setTranslationY(-offset);
        }
    }

    /**
     * Snapshots the editor's text, the draft URI, the recipients and the slide count. saveDraft
     * calls it right after saving, so the snapshot matches the saved state. A null editor text
     * leaves the previous text in the model.
     */
    @Override
    protected void initDirtyModel() {
        if (mRichEditor.getText() != null) {
            mDirtyModel.setText(mRichEditor.getText().toString());
        }
        mDirtyModel.setDraftUri(SatelliteUris.draft);
        mDirtyModel.setRecipients(mRichEditor.getWorkingRecipients());
        mDirtyModel.setSlideSize(mRichEditor.getSlideSize());
    }

    /**
     * Does nothing for a forward into the same thread or when there is no conversation. It saves
     * when the content is dirty, the thread id is 0 or the message count changed. Recipients count
     * as absent when the recipients view is disabled or holds none.
     */
    @Override
    protected void saveDraft(boolean force) {
        if (isForwardRecipientSameWithOriginThread()) {
            CspLogHolder.i("SatelliteComposeMessageFragment",
                    "Satellite: same thread forward, not save draft");
            return;
        }
        if (mConversation == null) {
            CspLogHolder.d("SatelliteComposeMessageFragment", "Satellite saveDraft mConversation is null");
            return;
        }
        long threadId = mConversation.getThreadId();
        if (mRichEditor != null && mComposeRecipientsView != null &&
                (isDirty() || threadId == 0 || mIsMessageCountChanged)) {
            boolean noRecipients = !mComposeRecipientsView.isRecipientsEnabled()
                    || mComposeRecipientsView.getRecipientCount() == 0;
            mRichEditor.saveDraftForBeidou(force, noRecipients, mIsWaitingForSubActivity, mIsToastForDraftSave);
            initDirtyModel();
            return;
        }
        CspLogHolder.i("SatelliteComposeMessageFragment",
                "Satellite draft contents not dirty, do not save draft.");
    }

    @Override
    protected void exitEditUpdate() {
        super.exitEditUpdate();
        // The location row comes back on leaving edit mode; enterEditUpdate hides it on entry.
        if (locationLayoutView != null) {
            locationLayoutView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so status changes are observed only while the
        // fragment is started.
        unregisterBeiDouObserver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports process state 0 on pause; onResume reports 1.
        SatelliteUtils.notifyProcessState(getContext(), 0);
    }

    @Override
    protected void hideOtherPanelExceptMediaPicker() {
        // Only the short-message panel counts as an "other" panel here, and it is hidden at once.
        hideShortMessage();
    }

    @Override
    protected void setInsetsAnimationShowType(int showType) {
        super.setInsetsAnimationShowType(showType);
        if (insetsAnimationHelper != null) {
            insetsAnimationHelper.setType(showType);
        }
    }

    @Override
    protected void enterEditUpdate() {
        super.enterEditUpdate();
        if (locationLayoutView != null) {
            locationLayoutView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The short-message button is handled here; every other view goes to the base click
        // handling.
        if (v.getId() == R.id.add_short_message) {
            onAddShortMessageClicked();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected boolean loadDraft() {
        // Returns false without touching the editor when no draft load is needed; otherwise the
        // editor loads the draft for the current conversation.
        if (!mNeedLoadDraft) {
            CspLogHolder.w("SatelliteComposeMessageFragment", "loadDraft mNeedLoadDraft is false");
            return false;
        }
        return mRichEditor.loadBeiDouDraft(mConversation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The button icon and description depend on panel state, so they are refreshed after a
        // configuration change.
        updateAddShortMessageButton();
    }

    @Override
    protected void handleProtocolChange(boolean isSmsCheckedRefreshView) {
        updateSendButtonView();
        showEnableFullScreenIcon();
    }

    /**
     * When the list view exists, the incoming ids are ignored and the selection positions are
     * returned as Longs: positions [0, 4] become [0L, 4L]. Without the view, the input array is
     * returned unchanged.
     */
    @Override
    protected Long[] changeItemsToIndex(Long[] selectedItems) {
        if (mMsgRecyclerView == null) {
            return selectedItems;
        }
        Integer[] selectedPosition = mMsgRecyclerView.getRecorder().getSelection().getPositions();
        Long[] selectedIndices = new Long[selectedPosition.length];
        for (int i = 0; i < selectedPosition.length; i++) {
            selectedIndices[i] = selectedPosition[i].longValue();
        }
        return selectedIndices;
    }

    @Override
    protected void initWindowInsetsCallback() {
        super.initWindowInsetsCallback();
        // Built only once. It captures locationLayoutView as it is at that moment, which is null
        // if the lookup in onActivityCreated has not run yet.
        if (insetsAnimationHelper == null) {
            insetsAnimationHelper = new ImeTranslateListener(locationLayoutView,
                    WindowInsets.Type.systemBars(), WindowInsets.Type.ime(), 0, null);
        }
    }

    @Override
    protected void updateLocationAndAttachViewVisible(int attachLayoutVisible, int locationVisible) {
        super.updateLocationAndAttachViewVisible(attachLayoutVisible, locationVisible);
        // Hides the location text after every visibility update, whatever the base code set.
        hideSatelliteLocationText();
    }

    @Override
    protected void unregisterCallback() {
        super.unregisterCallback();
        if (locationLayoutView != null) {
            // Removes the insets callback from the location row that addAnimationCallback
            // attached.
            locationLayoutView.setWindowInsetsAnimationCallback(null);
        }
    }

    @Override
    protected void addAnimationCallback(boolean isWindowInsetsCallback) {
        super.addAnimationCallback(isWindowInsetsCallback);
        // When not using window-insets callbacks, this goes through unregisterCallback, which also
        // runs the base unregister.
        if (isWindowInsetsCallback) {
            if (locationLayoutView != null) {
                locationLayoutView.setWindowInsetsAnimationCallback(insetsAnimationHelper);
            }
        } else {
            unregisterCallback();
        }
    }

    @Override
    protected void refreshEditTextHint() {
        if (mRichEditor == null) {
            return;
        }
        int textHint;
        // The hint and the quick-message icon both follow canEditText, so they change together.
        if (mRichEditor.canEditText()) {
            textHint = R.string.bd_satellite_message;
        } else {
            textHint = R.string.tint_media_file_audio_conflict;
        }
        mRichEditor.setmSmsEditorTextHint(textHint);
        updateQuickMessageIcon();
    }

    @Override
    protected void updateEmojiAddView() {
        // Both emoji entry points are hidden whenever they are visible.
        View addEmojiView = findViewById(R.id.add_emojis_layout);
        if (addEmojiView != null && addEmojiView.getVisibility() == View.VISIBLE) {
            addEmojiView.setVisibility(View.GONE);
        }
        if (mEmojiAdd != null && mEmojiAdd.getVisibility() == View.VISIBLE) {
            mEmojiAdd.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateViewAboutSatellite() {
        // Shows the attach area, hides the location text, then reapplies the current setting to
        // the attach button and attachments.
        updateLocationVisibility(View.VISIBLE);
        hideSatelliteLocationText();
        onBeidouSettingChanged();
    }

    @Override
    public void updateSendButtonView() {
        // Does nothing while the bottom view is hidden; otherwise it updates the SIM state,
        // recounts and sets this fragment as the multi-SIM listener.
        if (!isBottomViewVisible()) {
            return;
        }
        if (mComposeBottomView != null) {
            mComposeBottomView.onSimChanged(true, true, 0, false);
        }
        updateMessageCount();
        mMultiSimView.setSimListener(this);
    }

    /**
     * A missing or GONE button is left untouched. When the message type is not configured, the
     * button is disabled regardless of canSend. When it is configured, the button is updated only
     * when its enabled state differs from canSend.
     */
    public void updateAttachButton(boolean canSend) {
        if (mAttach == null) {
            return;
        }
        if (mAttach.getVisibility() == View.GONE) {
            return;
        }
        if (!BeidouMessageManager.isMsgTypeConfigured()) {
            mAttach.setEnabled(false);
            mAttach.setImageResource(R.drawable.btn_accessories_disable);
        } else {
            if (mAttach.isEnabled() == canSend) {
                return;
            }
            mAttach.setEnabled(canSend);
            mAttach
                    .setImageResource(canSend ? R.drawable.btn_accessories : R.drawable.btn_accessories_disable);
        }
    }

    @Override
    public void startMsgListQuery() {
        // Always queries with display allowed.
        startMsgListQuery(true);
    }

    @Override
    protected void startMsgListQuery(boolean canDisplay) {
        // In the configured mode a query needs a conversation, permission to display and a
        // non-null satellite threads URI. Any pending list query is cancelled before the new one
        // starts, so only the latest result reaches the adapter. Rows come from
        // SatelliteUris.messages for this thread id, sorted by date ascending.
        if (!BeidouMessageManager.isMsgTypeConfigured()) {
            super.startMsgListQuery(canDisplay);
        } else {
            if (mConversation == null) {
                CspLogHolder.d("SatelliteComposeMessageFragment",
                        "startMsgListQuery mConversation is null");
                return;
            }
            if (!canDisplay) {
                CspLogHolder.v("SatelliteComposeMessageFragment",
                        "Do not need query immeditely");
                return;
            }
            Uri conversationUri = mConversation.getSatelliteThreadsUri();
            String[] projection = SatelliteMessageListAdapter.PROJECTION;
            if (conversationUri == null) {
                CspLogHolder.w("SatelliteComposeMessageFragment",
                        "Block MsgListQuery as conversationUri is null, bail!");
                return;
            }
            String isOrderByDateSent = String.valueOf(HwMessageUtils.isMessagesOrderWithDateSent());
            Uri msgUri = conversationUri.buildUpon()
                    .appendQueryParameter("isOrderByDateSent", isOrderByDateSent).build();
            long threadId = mConversation.getThreadId();
            CspLogHolder.i("SatelliteComposeMessageFragment",
                    "startMsgListQuery for " + msgUri + ",threadId=" + threadId
                            + ",token: 9527");
            mBackgroundQueryHandler.cancelOperation(MESSAGE_LIST_QUERY_TOKEN);
            mBackgroundQueryHandler.startQuery(MESSAGE_LIST_QUERY_TOKEN,
                    threadId, SatelliteUris.messages,
                    projection, "thread_id = ?",
                    new String[]{String.valueOf(threadId)}, "date ASC");
        }
    }

    @Override
    protected void onCached(Cursor cursor) {
        super.onCached(cursor);
        // Recipients are refreshed from the cursor only when the view is enabled and the cursor
        // has at least one row.
        if (mComposeRecipientsView != null && mComposeRecipientsView.isRecipientsEnabled() && cursor.getCount() > 0) {
            mComposeRecipientsView.updateFromCursor();
        }
    }

    @Override
    public void reSend(MessageItem msgItem) {
        // Resends go through resendSatelliteMessage, which checks the item and the time before
        // launching the external flow.
        resendSatelliteMessage(msgItem);
    }

    @Override
    public void onPreMessageSent() {
        Activity activity = getActivity();
        if (activity != null) {
            // The message is reset on the UI thread, and only while an activity is attached.
            activity.runOnUiThread(() -> resetMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After reporting process state 1, recipients become editable when MMS is enabled, the
        // location is reread if the box is checked, and the counter and satellite views are
        // refreshed.
        SatelliteUtils.notifyProcessState(getContext(), 1);
        if (mComposeRecipientsView != null && MmsConfig.isMmsEnabled()) {
            mComposeRecipientsView.setRecipientsEditable(true);
        }
        if (mSatelliteLocationCheckBox != null && mSatelliteLocationCheckBox.isChecked()) {
            onLocationCheckedForBeidou();
        }
        updateMessageCount();
        updateViewAboutSatellite();
    }
}
