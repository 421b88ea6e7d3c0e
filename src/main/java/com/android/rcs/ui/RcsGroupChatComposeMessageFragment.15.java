package com.android.rcs.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileTransferCallback;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.ui.BackgroundTaskRunner;
import com.android.mms.ui.ForwardMessageUtils;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.BaseSelectionMenu;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.mms.ui.SplitActionBarView;
import com.hihonor.mms.util.ClipboardUtils;
import com.hihonor.mms.util.StatisticalHelper;
import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;
import com.hihonor.rcs.ui.RcsChatMessage;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import features.RcsFeatureConfig;
import rcs.filetrans.GeoLocation;
import rcs.filetrans.RcsFileTransMessageData;
import app.insets.ImeTranslateListener;
import app.insets.RecyclerViewInsetsListener;
import app.file.MessageTypeUtils;
import app.file.MusicFilePlayer;

/**
 * Group chat compose screen. Holds the action bar menu helper used while messages are selected.
 */
public class RcsGroupChatComposeMessageFragment extends BaseComposeFragment
        implements View.OnClickListener, RcsGroupChatRichMessageEditor.RichEditorListener,
        TabHost.OnTabChangeListener, CarrierConfigChangeBroadcastReceiver.CarrierConfigListener,
        ChatViewCallback, FileTransferCallback, ImeTranslateListener.AnimationListener {

    private View bannerActions;
    private HwTextView bannerText;
    private HwTextView bannerSubText;
    private int mode;
    protected RcsGroupChatMessageRecyclerView messageRecyclerView;
    protected GroupChatAdapter messageAdapter;
    private RecyclerViewInsetsListener actionModeCallback;
    protected MagicActionBar actionBar;
    protected SplitActionBarView splitActionBar;
    private ImeTranslateListener attachmentHelper;
    protected GroupChatActionBarHelper contextMenuHandler;
    protected ContentResolver contentResolver;
    protected boolean allChecked;
    private BackgroundTaskRunner asyncDialog;
    private GeoLocation attachmentLoader;
    private int mLocationState;
    private boolean isDraftLoaded;
    protected GroupChatConversationListener queryHandler;
    private LinearLayout bottomLayout3;
    private LinearLayout bottomContainer2;
    private HwButton sendButton;
    private HwImageView attachIcon;
    private RelativeLayout syncBanner;
    private HwTextView bannerTitle;
    protected boolean draftSuppressed = false;
    protected boolean groupDisabled = false;
    private int actionMode = 0;
    private boolean draftLoaded = false;
    private int landKeyboardHeightPx = 0;
    private HwToolbar toolbar = null;
    private boolean composeVisible = true;
    protected boolean isMultiSelect = false;
    private int keyboardHeightPortrait = 0;
    private GroupCreateReceiver groupCreateReceiver;
    protected boolean accountReady;
    private AlertDialog confirmDialog;
    private ContentObserver contentObserver;

    public interface EditorListener {
        boolean handleAction(int actionId);

        void onEditorAttached(RcsGroupChatRichMessageEditor editor);
    }

    /**
     * Builds and updates the option menu shown while messages are selected.
     */
    public class GroupChatActionBarHelper extends BaseSelectionMenu
            implements View.OnCreateContextMenuListener, SplitActionBarView.OnCustomMenuListener {
        public GroupChatActionBarHelper() {
            super(null);
        }

        private boolean buildOptionMenu() {
            // The menu is reset and cleared before items are added, so rebuilding never duplicates
            // entries.
            resetOptionMenu(RcsGroupChatComposeMessageFragment.this.getResetMenu());
            boolean isLand = RcsGroupChatComposeMessageFragment.this.isInLandscape();
            clear();
            // Multi-select mode offers only delete and choice. The overflow items are never added
            // in that mode.
            if (RcsGroupChatComposeMessageFragment.this.isMultiSelect) {
                addMenuDelete(isLand);
                addMenuChoice(isLand);
                RcsGroupChatComposeMessageFragment.this.refreshMenu();
                return true;
            }
            addMenuDelete(isLand);
            addMenuForward(isLand);
            addMenuFavorite(isLand);
            addMenuChoice(isLand);
            // add overflow menu items
            addOverflowMenu(278925319, com.hihonor.mms.R.string.button_copy_text);
            addOverflowMenu(278927472, com.hihonor.mms.R.string.button_share);
            addOverflowMenu(278925322, com.hihonor.mms.R.string.menu_edit);
            addOverflowMenu(278925321, com.hihonor.mms.R.string.resend);
            addOverflowMenu(278925325, com.hihonor.mms.R.string.menu_copy_to_sim);
            addOverflowMenu(278925323, com.hihonor.mms.R.string.menu_copy_to_sim1);
            addOverflowMenu(278925324, com.hihonor.mms.R.string.menu_copy_to_sim2);
            addOverflowMenu(278925343, com.hihonor.mms.R.string.mms_select_text_copy);
            addOverflowMenu(278925332, com.hihonor.mms.R.string.menu_unlock);
            addOverflowMenu(278925327, com.hihonor.mms.R.string.save_ringtone);
            addOverflowMenu(278925328, com.hihonor.mms.R.string.save_to_contacts);
            addOverflowMenu(278925329, com.hihonor.mms.R.string.view_vcard_details);
            addOverflowMenu(278925330, com.hihonor.mms.R.string.menu_save_to_calendar);
            addOverflowMenu(278925326, com.hihonor.mms.R.string.copy_to_sdcard);
            addOverflowMenu(278925333, com.hihonor.mms.R.string.view_message_details);
            addOverflowMenu(278925334, com.hihonor.mms.R.string.view_delivery_report);
            RcsGroupChatComposeMessageFragment.this.refreshMenu();
            return true;
        }

        private void updateCopyToSdcardItem(CancelableMessage message) {
            RcsChatMessage chatMessage = message.getChatMessage();
            if (chatMessage == null) {
                return;
            }
            RcsFileTransMessageData fileData = chatMessage.getFileTransData();
            if (fileData == null) {
                return;
            }
            // This branch covers messages that are neither attachment nor file messages but still
            // carry file data. Copy to sdcard (278925326) is shown, and enabled only when the file
            // is downloaded and copyable.
            if (!chatMessage.isAttachmentMessage() && !chatMessage.isFileMessage()) {
                setItemVisible(278925326, true);
                boolean downloaded = fileData.isFileDownloaded();
                // Copying is refused for restricted attachments, and for any file that is not a
                // vCard with a file type other than 1002 or 1020.
                boolean canCopy = !(ForwardMessageUtils.isRestricted(ForwardMessageUtils.getAttachmentInfo(message))
                        || !fileData.isVcard() && fileData.getFileType() != 1002 && fileData.getFileType() != 1020);
                setItemEnabled(278925326, downloaded);
                if (downloaded && canCopy) {
                    setItemEnabled(278925326, isItemEnabled(mOptionMenu, 278925326));
                } else {
                    // When copying is not possible, forward (278925316) and share (278927472) are
                    // disabled along with it.
                    setItemEnabled(278925326, false);
                    setItemEnabled(278925316, false);
                    setItemEnabled(278927472, false);
                }
            } else if (chatMessage.isFileMessage() && !fileData.isFileDownloaded()) {
                setItemEnabled(278925316, false);
            }
        }

        private void updateSelectionItems(Integer[] positions) {
            // An empty selection disables every selection-wide action.
            setItemEnabled(278925316, positions.length > 0);
            setItemEnabled(278925315, positions.length > 0);
            setItemEnabled(278925319, positions.length > 0);
            setItemVisible(278925343, positions.length == 1);
            setItemEnabled(278925318, positions.length > 0);
            setItemEnabled(278925441, positions.length > 0);
            setItemEnabled(278925442, positions.length > 0);
            // Above 30 positions the cursor scan is skipped and copy, select-text copy, forward
            // and favorite are disabled outright. The per-row work is therefore bounded by 30.
            if (positions.length <= 30) {
                updateCopyAndForwardItems(positions);
            } else {
                setItemEnabled(278925319, false);
                setItemEnabled(278925343, false);
                setItemEnabled(278925316, false);
                setItemEnabled(278925318, false);
            }
            // Runs last, so disabling forward, copy to sdcard and share here overrides anything
            // enabled above.
            if (!RcsGroupChatComposeMessageFragment.this.isContainMsgExceptAudio()) {
                setItemEnabled(278925316, false);
                setItemEnabled(278925326, false);
                setItemEnabled(278927472, false);
            }
        }

        private void hideSingleItemMenus(Integer[] positions) {
            setItemVisible(278925321, false);
            setItemVisible(278925322, false);
            setItemVisible(278925323, false);
            setItemVisible(278925324, false);
            setItemVisible(278925325, false);
            setItemVisible(278925326, false);
            setItemVisible(278925327, false);
            setItemVisible(278925328, false);
            setItemVisible(278925329, false);
            setItemVisible(278925330, false);
            setItemVisible(278925332, false);
            setItemVisible(278925333, false);
            setItemEnabled(278925333, false);
            setItemVisible(278925334, false);
            // Share is the one item here that stays visible, and only for a single selection.
            setItemVisible(278927472, positions.length == 1);
        }

        private void updateContactItems(CancelableMessage message) {
            if (message.getChatMessage() != null && message.getChatMessage().isFileMessage()) {
                RcsFileTransMessageData fileData = message.getChatMessage().getFileTransData();
                if (fileData == null) {
                    return;
                }
                // A vCard is checked first and returns, so it never also gets save to contacts.
                if (fileData.isVcard()) {
                    setItemVisible(278925329, true);
                    return;
                }
                int fileType = fileData.getFileType();
                if (fileType == 1002 || fileType == 1020) {
                    setItemVisible(278925328, true);
                }
            }
        }

        private void updateCopyAndForwardItems(Integer[] positions) {
            Cursor cursor = RcsGroupChatComposeMessageFragment.this.messageAdapter.getCursor();
            // The scan runs only when the cursor sits on a valid row and at least one position is
            // selected. Otherwise the items keep whatever updateSelectionItems set just before.
            if (cursor != null && !cursor.isClosed() && !cursor.isBeforeFirst() && !cursor.isAfterLast()
                    && positions != null && positions.length != 0) {
                // The adapter's cursor is shared, so its row is saved here and restored after the
                // loop. Code reading the current row afterwards then sees the same row as before.
                int originalPosition = cursor.getPosition();
                boolean isUncopyable = false;
                boolean canForward = true;
                for (Integer positionValue : positions) {
                    int position = positionValue;
                    GroupChatAdapter adapter = RcsGroupChatComposeMessageFragment.this.messageAdapter;
                    CancelableMessage message;
                    if (adapter != null) {
                        message = adapter.getItemAt(position, cursor);
                    } else {
                        message = null;
                    }
                    // Once canForward turns false it stays false, because later rows skip this
                    // check. A vCard file never clears it, whatever its file type.
                    if (message != null && message.getChatMessage() instanceof RcsChatMessage && canForward) {
                        RcsFileTransMessageData fileData = message.getChatMessage().getFileTransData();
                        if (fileData != null && !fileData.isVcard()) {
                            canForward = MessageTypeUtils.isSupportedFileType(fileData.getFileType());
                        }
                    }
                    // Reassigned on every pass, so the value after the loop reflects the last
                    // selected position only.
                    cursor.moveToPosition(position);
                    isUncopyable = isTemporaryOrPostMessage(MessageTypeUtils.getMessageType(cursor),
                            MessageTypeUtils.getStatus(cursor,
                                    RcsGroupChatComposeMessageFragment.this.messageAdapter.getTypeColumn()));
                }
                cursor.moveToPosition(originalPosition);
                // Copy text (278925319) needs a non-empty selection. Select text to copy
                // (278925343) additionally needs exactly one position.
                setItemEnabled(278925319, positions.length > 0 && !isUncopyable);
                setItemEnabled(278925343, positions.length == 1 && !isUncopyable);
                // With multi-forward on, forward needs every checked file type supported and no
                // more positions than MmsConfig.getMaxForwardCount(). Without it, forward stays on
                // only if it was already enabled and the selection is a single item or copyable.
                if (MmsConfig.isRcsMultiForwardEnabled()) {
                    RcsGroupChatComposeMessageFragment.this.contextMenuHandler.setItemEnabled(278925316,
                            canForward && MmsConfig.getMaxForwardCount() >= positions.length);
                } else {
                    RcsGroupChatComposeMessageFragment.this.contextMenuHandler.setItemEnabled(278925316,
                            (positions.length <= 1 || !isUncopyable) && isItemEnabled(mOptionMenu, 278925316));
                }
                RcsGroupChatComposeMessageFragment.this.contextMenuHandler.setItemEnabled(278925318, canForward);
            }
        }

        /**
         * The menu is cleared only when both it and the list exist. The return value tells the
         * caller whether that happened.
         */
        public boolean clearMenuIfReady() {
            Menu optionMenu = this.mOptionMenu;
            if (optionMenu != null && RcsGroupChatComposeMessageFragment.this.messageRecyclerView != null) {
                optionMenu.clear();
                return true;
            }
            return false;
        }

        /**
         * A null menu or an id absent from it counts as disabled.
         */
        public boolean isItemEnabled(Menu menu, int itemId) {
            if (menu == null) {
                return false;
            }
            MenuItem item = menu.findItem(itemId);
            return item != null && item.isEnabled();
        }

        /**
         * Returns this so the call can be chained.
         */
        public GroupChatActionBarHelper withOptionMenu(Menu optionMenu) {
            this.mOptionMenu = optionMenu;
            return this;
        }

        @Override
        public boolean onCustomMenuItemClick(MenuItem item) {
            return onOptionsItemSelected(item);
        }

        public boolean onOptionsItemSelected(MenuItem item) {
            // The message is resolved only for a single selection and is null otherwise. Cases
            // that need one item return early on null.
            Integer[] positions = RcsGroupChatComposeMessageFragment.this.messageRecyclerView.getRecorder()
                    .getSelection().getPositions();
            CancelableMessage message;
            if (positions != null && positions.length == 1) {
                long itemId = RcsGroupChatComposeMessageFragment.this.messageRecyclerView.getListAdapter(false)
                        .getItemId(positions[0]);
                int position = positions[0];
                GroupChatAdapter adapter = RcsGroupChatComposeMessageFragment.this.messageAdapter;
                message = adapter.getItemAt(position, adapter.getCursor());
                // A single selection whose row cannot be loaded ends the click without acting and
                // without leaving edit mode.
                if (message == null) {
                    CspLog.d("RcsGroupChatComposeMessageFragment",
                            "Cannot load groupchat message item for position = " + position + ", msgId = " + itemId);
                    return true;
                }
            } else {
                message = null;
            }
            if (item == null) {
                return true;
            }
            switch (item.getItemId()) {
                case 278925313:
                    {
                        // toggle select all
                        boolean selectAll = !RcsGroupChatComposeMessageFragment.this.allChecked;
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView.setAllSelected(selectAll);
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView.setAllSelectedPosition(selectAll);
                        RcsGroupChatComposeMessageFragment.this.messageAdapter.notifyDataSetChanged();
                        return true;
                    }
                case 278925315:
                    {
                        // delete
                        RcsGroupChatComposeMessageFragment.this.sendComposeMessageStopPlayBroadcast();
                        MusicFilePlayer.stopPlaying();
                        // The action mode is set before performMenuAction so that it is already in
                        // place when the action runs. It is 0 for delete and 1 for favorite.
                        RcsGroupChatComposeMessageFragment.this.actionMode = 0;
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView.performMenuAction(278925315);
                        return true;
                    }
                case 278925316:
                    {
                        // forward
                        if (MmsConfig.isRcsMultiForwardEnabled()) {
                            if (RcsGroupChatComposeMessageFragment.this.messageRecyclerView.getRecorder() == null) {
                                return true;
                            }
                            Integer[] selectedPositions = RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                    .getRecorder().getSelection().getPositions();
                            Cursor cursor = RcsGroupChatComposeMessageFragment.this.messageAdapter.getCursor();
                            if (RcsGroupChatComposeMessageFragment.this.hasResendableMessage(cursor, selectedPositions,
                                    RcsGroupChatComposeMessageFragment.this.messageAdapter)) {
                                ForwardMessageUtils.forwardRcsMessages(RcsGroupChatComposeMessageFragment.this.getActivity(),
                                        RcsGroupChatComposeMessageFragment.this.buildForwardMessageItems(), 2,
                                        RcsGroupChatComposeMessageFragment.this.getForwardConversationInfo());
                            } else if (RcsGroupChatComposeMessageFragment.hasNonTextMessages(cursor, selectedPositions,
                                    RcsGroupChatComposeMessageFragment.this.messageAdapter)) {
                                Toast.makeText(RcsGroupChatComposeMessageFragment.this.getActivity(),
                                        com.hihonor.mms.R.string.smart_sms_share_unsupported, Toast.LENGTH_SHORT).show();
                            } else {
                                ForwardMessageUtils.forwardMessages(RcsGroupChatComposeMessageFragment.this.getActivity(),
                                        RcsGroupChatComposeMessageFragment.this.buildForwardMessageItems(), 2,
                                        RcsGroupChatComposeMessageFragment.this.getForwardConversationInfo());
                            }
                            return true;
                        }
                        // Without multi-forward, the selection checks are tried in this order, and
                        // the first that succeeds decides how forwarding happens.
                        if (RcsGroupChatComposeMessageFragment.this.processSelectedMessages(positions,
                                RcsGroupChatComposeMessageFragment.this.messageAdapter.getCursor())) {
                            RcsGroupChatComposeMessageFragment.this.forwardMessage();
                            break;
                        }
                        if (RcsGroupChatComposeMessageFragment.this.processSelectedMessagesWithCursor(positions,
                                RcsGroupChatComposeMessageFragment.this.messageAdapter.getCursor())) {
                            RcsGroupChatComposeMessageFragment.this.sendForwardNotice();
                            break;
                        }
                        RcsGroupChatComposeMessageFragment.this.forwardSelectedText();
                        break;
                    }
                case 278925318:
                    {
                        // favorite
                        RcsGroupChatComposeMessageFragment.this.actionMode = 1;
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView.performMenuAction(278925318);
                        break;
                    }
                case 278925319:
                    {
                        // copy text
                        Context context = RcsGroupChatComposeMessageFragment.this.getContext();
                        ClipboardUtils.copyText(context, RcsGroupChatComposeMessageFragment.this.getSelectedMessageBodies(
                                RcsGroupChatComposeMessageFragment.this.messageRecyclerView.getRecorder()
                                        .getSelection().getPositions(),
                                RcsGroupChatComposeMessageFragment.this.messageAdapter));
                        break;
                    }
                case 278925321:
                    // resend
                    StatisticalHelper.reportEvent(MmsApp.getApplication(), 2239);
                    RcsGroupChatComposeMessageFragment.this.showResendDialog(message);
                    break;
                case 278925326:
                    {
                        // copy to sdcard
                        if (message == null) {
                            return true;
                        }
                        RcsChatMessage chatMessage = message.getChatMessage();
                        if (chatMessage != null) {
                            RcsGroupChatComposeMessageFragment.this.copyToSdcard(chatMessage);
                        }
                        break;
                    }
                case 278925328:
                    // save to contacts
                    if (message != null && message.getChatMessage() != null) {
                        message.getChatMessage().saveToContacts();
                    }
                    break;
                case 278925329:
                    // view vcard details
                    if (message != null && message.getChatMessage() != null) {
                        message.getChatMessage().viewVcardDetails();
                    }
                    break;
                case 278925334:
                    // delivery report
                    if (message == null) {
                        return true;
                    }
                    RcsGroupChatComposeMessageFragment.this.openDeliveryReport(message.getGroupId(),
                            message.getMessageDate());
                    break;
                case 278925343:
                    // select text to copy
                    if (message == null) {
                        CspLog.d("RcsGroupChatComposeMessageFragment",
                                "MENU_ID_SELECT_TEXT_COPY msgItem == null");
                        return true;
                    }
                    RcsGroupChatComposeMessageFragment.this.copyMessageText(message);
                    break;
                case 278927472:
                    // share
                    if (message != null) {
                        RcsGroupChatComposeMessageFragment.this.forwardRcsMessage(message);
                    }
                    break;
                default:
                    break;
            }
            // Every case that breaks out of the switch leaves edit mode here. Cases that return
            // directly keep the selection.
            if (RcsGroupChatComposeMessageFragment.this.messageRecyclerView.isInEditMode()) {
                RcsGroupChatComposeMessageFragment.this.messageRecyclerView.exitEditMode();
            }
            return true;
        }

        public boolean onPrepareOptionsMenu() {
            MultiModeRecycleView view = RcsGroupChatComposeMessageFragment.this.messageRecyclerView;
            // Outside edit mode the menu is left untouched and false is returned.
            if (view == null || !view.isInEditMode()) {
                return false;
            }
            buildOptionMenu();
            switchToEdit(true);
            RcsGroupChatComposeMessageFragment.this.messageRecyclerView.updateActionBar();
            RcsGroupChatComposeMessageFragment.this.setCustomMenuClickListener();
            return true;
        }

        public void switchToEdit(boolean keepMenu) {
            if (!keepMenu) {
                clear();
            }
            // The order matters. Selection-wide items are set first, then all single-item items
            // are hidden, and only a single selection below may show some of them again.
            Integer[] positions = RcsGroupChatComposeMessageFragment.this.messageRecyclerView.getRecorder()
                    .getSelection().getPositions();
            updateSelectionItems(positions);
            hideSingleItemMenus(positions);
            // Everything after this applies only when exactly one message is selected. An empty
            // selection or several messages stop here.
            if (positions.length != 1) {
                return;
            }
            long itemId = RcsGroupChatComposeMessageFragment.this.messageRecyclerView.getListAdapter(false)
                    .getItemId(positions[0]);
            // normalize the list item id back to the message id
            if (itemId > 0L) {
                if (itemId > Integer.MAX_VALUE) {
                    itemId -= Integer.MAX_VALUE;
                }
            } else {
                itemId = -itemId;
            }
            int position = positions[0];
            GroupChatAdapter adapter = RcsGroupChatComposeMessageFragment.this.messageAdapter;
            CancelableMessage message = adapter.getItemAt(position, adapter.getCursor());
            if (message == null) {
                CspLog.d("RcsGroupChatComposeMessageFragment",
                        "Cannot load message item for position = " + position + ", msgId = " + itemId);
                return;
            }
            // Resend is shown only for an outgoing failed message once the draft is loaded. It is
            // disabled when the screen is active but compose is off, or when the group status is
            // invalid; the && binds before the ||.
            if (message.isOutgoingMessage() && message.isFailedMessage()
                    && RcsGroupChatComposeMessageFragment.this.isDraftLoaded) {
                setItemVisible(278925321, true);
                if (RcsGroupChatComposeMessageFragment.this.isActiveState()
                        && !RcsGroupChatComposeMessageFragment.this.isComposeEnabled()
                        || RcsGroupChatComposeMessageFragment.this.isInvalidGroupStatus()) {
                    setItemEnabled(278925321, false);
                } else {
                    setItemEnabled(278925321, true);
                }
            }
            updateCopyToSdcardItem(message);
            // The delivery report is hidden when the feature config hides it or the account is
            // ready. Otherwise it depends on the message type, and types other than 4 and 100
            // leave it hidden.
            if (!RcsFeatureConfig.isDeliveryReportHidden() && !RcsGroupChatComposeMessageFragment.this.accountReady) {
                if (message.getType() == 4) {
                    // For type 4 the report shows when the message was delivered or read. When
                    // neither holds it shows, disabled, only for a failed message.
                    if (!message.isDelivered() && !message.isRead()) {
                        if (message.isFailedMessage()) {
                            setItemVisible(278925334, true);
                            setItemEnabled(278925334, false);
                        }
                    } else {
                        setItemVisible(278925334, true);
                    }
                } else if (message.getType() == 100) {
                    CspLog.i("RcsGroupChatComposeMessageActivity", "Group filetrans :" + message.isDelivered());
                    if (message.isDelivered() || message.isFileDelivered()) {
                        setItemVisible(278925334, true);
                        setItemEnabled(278925334, true);
                    }
                }
            } else {
                setItemVisible(278925334, false);
            }
            // A type-6 message hides share and forces forward on, even if earlier steps disabled
            // it.
            if (MessageTypeUtils.getMessageType(message.cursor) == 6) {
                setItemVisible(278927472, false);
                setItemEnabled(278925316, true);
            }
            updateContactItems(message);
        }

        /**
         * Statuses 100, 101, 110 and 111, or message type 6, make a message count as uncopyable.
         */
        private boolean isTemporaryOrPostMessage(long msgType, int status) {
            return status == 100 || status == 101 || status == 110 || status == 111 || msgType == 6L;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {}
    }
}
