/*
 * Handles touch, tap, long-press and key input for a MessageListFragment's conversation list, and
 * keeps the fragment in step with selection (edit) mode. onItemClick maps the tapped row to a
 * Conversation, then either toggles its selection or dispatches by row kind. Long presses are
 * posted to the main handler and start selection through selectItem. onHandleTouch and
 * handleScrollMove share downY across one gesture to show or hide the search view. The edit-mode
 * callbacks update layout, title bar and selected count, and selectionCallback filters and marks
 * threads for deletion.
 */
package app.conversation2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.data.Conversation;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.ConversationListAdapter;
import com.android.mms.ui.ConversationListItem;
import com.android.mms.ui.MessageListFragment;
import com.android.mms.ui.NotificationList;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.ConversationListListener;
import com.hihonor.mms.ui.ConversationRecycleView;
import com.hihonor.mms.ui.CountingInterface;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.mms.ui.SelectConversationFragment;
import com.hihonor.mms.ui.adapter.HeaderRecyclerView;
import com.hihonor.mms.ui.control.ConversationListController;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.ConversationListViewUtils;
import com.hihonor.mms.util.DimensionListener;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.StatisticalHelper;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.dortavia.util.OperationInterval;
import com.dortavia.util.DortaViaUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Conversation RecyclerView listener
 *
 */
public class ConversationRecyclerViewListener
        implements ConversationListListener, View.OnKeyListener, HwRecyclerView.OnItemLongClickListener,
        DimensionListener, ConversationRecycleView.HandleTouchListener, MultiModeRecycleView.SelectItemCallback {
    private static final String TAG = "ConversationRecyclerViewListener";
    private final Object lock = new Object();
    private MessageListFragment fragment;
    /**
     * Raw Y of the current gesture's start. While it is 0, a downward move never shows the search
     * view.
     */
    private float downY;
    /**
     * Whether downY is already set for the current gesture; ACTION_UP clears it.
     */
    private boolean downRecorded;
    /**
     * Checks minus unchecks, never below 0, and reset to 0 when edit mode exits.
     */
    private int pendingCount = 0;
    /**
     * Read once per gesture. While true, moves neither hide nor show the search view.
     */
    private boolean allItemsVisible;
    /**
     * Set by onSizeChanged once every selectable row is selected.
     */
    private boolean lastItemVisible = false;

    /**
     * Passes the thread ids through the fragment's select delegate when there is one, then marks
     * them pending. They are deleted at once only if the recycle bin is off or the not-show-again
     * preference is set; otherwise they stay pending. Null or empty input returns 0 and leaves the
     * fragment untouched.
     */
    private CountingInterface selectionCallback = new CountingInterface() {
        @Override
        public int countEntries(Long[] threadIds, boolean delete) {
            if (threadIds == null || threadIds.length == 0) {
                return 0;
            }
            List<Long> result = Arrays.asList(threadIds);
            if (fragment.getSelectDelegate() != null) {
                result = fragment.getSelectDelegate().filterThreadIds(result);
            }
            fragment.setPendingDeleteThreads(result, delete);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(fragment.getContext());
            if (!MmsConfig.isRecycleBinEnabled()
                    || preferences.getBoolean("pref_sms_recycle_not_show_again", false)) {
                fragment.deleteThreads(result);
            }
            // Returns the input length, not the filtered size: 3 ids with 1 filtered out still
            // return 3.
            return threadIds.length;
        }
    };

    ConversationRecyclerViewListener(@NonNull MessageListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Stores whether this row has unread messages, then launches the notification list with
     * argument 3 and notifies the fragment.
     */
    private void handleNotificationItem(Activity activity, Conversation conversation) {
        if (HwMessageUtils.isSplitOn()) {
            ActivityLauncher.resetSplitScreen(activity);
        }
        StatisticalHelper.reportIncrementCount(fragment.getContext(), 2303);
        int unreadMessageCount = conversation.getUnreadMessageCount();
        Conversation.sethasUnreadMsg(unreadMessageCount > 0);
        NotificationList.launch(activity, 3);
        fragment.onNotificationListOpened(activity);
    }

    private void reportStatisticsClick() {
        StatisticalHelper.reportIncrementCount(MmsApp.getApplication(), 2461);
    }

    /**
     * Open modes 2 and 3, and every other mode except 4, differ only in the key value reported.
     * Mode 4 never calls enterConversation: group-click handling can consume the tap, and
     * otherwise the conversation goes to the fragment as a forward target.
     */
    private void openConversation(Conversation conversation) {
        if (fragment.shouldIgnoreClick(conversation)) {
            return;
        }
        fragment.setClickedConversation(conversation);
        ConversationListController.recordClickedConversation(conversation);
        if (fragment.getOpenMode() == 2) {
            StatisticalHelper.reportMmsKey(fragment.getContext(), 2399, "1");
        } else if (fragment.getOpenMode() == 3) {
            StatisticalHelper.reportMmsKey(fragment.getContext(), 2399, "2");
        } else if (fragment.getOpenMode() == 4) {
            if (ConversationListController.handleGroupConversationClick(conversation, fragment.getActivity())) {
                return;
            }
            new Intent().putExtra("thread_id", conversation.getThreadId());
            fragment.onForwardTargetSelected(SelectConversationFragment.createForwardIntent(conversation));
            return;
        } else {
            StatisticalHelper.reportMmsKey(fragment.getContext(), 2399, "0");
        }

        // The delegate can still stop the open after the statistic has been reported.
        if (fragment.getSelectDelegate() != null && fragment.getSelectDelegate().interceptClick(conversation, false)) {
            return;
        }
        fragment.enterConversation(conversation);
    }

    /**
     * Works like handleNotificationItem, but launches with argument 2, reports nothing and does
     * not notify the fragment.
     */
    private void handleUnreadItem(Activity activity, Conversation conversation) {
        if (HwMessageUtils.isSplitOn()) {
            ActivityLauncher.resetSplitScreen(activity);
        }
        int unreadMessageCount = conversation.getUnreadMessageCount();
        Conversation.sethasUnreadMsg(unreadMessageCount > 0);
        NotificationList.launch(activity, 2);
    }

    /**
     * Opens the conversation without the statistics, open-mode branches or delegate check of
     * openConversation.
     */
    private void handleSelectItem(Activity activity, Conversation conversation) {
        if (fragment.shouldIgnoreClick(conversation)) {
            return;
        }
        fragment.setClickedConversation(conversation);
        ConversationListController.recordClickedConversation(conversation);
        fragment.enterConversation(conversation);
    }

    /**
     * Records the scroll state before anything changes: the first visible index and the first
     * child's top (0 if there is no child). It then enters edit mode if needed, toggles the row's
     * check and redraws. Finally it switches the title bar to mode 2 when both the controller and
     * the view exist.
     */
    private void selectItem(long id, int position) {
        if (fragment.getListView() == null) {
            return;
        }
        ConversationRecycleView listView = fragment.getListView();
        fragment.setListStateRestored(false);
        fragment.setSavedListPosition(listView.getFirstVisibleViewIndex());
        View v = listView.getChildAt(0);
        fragment.setSavedListTop(v == null ? 0 : v.getTop());
        if (!listView.isInEditMode()) {
            listView.setChoiceMode(1);
            // A long press starts selecting: the rows show their check boxes.
            listView.enterEditMode(2);
        }
        // entries with these reserved thread ids are not checked
        if (id != -10000000012L && id != -10000000011L && id != -10000000013L) {
            boolean selected = listView.isIdSelected(id);
            listView.onItemSelectionChanged(id, !selected, position);
            // onItemSelectionChanged takes the adapter position, but setItemChecked takes the list
            // position. Header rows are added back here, so position 2 with one header checks list
            // row 3.
            listView.setItemChecked(position + listView.getHeaderViewsCount(), !selected);
        }
        // Redraws every row so each check box matches the selection.
        if (fragment.getConversationAdapter() != null) {
            fragment.getConversationAdapter().notifyDataSetChanged();
        }
        CspLog.info(TAG, "set user select as check " + id + " offset "
                + fragment.getSavedListPosition() + " - " + fragment.getSavedListTop());
        if (fragment.getTitleBarController() != null && fragment.getTitleBarView() != null) {
            fragment.getTitleBarController().setMode(2);
        }
    }

    /**
     * Returns true when there is no list. With a LinearLayoutManager, it compares the span from
     * the first fully visible row to the last visible row with the item count. For 5 items shown 0
     * to 4, 4 equals 4, so it returns true; if the first row is cut off, first becomes 1 and it
     * returns false. Any other layout manager gives false.
     */
    private boolean isAllItemsVisible() {
        ConversationRecycleView conversationListView = fragment.getListView();
        if (conversationListView == null) {
            return true;
        }
        ConversationRecycleView recyclerView = fragment.getListView();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            int firstItem = manager.findFirstCompletelyVisibleItemPosition();
            int lastItem = manager.findLastVisibleItemPosition();
            return (lastItem - firstItem) == recyclerView.getCount() - 1;
        }

        return false;
    }

    /**
     * Runs later than the long click, as a post from onItemLongClick, with the body held under
     * lock. If a row is swiped open, the press only closes it and turns swipe back on for the
     * view. Otherwise it turns swipe off for the pressed view and reports search or normal mode.
     * It then either starts search or selects the row.
     */
    private void onLongPressItem(View view, long id, int position) {
        synchronized (lock) {
            if (fragment.getConversationAdapter() != null && fragment.getConversationAdapter().hasOpenSwipe()) {
                fragment.getConversationAdapter().closeOpenSwipe();
                if (view != null) {
                    ConversationListController.setSwipeEnabled(view, true, fragment.getListView());
                }
                return;
            }
            if (view != null) {
                ConversationListController.setSwipeEnabled(view, false, fragment.getListView());
            }
            if (fragment.isInSearchMode()) {
                StatisticalHelper.reportIncrementCount(fragment.getContext(), 2188);
            } else {
                StatisticalHelper.reportIncrementCount(fragment.getContext(), 2183);
            }
            // A press on the inner search view, or on a direct child of it, starts search instead
            // of selecting.
            if (view != null) {
                if (view.getId() == R.id.inner_search_view || (view.getParent()
                        instanceof View && ((View) view.getParent()).getId() == R.id.inner_search_view)) {
                    fragment.startSearch();
                    return;
                }
            }
            selectItem(id, position);
            // In split mode the bottom toolbar is shown once selection starts.
            if (fragment.getBottomToolbar() != null && HwMessageUtils.isSplitOn()) {
                fragment.getBottomToolbar().setVisibility(View.VISIBLE);
            }
        }
    }

    private void logInvalidItemView(View view) {
        CspLog.errorWithFormat(TAG, "itemView is null or is not ConversationListItem, itemView: %{public}s.", view);
    }

    /**
     * If ACTION_DOWN was missed, the start is taken from the list's own down position. A downward
     * move of at least touch slop shows the search view, unless downY is 0; an upward one hides
     * it. With slop 24, down at 300 and move at 330, delta is 30, so the view is shown.
     */
    private void handleScrollMove(MotionEvent event) {
        if (!this.downRecorded) {
            downY = fragment.getListView().getDownPosition();
            this.allItemsVisible = this.isAllItemsVisible();
            this.downRecorded = true;
        }

        float moveY = event.getRawY();

        float deltaY = Math.abs(moveY - downY);
        final int touchSlop = ViewConfiguration.get(fragment.getContext()).getScaledTouchSlop();

        // This return also skips the top-of-list check below.
        if (allItemsVisible) {
            return;
        }

        if ((moveY > downY) && (deltaY >= touchSlop)) {
            if (downY != 0) {
                fragment.setSearchViewHidden(false);
            }
        } else if ((moveY < downY) && (deltaY >= touchSlop)) {
            if (!fragment.isSearchViewHidden()) {
                fragment.setSearchViewHidden(true);
            }
        } else {
            CspLog.debug(TAG, "no need to hide or show search view");
        }

        // At the top of the list the search view is always shown.
        if (!fragment.getListView().canScrollVertically(-1)) {
            fragment.setSearchViewHidden(false);
        }
    }

    /**
     * Called on exit from edit mode; it takes long-click and context-menu handling off the list.
     */
    private void clearLongClickListeners() {
        if (fragment.getListView() != null) {
            fragment.getListView().setLongClickable(false);
            fragment.getListView().setOnLongClickListener(null);
            fragment.getListView().setOnCreateContextMenuListener(null);
        }
    }

    /**
     * Checks run in this order, so a row flagged both unread and notification goes to
     * handleUnreadItem. A row with no flag opens normally.
     */
    private void dispatchItemClick(Activity activity, ConversationListItem item, Conversation conversation) {
        if (item.isUnreadEntry()) {
            handleUnreadItem(activity, conversation);
        } else if (item.isNotificationEntry()) {
            handleNotificationItem(activity, conversation);
        } else if (item.isReportOnlyEntry()) {
            reportStatisticsClick();
        } else if (item.isSelectEntry()) {
            handleSelectItem(activity, conversation);
        } else {
            openConversation(conversation);
        }
    }

    @Override
    public void onEnterEditMode() {
        // In split mode a right-hand cover is shown while selecting, and onExitEditMode hides it
        // again.
        if (HwMessageUtils.isSplitOn() && fragment.getActivity() instanceof ConversationList) {
            ((ConversationList) fragment.getActivity()).setIsNeedRightCover(true);
            ((ConversationList) fragment.getActivity()).showOrHideRightCover();
        }
        ConversationListViewUtils.updateEditModeLayout(fragment.getRootLayout(), fragment.getListView(), true);
        fragment.onEnterEditMode();
        fragment.getActionBarController().setStartIconDescription(fragment.getContext().getString(R.string.no));
    }

    /**
     * mode is the selected count. The method stops when the activity is gone, the list is empty or
     * more rows are selected than exist.
     */
    @Override
    public void onSizeChanged(int mode, int conversationListSize) {
        Activity activity = fragment.getActivity();

        if (activity == null
                || activity.isFinishing()
                || activity.isDestroyed()
                || conversationListSize == 0
                || mode > conversationListSize) {
            return;
        }

        // A negative excluded count means it is not set yet. A loaded search sets it to 0;
        // otherwise the fragment computes it.
        boolean isEditStatus = (fragment.getExcludedItemCount() < 0);
        if (isEditStatus) {
            if (fragment.isInSearchMode() && fragment.isSearchLoaded()) {
                fragment.setExcludedItemCount(0);
            } else {
                fragment.initExcludedItemCount();
            }
        }
        // True only when at least one row is selected and the count equals all rows minus excluded
        // ones. With 10 rows, 2 excluded and 8 selected, it is true; with 0 selected it is always
        // false.
        lastItemVisible =
                mode > 0 && mode == conversationListSize - fragment.getExcludedItemCount();
        fragment.onSelectionSizeChanged(mode, conversationListSize, lastItemVisible);
        if (fragment.getActionBarController() != null) {
            fragment.getActionBarController().setSelectedCount(mode);
        }

        if (fragment.getBottomToolbar() != null) {
            fragment.getBottomToolbar().updateMenu();
        }
    }

    @Override
    public void onExitEditMode2() {
        pendingCount = 0;
    }

    @Override
    public void onSelectionChanged(boolean checkedOrNot) {
        if (checkedOrNot) {
            pendingCount++;
        } else {
            pendingCount--;
            // Keeps an uncheck with no matching check from driving the count negative.
            if (pendingCount < 0) {
                pendingCount = 0;
            }
        }
    }

    @Override
    public void onHandleTouch(View v, MotionEvent event) {
        if (event == null) {
            return;
        }

        // Open mode 4 ignores touches, so the search view is not shown or hidden.
        if (fragment.getOpenMode() == 4) {
            return;
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downY = event.getRawY();
                downRecorded = true;
                allItemsVisible = this.isAllItemsVisible();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                this.handleScrollMove(event);
                break;
            }
            // Clearing downY and downRecorded makes the next gesture read its start afresh.
            case MotionEvent.ACTION_UP: {
                if (!fragment.getListView().canScrollVertically(-1)) {
                    fragment.setSearchViewHidden(false);
                }
                downY = 0;
                downRecorded = false;
                break;
            }
            default:
                break;
        }
    }

    public CountingInterface getSelectionCallback() {
        return selectionCallback;
    }

    public boolean isLastItemVisible() {
        return lastItemVisible;
    }

    @Override
    public void onExitEditMode() {
        if (HwMessageUtils.isSplitOn() && fragment.getActivity() instanceof ConversationList) {
            ((ConversationList) fragment.getActivity()).setIsNeedRightCover(false);
            ((ConversationList) fragment.getActivity()).hideRightCover();
        }
        ConversationListViewUtils.updateEditModeLayout(fragment.getRootLayout(), fragment.getListView(), false);
        fragment.onExitEditMode();
        clearLongClickListeners();
        fragment.getActionBarController().setStartIconDescription(fragment.getContext().getString(R.string.up_navigation));
        if (fragment.getTitleBarController() != null && fragment.getTitleBarView() != null
                && fragment.getOpenMode() != 1) {
            fragment.getTitleBarController().setMode(1);
        }
        if (fragment.getConversationAdapter() != null) {
            fragment.getConversationAdapter().resetSelection();
        }
    }

    /**
     * Returns true at once to consume the long click. The real work runs in a later main-thread
     * pass with the same view, id and position.
     */
    @Override
    public boolean onItemLongClick(@NonNull View view, int position, long id) {
        MainHandler.getHandler().post(() -> onLongPressItem(view, id, position));
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event == null) {
            return false;
        }
        // Only key-down counts, so one DEL press acts once.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        long checkedCount =
                fragment.getListView() == null ? 0 : fragment.getListView().getSelectedCount();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                // DEL is consumed even with nothing selected; a confirmation is asked for only
                // when at least one row is checked. Other keys are not consumed.
                if (checkedCount > 0) {
                    fragment.confirmDeleteSelected(checkedCount);
                }
                return true;
            default:
                break;
        }
        return false;
    }

    public void onItemClick(@NonNull View view, int position) {
        Activity activity = fragment.getActivity();

        if (DortaViaUtils.activityIsDestroy(activity)) {
            CspLog.error(TAG, "onItemClick activity is null or destroy activity=" + activity);
            return;
        }
        // Taps that OperationInterval rejects for this activity's class name, with a 500 ms
        // interval, are dropped.
        boolean isAllowOp = OperationInterval.isAllowOperation(activity.getLocalClassName(), 500L);
        if (!isAllowOp) {
            CspLog.error(TAG, "onItemClick isAllowOperation=false");
            return;
        }
        HeaderRecyclerView list = fragment.getListView();
        ConversationListAdapter adapter = fragment.getConversationAdapter();
        if (list != null && adapter != null) {
            // Header rows are removed from the count: list position 3 with one header reads
            // adapter row 2.
            position -= list.getHeaderViewsCount();
            // A tap while a row is swiped open only closes the swipe.
            if (adapter.hasOpenSwipe()) {
                adapter.closeOpenSwipe();
                CspLog.info(TAG, "onItemClick hasOpenSwipe");
                return;
            }
            Cursor cursor = null;
            try {
                cursor = adapter.getItemCursor(position);
            } catch (IndexOutOfBoundsException e) {
                CspLog.error(TAG, "wrong position with error.");
            }
            if (cursor == null) {
                CspLog.error(TAG, "--onItemClick cursor is null--");
                return;
            }
            View itemView = view.findViewById(R.id.mms_animation_list_item_view);
            if (!(itemView instanceof ConversationListItem)) {
                logInvalidItemView(itemView);
                CspLog.error(TAG, "--onItemClick itemView is not ConversationListItem--");
                return;
            }
            ConversationListItem convertView = (ConversationListItem) itemView;
            Conversation conversation = Conversation.from(activity, cursor);
            // While the list selects, a tap selects the row or takes it out of the selection; the bar
            // counts the selection again.
            if (list.isInEditMode()) {
                selectItem(conversation.getThreadId(), position);
                fragment.getListView().refreshEditMenu();
                return;
            }
            CspLog.info(TAG, "onListItemClick: pos=" + position + ", "
                    + convertView.isUnreadEntry() + ", " + convertView.isNotificationEntry() + ", "
                    + convertView.isReportOnlyEntry() + ", tid=" + conversation.getThreadId());
            dispatchItemClick(activity, convertView, conversation);
        } else {
            CspLog.error(TAG, "onItemClick but list or view or adapter is null.");
        }
    }

    /**
     * With no adapter yet, there is nothing to change.
     */
    void setSwipeEnabled(boolean enable) {
        if (fragment.getConversationAdapter() == null) {
            return;
        }
        fragment.getConversationAdapter().setSwipeEnabled(enable);
    }
}
