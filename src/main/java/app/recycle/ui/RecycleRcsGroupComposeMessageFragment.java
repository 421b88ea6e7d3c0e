/*
 * Shows the messages of one recycled group chat thread and lets the user restore or permanently
 * delete them, with the bottom compose area hidden. loadGroupInfo reads the group row and its
 * conversation thread from the intent and sets threadId, groupId, conversationId and draft flags
 * that later queries and dialogs use. Message queries run by thread id through the shared
 * queryHandler, and onCursorLoaded either caches the result or leaves the screen once it is empty.
 * A long press enters edit mode. Its restore and delete actions end by exiting edit mode and
 * reloading, and the options menu follows that mode.
 */
package app.recycle.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.DialogStyler;
import com.android.rcs.ui.GroupChatAdapter;
import com.android.rcs.ui.RcsGroupChatComposeMessageFragment;
import com.android.rcs.ui.RcsGroupChatMessageRecyclerView;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.SplitActionMenu;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.recycle.RecycleListActivity;
import com.hihonor.recycle.RecycleRcsGroupComposeMessageActivity;

import java.util.List;

import app.file.DimensionUtils;
import app.rcs.api.RcsConfig;
import app.message.MessageUris;
import app.rcs3.FeatureFlags;
import app.recycle.data.ConversationManager;
import app.sms.recycle.RecycleUtils;
import localsearch.QueryUtils;
import safe.util.SafeInterfaceUtils;

public class RecycleRcsGroupComposeMessageFragment extends RcsGroupChatComposeMessageFragment {

    private static final String TAG = "RecycleRcsGroupComposeMessageFragment";

    /**
     * Both the restore and the delete callbacks end here, so the list is queried again after rows
     * were removed from the thread. The edit-mode exit is skipped when there is no recycler view
     * or it is not editing.
     */
    private void exitEditModeAndRefresh() {
        if (messageRecyclerView != null && messageRecyclerView.isInEditMode()) {
            messageRecyclerView.exitEditMode();
        }
        reloadMessages();
    }

    /**
     * Asks for confirmation before clearing the whole thread. Without a context no dialog can be
     * built, so it only logs and returns.
     */
    private void confirmDeleteMessages() {
        if (getContext() == null) {
            CspLog.d(TAG, "confirmDeleteMessages context is null!");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.recycle_clear_title));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.recycle_dialog_clear_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Deletes the thread row asynchronously under token 9703.
                // ContentUris.withAppendedId adds threadId as the last path segment, so threadId
                // 42 targets threadsUri/42. The cache entry is then dropped by conversationId,
                // which comes from a separate threads lookup in loadGroupInfo and is not
                // necessarily equal to threadId.
                queryHandler.startDelete(9703, 0, ContentUris.withAppendedId(MessageUris.threadsUri, threadId), null, null);
                Conversation.removeFromCache(conversationId);
                // The clear event is reported once the delete has been queued, not once it has
                // finished.
                RecycleUtils.reportClearEventTo(getContext(), 2395, 0);
            }
        });
        // The negative button has no listener, so pressing it only closes the dialog.
        builder.setNegativeButton(R.string.no, null);
        AlertDialog dialog = builder.show();
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. Colouring comes after
        // show() because an AlertDialog creates its buttons only when it is shown.
        DialogStyler.setButtonColor(dialog, -1,
                getResources().getColor(R.color.color_error, getContext().getTheme()));
        DialogStyler.setButtonColor(dialog, -2,
                getContext().getResources().getColor(R.color.magic_dialog_alert_button_text, getContext().getTheme()));
    }

    /**
     * Hides the split action bar only when split mode is off, the screen is in landscape and the
     * app is not in multi-window mode. A full-screen landscape phone gives GONE, and the same
     * phone in multi-window keeps VISIBLE. onPrepareOptionsMenu repeats this same calculation.
     */
    private void updateSplitLayout() {
        boolean isNeedHiddenSecondPane = !HwMessageUtils.isSplitOn() && isInLandscape()
                && !isInMultiWindowMode();
        if (this.splitActionBar != null) {
            this.splitActionBar.setVisibility(isNeedHiddenSecondPane ? View.GONE : View.VISIBLE);
        }
        if (this.actionBar != null) {
            this.actionBar.setSplitBarHidden(isNeedHiddenSecondPane);
        }
    }

    @Override
    protected void updateImmersionVisibility() {
        // This fragment hides the bottom immersion area in three places: here, in
        // onActivityCreated and in updateComposeLayout.
        if (bottomImmersionParent != null) {
            bottomImmersionParent.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupEditModeListener() {
        // Registers the recycle listener only when the recycler view exists. Without one, restore
        // and delete requests from edit mode get no handler.
        if (messageRecyclerView != null) {
            messageRecyclerView.setOnRecycleEditModeListener(new RcsGroupChatMessageRecyclerView.EditModeListener() {
                private void deleteMessages(List<Long> msgIds) {
                    // Hands the delete and the refresh to getAsyncDialog().runAsync as two
                    // separate runnables, together with the deleting-messages string.
                    getAsyncDialog().runAsync(new Runnable() {
                        @Override
                        public void run() {
                            // An empty id list skips the database call, but the refresh runnable
                            // is still handed over.
                            if (msgIds.size() > 0) {
                                ConversationManager.getInstance().deleteFromThread(threadId, msgIds);
                            }
                        }
                    }, () -> {
                        refreshAfterDelete();
                    }, R.string.deleting_messages_Toast);
                }

                private void refreshAfterDelete() {
                    exitEditModeAndRefresh();
                }

                private void onDeleteConfirmed(List msgIds, DialogInterface dialog,
                                               int which) {
                    // Only a positive-button press (-1, DialogInterface.BUTTON_POSITIVE) starts
                    // the delete. The dialog is dismissed in every case when it is not null.
                    if (which == -1) {
                        deleteMessages(msgIds);
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                // Marks the ids as restored before deleteFromThread removes them from this thread,
                // and both calls use the same threadId. An empty list skips both calls.
                private void removeMessagesFromThread(List<Long> list) {
                    if (list.size() > 0) {
                        ConversationManager.getInstance().markMessagesRestored(list, threadId);
                        ConversationManager.getInstance().deleteFromThread(threadId, list);
                    }
                }

                private void refreshAfterRestore() {
                    exitEditModeAndRefresh();
                }

                @Override
                public void onRestoreRequested(List<Long> msgIdList) {
                    // Uses the same two-runnable pattern as the delete path, with the
                    // restoring-messages string.
                    getAsyncDialog().runAsync(() -> {
                        removeMessagesFromThread(msgIdList);
                    }, () -> {
                        refreshAfterRestore();
                    }, R.string.restoring_messages_toast);
                }

                @Override
                public void onDeleteRequested(final List<Long> msgIds) {
                    // This check also guards the getSelectedMsgItemsSize call that builds the
                    // message below.
                    if (messageRecyclerView == null) {
                        CspLog.d(TAG, "deleteMessage mMsgRecyclerView is null");
                        return;
                    }
                    CspLog.i(TAG, "deleteMessage msgIds size:" + msgIds.size());
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    // When allChecked is set, the dialog shows the whole-thread clear title.
                    // Otherwise the count from the recycler view, not the size of msgIds, picks
                    // the text: 3 selected items give the plural title and 1 gives the singular.
                    builder.setMessage(allChecked ? getResources().getString(R.string.recycle_clear_title)
                            : getResources().getString(messageRecyclerView.getSelectedMsgItemsSize() > 1
                            ? R.string.recycle_clear_selected_title_plural
                            : R.string.recycle_clear_selected_title));
                    builder.setCancelable(true);
                    // Confirming hands the same msgIds to onDeleteConfirmed together with the
                    // button that was pressed.
                    builder.setPositiveButton(R.string.recycle_dialog_clear_confirm, (dialog, which) -> onDeleteConfirmed(msgIds, dialog, which));
                    builder.setNegativeButton(R.string.no, null);
                    AlertDialog dialog = builder.show();
                    DialogStyler.setButtonColor(dialog, -1,
                            getResources().getColor(R.color.color_error, getContext().getTheme()));
                    DialogStyler.setButtonColor(dialog, -2,
                            getResources().getColor(R.color.magic_dialog_alert_button_text,
                                    getContext().getTheme()));
                }
            });
        }
    }

    @Override
    public void setEditorFocus(boolean hasFocus) {
        // Acts only inside RecycleListActivity with dual pane enabled, and does nothing in any
        // other host. On a full fold screen the parent's focus handling runs. Otherwise the
        // activity's content background is updated instead.
        if (getActivity() instanceof RecycleListActivity && MmsConfig.isDualPaneEnabled()) {
            if (HwMessageUtils.isFullFoldScreen()) {
                super.setEditorFocus(hasFocus);
            } else {
                ((RecycleListActivity) getActivity()).updateContentBackground(true);
            }
        }
    }

    @Override
    protected boolean loadGroupInfo(Intent intent) {
        // Reads both keys from the intent. The thread id defaults to 0 when it is absent.
        groupId = SafeInterfaceUtils.getIntentStringExtra(intent, "bundle_group_id");
        threadId = SafeInterfaceUtils.getIntentLongExtra(intent, "bundle_group_thread_id", 0L);
        CspLog.i(TAG,
                "initGroupInfo mGroupID = "
                        + groupId + ", mThreadID = " + threadId);
        Cursor groupCursor = null;
        Cursor threadCursor = null;
        int silentType = 0;
        // At least one key is needed: a non-empty group id or a non-zero thread id. With neither,
        // the method returns false without querying.
        if ((!TextUtils.isEmpty(groupId)) || threadId != 0) {
            try {
                // When groupId is not null the group is looked up by name, otherwise by thread_id.
                if (groupId != null) {
                    groupCursor = QueryUtils.query(getContext(), MessageUris.groupsUri,
                            null, "name = ?", new String[]{groupId}, null);
                } else {
                    groupCursor = QueryUtils.query(getContext(), MessageUris.groupsUri, null,
                            "thread_id = ?", new String[]{String.valueOf(threadId)}, null);
                }
                // getColumnIndexOrThrow throws if any of the seven columns is missing. The generic
                // catch below then logs it, and the method goes on to the group id check.
                if (groupCursor != null) {
                    int columnThreadId = groupCursor.getColumnIndexOrThrow("thread_id");
                    int columnName = groupCursor.getColumnIndexOrThrow("name");
                    int columnSubject = groupCursor.getColumnIndexOrThrow("subject");
                    int columnServerSubject = groupCursor.getColumnIndexOrThrow("server_subject");
                    int columnStatus = groupCursor.getColumnIndexOrThrow("status");
                    int columnSilent = groupCursor.getColumnIndexOrThrow("is_groupchat_notify_silent");
                    int columnOwnerAddr = groupCursor.getColumnIndexOrThrow("owner_addr");
                    // Only the first row is read. Its thread_id and name overwrite the values
                    // taken from the intent.
                    if (groupCursor.moveToFirst()) {
                        threadId = groupCursor.getInt(columnThreadId);
                        groupId = groupCursor.getString(columnName);

                        // server_subject is preferred in server group mode. An empty value falls
                        // back to subject.
                        if (FeatureFlags.isServerGroupMode()) {
                            draftText = groupCursor.getString(columnServerSubject);
                        }
                        if (TextUtils.isEmpty(draftText)) {
                            draftText = groupCursor.getString(columnSubject);
                        }

                        groupStatus = groupCursor.getInt(columnStatus);
                        silentType = groupCursor.getInt(columnSilent);
                        // accountReady records whether groupId is a mass id, and it feeds the
                        // draft rule below.
                        accountReady = Contact.getHwCustContact().isMassId(groupId);
                        // draftSuppressed starts from the stored status. The server-group rule
                        // below can only set it to true, never clear it.
                        draftSuppressed = RcsConfig.isInvalidStatus(groupCursor.getInt(columnStatus));
                        // In server group mode without server group support, drafts are suppressed
                        // for every group that is not a mass id, whatever its stored status.
                        if (FeatureFlags.isServerGroupMode()) {
                            if (!FeatureFlags.isServerGroupSupported()) {
                                if (!accountReady) {
                                    draftSuppressed = true;
                                }
                            }
                        }
                        // groupDisabled is true only for status 33.
                        groupDisabled = (groupCursor.getInt(columnStatus) == 33);
                        ownerAddress = groupCursor.getString(columnOwnerAddr);
                    }
                }

                // Look up the conversation thread that belongs to this group.
                String[] proj = new String[]{"_id"};
                // Matches recipient_ids against groupId as it stands after the group query, so a
                // name read from the group row takes the place of the intent's value.
                String[] args = new String[]{groupId};
                threadCursor = QueryUtils.query(getContext(),
                        MessageUris.threadsUri, proj, "recipient_ids=?", args, null);
                if (threadCursor != null) {
                    int colID = threadCursor.getColumnIndexOrThrow("_id");
                    if (threadCursor.moveToFirst()) {
                        // conversationId is the threads _id for this group. confirmDeleteMessages
                        // and onCursorLoaded use it, while the message queries use threadId.
                        conversationId = threadCursor.getLong(colID);
                        CspLog.i(TAG, "GroupInfo mRcsThreadId = " + conversationId);
                    }
                }
            } catch (SQLiteException e) {
                CspLog.d(TAG, "initGroupInfo SQLiteException");
            } catch (Exception e) {
                CspLog.d(TAG, "initGroupInfo Exception");
            } finally {
                if (groupCursor != null) {
                    groupCursor.close();
                }
                if (threadCursor != null) {
                    threadCursor.close();
                }
            }
            // Returns false when no group id was found, for example when the intent had only a
            // thread id and no group row matched it.
            if (TextUtils.isEmpty(groupId)) {
                CspLog.d(TAG, "initGroupInfo group id is empty");
                return false;
            }
            // hasGroupTopic is set to true only when the silent value read is positive. Nothing
            // here resets it to false.
            if (silentType > 0) {
                hasGroupTopic = true;
            }
            CspLog.i(TAG, "initGroupInfo mIsAllowable = " + hasGroupTopic + ";" +
                    "thread_id = " + threadId);
            return true;
        }

        return false;
    }

    @Override
    protected String getGroupTitle() {
        // Builds the title from groupId as loadGroupInfo left it.
        return DimensionUtils.getGroupDisplayName(getContext(), groupId);
    }

    @Override
    protected GroupChatActionBarHelper createContextMenuHelper() {
        // exitEditUpdate and onPrepareOptionsMenu cast contextMenuHandler to
        // RecycleOptionsMenuCallback, so they rely on it being the helper built here.
        return new RecycleOptionsMenuCallback();
    }

    @Override
    protected GroupChatAdapter createAdapter() {
        // Created with no cursor and with selection enabled.
        return new RecycleMessageCursorAdapter(getContext(), null,
                messageRecyclerView, true, this);
    }

    @Override
    protected MultiSelectController createItemLongClickListener() {
        return new RecycleItemLongClickListener();
    }

    @Override
    protected void queryGroupMembers() {
        // Cancels any member query still pending under token 9528 before queuing a new one. Only
        // rcs_id and nickname are fetched, and an SQLiteException is logged, not thrown.
        queryHandler.cancelOperation(9528);
        try {
            queryHandler.startQuery(9528, null, MessageUris.membersUri,
                    new String[]{"rcs_id", "nickname"},
                    "thread_id = ?", new String[]{String.valueOf(threadId)}, null);
        } catch (SQLiteException e) {
            QueryUtils.logError(getContext(), e);
        }
    }

    @Override
    protected void exitEditUpdate() {
        Activity activity = getActivity();
        // The left pane is uncovered only when the host is a ConversationList whose left side is
        // covered. Other hosts skip this step.
        if (activity instanceof ConversationList) {
            ConversationList conversationList = (ConversationList) activity;
            if (conversationList.isLeftCovered()) {
                conversationList.showOrHideLeftCover();
            }
        }
        // Recalculates the split bar, rebuilds the menu in its non-edit form and resets the
        // display state. The action bar then hides up navigation and overflow.
        updateSplitLayout();
        ((RecycleOptionsMenuCallback) contextMenuHandler).setFullScreenMode(false);
        setDisplayStateIDLEAndSetPaddingZero();
        actionBar.setUpNavigationVisible(false);
        actionBar.setOverflowVisible(false);
        actionBar.setNavigationContentDescription(getString(R.string.up_navigation));
    }

    @Override
    protected void reloadMessages() {
        // reloadMessages and startMsgListQuery run the same date-ordered query under different
        // tokens, 9526 and 9527, so cancelling one leaves the other pending.
        queryHandler.cancelOperation(9526);
        if (messageAdapter != null) {
            messageAdapter.setThreadId(threadId);
        }
        try {
            // The sort order "date" gives ascending dates, the SQL default.
            queryHandler.startQuery(9526, null, MessageUris.messagesUri, null,
                    "thread_id = ?", new String[]{String.valueOf(threadId)}, "date");
        } catch (SQLiteException e) {
            CspLog.i(TAG, "startMsgListQueryAfterDelete : error");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (bottomImmersionParent != null) {
            bottomImmersionParent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing is skipped only when the context is a ConversationList in split mode and the
        // menu is not a SplitActionMenu. In every other case the handler is bound to this menu and
        // cleared, provided the handler exists.
        boolean isNeedHiddenSecondPane = getContext() instanceof ConversationList
                && HwMessageUtils.isSplitOn() && !(menu instanceof SplitActionMenu);
        if (contextMenuHandler != null && !isNeedHiddenSecondPane) {
            contextMenuHandler.withOptionMenu(menu).clear();
        }
    }

    @Override
    protected void startMsgListQuery() {
        // Differs from reloadMessages only in its token and in logging errors through
        // QueryUtils.logError.
        queryHandler.cancelOperation(9527);
        if (messageAdapter != null) {
            messageAdapter.setThreadId(threadId);
        }
        try {
            queryHandler.startQuery(9527, null, MessageUris.messagesUri, null,
                    "thread_id = ?", new String[]{String.valueOf(threadId)}, "date");
        } catch (SQLiteException e) {
            QueryUtils.logError(getContext(), e);
        }
    }

    @Override
    protected void onCursorLoaded(Cursor cursor) {
        // Leave the screen once the recycled thread has no messages left.
        if (conversationId > 0 && cursor != null && cursor.getCount() == 0
                && !isEditorActive()) {
            // The cached Conversation loses its thread id and its draft state before the host is
            // asked to go back.
            final Conversation conv = Conversation.get(getContext(), conversationId, false);
            conv.clearThreadId();
            conv.setDraftState(false);
            // Each known host has its own back call, and RecycleListActivity also updates its
            // fragment state. Any other host only logs, and the empty cursor is then neither
            // cached nor handed on.
            if (getActivity() instanceof RecycleRcsGroupComposeMessageActivity) {
                ((RecycleRcsGroupComposeMessageActivity) getActivity()).onBackInvokedCallback();
            } else if (getActivity() instanceof RecycleListActivity) {
                ((RecycleListActivity) getActivity()).onBackInvokedCallback();
                ((RecycleListActivity) getActivity()).updateFragmentState();
            } else {
                CspLog.d(TAG, "invalid activity");
            }
        } else {
            // An empty cursor is also cached here when conversationId is 0 or the editor is
            // active.
            this.cursor = cursor;
            onCursorCached();
        }
    }

    @Override
    protected void showMessageMenuForGroup() {
    }

    @Override
    protected void updateComposeLayout() {
        if (bottomImmersionParent != null) {
            bottomImmersionParent.setVisibility(View.GONE);
        }
    }

    /**
     * Long-press handler that enters multi-select mode with the pressed row already selected. It
     * returns true on every path, so the press is always consumed.
     */
    protected class RecycleItemLongClickListener extends MultiSelectController {
        protected RecycleItemLongClickListener() {
            super();
        }

        @Override
        public boolean onItemLongClick(@NonNull View view, int position, long id) {
            if (messageRecyclerView == null) {
                CspLog.d(TAG, "onItemLongClick mMsgRecyclerView is null");
                return true;
            }

            // When edit mode is already on, nothing changes.
            if (messageRecyclerView.isInEditMode()) {
                return true;
            }

            // Stores the adapter position, not a database id. The recorder keeps the position
            // and, apart from it, the adapter's id of the row.
            defaultMessageId = position;
            // The display state is set before the item type check, so it is already set even when
            // a notice row returns early below.
            messageRecyclerView.setDisPlayState(4);
            int itemType = -1;
            if (messageAdapter != null) {
                Cursor cursor = messageAdapter.getCursor();
                if (cursor != null) {
                    // Saves the cursor position and restores it after reading the type, so the
                    // adapter's cursor stays where it was. itemType stays -1 when there is no
                    // cursor.
                    int current = cursor.getPosition();
                    cursor.moveToPosition(defaultMessageId);
                    itemType = messageAdapter.getItemType(cursor);
                    cursor.moveToPosition(current);
                }
                // Notice items cannot be selected for editing.
                if (itemType == 0
                        || itemType == 3) {
                    CspLog.i(TAG, "onItemLongClick(),is notice message do not need enter edit mode");
                    return true;
                }
            }
            // The same adapter position is recorded four times: as the selected item, as checked,
            // and in the recorder as a position and as an item id.
            messageRecyclerView.enterEditMode(1);
            messageRecyclerView.setItemSelected(defaultMessageId);
            messageRecyclerView.setItemChecked(defaultMessageId, true);
            messageRecyclerView.getRecorder().addPosition(defaultMessageId);
            // getIdProvider(false) turns the position into the id that is stored beside it.
            messageRecyclerView.getRecorder().addItemId(
                    messageRecyclerView.getIdProvider(false)
                            .getItemId(defaultMessageId));
            return true;
        }
    }

    /**
     * Builds the options menu: restore and delete while selecting, and a clear-all entry
     * otherwise.
     */
    private class RecycleOptionsMenuCallback extends GroupChatActionBarHelper {
        private RecycleOptionsMenuCallback() {
            super();
        }

        public void setFullScreenMode(boolean recoverModeVisible) {
            // The fragment's reset menu is applied between two clear() calls before the entries
            // below are added, and refreshMenu then shows the result.
            clear();
            resetOptionMenu(RecycleRcsGroupComposeMessageFragment.this.getResetMenu());

            clear();
            if (recoverModeVisible) {
                // Edit mode adds restore, delete (id 278925442) and addMenuChoice(false).
                addMenu(R.id.menu_select_recovery, R.string.menu_select_recovery, getDrawableId(R.id.menu_select_recovery, false));
                addMenu(278925442, R.string.delete, getDrawableId(278925442, false));
                addMenuChoice(false);
            } else {
                // Clear-all is added unless split mode is on and the screen is a full fold screen.
                // With split mode on, a non-fold device still gets it.
                if (!HwMessageUtils.isSplitOn() || !HwMessageUtils.isFullFoldScreen()) {
                    addMenu(R.id.menu_item_clear_all, R.string.menu_cell_delete_all, getDrawableId(R.id.menu_item_clear_all, false));
                }
            }
            RecycleRcsGroupComposeMessageFragment.this.refreshMenu();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Restore and delete go to performMenuAction with their item id, and clear-all opens
            // confirmDeleteMessages. 278925313 goes to the parent, and any other id is consumed
            // with no action.
            switch (item.getItemId()) {
                case R.id.menu_select_recovery:
                case 278925442:
                    if (messageRecyclerView != null) {
                        messageRecyclerView.performMenuAction(item.getItemId());
                    }
                    return true;
                case R.id.menu_item_clear_all:
                    confirmDeleteMessages();
                    return true;
                case 278925313:
                    return super.onOptionsItemSelected(item);
            }
            return true;
        }

        @Override
        public boolean onPrepareOptionsMenu() {
            // Uses the same split-bar rule as updateSplitLayout, then rebuilds the menu for the
            // current mode. A null recycler view counts as not editing.
            boolean isNeedHiddenSecondPane = !HwMessageUtils.isSplitOn() && isInLandscape()
                    && !isInMultiWindowMode();
            if (splitActionBar != null) {
                splitActionBar.setVisibility(isNeedHiddenSecondPane ? View.GONE : View.VISIBLE);
            }
            if (actionBar != null) {
                actionBar.setSplitBarHidden(isNeedHiddenSecondPane);
            }
            boolean isFullScreen = messageRecyclerView != null && messageRecyclerView.isInEditMode();
            ((RecycleOptionsMenuCallback) contextMenuHandler).setFullScreenMode(isFullScreen);
            if (messageRecyclerView != null) {
                messageRecyclerView.refreshEditState();
            }
            RecycleRcsGroupComposeMessageFragment.this.setCustomMenuClickListener();
            return true;
        }
    }
}
