package com.android.rcs.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.TempFileProvider;
import com.android.mms.attachment.ui.AttachmentPreview;
import com.android.mms.ui.ForwardMessageUtils;
import com.android.mms.ui.InsetsAnimationLinearLayoutJava;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.PreferenceUtils;
import com.android.mms.ui.RichMessageEditorListener;
import com.android.mms.ui.SearchTipHelper;
import com.android.mms.util.AttachmentUriUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.ActionBarCallback;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.mms.ui.SplitActionBarView;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;

import app.rcs3.FeatureFlags;
import app.fileloader.FileLoader;
import app.fileloader.SendController;
import input.ConversationInputManager;
import app.insets.ImeTranslateListener;
import rcs.RcsFeatureEnabler;
import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileTransferCallback;
import app.file.DimensionUtils;
import app.file.RcsConversationUtils;
import safe.util.SafeInterfaceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compose screen for an RCS group chat. It handles the editor, attachments, keyboard and
 * media-picker sizing, drafts and file transfer callbacks.
 */
public class RcsGroupChatComposeMessageFragment extends BaseComposeFragment implements View.OnClickListener, RcsGroupChatRichMessageEditor.EditorCallback,
        TabHost.OnTabChangeListener, CarrierConfigChangeBroadcastReceiver.CarrierConfigListener,
        ChatViewCallback, FileTransferCallback,
        ImeTranslateListener.AnimationListener {
    /**
     * Content URI of the group message table in the rcsim provider.
     */
    public static final Uri GROUP_MESSAGE_URI2 = Uri.parse("content://rcsim/rcs_group_message");

    /**
     * Callback interface for the message editor.
     */
    public interface EditorListener {
        /**
         * Called with the message editor.
         * @param editor the editor
         */
        void onEditorAttached(RcsGroupChatRichMessageEditor editor);

        /**
         * Handles an action.
         * @param action the action code
         * @return true if it is handled
         */
        boolean handleAction(int action);
    }

    private RichMessageEditorListener messageEditorListener;

    protected RcsGroupChatMessageRecyclerView messageRecyclerView;

    protected GroupChatAdapter messageAdapter;

    private ActionBarCallback draftHelper;

    protected MagicActionBar actionBar;

    protected SplitActionBarView splitActionBar;

    protected GroupChatActionBarHelper contextMenuHandler;

    private AttachmentCallback attachmentListener;

    protected boolean allChecked;
    protected String draftText;
    protected int defaultMessageId;
    protected long threadId;
    protected String groupId;
    protected GroupChatConversationListener queryHandler;
    private LinearLayout bottomLayout3;
    protected boolean groupDisabled = false;

    private boolean draftLoaded = false;
    private boolean hasDraft3;


    private View rootView;
    private View bottomContainer;
    protected View bottomImmersionParent;
    private View bottomLayout;
    private HwScrollView attachmentScrollView;

    private AttachmentPreview attachmentPreview;
    private HwImageView addEmojisButton;
    private HwImageView addAttachButton;
    private HwButton sendButton;
    private SendController audioPicker;
    private HwTextView textCounter;
    private LinearLayout attachmentLayout;
    private HwImageView attachIcon;
    private HwImageView dismissButton;
    private HwProgressBar progressBar;

    private RelativeLayout syncBanner;
    private HwTextView bannerTitle;
    private ConversationInputManager inputPanel;
    private int landKeyboardHeightPx = 0;


    private boolean mNeedsOwnerCheck = false;

    private boolean mShouldRefresh = true;
    private boolean inputLocked = false;

    private boolean keyboardShown;
    /**
     * Keyboard heights in px, seeded from saved values or defaults in initResourceRefs.
     */
    private int keyboardHeightPortrait = 0;
    private int keyboardHeightLandscape = 0;

    private int decorViewHeight = 0;

    private int mediaPickerHeightPx = 0;

    private int mMaxAttachmentHeight;
    private int maxBottomHeightPortraitNoKeyboard;
    private int mLocationState;
    private int screenHeight;
    /**
     * Last bottom system window inset seen in multi-window mode.
     */
    private int mode;
    private boolean initialized;
    private int bottomOffset;
    private int categoryPaddingEnd;
    private int defaultEmojiHeight = 0;

    private boolean hasPendingSend;

    private ImeTranslateListener imeTranslateListener;

    private ContentObserver contentObserver;

    private HashMap<Long, String> attachmentNames;

    private InsetsAnimationLinearLayoutJava insetsLayout;

    private RcsGroupChatRichMessageEditor messageEditor;

    private LinearLayout bottomContainer2;

    private View bannerContainer;
    private View bannerActions;
    private HwTextView bannerText;
    private HwTextView bannerSubText;

    private void initResourceRefs() {
        initMessageRecyclerView();
        insetsLayout = (InsetsAnimationLinearLayoutJava) rootView
                .findViewById(R.id.rcs_group_content_view);
        if (LayoutUtils.isTransparentBackgroundEnabled(getContext())
                && insetsLayout != null) {
            insetsLayout.setBackground(getResources().getDrawable(R.color.background_transparent));
        }
        bottomLayout = (View) rootView
                .findViewById(R.id.bottom_layout);
        bottomImmersionParent =  (View) rootView.findViewById(R.id.bottom_layout_immersion_parent);

        bottomContainer = (View) rootView.findViewById(R.id.bottom_layout_immersion);

        bottomContainer.setBackgroundColor(getResources().getColor(R.color.color_gray_one));

        messageEditor = (RcsGroupChatRichMessageEditor)
                rootView.findViewById(R.id.rich_message_editor);
        messageEditor.setFragment(this);
        messageEditor.setListener(messageEditorListener);
        messageEditor.setCallback(this);
        messageEditor.setGroupChatEnabled(isGroupChatAvailable());
        messageEditor.setInputHost(attachmentListener);
        bottomContainer2 = (LinearLayout)rootView.findViewById(R.id.rcsgroup_attachment_editor_view);
        addEmojisButton = (HwImageView) rootView.findViewById(R.id.add_emojis);
        addAttachButton = (HwImageView)rootView.findViewById(R.id.add_attach);
        sendButton = (HwButton)rootView.findViewById(R.id.rcsgroup_pick_audio);
        // audioPicker may be null here, in which case the button is left unbound.
        if (audioPicker != null) {
            audioPicker.bindButton(sendButton);
        }
        textCounter = (HwTextView)rootView.findViewById(R.id.text_counter);
        attachmentLayout = (LinearLayout)rootView.findViewById(
                R.id.button_multisim_model);
        attachIcon = (HwImageView)rootView.findViewById(
                R.id.send_button_sms);

        syncBanner = (RelativeLayout)rootView.findViewById(R.id.restored_group_sync_banner);
        bannerTitle = (HwTextView) rootView.findViewById(R.id.sync_process_text);
        dismissButton = (HwImageView) rootView.findViewById(R.id.dismiss_button);
        progressBar = (HwProgressBar) rootView.findViewById(R.id.loading_bar);
        final View bottomPanel = rootView.findViewById(R.id.bottom_panel);
        // The panel height listener is installed only when RCS is enabled and safe insets are off.
        // Otherwise onPanelHeightChanged is not driven from here.
        if (MmsConfig.isRcsEnabled() && !SafeInsetsUtils.isSafeInsetsEnabled()) {
            final SearchTipHelper bottomLayoutHelper = new SearchTipHelper(getActivity());
            bottomLayoutHelper.setHeightListener(this::onPanelHeightChanged);
            bottomLayoutHelper.attachTo(bottomPanel, true);
        }
        // Both views must be found before either is made visible.
        if (attachmentLayout != null && attachIcon != null) {
            attachmentLayout.setVisibility(View.VISIBLE);
            attachIcon.setVisibility(View.VISIBLE);
        }

        if (attachIcon != null) {
            attachIcon.setImageResource(R.drawable.ic_send_message_rcs);
            attachIcon.setOnClickListener(this);
        }

        attachmentScrollView = (HwScrollView)bottomImmersionParent.findViewById(R.id.attachment_editor_scroll_view);
        mMaxAttachmentHeight =
                getResources().getDimensionPixelOffset(R.dimen.mms_bottom_layout_max_height_portrait);
        maxBottomHeightPortraitNoKeyboard =
                getResources().getDimensionPixelOffset(R.dimen.mms_bottom_layout_max_height_portrait_no_keyboard);
        // Holds the landscape maximum bottom layout height in px.
        mLocationState = getResources().getDimensionPixelOffset(R.dimen.mms_bottom_layout_max_height_landspace);
        screenHeight = LayoutUtils.getScreenHeight(getActivity().getWindowManager());
        bottomLayout3 = (LinearLayout)rootView.findViewById(R.id.mms_compose_view_group);
        // Recomputes bottom layout state on every layout pass. Each branch acts only when its flag
        // flips, so the update calls run once per transition and not on every pass.
        bottomLayout3.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                final boolean isMultiWindowMode = isInMultiWindowMode();
                if (isMultiWindowMode && getActivity() != null) {
                    final int currentDecorViewTop = getTopOfWindowOnScreen();
                    final int currentScreenHeight = LayoutUtils.getCurrentScreenHeight(getActivity());
                    CspLog.info("RcsGroupChatComposeMessageFragment", "onLayoutChange currentDecorViewTop = " + currentDecorViewTop +
                            " mOriginDecorViewTopPositionOnScreen = " + mediaPickerHeightPx +
                            "currentScreenHeight = " + currentScreenHeight + " mScreenHeight = " + screenHeight);
                    // In multi-window mode the cached screen height, decor height and window top
                    // are re-read only when the current screen height differs from the cached one.
                    if (currentScreenHeight != screenHeight) {
                        screenHeight = currentScreenHeight;
                        // mediaPickerHeightPx stores the window's top on screen, as the log label
                        // shows.
                        decorViewHeight = getDecorViewHeight();
                        mediaPickerHeightPx = getTopOfWindowOnScreen();
                    }
                }
                int currentKeyBoardHeight = getKeyboardHeight();
                int currentBottom = bottom;
                // While neither the input panel is showing nor input is locked, the window's
                // visible frame bottom replaces this view's own bottom.
                if ((inputPanel == null || inputPanel.isShowing() == false)
                        && inputLocked == false) {
                    Rect r = new Rect();
                    bottomLayout3.getWindowVisibleDisplayFrame(r);
                    currentBottom = r.bottom;
                }
                // The flag becomes true when the gap between screen height and the visible bottom
                // is below mMaxAttachmentHeight. For example, with a screen height of 2400, a
                // bottom of 2300 and a maximum of 300, the gap is 100 and the flag is set.
                if (screenHeight - currentBottom < mMaxAttachmentHeight) {
                    if (keyboardShown == false) {
                        keyboardShown = true;
                        updateBottomLayoutState(true);
                        updateEmojiAddView();
                    }
                } else {
                    if (keyboardShown) {
                        keyboardShown = false;
                        updateBottomLayoutState(true);
                        updateEmojiAddView();
                    }
                }
                // initialized tracks whether a keyboard height above zero is reported, and padding
                // is recomputed when it changes.
                if (currentKeyBoardHeight > 0) {
                    if (!initialized) {
                        initialized = true;
                        setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);
                    }
                } else {
                    if (initialized) {
                        initialized = false;
                        setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);
                    }
                }
                // Outside multi-window mode, while the keyboard is up, the saved height is
                // rechecked. Padding is reapplied if the container padding no longer matches the
                // portrait keyboard height.
                if (!isMultiWindowMode && initialized) {
                    checkKeyboardHeight(currentKeyBoardHeight);
                    if (bottomContainer != null
                            && bottomContainer.getPaddingBottom() != keyboardHeightPortrait) {
                        setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);
                    }
                }
                if (isMultiWindowMode) {
                    refreshMultiWindowLayout();
                }
            }
        });
        // Acts only in multi-window mode. It stores the bottom system inset in mode, pads the
        // container by it, and returns the insets unconsumed.
        bottomLayout3.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                if (insets != null && isInMultiWindowMode()) {
                    int bottom = insets.getSystemWindowInsetBottom();
                    mode = bottom;
                    bottomContainer.setPadding(0, 0, 0, bottom);
                    setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);
                }
                return insets;
            }
        });
        bottomPanel.addOnLayoutChangeListener((v, left, top, right, bottom,
                oldLeft, oldTop, oldRight, oldBottom) ->
                onBottomPanelLayoutChange(v, left, top, right, bottom,
                        oldLeft, oldTop, oldRight, oldBottom));
        initFullScreenView();
        updateEmojiAddView();
        actionBar.setSplitEnabled(false);
        bannerContainer = rootView.findViewById(R.id.neterror_view);
        bannerActions = rootView.findViewById(R.id.setting_network);
        bannerText = rootView.findViewById(R.id.neterror_text);
        bannerSubText = rootView.findViewById(R.id.tv_setting_net);
        bannerActions.setOnClickListener(this);

        // Saved keyboard heights are in dp and are converted to px. Zero means nothing was saved,
        // and the media picker chooser plus tab height is used instead. The same sum also sets the
        // lower bound in isNeedUpdateKeyboardHeight.
        keyboardHeightPortrait = LayoutUtils.dpToPx(getContext(), LayoutUtils.getSavedKeyboardHeightPortrait(
                getContext()));
        keyboardHeightLandscape = LayoutUtils.dpToPx(getContext(), LayoutUtils.getSavedKeyboardHeightLandscape(
                getContext()));
        int defaultKeyboardHeight = getResources().getDimensionPixelOffset(R.dimen.mediapicker_default_chooser_height)
                + getResources().getDimensionPixelOffset(R.dimen.mediapicker_default_tab_height);
        defaultEmojiHeight = defaultKeyboardHeight;
        if (keyboardHeightPortrait == 0) {
            keyboardHeightPortrait = defaultKeyboardHeight;
        }
        if (keyboardHeightLandscape == 0) {
            keyboardHeightLandscape = defaultKeyboardHeight;
        }
        CspLog.debug("RcsGroupChatComposeMessageFragment", "init mKeyboardHeightPX = " + keyboardHeightPortrait);
        // inputPanel is dereferenced here without a null check, so it must be assigned before this
        // method runs. The same holds for actionBar.
        inputPanel.setHeights(keyboardHeightPortrait, defaultEmojiHeight);
        initMultiWindowParamsRes();
    }

    /**
     * True if at least one selected message is not AMR audio. False when there is no selection, no
     * cursor or an empty cursor.
     */
    private boolean isContainMsgExceptAudio() {
        Cursor cursor = messageAdapter.getCursor();
        final Integer[] ids = messageRecyclerView.getRecorder().getSelectionTracker().getSelectedIds();
        if (ids == null || ids.length == 0 || cursor == null || cursor.getCount() == 0) {
            return false;
        }
        int len = ids.length;
        for (int i = 0; i < len; i++) {
            CancelableMessage msgItem = messageAdapter.getItemAt(ids[i], cursor);
            if (msgItem != null && !ForwardMessageUtils.isAmrMedia(ForwardMessageUtils.getGroupForwardText(msgItem))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when either position is negative. When scrolling down with no visible item yet
     * and a last index above 0, it jumps straight to that index. A list whose last index is 0 does
     * not jump.
     */
    private boolean isItemPositionValid(boolean scrollDown, int lastItemVisible, int lastItemInList) {
        if (lastItemVisible < 0 || lastItemInList < 0) {
            if (CspLog.isLoggable("Mms_app", Log.VERBOSE)) {
                CspLog.warning("RcsGroupChatComposeMessageFragment", "smoothScrollToEnd: lastItemVisible="
                        + lastItemVisible
                        + ", lastItemInList=" + lastItemInList + ", mMsgRecyclerView not ready");
            }
            if (scrollDown && lastItemVisible < 0 && lastItemInList > 0) {
                messageRecyclerView.scrollToPosition(lastItemInList);
            }
            return false;
        }
        return true;
    }


    /**
     * Passed to loadDraftAndAttachments and called once the draft's attachment is ready.
     */
    public interface OnAttachmentReadyListener {
        void onAttachmentReady(Uri attachment);
    }

    private boolean loadFlag;

    /**
     * A new portrait height is accepted only if it is positive and the window is not in floating
     * multi-window mode. It must be below 2000 unless split mode is on, and no smaller than the
     * default media picker height. It must also differ from the stored value by more than 2 px:
     * with 800 stored, 802 is ignored and 803 is accepted.
     */
    private boolean isNeedUpdateKeyboardHeight(int keyboardHeight) {
        if (keyboardHeight <= 0) {
            return false;
        }
        if (HwMessageUtils.isInMultiWindowFloatingMode(getActivity())) {
            return false;
        }
        if (!HwMessageUtils.isSplitOn() && keyboardHeight >= 2000) {
            return false;
        }
        // if keyboardHeight is lower than the default media picker height, do nothing
        if (keyboardHeight < defaultEmojiHeight ) {
            return false;
        }
        return Math.abs(keyboardHeight - keyboardHeightPortrait) > 2;
    }

    /**
     * Uses the same rules as the portrait check but has no lower bound from the default media
     * picker height.
     */
    private boolean isNeedUpdateLandKeyboardHeight(int keyboardHeight) {
        if (keyboardHeight <= 0) {
            return false;
        }
        if (HwMessageUtils.isInMultiWindowFloatingMode(getActivity())) {
            return false;
        }
        if (!HwMessageUtils.isSplitOn() && keyboardHeight >= 2000) {
            return false;
        }
        return Math.abs(keyboardHeight - keyboardHeightLandscape) > 2;
    }

    /**
     * Deleting everything uses a fixed message. Otherwise the plural is chosen from the selection
     * size, falling back to 1 without a list view. The positive button is tinted with the error
     * color.
     */
    private void showDeleteConfirmDialog(DeleteDialogListener deletelistener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.delete, deletelistener);
        builder.setNegativeButton(R.string.no, null);
        if (allChecked) {
            builder.setMessage(R.string.delete_all_message_common);
        } else {
            builder.setMessage(getContext().getResources()
                    .getQuantityString(R.plurals.delete_selected_message_common,
                            (messageRecyclerView != null)
                                    ? messageRecyclerView.getSelectedMsgItemsSize()
                                    : 1));
        }
        final AlertDialog deleteDialog = builder.show();
        LayoutUtils.setButtonTextColor(deleteDialog, DialogInterface.BUTTON_POSITIVE,
                getContext().getResources().getColor(R.color.color_error, getContext().getTheme()));
        LayoutUtils.setButtonTextColor(deleteDialog, DialogInterface.BUTTON_NEGATIVE,
                getContext().getResources()
                        .getColor(R.color.magic_dialog_alert_button_text, getContext().getTheme()));
    }

    /**
     * Currently only logs the event.
     */
    private void handleGroupMemberChanged(Bundle bundle) {
        CspLog.info("RcsGroupChatComposeMessageFragment","handleGroupMemberChangedEvent Received");
    }

    /**
     * Initializes attachment URI handling, clears the file loader's cache and temp files, then
     * quits the loader. Application context is used throughout.
     */
    private static void initRcsServices() {
        Context context = MmsApp.getApplication().getApplicationContext();
        AttachmentUriUtils.init(context);
        FileLoader.getInstance(context).clearFileCache(MmsApp.getApplication().getApplicationContext());
        FileLoader.getInstance(context).clearTempFiles(MmsApp.getApplication().getApplicationContext());
        FileLoader.getInstance(context).quit();
    }

    /**
     * Whether group mention is supported by both the service and the TP side.
     */
    public static final boolean supportGroupMention() {
        boolean supportGroupMetion = "true".equals(FeatureManager.getBackgroundRcsTransaction().getValueFormService("GROUP_CC_FEATURE_ENABLER"));
        boolean supportGroupMetionTp = RcsFeatureEnabler.getInstance().isMentionListColumnExists();
        CspLog.debug("RcsGroupChatComposeMessageFragment", "supportGroupMetion.supportService:" + supportGroupMetion +
                ",supportTp:" + supportGroupMetionTp);

        return supportGroupMetion && supportGroupMetionTp;
    }

    /**
     * Loads the first server_subject value into draftText. refreshOnResume runs even when the
     * cursor is null or empty, and the cursor is closed on exit. Nothing happens while the group
     * feature flag is off.
     */
    private void loadGroupSubject(Bundle bundlefromService){
        if(FeatureFlags.isRcsGroupFeatureEnabled()) {
            try (final Cursor cursor = queryGroupField("server_subject");) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        draftText = cursor.getString(0);
                    }
                }
                refreshOnResume();
            }
        }
    }
    private void cancelDraftSave(View v) {
        draftHelper.cancelPendingSave();
    }

    /**
     * Whether the TP side supports group mention.
     */
    public static final boolean isTpSupported() {
        return RcsFeatureEnabler.getInstance().isMentionListColumnExists();
    }

    private String convertDraftText(String text) {
        try {
            JSONObject jsonObject = new JSONObject(text);
            if (jsonObject.has("groupChatBody") && jsonObject.has("groupChatBodyMap")) {
                JSONArray groupChatBody3 = jsonObject.getJSONArray("groupChatBody");
                JSONArray groupChatBodyMap3 = jsonObject.getJSONArray("groupChatBodyMap");
                JSONArray groupChatBodyMap2 = new JSONArray();
                JSONArray groupChatBody2 = new JSONArray();

                if (groupChatBody3 != null && groupChatBodyMap3 != null
                        && groupChatBody3.length() > 0) {
                    int len = groupChatBody3.length();
                    // Body and map are paired by index, so the map must have at least as many
                    // entries as the body.
                    for (int i = 0; i < len; i++) {
                        String information = groupChatBody3.getString(i);
                        JSONObject obj = groupChatBodyMap3.getJSONObject(i);
                        String key = obj.getString(information);
                        if (!TextUtils.isEmpty(information) && information.startsWith("content")) {
                            String pathName = DimensionUtils.getPathFromUri(getContext(),
                                    Uri.parse(information), null, null);
                            if (!TextUtils.isEmpty(pathName)) {
                                groupChatBody2.put(pathName);
                                JSONObject jsonObject2 = new JSONObject();
                                jsonObject2.put(pathName, key);
                                groupChatBodyMap2.put(jsonObject2);
                            }
                        } else {
                            groupChatBody2.put(information);
                            groupChatBodyMap2.put(obj);
                        }
                    }
                    jsonObject.put("groupChatBody", groupChatBody2);
                    jsonObject.put("groupChatBodyMap", groupChatBodyMap2);
                } else {
                    jsonObject.put("groupChatBody", groupChatBody3);
                    jsonObject.put("groupChatBodyMap", groupChatBodyMap3);
                }
            }

            if (jsonObject.has("edittext")) {
                jsonObject.put("edittext", jsonObject.getString("edittext"));
            }

            text = jsonObject.toString();
        } catch (JSONException e) {
            CspLog.error("RcsGroupChatComposeMessageFragment", "convertDraftText occurs " + "JSONException");
        }
        return text;
    }

    /**
     * Ignored while the input panel is showing or the list is in edit mode. The member name is
     * updated only for the current group, with composing status defaulting to false. The back
     * button is refreshed for any other group id too.
     */
    private void handleComposingStatus(Bundle bundlefromService) {
        if ((inputPanel != null && inputPanel.isShowing()) || messageRecyclerView.isInEditMode()) {
            return;
        }
        final String groupID = SafeInterfaceUtils.getBundleString(bundlefromService, "group_id");
        if (groupID != null && groupID.equals(groupId)) {
            updateMemberName(SafeInterfaceUtils.getBundleString(bundlefromService, "rcs.composing.peer"),
                    SafeInterfaceUtils.getBundleBooleanOrDefault(bundlefromService, "rcs.composing.status", false));
        }
        setBackButton();
    }


    /**
     * The media picker is hidden first, so the keyboard does not open on top of it.
     */
    private void focusEditor() {
        inputPanel.showMediaPicker(false, false);
        getMessageEditor().setFocusInput(true);
        showKeyboard();
    }

    /**
     * When the warning applies, the message is resent only on the positive button. The negative
     * button leaves it unsent.
     */
    private void resendMessageWithWarning(CancelableMessage message) {
        if (FeatureFlags.isResendWarningEnabled()
                && FeatureManager
                .getBackgroundRcsProfile()
                .isNeedShowWarningDialogResendFile(getContext())) {
            RcsConversationUtils.showDataWarningDialog(getActivity(), new RcsConversationUtils.DialogClickListener() {
                @Override
                public void positiveClick() {
                    resendMessage(message);
                }

                @Override
                public void negativeClick() {}
            });
        } else {
            resendMessage(message);
        }
    }

    /**
     * Sends a freshly created temp file as a single-item list. Returns silently if the temp file
     * cannot be created.
     */
    private void takePictureAndSend() {
        final File tempFile = new File(
                TempFileProvider.getTempFilePath(getContext()));
        File file = DimensionUtils.ensureTempFile(tempFile, getContext());
        if (file == null) {
            return;
        }

        Uri bitmapUri = Uri.fromFile(file);

        CspLog.debug("RcsGroupChatComposeMessageFragment FileTrans: ",
                "take pictures tarUri = " + bitmapUri.toString());

        // Add the picture file to the list of files to send
        boolean isForceRichFile = PreferenceUtils.isCancelSendEnable(getContext());
        List<Uri> dataList = new ArrayList<>();
        dataList.add(bitmapUri);
        FeatureManager.getBackgroundRcsTransaction().rcsSendGroupAnyFiles(getContext(),
                dataList, threadId, groupId, 0, isForceRichFile, this, this,
                2);
    }

    /**
     * Always returns true. The real work happens when the draft and its attachments are ready.
     */
    private boolean loadDraft() {
        if (CspLog.isLoggable("Mms_app", Log.VERBOSE)) {
            log("loadDraft");
        }

        loadDraftAndAttachments(new OnAttachmentReadyListener() {
            @Override
            public void onAttachmentReady(Uri attachment) {
                setLoadingState(false);
                onDraftLoaded();
                // Only when there is no draft is the shared EXTRA_TEXT copied into the editor. The
                // extra is then removed from the intent so a later load does not apply it again.
                // The signature is appended whenever there is no draft, with or without the extra.
                if (!hasDraft3) {
                    Intent intent = getIntent();
                    if (null != intent) {
                        Bundle extras = intent.getExtras();
                        if (null != extras) {
                            String text = SafeInterfaceUtils.getBundleString(extras, Intent.EXTRA_TEXT);
                            if (null != text) {
                                messageEditor.setText(text);
                                intent.removeExtra(Intent.EXTRA_TEXT);
                            }
                        }
                    }
                    appendSignature(true);
                }
            }
        });
        return true;
    }

    /**
     * On Android, stack index 3 is the method that called log. Each message is prefixed with the
     * thread id and that method name.
     */
    private static void log(String msg) {
        final Thread current = Thread.currentThread();
        CspLog.debug("RcsGroupChatComposeMessageFragment",
                "["
                        + current.getId()
                        + "] "
                        + "["
                        + current.getStackTrace()[3]
                        .getMethodName()
                        + "] "
                        + msg);
    }
}
