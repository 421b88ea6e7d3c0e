package com.android.rcs.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.attachment.ui.AttachmentPreview;
import com.android.mms.attachment.ui.MultiAttachmentLayout;
import com.android.mms.attachment.ui.mediapicker.GalleryChooser;
import com.android.mms.attachment.ui.mediapicker.ImageChooserFragment;
import com.android.mms.attachment.ui.mediapicker.MapChooser;
import com.android.mms.attachment.ui.mediapicker.MediaChooserBase;
import com.android.mms.attachment.ui.mediapicker.MediaPickerView;
import com.android.mms.ui.AttachmentWarningHelper;
import com.android.mms.ui.BackgroundTaskRunner;
import com.android.mms.ui.FragmentLookup;
import com.android.mms.ui.InsetsAnimationLinearLayoutJava;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MediaListItem;
import com.android.mms.ui.SmileyGridManager;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.foldscreen.FoldDeviceUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.ui.SplitActionBarView;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.NavigationBarUtils;
import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;

import attachment.PendingAttachment;
import attachment.PendingLocation;
import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileTransferCallback;
import app.rcs3.FeatureFlags;
import app.file.MessageTypeUtils;
import group.GroupComposeState;
import input.ConversationInputManager;
import app.insets.ImeTranslateListener;
import app.rcs.map.MapBaseFragment;
import app.rcs.map.RcsMapLoaderFactory;
import media.AudioSlideModel;
import media.ConversationEntry;
import media.MediaPart;
import media.PictureSlideModel;
import media.TextSlideModel;
import media.VideoSlideModel;
import mime.MimeTypeUtils;
import preview.AttachmentOpener;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;

/**
 * Compose screen for an RCS group chat. It owns the editor, the input panel and the shared action
 * bar. It also receives editor, tab, carrier-config, chat-view, file-transfer and IME-animation
 * callbacks.
 */
public class RcsGroupChatComposeMessageFragment extends BaseComposeFragment
        implements View.OnClickListener,
        RcsGroupChatRichMessageEditor.EditorCallback, TabHost.OnTabChangeListener,
        CarrierConfigChangeBroadcastReceiver.CarrierConfigListener,
        ChatViewCallback, FileTransferCallback,
        ImeTranslateListener.AnimationListener {

    public static final Uri GROUP_MESSAGE_URI = Uri.parse("content://rcsim/rcs_group_message");

    private View bannerContainer;

    private View bannerActions;

    private HwTextView bannerTitle;

    private HwTextView bannerText;

    private boolean hasDraft;

    private boolean hasDraft2;

    private int mLastPosition;

    private int pagerPaddingEnd;

    private int pagerPaddingTop;

    private View bottomLayout;

    private int categoryPaddingStart;

    private int categoryPaddingEnd;

    private int categoryPaddingTop;

    private int categoryPaddingBottom;

    private RelativeLayout smileyGridView;

    private int viewWidth;

    private RcsStateReceiver connectivityReceiver;

    private boolean needsRefresh;

    private boolean composeFlag;

    protected MagicActionBar actionBar;

    protected SplitActionBarView splitActionBar;

    private BackgroundTaskRunner asyncDialog;

    private InsetsAnimationLinearLayoutJava insetsLayout;

    private ImeTranslateListener imeTranslateListener;

    protected ContentResolver contentResolver;

    private int viewHeight;

    private boolean initialized;

    private SmileyGridManager contactListAdapterHolder;

    private boolean forceScrollToEnd;

    private GroupComposeState groupComposeState;

    private boolean isDraftLoaded;

    private boolean loadFlag;

    protected GroupChatConversationListener queryHandler;

    protected View bottomImmersionParent;

    private View bottomContainer;

    private RcsGroupChatRichMessageEditor messageEditor;

    private HwTextView textCounter;

    private AttachmentPreview attachmentPreview;

    private ConversationInputManager inputPanel;

    private LinearLayout attachmentLayout;

    private LinearLayout bottomContainer2;

    private HwTextView bannerSubText;

    private HwProgressBar progressBar;

    protected boolean draftSuppressed = false;

    protected boolean groupDisabled = false;

    private int actionMode = 0;

    private boolean draftLoaded = false;

    private int landKeyboardHeightPx = 0;

    private HwToolbar toolbar = null;

    private boolean shouldRestore = true;

    private boolean inMultiWindow = false;

    private AlertDialog alertDialog = null;

    private CancelableMessage selectedMessage = null;

    private boolean deleteEnabled = false;

    private ActionCallback actionCallback = null;

    private int defaultEmojiHeight = 0;

    private boolean forceMove;

    private HashMap<Long, String> attachmentNames;

    protected boolean hasGroupTopic;

    private int displayState;

    private Handler uiHandler;

    private ContentObserver contentObserver;

    /**
     * Connects the input manager and the attachment layout to this fragment. Each panel or chooser
     * change rebuilds the single shared actionBar, so whichever setup method runs last decides its
     * look.
     */
    public class AttachmentCallback implements
            ConversationInputManager.ConversationInputHost,
            MultiAttachmentLayout.AttachmentListener {

        private boolean attachmentFocusRequested = false;
        /**
         * The no-argument Handler binds to the Looper of the thread that builds this callback.
         * setupMapToolbar gives it to the map fragment, so the map's messages come back here.
         */
        Handler uiHandlerForAttachment = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A 2001 message from the map closes the media picker if it is open and returns to
                // the default toolbar, the same result as pressing cancel.
                if (msg.what == 2001) {
                    if (inputPanel != null && inputPanel.isMediaPickerVisible()) {
                        hideMediaPickerPanel();
                    }
                    setupDefaultToolbar();
                }
            }
        };

        private void setupAttachmentToolbar() {
            actionBar.setActionBarVisible(true);
            actionBar.clearActions();
            actionBar.setLeftAction(true, R.drawable.ic_public_back, v -> onToolbarBackClicked(v));
            actionBar.setRightAction(true, R.drawable.icsvg_public_toolbar_comfirm,
                    v -> onToolbarConfirmClicked(v));
            // The attachment toolbar reuses the "done" string as its title and clears any subtitle
            // left by an earlier mode.
            actionBar.setTitleText(getContext().getString(R.string.done));
            actionBar.setSubtitle(null);
            actionBar.setBackEnabled(false);
            actionBar.setSelectionVisible(false);

            if (inputPanel != null) {
                inputPanel.setMediaListener(actionBar);
            }
        }

        private void setupMediaPickerToolbar() {
            actionBar.setActionBarVisible(true);
            actionBar.clearActionsWithBack();
            actionBar.setLeftAction(true, R.drawable.ic_public_back, v -> onAttachmentBackClicked(v));
            actionBar.setBackEnabled(false);
            actionBar.setMenuVisible(false);
            actionBar.setSubtitle(null);
            actionBar.setSelectionVisible(false);
            if (inputPanel != null) {
                inputPanel.setMediaListener(actionBar);
            }
        }

        /**
         * Unlike restoreDefaultToolbar, this forces the bar visible and sets the group-details
         * title. Callers that need the bar hidden must hide it afterwards.
         */
        private void setupGroupDetailsToolbar() {
            actionBar.setActionBarVisible(true);
            actionBar.clearActionsDetails();
            splitActionBar.setVisibility(View.GONE);
            actionBar.setTitleText(getContext().getString(R.string.guide_enter_group_details));
            actionBar.setMenuVisible(false);
            actionBar.setSubActionVisible(false);
            // Back is only switched on here, never off. Without a group topic, the previous back
            // state stays.
            if (hasGroupTopic) {
                actionBar.setBackEnabled(true);
            }
            refreshComposeInfo();
        }

        private void hideMediaPickerPanel() {
            // Landscape and portrait close the picker through different input-panel calls. Both
            // pass true as the second argument.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                inputPanel.showMediaPicker(false, true);
            } else {
                inputPanel.setMediaPickerShown(false, true);
            }
        }

        /**
         * Leaves the bar's visibility and title as they are. It only resets the actions, the split
         * bar and the compose info.
         */
        private void restoreDefaultToolbar() {
            actionBar.clearActionsDefault();
            splitActionBar.setVisibility(View.GONE);
            actionBar.setMenuVisible(false);
            actionBar.setSubActionVisible(false);
            if (hasGroupTopic) {
                actionBar.setBackEnabled(true);
            }
            refreshComposeInfo();
        }

        private void onToolbarBackClicked(View v) {
            if (inputPanel != null && inputPanel.isMediaPickerVisible()) {
                hideMediaPickerPanel();
            }
            setupGroupDetailsToolbar();
        }

        /**
         * Confirm and back in the attachment toolbar do the same thing: close the picker and show
         * group details.
         */
        private void onToolbarConfirmClicked(View v) {
            if (inputPanel != null && inputPanel.isMediaPickerVisible()) {
                hideMediaPickerPanel();
            }
            setupGroupDetailsToolbar();
        }

        private void onToolbarCancelClicked(View v) {
            if (inputPanel != null && inputPanel.isMediaPickerVisible()) {
                hideMediaPickerPanel();
            }
            setupDefaultToolbar();
        }

        private void onMapConfirmClicked(View v) {
            if (actionCallback != null) {
                actionCallback.onConfirm();
            }
        }

        private void onAttachmentBackClicked(View v) {
            if (inputPanel != null && inputPanel.isMediaPickerVisible()) {
                hideMediaPickerPanel();
            }
            restoreDefaultToolbar();
        }

        private void requestKeyboard() {
            showKeyboard();
        }

        private void resetAttachmentScroll() {
            if (attachmentPreview != null) {
                attachmentPreview.setMultiAttachmentScrollState(true);
                attachmentPreview.refreshScrollState();
            }
        }

        /**
         * Handles one picked attachment. Null params or a null URI are logged and dropped. The
         * cached thumbnail is removed before the limit check, so an attachment rejected by the
         * limit also loses its thumbnail.
         */
        private void setAttachmentSelectData(PendingAttachment params) {
            if (params == null) {
                CspLog.d("RcsGroupChatComposeMessageFragment", "setAttachmentSelectData failed, params is null.");
                return;
            }
            Uri attachmentUri = params.getUri();
            if (attachmentUri == null) {
                CspLog.d("RcsGroupChatComposeMessageFragment", "setAttachmentSelectData failed,attachmentUri is null");
                return;
            }
            MmsApp.getApplication().removeThumbnail(params.getUri());
            // When the RCS profile reports a limit hit, the editor shows the limit message for
            // that type and nothing is inserted.
            if (FeatureManager.getBackgroundRcsProfile().checkCmccRcsLimit(getContext(),
                    params.getType(), attachmentUri, true)) {
                messageEditor.showAttachmentLimit(params.getType());
                return;
            }

            switch (params.getType()) {
                // Type 1201 is stored as type 2, and 1211 below as type 5. Any type not listed is
                // ignored without a message.
                case 2:
                case 1201:
                    messageEditor.insertAttachment(attachmentUri, 2);
                    break;
                case 3:
                    // The size warning does not block anything. The image is inserted right after
                    // the warning is shown.
                    if (FeatureFlags.isImageSizeWarningEnabled() && !messageEditor.getFullSizeFlag()
                            && getActivity() != null) {
                        String attachmentPath = attachmentUri.getPath();
                        AttachmentWarningHelper.showWarning(getFragmentManager(),
                                getActivity(),
                                attachmentPath);
                    }
                    messageEditor.insertAttachment(attachmentUri, 3);
                    break;
                case 5:
                case 1211:
                    messageEditor.insertAttachment(attachmentUri, 5);
                    break;
                case 8:
                    // Location data is stored before the URI is inserted. A type-8 entry that is
                    // not a PendingLocation is still inserted by URI.
                    if (params instanceof PendingLocation) {
                        setAttachmentLocation((PendingLocation) params);
                    }
                    messageEditor.insertAttachment(attachmentUri, 8);
                    break;
                default:
                    return;
            }
        }

        /**
         * The map fragment gets the action bar, the handler and the confirm callback before the
         * actions are rebuilt. Confirm starts disabled here and routes through actionCallback.
         */
        protected void setupMapToolbar() {
            actionBar.setActionBarVisible(true);
            Object fragment = FragmentLookup.findFragmentByTag2(getActivity(), "MMS_UI_MAP").orElse(null);
            if (fragment instanceof MapBaseFragment) {
                MapBaseFragment mapFragment = (MapBaseFragment) fragment;
                mapFragment.setToolbar(actionBar);
                mapFragment.setHandler(uiHandlerForAttachment);
                setActionCallback(mapFragment);
            }
            actionBar.clearActions();
            actionBar.setBackEnabled(false);
            actionBar.setLeftAction(true, R.drawable.ic_public_cancel,
                    v -> onToolbarCancelClicked(v));
            actionBar.setRightAction(true, R.drawable.icsvg_public_toolbar_comfirm,
                    v -> onMapConfirmClicked(v));
            actionBar.setTitleText(getContext().getString(R.string.done));
            actionBar.setActionEnabled(false);
            actionBar.setSelectionVisible(false);
            actionBar.setSubtitle(null);
            if (inputPanel != null) {
                inputPanel.setMediaListener(actionBar);
            }
        }

        /**
         * Leaving the map clears its toolbar, handler and callback. After that, a stale map
         * fragment can no longer drive this bar or post 2001 messages here.
         */
        protected void setupDefaultToolbar() {
            actionBar.clearActionsDetails();
            splitActionBar.setVisibility(View.GONE);
            actionBar.setTitleText(getContext().getString(R.string.guide_enter_group_details));
            actionBar.setSelectionVisible(true);
            actionBar.setMenuVisible(false);
            actionBar.setSubActionVisible(false);
            // Detach the map fragment from the toolbar again
            Object fragment = FragmentLookup.findFragmentByTag2(getActivity(), "MMS_UI_MAP").orElse(null);
            if (fragment instanceof MapBaseFragment) {
                MapBaseFragment mapFragment = (MapBaseFragment) fragment;
                mapFragment.setToolbar(null);
                mapFragment.setHandler(null);
                setActionCallback(null);
            }
            if (hasGroupTopic) {
                actionBar.setBackEnabled(true);
            }
            refreshComposeInfo();
        }

        /**
         * Does nothing unless setAttachmentsUpdating(true) was the last call. When composeFlag is
         * false, the keyboard request is posted 200 ms later instead of running in the same pass
         * as the picker change.
         */
        public void restoreInputFocus() {
            if (!attachmentFocusRequested) {
                return;
            }
            messageEditor.requestFocus();

            if (!composeFlag) {
                inputPanel.showMediaPicker(false, false);
                uiHandler.postDelayed(() -> requestKeyboard(), 200L);
            } else {
                inputPanel.showMediaPicker(false, true);
            }
        }

        @Override
        public void setInputBarVisible(boolean visible) {
            if (toolbar != null) {
                // The value is inverted: the toolbar is hidden while the input bar is visible and
                // shown while it is not.
                toolbar.setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onAttachmentScrollRequested() {
            // Posted rather than run directly, so the scroll reset runs on a later message-loop
            // pass and not inside the current callback.
            uiHandler.post(() -> resetAttachmentScroll());
        }

        @Override
        public void setInputAvailable(boolean available) {
            // The value is kept in inMultiWindow, and the layout is recomputed from it at once.
            inMultiWindow = available;
            updateMultiWindowLayout();
        }

        @Override
        public void onPanelShown(boolean shown, int panelType) {
            // Type 101 only toggles the bar. 102 switches between attachment and group-details
            // toolbars. 104 switches between map and default toolbars. 104 and 105 also update
            // immersive padding for the orientation. 105 then falls through to the media picker
            // toolbar.
            switch (panelType) {
                case 101:
                    actionBar.setActionBarVisible(!shown);
                    return;
                case 102:
                    if (shown) {
                        setupAttachmentToolbar();
                    } else {
                        setupGroupDetailsToolbar();
                    }
                    return;
                case 104:
                    NavigationBarUtils.applyImmersivePadding(getActivity(), isInLandscape(), shown);
                    if (shown) {
                        setupMapToolbar();
                    } else {
                        setupDefaultToolbar();
                    }
                    return;
                case 105:
                    NavigationBarUtils.applyImmersivePadding(getActivity(), isInLandscape(), shown);
                    // Fall through.
                default:
                    if (shown) {
                        setupMediaPickerToolbar();
                    } else {
                        restoreDefaultToolbar();
                    }
            }
        }

        @Override
        public void onAttachmentsSelected(Collection<PendingAttachment> texts) {
            if (texts != null) {
                for (PendingAttachment text : texts) {
                    setAttachmentSelectData(text);
                }
            }
        }

        @Override
        public void onAttachmentChanged(int type, PendingAttachment params) {
            // 1001 opens the image picker with request code 144 and shows a toast if no activity
            // can handle it. 1002 opens the file picker, using index 0 when params is null, and is
            // skipped when detached. 1003–1006 and 1009 go to addAttachment.
            switch (type) {
                case 1001:
                    try {
                        Fragment fragment = RcsGroupChatComposeMessageFragment.this;
                        fragment.startActivityForResult(LayoutUtils.createImagePickIntent(fragment.getActivity(),
                                5), 144);
                        return;
                    } catch (ActivityNotFoundException e) {
                        CspLog.d("RCSGroupCharCMF", "ActivityNotFoundException when add image");
                        LayoutUtils.showNoActivityToast(getContext());
                        return;
                    }
                case 1002:
                    if (getActivity() != null) {
                        ActivityLauncher.launch(RcsGroupChatComposeMessageFragment.this,
                                LayoutUtils.createFilePickIntent(
                                        getActivity(),
                                        params != null ? params.getIndex() : 0,
                                        true,
                                        true));
                    }
                    return;
                case 1003:
                case 1004:
                case 1005:
                case 1006:
                case 1009:
                    addAttachment(type, false);
                    return;
                default:
                    return;
            }
        }

        @Override
        public void setAttachmentsUpdating(boolean updating) {
            attachmentFocusRequested = updating;
        }

        @Override
        public void onChooserSelected(MediaChooserBase chooser) {
            // Chooser-driven toolbar changes apply only in multi-window mode or in landscape. A
            // null chooser is ignored.
            if ((!isInMultiWindowMode() && !isInLandscape()) || chooser == null) {
                return;
            }

            if (chooser instanceof GalleryChooser) {
                // For the gallery, the bar is hidden after the toolbar is rebuilt, because
                // setupGroupDetailsToolbar forces it visible.
                if (actionBar.isSelectionMode()) {
                    restoreDefaultToolbar();
                    actionBar.setActionBarVisible(false);
                } else if (actionBar.isDetailsMode()) {
                    setupGroupDetailsToolbar();
                    actionBar.setActionBarVisible(false);
                }
            } else if (chooser instanceof ImageChooserFragment) {
                setupAttachmentToolbar();
            } else if (chooser instanceof MapChooser) {
                setupMapToolbar();
            } else {
                setupMediaPickerToolbar();
            }
        }

        @Override
        public boolean onAttachmentClicked(MediaPart part, int previewStyle) {
            if (part == null || messageEditor == null) {
                return false;
            }

            String path = part.getPath();
            if (path == null) {
                return false;
            }

            File file = new File(path);
            switch (previewStyle) {
                case 6:
                    if (part instanceof TextSlideModel) {
                        MediaListItem.openAttachment((TextSlideModel) part, getContext());
                    }
                    break;

                case 3:
                    if (part instanceof AudioSlideModel) {
                        AudioSlideModel audio = (AudioSlideModel) part;
                        String mimeType = MimeTypeUtils.getMimeType(path);
                        Uri contentUri = MessageTypeUtils.getFileUri(getContext(), file);
                        messageEditor.insertMediaPart(audio, contentUri, mimeType, path);
                    }
                    break;

                case 2:
                    // On fold devices that report unsupported showing, the service is bound
                    // instead and the picture is not inserted.
                    if (FoldDeviceUtils.isNotSupportShowing()) {
                        FoldDeviceUtils.bindNotSupportService();
                    } else {
                        if (part instanceof PictureSlideModel) {
                            Uri contentUri = MessageTypeUtils.getFileUri(getContext(), file);
                            messageEditor.insertMediaPart(part, contentUri, part.getMimeType(), path);
                        }
                    }
                    break;

                case 5:
                    if (part instanceof VideoSlideModel) {
                        Uri contentUri = MessageTypeUtils.getFileUri(getContext(), file);
                        // Video passes the display name where the other cases pass the path.
                        messageEditor.insertMediaPart(part, contentUri, part.getMimeType(), part.getDisplayName());
                    }
                    break;

                case 8:
                    // A location is opened only when file transfer is enabled or the device is
                    // outside the China network.
                    if (MmsConfig.isFileTransferEnabled(getContext())
                            || !RcsMapLoaderFactory.isInChinaNetwork(getContext())) {
                        AttachmentOpener.open(getContext(), part);
                    }
                    break;

                default:
                    break;
            }
            return false;
        }

        @Override
        public void onAttachmentSelected(PendingAttachment attachment) {
            if (attachment != null) {
                int type = attachment.getType();
                // Only types 2, 5 and 8 with a URI reach the editor. The hint is refreshed in
                // every case, including a null attachment.
                if ((type == 2 || type == 5 || type == 8)
                        && attachment.getUri() != null) {
                    messageEditor.addAttachmentUri(attachment.getUri(), attachment.getType());
                }
            }
            refreshEditTextHint();
        }

        @Override
        public MediaPickerView createMediaPicker() {
            return new MediaPickerView(RcsGroupChatComposeMessageFragment.this.getActivity());
        }

        @Override
        public void onAttachmentInserted(MediaPart part, int requestCode) {
            if (part != null && messageEditor != null) {
                messageEditor.addAttachmentUri(part.getUri(), requestCode);
                refreshEditTextHint();
            }
        }

        @Override
        public void setLoading(boolean loading) {
            setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(loading);
        }

        @Override
        public void onPanelIdle() {
            // When the panel goes idle while hidden in display state 3, the state returns to idle
            // and the bottom padding to zero.
            if (!inputPanel.isShowing() && displayState == 3) {
                setDisplayStateIDLEAndSetPaddingZero();
            }
            if (inputPanel == null || actionBar == null) {
                return;
            }

            inputPanel.setMediaListener(actionBar);
        }

        @Override
        public boolean onAttachmentLongClicked(ConversationEntry entry, int type) {
            return false;
        }

        /**
         * This host reports no attachments and no selection support, so long clicks and deletions
         * do nothing.
         */
        @Override
        public int getAttachmentCount() {
            return 0;
        }

        @Override
        public boolean isAttachmentSelectionEnabled() {
            return false;
        }

        @Override
        public void onAttachmentDeleted(ConversationEntry entry, int type) {
        }
    }

    /**
     * Gives callers the editor once it is attached and lets them handle a key code, returning
     * whether it was handled.
     */
    public interface EditorListener {
        void onEditorAttached(RcsGroupChatRichMessageEditor richMessageEditor);

        boolean handleAction(int keyCode);
    }
}
