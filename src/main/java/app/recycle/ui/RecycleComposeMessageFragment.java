/*
 * Shows the messages of one recycled conversation in the compose screen, with the input hidden and
 * its own adapter and menu. The message query is built from the conversation's recycle URI and
 * runs on the background handler under token 2000. When a query that follows a delete finds no
 * rows, the thread row is deleted, and the fragment either resets the split pane or finishes.
 * RecycleMenu rebuilds the toolbar for edit or normal mode and routes clicks to the base
 * select-all handler, a clear-all confirmation dialog, or the recycler view.
 * requestQueryAfterDelete sets the flag that handleDeleteAfterQueryTaken reads, so that flag must
 * be set before the query result arrives.
 */
package app.recycle.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.mms.MmsConfig;
import com.android.mms.data.Conversation;
import com.android.mms.ui.ComposeMessageFragment;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessageListCursorAdapter;
import com.android.mms.ui.SearchRefreshState;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.foldscreen.FoldDeviceUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.recycle.RecycleListActivity;

import fragment.ComposeMessageFragmentBase;
import app.message.MessageUris;
import safe.util.SafeInterfaceUtils;
import app.sms.recycle.RecycleUtils;

/**
 * Recycle: RecycleComposeMessageFragment
 */
public class RecycleComposeMessageFragment extends ComposeMessageFragmentBase {
    private static final String TAG = "RecycleComposeMessageFragment";

    @Override
    protected MessageListCursorAdapter getMessageRecyclerAdapter() {
        // The adapter starts with no cursor, isMsgListEmpty true and conversation type 0. Rows
        // come from RecycleMessageAdapter.createItem, so each message loads through
        // RecycleMessageListItem's URI.
        return new RecycleMessageAdapter(getContext(), null, mMsgRecyclerView, true, 0);
    }

    @Override
    protected void setMsgRecyclerViewListener() {
        // One listener instance serves three roles: recycler events, selection changes and long
        // clicks.
        RecycleItemListener recycleItemListener = new RecycleItemListener();
        mMsgRecyclerView.setRecyclerViewListener(recycleItemListener);
        mMsgRecyclerView.setSelectionChangeLisenter(recycleItemListener);
        mMsgRecyclerView.setOnItemLongClickListener(recycleItemListener);
    }

    @Override
    protected ComposeMessageFragment.MenuEx getMenuEx() {
        // The casts of mMenuEx to RecycleMenu elsewhere in this class rely on this returning a
        // RecycleMenu.
        return new RecycleMenu();
    }

    @Override
    protected void initDortaViaMenu(String address, boolean inEditMode) {
        // Replaces the base menu setup with a log line only, whatever the address or edit mode.
        CspLog.info(TAG, "no need init smart sms menu");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hiding the bottom panel and calling setNoNeedShowInput(true) leave this screen without a
        // compose input.
        if (mBottomViewParent != null) {
            mBottomViewParent.setVisibility(View.GONE);
        }
        performResetCallback(false);
        mContentView.setNoNeedShowInput(true);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The reset callback runs with false after every configuration change, as it does after
        // creation.
        performResetCallback(false);
    }

    @Override
    public boolean onBackPressed() {
        // On tablet layout the base back handling applies; otherwise handleBack decides whether
        // the press is consumed.
        if (MmsConfig.isTabletLayout()) {
            return super.onBackPressed();
        }
        return handleBack();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // With no menu helper yet, the menu is left as it is.
        if (mMenuEx == null) {
            return;
        }
        mMenuEx.attachMenu(menu).onPrepareOptionsMenu();
    }

    @Override
    protected void exitEditUpdate() {
        // Leaving edit mode refreshes the host's left cover when the host is RecycleListActivity
        // and rebuilds the menu for normal mode. It then sets the split action bar to a visible up
        // icon with the toolbar, end icon and subtitle hidden.
        Activity activity = getActivity();
        if (activity instanceof RecycleListActivity) {
            ((RecycleListActivity) activity).showOrHideLeftCover();
        }
        ((RecycleMenu) mMenuEx).updateMenuForEditMode(false);
        updateNormalMenu();
        mActionBarWhenSplit.setStartIconVisible(true);
        mActionBarWhenSplit.setToolbarHidden(true);
        mActionBarWhenSplit.setEndIconVisible(false);
        mActionBarWhenSplit.setSubtitleVisible(false);
        mActionBarWhenSplit.setStartIconContentDescription(getString(R.string.up_navigation));
    }

    /**
     * Left empty, so the base class adds no group message menu here.
     */
    @Override
    protected void showMessageMenuForGroup() {
    }

    /**
     * Left empty; menu items in this fragment come only from RecycleMenu.updateMenuForEditMode.
     */
    @Override
    protected void updateNormalMenu() {
    }

    @Override
    public void updateComposeLayout(boolean enable) {
        super.updateComposeLayout(enable);
        // The compose view gets the card background color only in narrow layouts; in wide layouts
        // its background is not changed here.
        View connectRecomView = getActivity().getWindow()
                .getDecorView().findViewById(R.id.mms_compose_message_view);

        int colorBgCardview = getResources().getColor(R.color.magic_color_bg_cardview,
                getActivity().getTheme());
        if (connectRecomView != null && !LayoutUtils.isWideLayout(getResources())) {
            connectRecomView.setBackgroundColor(colorBgCardview);
        }

        // The bottom panel is also hidden when the layout is disabled on a tablet layout that runs
        // on a full fold screen without a vertical inward fold.
        if (!enable && MmsConfig.isTabletLayout()) {
            if (!FoldDeviceUtils.detectVerticalInwardFold() && HwMessageUtils.isFullFoldScreen()) {
                View bottomPanel = getActivity().getWindow()
                        .getDecorView().findViewById(R.id.compose_message_bottom);
                bottomPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Nothing is deleted until the positive button is pressed; the negative button only dismisses
     * the dialog, and the dialog is cancelable.
     */
    private void showClearConfirmDialog() {
        if (getContext() == null) {
            CspLog.debug(TAG, "confirmDeleteMessages context is null!");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String title = getResources().getString(R.string.recycle_clear_title);
        builder.setMessage(title);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.recycle_dialog_clear_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes every row under the conversation's recycle URI with token 2001,
                        // then drops the thread from the Conversation cache.
                        mBackgroundQueryHandler.startDelete(
                                2001, 0,
                                mConversation.getRecycleUri(), null, null);
                        Conversation.removeFromCache(mConversation.getThreadId());
                        // When the intent carries fromSearch=true, the static
                        // SearchRefreshState.fromSearchFlag is set; that state is shared outside
                        // this fragment.
                        if (SafeInterfaceUtils.getIntentBooleanExtra(
                                getIntent(), "fromSearch", false)) {
                            SearchRefreshState.fromSearchFlag = true;
                        }
                        // Reports clear event 2395 with value 0 after the delete has been started.
                        RecycleUtils.reportClearEventTo(getContext(), 2395, 0);
                    }
                });
        builder.setNegativeButton(R.string.no, null);
        AlertDialog dialog = builder.show();
        // Button colors are set only after builder.show(), because the dialog buttons are reached
        // through the shown dialog. The positive button uses the error color and the negative
        // button the alert button text color.
        LayoutUtils.setButtonTextColor(dialog, DialogInterface.BUTTON_POSITIVE,
                getResources().getColor(R.color.color_error,
                getContext().getTheme()));
        LayoutUtils.setButtonTextColor(dialog, DialogInterface.BUTTON_NEGATIVE,
                getContext().getResources().getColor(R.color.magic_dialog_alert_button_text,
                        getContext().getTheme()));
    }

    @Override
    protected void startMsgListQuery() {
        // The no-argument form always asks for an immediate query.
        startMsgListQuery(true);
    }

    @Override
    protected void startMsgListQueryDelayed(long delay) {
        // Removing any pending message 2000 first leaves at most one such message in the queue, so
        // repeated calls within the delay collapse into one.
        mHandler.removeMessages(2000);
        mHandler.sendEmptyMessageDelayed(2000, delay);
    }

    @Override
    protected void startMsgListQuery(boolean isQueryImmediately) {
        if (mConversation == null) {
            CspLog.debug(TAG, "startMsgListQuery mConversation is null");
            return;
        }
        // With false, the method only logs and returns.
        if (!isQueryImmediately) {
            CspLog.verbose(TAG, "Do not need query immeditely");
            return;
        }
        Uri conversationUri = mConversation.getRecycleUri();

        if (conversationUri == null) {
            CspLog.warn(TAG, "Block MsgListQuery as conversationUri is null, bail!");
            return;
        }

        // The ordering setting goes to the provider as a query parameter, e.g. the recycle URI
        // plus ?isOrderByDateSent=true when messages are ordered by sent date.
        Uri uri = conversationUri.buildUpon()
            .appendQueryParameter("isOrderByDateSent",
                String.valueOf(HwMessageUtils.isMessagesOrderWithDateSent()))
            .build();

        long threadId = mConversation.getThreadId();
        CspLog.info(TAG, "startMsgListQuery for " +
            uri + ",threadId=" + threadId + ",token: 2000");
        // Any query still pending under token 2000 is cancelled, so an older result cannot arrive
        // after this one. The thread id travels as the cookie to the query callback.
        mBackgroundQueryHandler.cancelOperation(2000);
        mBackgroundQueryHandler.startQuery(2000,
                threadId, uri, MessageListCursorAdapter.PROJECTION,
                null, null, null);
    }

    @Override
    protected boolean handleDeleteAfterQueryTaken(long threadId, Cursor cursor) {
        // Acts only after requestQueryAfterDelete has set mIsQueryAfterDelete, for a positive
        // thread id and an empty result. In that case the now empty thread row is deleted by id
        // and evicted from the cache. Returning true means the cursor was closed here; returning
        // false leaves the cursor to the caller.
        if (threadId > 0 && mIsQueryAfterDelete && cursor.getCount() == 0) {
            String[] selectionArgs = new String[] { String.valueOf(threadId) };
            mBackgroundQueryHandler.startDelete(0,
                    0,
                    MessageUris.THREADS_URI,
                    "_id = ?",
                    selectionArgs);
            Conversation.removeFromCache(threadId);
            Activity activity = getActivity();
            // In split mode inside RecycleListActivity the pane is reset through
            // doDeleteAllInCompose; otherwise this fragment finishes.
            if (HwMessageUtils.isSplitOn() && activity instanceof RecycleListActivity) {
                doDeleteAllInCompose();
            } else {
                finishSelf(false);
            }
            cursor.close();
            return true;
        }
        return false;
    }

    @Override
    protected void initNestScrollView() {
        // This fragment always starts in the normal display state.
        setDisplayState(DISPLAY_NORMAL);
    }

    @Override
    protected void switchToEditModeForMenu(boolean isEditMode) {
        ((RecycleMenu) mMenuEx).updateMenuForEditMode(isEditMode);
        super.switchToEditModeForMenu(isEditMode);
    }

    @Override
    protected void doDeleteAllInCompose() {
        // After the base class clears the compose pane, a RecycleListActivity host refreshes its
        // fragment state.
        super.doDeleteAllInCompose();
        Activity activity = getActivity();
        if (activity instanceof RecycleListActivity) {
            ((RecycleListActivity) activity).updateFragmentState();
        }
    }

    private class RecycleItemListener extends ComposeMessageFragment.MessageRecyclerListener {
        @Override
        public boolean onItemLongClick(@NonNull View view, int position, long id) {
            if (mMsgRecyclerView == null) {
                return true;
            }
            mPosition = position;
            mMsgRecyclerView.setDisPlayState(4);

            // When edit mode is already on, only the position and display state change.
            if (mMsgRecyclerView.isInEditMode()) {
                return true;
            }

            mIsInDeleteMode = false;
            setDisplayState(6);

            mMsgRecyclerView.enterEditMode(1);
            mMsgRecyclerView.setItemSelected(RecycleComposeMessageFragment.this.mPosition);
            mMsgRecyclerView.setItemChecked(RecycleComposeMessageFragment.this.mPosition, true);

            if (mMsgRecyclerView.getRecorder() != null) {
                mMsgRecyclerView.getRecorder()
                        .addPosition(RecycleComposeMessageFragment.this.mPosition);
                if (mMsgRecyclerView.getCachedAdapter(false) != null) {
                    mMsgRecyclerView.getRecorder().addItemId(
                            mMsgRecyclerView.getCachedAdapter(false).getItemId(mPosition)
                    );
                }
            }
            return true;
        }

        @Override
        public void onSelectionChange(int nThreadIndex, int nThreadCount) {
            // Only delegates to the base listener.
            super.onSelectionChange(nThreadIndex, nThreadCount);
        }
    }

    private class RecycleMenu extends ComposeMessageFragment.MenuEx {
        @Override
        public boolean onCustomMenuItemClick(MenuItem item) {
            // Custom menu clicks go to the recycle handler below.
            return onOptionsItemSelected(item);
        }

        @Override
        public boolean onPrepareOptionsMenu() {
            // The toolbar is hidden only in landscape, outside split mode and outside multi-window
            // mode. For example, a phone rotated to landscape in a single window hides both the
            // split action bar and the split toolbar.
            boolean isHideToolbar = !HwMessageUtils.isSplitOn()
                    && RecycleComposeMessageFragment.this.isInLandscape()
                    && !RecycleComposeMessageFragment.this.isInMultiWindowMode();
            if (RecycleComposeMessageFragment.this.mSplitActionBar != null) {
                final int visibility = isHideToolbar ? View.GONE : View.VISIBLE;
                RecycleComposeMessageFragment.this.mSplitActionBar.setVisibility(visibility);
            }
            if (mActionBarWhenSplit != null) {
                mActionBarWhenSplit.setToolbarHidden(isHideToolbar);
            }
            ((RecycleMenu) mMenuEx).updateMenuForEditMode(mMsgRecyclerView.isInEditMode());

            mMsgRecyclerView.refreshSelectionCount();
            setCustomMenuClickListener();
            return true;
        }

        /**
         * Rebuilds the menu from scratch: it clears, resets to getResetMenu, clears again, then
         * adds items. Edit mode gets the recovery and delete items plus an unchecked choice item.
         * Normal mode gets the delete-all item unless split mode and a full fold screen are both
         * on, in which case the menu stays empty.
         */
        public void updateMenuForEditMode(boolean isEditMode) {
            clear();
            resetOptionMenu(getResetMenu());
            clear();
            if (isEditMode) {
                addMenu(278925441, R.string.menu_select_recovery,
                        getDrawableId(278925441, false));
                addMenu(278925442, R.string.delete, getDrawableId(278925442, false));
                addMenuChoice(false);
            } else if (!HwMessageUtils.isSplitOn() || !HwMessageUtils.isFullFoldScreen()) {
                // 正常模式下的全部清除按钮
                addMenu(278925440, R.string.menu_cell_delete_all,
                        getDrawableId(278925440, false));
            }

            // The new items are applied to the visible menu only by refreshMenu.
            refreshMenu();
        }

        private boolean onOptionsItemSelected(MenuItem item) {
            // MENU_ID_SELECT_ALL goes to the base handler. Every other id, known or not, is
            // consumed by returning true.
            switch (item.getItemId()) {
                case MENU_ID_SELECT_ALL:
                    return super.onCustomMenuItemClick(item);

                // With no conversation there is nothing to clear, so the click is consumed without
                // showing a dialog.
                case 278925440:
                    if (mConversation == null) {
                        CspLog.debug(TAG, "mConversation is null " +
                            "when MENU_ID_RECYCLE_DELETE_ALL click");
                        return true;
                    }
                    showClearConfirmDialog();
                    break;
                // Both edit-mode ids are passed unchanged to the recycler view's handleMenuAction.
                case 278925441:
                case 278925442:
                    if (mMsgRecyclerView != null) {
                        mMsgRecyclerView.handleMenuAction(item.getItemId());
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    public void requestQueryAfterDelete() {
        // The flag is set before the query, so handleDeleteAfterQueryTaken can remove the thread
        // when the result is empty. Nothing in this class clears the flag.
        mIsQueryAfterDelete = true;
        startMsgListQuery();
    }
}
