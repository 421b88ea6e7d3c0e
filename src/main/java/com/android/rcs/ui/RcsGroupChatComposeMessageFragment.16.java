package com.android.rcs.ui;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import androidx.annotation.NonNull;
import com.android.mms.attachment.ui.AttachmentPreview;
import com.android.mms.MmsConfig;
import com.android.mms.ui.ForwardMessageUtils;
import com.android.mms.ui.InsetsAnimationLinearLayoutJava;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessageQueryHandler;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.ConversationListListener;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.ui.SplitActionBarView;
import com.hihonor.mms.ui.control.ForwardHelper;
import com.hihonor.mms.util.ClipboardUtils;
import com.hihonor.mms.util.DimensionListener;
import com.hihonor.mms.util.NavigationBarUtils;
import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;
import com.hihonor.rcs.ui.RcsChatMessage;
import com.hihonor.rcs.ui.RcsGroupChatComposeMessageActivity;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import rcs.filetrans.GeoLocation;
import rcs.filetrans.RcsFileTransMessageData;
import input.ConversationInputManager;
import app.insets.ImeTranslateListener;
import app.insets.RecyclerViewInsetsListener;
import app.file.MusicFilePlayer;
import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileTransferCallback;
import app.rcs.api.RcsMessageFeature;
import safe.util.SafeInterfaceUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RcsGroupChatComposeMessageFragment extends BaseComposeFragment implements
        View.OnClickListener,
        RcsGroupChatRichMessageEditor.Callback, TabHost.OnTabChangeListener,
        CarrierConfigChangeBroadcastReceiver.CarrierConfigListener, ChatViewCallback,
        FileTransferCallback, ImeTranslateListener.AnimationListener {

    /**
     * This flag is static so it outlives the instance. It is set when a group-create broadcast
     * reaches an activity that is already finishing.
     */
    private static boolean oldActivityCreateReceived = false;

    private View bannerContainer;

    private View bannerActions;

    private HwTextView bannerSubText;

    private View bottomLayout;

    private List<EditorListener> editorListeners;

    protected RcsGroupChatMessageRecyclerView messageRecyclerView;

    protected GroupChatAdapter messageAdapter;

    private RecyclerViewInsetsListener recyclerViewInsetsListener;

    protected MagicActionBar actionBar;

    protected SplitActionBarView splitActionBar;

    private InsetsAnimationLinearLayoutJava insetsAnimationLayout;

    private boolean fullScreenMode;

    private ImeTranslateListener imeTranslateListener;

    protected GroupChatActionBarHelper contextMenuHandler;

    protected ContentResolver contentResolver;

    protected boolean allChecked;

    private MessageQueryHandler messageQueryHandler;

    private GeoLocation pendingLocation;

    protected GroupChatConversationListener conversationListener;

    protected View bottomImmersionParent;

    private LinearLayout editorContainer;

    private View bottomContainer;

    protected int selectedPosition;

    private RcsGroupChatRichMessageEditor messageEditor;

    private AttachmentPreview attachmentPreview;

    private ConversationInputManager inputPanel;

    private LinearLayout attachmentContainer;

    private HwButton sendButton;

    private HwImageView attachIcon;

    private RelativeLayout syncBanner;

    private int pendingRequestCode;

    protected boolean draftSuppressed = false;

    protected boolean groupDisabled = false;

    /**
     * The delete menu action resets this to 0.
     */
    private int editState = 0;

    private boolean draftLoaded = false;

    private int landKeyboardHeightPx = 0;

    private HwToolbar toolbar = null;

    private boolean sendEnabled = true;

    private boolean mediaPickerShown = false;

    private boolean inputLocked = false;

    /**
     * The fields from here to addMoreEnabled are written by onItemLongClick, read when the
     * floating menu is built or clicked, and cleared in onDestroyActionMode.
     */
    private View highlightedBlockView = null;

    private CancelableMessage selectedMessage = null;

    private boolean copyEnabled = false;

    private boolean forwardEnabled = false;

    private boolean deleteEnabled = false;

    private boolean selectTextEnabled = false;

    private boolean saveEnabled = false;

    private boolean addMoreEnabled = false;

    private ActionMode floatingActionMode = null;

    protected boolean isMultiSelect = false;

    private GroupCreateReceiver groupCreateReceiver;

    private GroupCreateReceiver fileTransferReceiver;

    protected String draftText;

    private AlertDialog confirmDialog;

    private HashMap<Long, String> attachmentNames;

    private boolean hasPendingSend;

    private ContentObserver contentObserver;

    public interface ActionCallback {
        void onAction();
    }

    public interface EditorListener {

        boolean handleAction(int action);

        void onEditorAttached(RcsGroupChatRichMessageEditor editor);
    }

    /**
     * This class builds the floating toolbar from the copy, forward, delete, select-text, save and
     * add-more flags. Those flags are set by a long press and cleared when the mode is destroyed.
     */
    private class FloatingToolbarCallback extends ActionMode.Callback2 {

        private boolean menuHandled = false;

        private void addContextMenuItems(Menu menu) {
            // One span is shared by all titles. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. Item ids 1 to
            // 6 match the cases in onActionItemClicked. Show-as-action 2 means always shown and 1
            // means shown only if there is room, so save and add-more may overflow.
            TypefaceSpan typeface = new TypefaceSpan("default");
            if (RcsGroupChatComposeMessageFragment.this.copyEnabled) {
                SpannableString title = new SpannableString(
                        RcsGroupChatComposeMessageFragment.this.getString(com.hihonor.mms.R.string.button_copy_text));
                title.setSpan(typeface, 0, title.length(), 33);
                menu.add(0, 1, 0, title).setShowAsAction(2);
            }
            if (RcsGroupChatComposeMessageFragment.this.forwardEnabled) {
                SpannableString title = new SpannableString(
                        RcsGroupChatComposeMessageFragment.this.getString(com.hihonor.mms.R.string.forward_message));
                title.setSpan(typeface, 0, title.length(), 33);
                menu.add(0, 2, 1, title).setShowAsAction(2);
            }
            if (RcsGroupChatComposeMessageFragment.this.deleteEnabled) {
                SpannableString title = new SpannableString(
                        RcsGroupChatComposeMessageFragment.this.getString(com.hihonor.mms.R.string.delete));
                title.setSpan(typeface, 0, title.length(), 33);
                menu.add(0, 3, 2, title).setShowAsAction(2);
            }
            if (RcsGroupChatComposeMessageFragment.this.selectTextEnabled) {
                SpannableString title = new SpannableString(
                        RcsGroupChatComposeMessageFragment.this.getString(com.hihonor.mms.R.string.mms_select_text_copy));
                title.setSpan(typeface, 0, title.length(), 33);
                menu.add(0, 4, 3, title).setShowAsAction(2);
            }
            if (RcsGroupChatComposeMessageFragment.this.saveEnabled) {
                SpannableString title = new SpannableString(
                        RcsGroupChatComposeMessageFragment.this.getString(com.hihonor.mms.R.string.save));
                title.setSpan(typeface, 0, title.length(), 33);
                menu.add(0, 5, 4, title).setShowAsAction(1);
            }
            if (RcsGroupChatComposeMessageFragment.this.addMoreEnabled) {
                SpannableString title = new SpannableString(
                        RcsGroupChatComposeMessageFragment.this.getString(com.hihonor.mms.R.string.menu_add_rcs_more));
                title.setSpan(typeface, 0, title.length(), 33);
                menu.add(0, 6, 5, title).setShowAsAction(1);
            }
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            // menuHandled is never reset after a successful action, so a callback instance acts on
            // at most one item. The branches that return early leave the action mode open.
            if (!this.menuHandled && menuItem != null) {
                switch (menuItem.getItemId()) {
                    case 1:
                        this.menuHandled = true;
                        String text = RcsGroupChatComposeMessageFragment.this.selectedMessage.getText();
                        ClipboardUtils.copyText(RcsGroupChatComposeMessageFragment.this.getContext(), text);
                        break;
                    case 2:
                        // When the forward selector is enabled, the conversation picker handles
                        // forwarding. The action mode stays open and menuHandled stays false.
                        if (MmsConfig.isForwardSelectorEnabled()) {
                            ForwardMessageUtils.startConversationSelection(
                                    RcsGroupChatComposeMessageFragment.this.getActivity(),
                                    RcsGroupChatComposeMessageFragment.this.buildForwardMessageItems(),
                                    2, RcsGroupChatComposeMessageFragment.this.getForwardConversationInfo());
                            return true;
                        }
                        this.menuHandled = true;
                        // The forward paths are tried in order: processSelectedMessages leads to a
                        // normal forward, processSelectedMessagesWithCursor leads to a forward
                        // notice, and anything else forwards the single selected message.
                        Integer[] items = {RcsGroupChatComposeMessageFragment.this.selectedPosition};
                        if (RcsGroupChatComposeMessageFragment.this.processSelectedMessages(items,
                                RcsGroupChatComposeMessageFragment.this
                                        .messageAdapter.getCursor())) {
                            RcsGroupChatComposeMessageFragment.this.forwardMessage();
                        } else if (RcsGroupChatComposeMessageFragment.this
                                .processSelectedMessagesWithCursor(items,
                                        RcsGroupChatComposeMessageFragment.this
                                                .messageAdapter.getCursor())) {
                            RcsGroupChatComposeMessageFragment.this.sendForwardNotice();
                        } else {
                            RcsGroupChatComposeMessageFragment.this.forwardSingleMessage(
                                    RcsGroupChatComposeMessageFragment.this.selectedMessage);
                        }
                        break;
                    case 3:
                        // Playback is stopped before the item is marked and deleted.
                        RcsGroupChatComposeMessageFragment.this.sendComposeMessageStopPlayBroadcast();
                        MusicFilePlayer.stopPlayback();
                        this.menuHandled = true;
                        // The delete sequence runs in this order: mark the position, store the
                        // request code, reset editState to 0, prepareDelete, setDeleteMode with
                        // that code, then deleteItem.
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                .markItemForDelete(RcsGroupChatComposeMessageFragment.this.selectedPosition);
                        RcsGroupChatComposeMessageFragment.this.pendingRequestCode = 278925315;
                        RcsGroupChatComposeMessageFragment.this.editState = 0;
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView.prepareDelete();
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                .setDeleteMode(RcsGroupChatComposeMessageFragment.this.pendingRequestCode);
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                .deleteItem(RcsGroupChatComposeMessageFragment.this.selectedPosition);
                        break;
                    case 4:
                        if (RcsGroupChatComposeMessageFragment.this.selectedMessage == null) {
                            CspLog.d("RcsGroupChatComposeMessageFragment",
                                    "FLOATING_MENU_ITEM_SELETE_TEXT msgItem == null");
                            return true;
                        }
                        this.menuHandled = true;
                        RcsGroupChatComposeMessageFragment.this.enterSelectTextMode();
                        break;
                    case 5:
                        if (RcsGroupChatComposeMessageFragment.this.selectedMessage == null) {
                            return true;
                        }
                        this.menuHandled = true;
                        RcsChatMessage msg =
                                RcsGroupChatComposeMessageFragment.this.selectedMessage.getRcsMessage();
                        if (msg != null) {
                            RcsGroupChatComposeMessageFragment.this.saveAttachment(msg);
                        }
                        break;
                    case 6:
                        CspLog.i("RcsGroupChatComposeMessageFragment", "enter onItemLongClick");
                        if (RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                .isInEditMode()) {
                            return true;
                        }
                        if (RcsGroupChatComposeMessageFragment.this
                                .messageRecyclerView != null) {
                            RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                    .setDisPlayState(4);
                        }
                        this.menuHandled = true;
                        if (RcsGroupChatComposeMessageFragment.this.messageAdapter != null) {
                            Cursor cursor =
                                    RcsGroupChatComposeMessageFragment.this.messageAdapter.getCursor();
                            int viewType = -1;
                            if (cursor != null) {
                                // The adapter cursor is shared. Its position is saved and restored
                                // so that reading the view type of the selected row does not move
                                // it for other readers.
                                int curPosition = cursor.getPosition();
                                cursor.moveToPosition(
                                        RcsGroupChatComposeMessageFragment.this.selectedPosition);
                                viewType =
                                        RcsGroupChatComposeMessageFragment.this.messageAdapter
                                                .getMessageViewType(cursor);
                                cursor.moveToPosition(curPosition);
                            }
                            // Per the log text, view types 0 and 3 are notice messages. They never
                            // enter edit mode, and menuHandled is cleared so another item can
                            // still be chosen.
                            if (viewType == 0 || viewType == 3) {
                                CspLog.i("RcsGroupChatComposeMessageFragment",
                                        "onItemLongClick(),is notice message do not need enter edit mode");
                                this.menuHandled = false;
                                return true;
                            }
                        }
                        // Edit mode is entered with only the long-pressed item checked. Its
                        // position and item id are both recorded, so later bulk actions see it as
                        // selected.
                        RcsGroupChatComposeMessageFragment.this.isMultiSelect = false;
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView.enterEditMode(1);
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                .setItemSelected(RcsGroupChatComposeMessageFragment.this.selectedPosition);
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                .setItemChecked(RcsGroupChatComposeMessageFragment.this.selectedPosition,
                                        true);

                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                .getRecorder().getCheckedPositions()
                                .add(RcsGroupChatComposeMessageFragment.this.selectedPosition);
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                .getRecorder()
                                .addCheckedId(RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                        .getMessageAdapter(false).getItemId(
                                                RcsGroupChatComposeMessageFragment.this.selectedPosition));
                        break;
                    default:
                        break;
                }

                // Finishing the action mode triggers onDestroyActionMode, which clears the
                // highlight and every menu flag.
                if (RcsGroupChatComposeMessageFragment.this.floatingActionMode != null) {
                    RcsGroupChatComposeMessageFragment.this.floatingActionMode.finish();
                    RcsGroupChatComposeMessageFragment.this.floatingActionMode = null;
                }
            }

            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Title and subtitle are cleared so the floating toolbar shows only the menu items.
            if (mode != null) {
                mode.setTitle(null);
                mode.setSubtitle(null);
                mode.setTitleOptionalHint(true);
            }
            addContextMenuItems(menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // The foreground highlight is removed, and every flag is reset, so the next long press
            // starts with all items disabled.
            if (RcsGroupChatComposeMessageFragment.this.highlightedBlockView != null) {
                RcsGroupChatComposeMessageFragment.this.highlightedBlockView.setForeground(null);
                RcsGroupChatComposeMessageFragment.this.highlightedBlockView = null;
            }

            RcsGroupChatComposeMessageFragment.this.copyEnabled = false;
            RcsGroupChatComposeMessageFragment.this.forwardEnabled = false;
            RcsGroupChatComposeMessageFragment.this.deleteEnabled = false;
            RcsGroupChatComposeMessageFragment.this.selectTextEnabled = false;
            RcsGroupChatComposeMessageFragment.this.saveEnabled = false;
            RcsGroupChatComposeMessageFragment.this.addMoreEnabled = false;
        }

        @Override
        public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
            // The toolbar is anchored to the bounds of the highlighted message block. Without a
            // block, outRect is left unchanged.
            if (RcsGroupChatComposeMessageFragment.this.highlightedBlockView != null
                    && outRect != null) {
                outRect.set(0, 0, RcsGroupChatComposeMessageFragment.this.highlightedBlockView
                                .getWidth(),
                        RcsGroupChatComposeMessageFragment.this.highlightedBlockView
                                .getHeight());
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }
    }

    public class MultiSelectController implements HwRecyclerView.OnItemLongClickListener,
            ConversationListListener,
            DimensionListener {
        /**
         * This map holds the views hidden for edit mode together with the visibility each one had
         * before. It is filled by hideViewsForEditMode and read back by restoreVisibility.
         */
        private HashMap<View, Integer> savedVisibilities = new HashMap<>();

        protected MultiSelectController() {
        }

        private void restoreVisibility() {
            for (Map.Entry<View, Integer> pair : this.savedVisibilities.entrySet()) {
                Integer vis = pair.getValue();
                pair.getKey().setVisibility(vis);
            }
        }

        /**
         * The media picker and a locked input panel are closed before the bottom views are hidden.
         * Only bottomImmersionParent is recorded; when it is null nothing is hidden or restored.
         */
        private void hideViewsForEditMode() {
            RcsGroupChatComposeMessageFragment mFragment = RcsGroupChatComposeMessageFragment.this;
            if (mFragment.inputPanel.isMediaPickerShowing()) {
                mFragment.inputPanel.showMediaPicker(false, false);
                mFragment.mediaPickerShown = false;
            }
            if (mFragment.inputLocked) {
                mFragment.collapseInputPanel();
            }
            this.savedVisibilities.clear();
            View immersionParent = mFragment.bottomImmersionParent;
            if (immersionParent != null) {
                savedVisibilities.put(immersionParent, immersionParent.getVisibility());
            }
            for (View v : this.savedVisibilities.keySet()) {
                // 8 is View.GONE.
                v.setVisibility(8);
            }
            mFragment.hideKeyboard();
        }

        private void refreshTitle(int size) {
            RcsGroupChatComposeMessageFragment.this.updateComposeTitle(size);
        }

        private void updateNavigationBar(boolean ediMode) {
            if (RcsGroupChatComposeMessageFragment.this.getActivity() instanceof RcsGroupChatComposeMessageActivity) {
                ((RcsGroupChatComposeMessageActivity) RcsGroupChatComposeMessageFragment.this
                        .getActivity())
                        .updateNavigationBarForE2E(ediMode);
            }
        }

        @Override
        public void onEnterEditMode() {
            hideViewsForEditMode();
            RcsGroupChatComposeMessageFragment.this.enterEditUpdate();

            RcsGroupChatComposeMessageFragment.this.refreshMenuState();

            // The tag switches multi-select drag moving on. onExitEditMode sets it back to the
            // disable value.
            RcsGroupChatComposeMessageFragment.this.messageRecyclerView.setTag("enable-multi-select-move");

            // Navigation-bar padding is applied only outside split mode and only when in edit mode
            // or landscape.
            NavigationBarUtils.applyPaddingUnlessSplit(RcsGroupChatComposeMessageFragment.this.getActivity(),
                    (!LayoutUtils.isSplitMode(RcsGroupChatComposeMessageFragment.this
                            .getContext())) && (
                            (RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                    .isInEditMode())
                                    || (RcsGroupChatComposeMessageFragment.this.isInLandscape())),
                    true);
            updateNavigationBar(true);
            RcsGroupChatComposeMessageFragment.this.setEditorFocus(true);
        }

        @Override
        public void onSizeChanged(int checkedNum, int totalcount) {
            RcsGroupChatComposeMessageFragment mFrament = RcsGroupChatComposeMessageFragment.this;
            // All-checked needs at least one checked item. For example, 5 of 5 checkable items is
            // all checked, but 0 of 0 is not.
            mFrament.allChecked = ((checkedNum == mFrament.messageAdapter.getCheckableCount())
                    && (checkedNum > 0));
            mFrament.contextMenuHandler.setAllChecked(mFrament.allChecked,
                    mFrament.isInLandscape());
            refreshTitle(checkedNum);

            RcsGroupChatComposeMessageFragment.this.switchToEditModeForMenu(true);
        }

        @Override
        public void onExitEditMode() {
            // When the fragment is no longer valid this returns early, so hidden views stay hidden
            // and menus are not refreshed.
            if (!RcsGroupChatComposeMessageFragment.this.isFragmentValid()) {
                CspLog.d("RcsGroupChatComposeMessageFragment", "onExitEditMode fragment state invalid");
                return;
            }

            restoreVisibility();
            RcsGroupChatComposeMessageFragment.this.messageAdapter.notifyDataSetChanged();
            RcsGroupChatComposeMessageFragment.this.exitEditUpdate();

            RcsGroupChatComposeMessageFragment.this.messageRecyclerView.setTag("disable-multi-select-move");
            RcsGroupChatComposeMessageFragment mFrament = RcsGroupChatComposeMessageFragment.this;
            if (mFrament.bottomImmersionParent != null) {
                mFrament.updateSubtitle();
            }
            mFrament.refreshComposeInfo();

            mFrament.refreshMenuState();
            mFrament.setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);

            NavigationBarUtils.applyPaddingUnlessSplit(mFrament.getActivity(),
                    (!LayoutUtils.isSplitMode(mFrament.getContext())) &&
                            ((mFrament.messageRecyclerView.isInEditMode())
                                    || (mFrament.isInLandscape())),
                    true);
            updateNavigationBar(false);
            mFrament.setEditorFocus(false);
        }

        @Override
        public boolean onItemLongClick(@NonNull View view, int position, long id) {
            // Long presses on other view types are consumed without showing a menu. A null message
            // item is consumed the same way.
            if ((view instanceof RcsGroupChatMessageListItem)) {
                RcsGroupChatMessageListItem listItem = (RcsGroupChatMessageListItem) view;
                RcsGroupChatComposeMessageFragment.this.highlightedBlockView =
                        listItem.getMessageBlockSuper();

                GroupChatAdapter adapter = RcsGroupChatComposeMessageFragment.this.messageAdapter;
                RcsGroupChatComposeMessageFragment.this.selectedMessage =
                        adapter.getMessageItem(
                                position, adapter.getCursor());
                if (RcsGroupChatComposeMessageFragment.this.selectedMessage == null) {
                    return true;
                }

                // This sets the default menu for a long press: every item except save is enabled.
                // It is then narrowed below for RCS and file messages.
                RcsGroupChatComposeMessageFragment.this.selectedPosition = position;
                RcsGroupChatComposeMessageFragment.this.copyEnabled = true;
                RcsGroupChatComposeMessageFragment.this.forwardEnabled = true;
                RcsGroupChatComposeMessageFragment.this.deleteEnabled = true;
                RcsGroupChatComposeMessageFragment.this.selectTextEnabled = true;
                RcsGroupChatComposeMessageFragment.this.addMoreEnabled = true;
                RcsChatMessage msg =
                        RcsGroupChatComposeMessageFragment.this.selectedMessage.getRcsMessage();
                if (msg != null) {
                    // RCS messages offer neither copy nor text selection
                    RcsGroupChatComposeMessageFragment.this.copyEnabled = false;
                    RcsGroupChatComposeMessageFragment.this.selectTextEnabled = false;
                    RcsFileTransMessageData fileMessage = msg.getFileTransData();
                    if (fileMessage != null && !msg.isSaveDisabled() && !msg.isSpecialMessage()) {
                        RcsGroupChatComposeMessageFragment.this.saveEnabled = true;
                        String path = fileMessage.getFilePath();
                        boolean isFileExist = fileMessage.isFileExist();
                        // Zero means the transfer is still in progress. Transfer status 1002 or
                        // 1020 is treated like a completed transfer even when isTransferComplete()
                        // is false.
                        int type = !fileMessage.isTransferComplete() && fileMessage.getTransferStatus() != 1002
                                && fileMessage.getTransferStatus() != 1020 ? 0 : 1;
                        CspLog.i("RcsGroupChatComposeMessageFragment", "setMsgItemVisible path=" + path + " isFileExist="
                                + isFileExist);
                        // Saving, and forwarding until the check below, require a local file and a
                        // finished transfer. Otherwise both are switched off.
                        if ((isFileExist) && (type != 0)) {
                            RcsGroupChatComposeMessageFragment.this.saveEnabled = true;
                        } else {
                            RcsGroupChatComposeMessageFragment.this.forwardEnabled = false;
                            RcsGroupChatComposeMessageFragment.this.saveEnabled = false;
                        }
                    } else if (msg.isSpecialMessage()) {
                        RcsGroupChatComposeMessageFragment.this.handleSpecialMessage(msg);
                    }

                    // Forwarding is decided again here and replaces any value set above. When it
                    // is disabled, save is forced off too.
                    if (msg.isForwardDisabled()) {
                        RcsGroupChatComposeMessageFragment.this.forwardEnabled = false;
                        RcsGroupChatComposeMessageFragment.this.saveEnabled = false;
                    } else {
                        RcsGroupChatComposeMessageFragment.this.forwardEnabled = ForwardHelper.isRcsTarget(
                                msg.getFileTransData().getFilePath(),
                                RcsGroupChatComposeMessageFragment.this.selectedMessage
                                        .getMessageType());
                    }
                }
                // State is updated before the toolbar is shown, because the menu is built from
                // these flags when the action mode is created.
                RcsGroupChatComposeMessageFragment.this.updateStateForStatus();
                RcsGroupChatComposeMessageFragment.this.showPopupFloatingToolbar();
            }
            return true;
        }
    }

    private class GroupCreateReceiver extends BroadcastReceiver {

        private long timestamp;

        private GeoLocation location;

        private Intent intent;

        private String groupId;

        private ArrayList<Uri> attachmentUris;

        /**
         * This constructor is used for pending attachments. The URIs can be swapped later with
         * setAttachmentUris.
         */
        public GroupCreateReceiver(ArrayList<Uri> uris, Intent intent, long timestamp,
                                   String groupId) {
            this.attachmentUris = uris;
            this.intent = intent;
            this.timestamp = timestamp;
            this.groupId = groupId;
        }

        public void setLocation(GeoLocation location) {
            this.location = location;
        }

        public void setAttachmentUris(ArrayList<Uri> uris) {
            this.attachmentUris = uris;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String mIntentGroupId = SafeInterfaceUtils.getIntentStringExtra(intent, "groupId");
            // Broadcasts with a missing, empty or different groupId are ignored, so each receiver
            // reacts only to its own group.
            if ((TextUtils.isEmpty(mIntentGroupId)) || (!mIntentGroupId.equals(this.groupId))) {
                return;
            }

            // The attachment branch takes priority over the location branch. Each payload is set
            // to null after sending, so a repeated broadcast for the same group sends nothing
            // twice.
            if ("com.hihonor.groupchat.create".equals(intent.getAction())
                    && (this.attachmentUris != null)) {

                Activity activity =
                        (context instanceof Activity) ? (Activity) context : null;
                // When the receiving context is a finishing activity, nothing is sent and the URIs
                // are kept. Only the static flag records that the create broadcast arrived.
                if ((activity != null) && (activity.isFinishing())) {
                    RcsGroupChatComposeMessageFragment.oldActivityCreateReceived = true;
                    CspLog.i("RcsGroupChatComposeMessageFragment FileTrans: ", "receive GROUP_CHAT_CREATE in the old activity ");
                } else {
                    // The intent captured at construction is passed on, not the broadcast intent.
                    RcsGroupChatComposeMessageFragment.this.sendPendingAttachments(context, this.intent,
                            this.timestamp, this.groupId);
                    this.attachmentUris = null;
                }
            } else if (("com.hihonor.groupchat.create".equals(intent.getAction()))
                    && (this.location != null)) {

                // The location is sent through the background RCS transaction with the
                // coordinates, address and label captured earlier.
                CspLog.i("RcsGroupChatComposeMessageFragment FileTrans: ", "begin create group chat ");
                RcsMessageFeature rcsMessageFeature =
                        FeatureManager.getBackgroundRcsTransaction();
                rcsMessageFeature.sendGroupLocation(this.groupId,
                        this.location.latitude, this.location.longitude,
                        this.location.address, this.location.label);
                this.location = null;
            }
        }

        /**
         * This constructor is used for a pending location. It has no attachments, and the
         * timestamp is 0.
         */
        public GroupCreateReceiver(GeoLocation location, Intent intent, String groupId) {
            this.timestamp = 0L;
            this.location = location;
            this.intent = intent;
            this.groupId = groupId;
        }
    }
}
