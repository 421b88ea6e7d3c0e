/*
 * Builds and drives the menus of a conversation list fragment: which action and overflow items
 * appear, whether they are enabled, and what each click does. onPrepareOptionsMenu picks a split
 * or non-split path, and both can end in setupMenu, which empties the target menu and adds one
 * group of items chosen by the bar mode and by whether the list is second-level, satellite or
 * recycle. Clicks reach onCustomMenuItemClick and are routed to private handlers that mostly call
 * back into the fragment, start activities or show dialogs. Two AsyncTasks count recycled and
 * unread harassment messages off the main thread and then update items that setupMenu created;
 * starting either one cancels the previous run of the same kind. updateSelectionMenus is called
 * from outside with selection counts to keep the selection items' enabled state current.
 */
package conversation.menu;

import app.satellite.BeidouMessageManager;
import app.satellite.SatelliteUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.MenuActionLauncher;
import com.android.mms.MmsConfig;
import com.android.mms.data.Conversation;
import com.android.mms.ui.ConversationListAdapter;
import com.android.mms.ui.ConversationListFragment;
import com.android.mms.ui.ConversationListItem;
import com.android.mms.ui.FavoritesActivity;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessagingPreferenceActivity;
import com.android.rcs.ui.RcsGroupListActivity;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseSelectionMenu;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.mms.ui.SearchResultView;
import com.hihonor.mms.ui.SmartArchiveSettings;
import com.hihonor.mms.ui.SplitActionBarView;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.PrivacyModeReceiver;
import com.hihonor.mms.util.StatisticalHelper;
import com.hihonor.recycle.RecycleListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import config.BuildFlags;

import ui.sim.SimCardSelectAdapter;

import app.conversation2.SearchCursorAdapter;

import app.rcs3.FeatureFlags;

import app.recycle.ui.RecycleListFragment;

import app.recycle.data.ConversationManager;

import app.sms.recycle.RecycleUtils;

/**
 * Implements OnCustomMenuListener so prepareSplitActionBarMenu can register this object on the
 * split bar; item clicks from that bar then reach onCustomMenuItemClick.
 */
public class ConversationListMenu extends BaseSelectionMenu
        implements SplitActionBarView.OnCustomMenuListener {
    private static final String TAG = "ConversationListFragmentMenu";

    @NonNull
    private final ConversationListFragment fragment;
    /**
     * Last unread harassment count delivered by HarassmentCountTask; addHarassmentFilterMenu reads
     * it to choose the counted, colored title on the next menu build, so the shown count can lag
     * one build behind the newest result.
     */
    private int unreadHarassmentCount = 0;
    /**
     * Set through setOptionMenuIfAbsent; prepareNonSplitMenu fills it for list types 2, 3, 5 and
     * 6, in option-menu mode and in either bar mode or selection mode.
     */
    private Menu optionMenu = null;
    /**
     * Kept so the harassment count can retitle the item after it finishes; null when the
     * harassment service is unavailable or the flag passed to addHarassmentFilterMenu is set.
     */
    private MenuItem harassmentItem = null;
    private MenuItem recycleListItem = null;
    /**
     * The delete-all item of the recycle list, handed to RecycleCountTask so the count result can
     * act on it.
     */
    private MenuItem deleteAllItem = null;
    /**
     * Each start method cancels the previous task of the same kind before storing the new one, so
     * a stale count does not reach onPostExecute.
     */
    private AsyncTask harassmentTask = null;
    private AsyncTask recycleTask = null;
    /**
     * Set when the delete-messages item is clicked, just before the fragment enters delete mode;
     * setPendingDelete changes it from outside.
     */
    private boolean pendingDelete = false;

    public ConversationListMenu(@NonNull ConversationListFragment fragment) {
        // Passes null to the base class; items are added later by setupMenu through the inherited
        // addMenu and addOverflowMenu helpers.
        super(null);
        this.fragment = fragment;
    }

    /**
     * Handles ids not matched in onCustomMenuItemClick by offering them to the fragment's group
     * menu helper; returns false, meaning unhandled, when the fragment has no helper.
     */
    private boolean dispatchFallbackItem(MenuItem item) {
        if (fragment.getGroupMenuHelper() != null) {
            return fragment.getGroupMenuHelper().onMenuItemClick(fragment, item);
        }

        return false;
    }

    /**
     * Deletes in the recycle list: while the search result list is in edit mode the deletion runs
     * through countMatching with the search delete helper's selection callback; otherwise,
     * including when there is no search list, the clear-selected dialog is shown.
     */
    private void deleteSelectedMessages() {
        MultiModeRecycleView list = fragment.getSearchResultView();
        if (list != null ? list.isInEditMode() : false) {
            list.countMatching(fragment.getSearchDeleteHelper().getSelectionCallback());
            return;
        }

        RecycleUtils.showClearSelectedDialog(fragment);
    }

    private void toggleSearchSelectAll() {
        SearchResultView list = fragment.getSearchResultView();
        if (list == null) {
            return;
        }

        // Reports one of two statistics counters: the first when every selectable row is already
        // selected, e.g. 5 selected of 8 messages with 3 fixed rows (5 == 8 - 3), the second
        // otherwise.
        if (list.getSelectedCount()
                == list.getMessageCount() - fragment.getFixedItemCount()) {
            StatisticalHelper.reportIncrementCount(
                    fragment.getContext(),
                    2185
            );
        } else {
            StatisticalHelper.reportIncrementCount(
                    fragment.getContext(),
                    2184
            );
        }

        // Both counts are captured before recountMessages runs, while the adapter's message count
        // is read after it; the first applySelectAll argument is false only when the old selection
        // equals that difference, e.g. 4 selected, 10 in the list and 6 recounted gives 4 != 4,
        // false.
        int mOldCount = list.getSelectedCount();
        int mNewCount = list.getMessageCount();
        RecyclerView.Adapter mAdapter = list.getSearchResultAdapter();
        if (null == mAdapter) {
            return;
        }

        // Select-all is applied only through a SearchCursorAdapter; any other adapter type, or
        // none, leaves the selection untouched although the statistic above has already been sent.
        if (!(mAdapter instanceof SearchCursorAdapter)) {
            return;
        }

        SearchCursorAdapter scAdapter = (SearchCursorAdapter) mAdapter;
        scAdapter.recountMessages();
        list.applySelectAll(
                mOldCount != (mNewCount - scAdapter.getMessageCount()),
                false);
    }

    private void deleteSelectedConversations() {
        // Deletes the selection of the search result list; without the list or its delete helper
        // nothing happens, and a second-level list reports a different counter.
        if (fragment.getSearchResultView() == null || fragment.getSearchDeleteHelper() == null) {
            return;
        }

        if (fragment.isSecondLevelList()) {
            StatisticalHelper.reportIncrementCount(
                    fragment.getContext(),
                    2189);
        } else {
            StatisticalHelper.reportIncrementCount(
                    fragment.getContext(),
                    2186);
        }

        // Resets the shared item state to 0 before countMatching walks the selection with the
        // delete helper's callback.
        ConversationListItem.resetState(fragment.getContext(), 0);
        fragment.getSearchResultView().countMatching(fragment.getSearchDeleteHelper().getSelectionCallback());
    }

    /**
     * Called from HarassmentCountTask.onPostExecute on the main thread, and directly by
     * addHarassmentFilterMenu with the cached count.
     */
    private void updateHarassmentMenuTitle(Integer result, MenuItem menuItem) {
        CspLog.i(TAG,
                "refreshUnreadHarassmentSmsCount, update: "
                        + result
        );
        // Cached before the checks, so even a zero, or a result that arrives while the fragment is
        // detached, decides the title of the next menu build.
        unreadHarassmentCount = result;
        // With no unread messages the item keeps the plain title it was created with; a detached
        // fragment has no usable resources to format with.
        if (result <= 0
                || !fragment.isAdded()
                || fragment.getResources() == null) {
            return;
        }

        // The string is formatted with the count as its argument, e.g. a result of 3, and the
        // whole text is then colored with color_error.
        String strMenu = fragment.getResources().getString(
                R.string.mms_conv_menu_harassment_filter, result);
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(strMenu);

        ssBuilder.setSpan(
                new ForegroundColorSpan(
                        fragment
                                .getResources()
                                .getColor(R.color.color_error,
                                        fragment.getContext().getTheme())),
                0,
                strMenu.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        menuItem.setTitle(ssBuilder);
        String contentDescription = fragment
                .getResources()
                .getString(R.string.contentDescription_button);
        // Accessibility readers get the colored title followed by a comma and the generic button
        // description.
        menuItem.setContentDescription(ssBuilder + ","
                + contentDescription);
    }

    /**
     * Looks up the split action bar inside the fragment's own layout and makes it the fragment's
     * current split bar; with a transparent-background layout its background is removed. A
     * fragment without a view is skipped.
     */
    private void updateSplitActionBarBackground() {
        View view = fragment.getView();
        if (view != null) {
            SplitActionBarView menuLayout = (SplitActionBarView)
                    view.findViewById(R.id.cl_menu_layout2);
            if (menuLayout != null) {
                fragment.setSplitActionBar(menuLayout);
                if (LayoutUtils.useTransparentBackground(fragment.getResources())) {
                    menuLayout.setBackground(null);
                }
            }
        }
    }

    private void onSatelliteSlotConfirmed(
            SimCardSelectAdapter adapter,
            DialogInterface dialog,
            int which
    ) {
        // The slot is the adapter's stored selection rather than the which argument, so confirming
        // without touching the list uses the preselected index 0.
        int slotId = adapter.getSelectedIndex();
        CspLog.i(TAG, "bdsatellite select receive slotId:" + slotId);
        BeidouMessageManager.setSlotId(slotId);
        requestReceiveSatellitePanel();
        dialog.dismiss();
    }

    private static void onSatelliteSlotSelected(
            List list,
            SimCardSelectAdapter adapter,
            DialogInterface dialog,
            int which
    ) {
        // An index outside the card list, such as a negative value, is logged and ignored so the
        // adapter never records an invalid slot.
        if (which < 0 || which >= list.size()) {
            CspLog.d(TAG, "invalid index");
            return;
        }

        CspLog.i(TAG, "bdsatellite select receive slotId:" + which);
        adapter.setSelectedIndex(which);
    }

    /**
     * Runs after the user confirms the dialog from confirmMarkAllAsRead; the global unread flag is
     * cleared before the fragment is notified.
     */
    private void onMarkAllAsReadConfirmed() {
        com.android.mms.data.Conversation.sethasUnreadMsg(false);
        fragment.onAllMarkedAsRead();
        CspLog.i(TAG, "markAllAsRead mark all as read after run");
    }

    /**
     * True when the adapter holds more items than num, e.g. 3 items against 2 header and footer
     * rows gives 1 > 0; used through Optional.map in addSatelliteMenus.
     */
    private static Boolean hasItemsBeyond(int num, RecyclerView.Adapter<?> adapter) {
        return adapter.getItemCount() - num > 0;
    }

    private void setDeleteEnabled(Boolean enabled) {
        setItemEnabled(R.id.delete_message, enabled);
    }

    /**
     * Non-split preparation: chooses which menu to fill, then rebuilds it or, for a bare
     * selection, empties it.
     */
    private void prepareNonSplitMenu(Menu menu) {
        Menu targetMenu = null;
        // A getMode() of 2 is the bar's edit mode (MagicActionBar.MODE_EDIT): it keeps the menu, and
        // setupMenu adds the selection items. 3 (MODE_SEARCH) empties it like a bare selection.
        boolean inSearchMode =
                (fragment.getAbstractMagicActionBar() != null
                        && fragment.getAbstractMagicActionBar().getMode()
                        == 2);
        boolean inEditMode = (fragment.getAbstractMagicActionBar() != null
                && fragment.getAbstractMagicActionBar().getMode() == 3)
                || fragment.isSelectionMode();
        // For list types 2, 3, 5 and 6 and when the fragment uses the option menu, the stored
        // optionMenu is filled and the action bar wrapper is left alone.
        if (fragment.getListType() == 3
                || fragment.getListType()
                == 2
                || fragment.isUsingOptionMenu()
                || fragment.getListType() == 5
                || fragment.getListType() == 6) {
            targetMenu = optionMenu;
        } else if (inEditMode || inSearchMode) {
            targetMenu = optionMenu;
            if (fragment.getActionBarWrapper() != null) {
                fragment.getActionBarWrapper().resetMenu();
                fragment.getActionBarWrapper().refreshMenu();
            }
        } else {
            // Otherwise the wrapper's own options menu is filled; when the wrapper or its menu is
            // absent, targetMenu stays null and only the refresh steps below run.
            if (fragment.getActionBarWrapper() != null
                    && fragment.getActionBarWrapper().getOptionsMenu() != null) {
                targetMenu = fragment.getActionBarWrapper().getOptionsMenu();
            }
        }

        // A bare selection, mode 3 or selection mode without mode 2, shows no items: the chosen
        // menu and the passed menu are both emptied and nothing else is refreshed.
        if (inEditMode && !inSearchMode) {
            if (targetMenu != null) {
                targetMenu.clear();
            }
            if (menu != null) {
                menu.clear();
            }
            return;
        }

        // A detached fragment stops the rebuild here, before any item is added.
        if (!fragment.checkIsAdded()) {
            return;
        }

        // After rebuilding, the menu layout is updated for the current orientation, then the
        // list's edit menu and the search view's selection count are refreshed.
        if (targetMenu != null) {
            setupMenu(targetMenu);
            fragment.updateMenuLayout(
                    fragment.isInLandscape()
            );
        }
        if (fragment.getConversationListView() != null) {
            fragment.getConversationListView().refreshEditMenu();
        }

        if (fragment.getSearchResultView() != null) {
            fragment.getSearchResultView()
                    .updateSelectionCount();
        }

        if (!inSearchMode
                && fragment.getActionBarWrapper() != null) {
            fragment.getActionBarWrapper().refreshMenu();
        }
    }

    /**
     * Split-layout preparation: hides the split bar for a bare selection, otherwise fills the
     * passed menu only in option-menu mode and leaves the split bar to prepareSplitActionBarMenu.
     */
    private void prepareSplitMenu(Menu menu) {
        CspLog.debug(
                TAG,
                "LeftPaneFragmentMenu onPrepareOptionsMenu..."
        );
        // Runs first so the fragment's split bar is the one from its current layout before the
        // checks below use it.
        updateSplitActionBarBackground();

        MagicActionBar magicActionBar = fragment.getAbstractMagicActionBar();
        boolean isInEditMode =
                (magicActionBar != null
                        && magicActionBar.getMode() == 3)
                        || fragment.isSelectionMode();
        boolean isEditMode = fragment.getSearchResultView() != null
                && fragment.getSearchResultView().isEditModeActive();

        // A selection (mode 3 or selection mode) without the search list's active edit mode hides
        // the split bar and empties the menu; nothing is rebuilt.
        if (isInEditMode && !isEditMode) {
            hideSplitActionBar(menu);
            return;
        }

        if (menu != null) {
            // In the fragment's edit mode the passed menu is emptied, and
            // prepareSplitActionBarMenu fills the split bar's menu instead.
            if (fragment.isInEditMode()) {
                menu.clear();
            } else if (fragment.isUsingOptionMenu()) {
                setupMenu(menu);
            } else {
                CspLog.i(
                        TAG,
                        "no need to inflate menu cause split menu is shown"
                );
            }
        }
        prepareSplitActionBarMenu();

        if (fragment.getConversationListView() != null) {
            fragment.getConversationListView().refreshEditMenu();
        }
    }

    /**
     * Chooses between the fragment's split bar and the magic bar's split view, then fills and
     * shows the chosen one; all three objects must exist, otherwise the state is only logged.
     */
    private void prepareSplitActionBarMenu() {
        if (fragment.getSplitActionBar() == null
                || fragment.getAbstractMagicActionBar() == null
                || fragment.getAbstractMagicActionBar().getSplitActionBarView() == null) {
            CspLog.infoFormat(TAG,
                    "mFragment.isInEditMode(): %{public}s, " +
                            "prepareSplitActionBarMenu getSplitActionBar(): %{public}s," +
                            "getAbstractMagicActionBar: %{public}s",
                    fragment.isInEditMode(),
                    fragment.getSplitActionBar(),
                    fragment.getAbstractMagicActionBar()
            );
            return;
        }

        // Edit mode uses the fragment's own split bar and hides the magic bar's view.
        if (fragment.isInEditMode()) {
            fragment
                    .getAbstractMagicActionBar()
                    .getSplitActionBarView()
                    .setVisibility(View.GONE);
            fragment.getSplitActionBar().setVisibility(View.VISIBLE);
        } else {
            fragment
                    .getAbstractMagicActionBar()
                    .getSplitActionBarView()
                    .setVisibility(View.VISIBLE);
            fragment.getSplitActionBar().setVisibility(View.GONE);
            // Outside list types 2, 3, 5 and 6 the magic bar's split view becomes the fragment's
            // split bar, so every following call in this method works on that view.
            if (fragment.getListType() != 3
                    && fragment.getListType()
                    != 2
                    && fragment.getListType()
                    != 5
                    && fragment.getListType()
                    != 6) {
                fragment.setSplitActionBar(fragment.getAbstractMagicActionBar().getSplitActionBarView());
            }
        }

        // Whichever bar is current after the swap is shown and wired to onCustomMenuItemClick.
        fragment.getSplitActionBar().setVisibility(View.VISIBLE);
        fragment.getSplitActionBar().setOnCustomMenuListener(this);
        // Its menu is rebuilt unless the fragment uses the option menu outside edit mode, in which
        // case prepareSplitMenu has filled the passed menu instead.
        if (!fragment.isUsingOptionMenu() || fragment.isInEditMode()) {
            setupMenu(fragment.getSplitActionBar().getMenu());
        }
        fragment.updateMenuLayout(
                fragment.isInLandscape()
        );
        // Layout, action bar and the bar's own menu view are refreshed after the rebuild so they
        // show the new items.
        fragment.refreshActionBar();
        fragment.getSplitActionBar().updateMenu();
    }

    private void hideSplitActionBar(Menu menu) {
        if (fragment.getSplitActionBar() != null) {
            fragment.getSplitActionBar().setVisibility(View.GONE);
        }
        if (menu != null) {
            menu.clear();
        }
    }

    /**
     * Registers the BeidouMessageManager receive observer first, then launches the satellite app's
     * main activity by explicit component, with the receive type extra set to 1 and
     * FLAG_ACTIVITY_CLEAR_TASK added.
     */
    private void requestReceiveSatellitePanel() {
        CspLog.i(TAG, "request receive pull up satellite panel");
        BeidouMessageManager.registerReceiveObserver();
        Intent openRcvDlgcIntent = new Intent("com.hihonor.satellite.action.MainActivity");
        openRcvDlgcIntent.setClassName("com.hihonor.satellite",
                "com.hihonor.satellite.MainActivity");
        openRcvDlgcIntent.putExtra("extra_beidou_sms_type", 1);
        openRcvDlgcIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityLauncher.launch(fragment.getContext(), openRcvDlgcIntent,
                TAG, "request receive pull up satellite panel", null);
    }

    /**
     * A null item starts nothing; a still-running earlier count is cancelled first so only the
     * newest result reaches the menu.
     */
    private void startRecycleCount(MenuItem menuItem) {
        if (menuItem == null) {
            return;
        }

        CspLog.i(TAG, "refreshRecycleCount, start...");
        cancelRecycleCount();

        recycleTask = new RecycleCountTask(this, menuItem);
        recycleTask.execute();
    }

    /**
     * Same pattern as startRecycleCount, for the unread harassment count that retitles the filter
     * item.
     */
    private void startHarassmentCount(MenuItem item) {
        if (item == null) {
            return;
        }

        CspLog.i(TAG, "refreshUnreadHarassmentSmsCount, start...");

        cancelHarassmentCount();
        harassmentTask = new HarassmentCountTask(this, item);
        harassmentTask.execute();
    }

    private void updateMarkAllAsReadEnabled() {
        // The enabled state comes from the fragment and is applied after setupMenu has added the
        // item.
        boolean enabled = fragment.canMarkAllAsRead();
        setItemEnabled(R.id.mms_mark_all_as_read, enabled);
        CspLog.i(
                TAG,
                "setMarkAllAsReadMenuEnable set menu mark all as"
                        + " read:" + enabled
        );
    }

    /**
     * Null and zero both call the inherited clear(); null returns at once, while zero, like any
     * positive count, still refreshes the split bar.
     */
    private void onRecycleCountResult(Integer result, MenuItem menuItem) {
        if (result == null) {
            clear();
            return;
        }

        if (result == 0) {
            clear();
        }

        SplitActionBarView splitView = fragment.getSplitActionBar();
        if (splitView != null) {
            splitView.updateMenu();
        }
    }

    /**
     * Only ever disables the two satellite items: when the satellite app is missing or its switch
     * is off, or when neither slot 0 nor slot 1 holds a valid account. With at least one valid
     * account their current state is kept, not enabled.
     */
    private void updateSatelliteMenuItems() {
        if (!SatelliteUtils.isSatelliteApkInstalledAndBeidouSwitchOpen(fragment.getContext())) {
            // Disable both sending and receiving messages
            setItemEnabled(R.id.mms_create_satellite_message, false);
            setItemEnabled(R.id.mms_receive_satellite, false);
            return;
        }
        boolean hasCard0 = SatelliteUtils.isBeidouAccountValid(fragment.getContext(), 0);
        boolean hasCard1 = SatelliteUtils.isBeidouAccountValid(fragment.getContext(), 1);

        if (!hasCard0 && !hasCard1) {
            setItemEnabled(R.id.mms_create_satellite_message, false);
            setItemEnabled(R.id.mms_receive_satellite, false);
        }
    }

    private void addCellBroadcastMenu(boolean isSecondUser) {
        // The cell broadcast entry never appears in the satellite list, and elsewhere only when
        // isSecondUser is false and cell broadcast is supported.
        if (fragment.isRunningInSatelliteList()) {
            CspLog.i(TAG, "mFragment isRunningInSatelliteList");
            return;
        }
        if (!isSecondUser
                && ActivityLauncher.isCellBroadcastSupported(fragment.getContext())) {
            addOverflowMenu(
                    R.id.mms_options,
                    R.id.mms_cell_broadcasts,
                    R.string.menu_cell_broadcasts
            );
        }
    }

    /**
     * Mark all as read is always added; the recycle list and settings entries follow only when
     * isSecondUser is false.
     */
    private void addDefaultOverflowMenu(boolean isSecondUser) {
        addOverflowMenu(
                R.id.mms_options,
                R.id.mms_mark_all_as_read,
                R.string.menu_make_all_as_read
        );

        if (isSecondUser) {
            CspLog.i(
                    TAG,
                    "Settings not support in secondary user"
            );
        } else {
            addRecycleListMenu();
            addOverflowMenu(
                    R.id.mms_options,
                    R.id.action_settings,
                    R.string.menu_preferences
            );
        }
    }

    private void addDeleteMenuIfNotEmpty() {
        // Adds a delete entry only when the list has rows besides its headers, then disables it if
        // the remaining rows are all fixed ones.
        if (fragment.getConversationListView() == null
                || fragment.getConversationListView().getAdapter() == null
                || fragment.getConversationAdapter() == null
                || (fragment.getConversationListView().getAdapter().getItemCount()
                - fragment.getConversationListView().getHeaderViewsCount()) <= 0) {
            return;
        }

        addOverflowMenu(
                R.id.mms_options,
                R.id.delete_message,
                R.string.delete
        );
        int fixedRowCount = 0;

        // Count the fixed entries among the first three rows
        for (int i = 0; i < 3; i++) {
            long threadID = fragment.getConversationAdapter().getItemId(i);
            // Each of the three reserved negative ids counts as a fixed row, so at most 3 can be
            // counted.
            if (threadID == -10000000012L
                    || threadID == -10000000011L
                    || threadID == -10000000013L) {
                fixedRowCount++;
            }
        }

        // Example: 6 adapter items, 1 header, 1 footer and 2 fixed rows give 4 > 2, so delete
        // stays enabled; with 4 items the result is 2 <= 2 and delete is disabled.
        if (fragment.getConversationListView().getAdapter().getItemCount()
                - fragment.getConversationListView().getHeaderViewsCount()
                - fragment.getConversationListView().getFooterViewsCount()
                <= fixedRowCount) {
            setItemEnabled(R.id.delete_message, false);
        }
    }

    /**
     * Selection items: restore in the recycle list, otherwise mark as read, each only while the
     * search list is not in edit mode; delete and select-all are always added, with icons chosen
     * by orientation.
     */
    private void addSelectionMenus(boolean isLandscape) {
        boolean isRecycleMode = fragment.isInRecycleList();
        MultiModeRecycleView recyclerView = fragment.getSearchResultView();
        boolean isEditMode = recyclerView != null && recyclerView
                .isInEditMode();

        if (isRecycleMode) {
            if (!isEditMode) {
                addMenu(
                        R.id.mms_options,
                        R.id.mms_restore_message,
                        R.string.menu_select_recovery,
                        getDrawableId(R.id.mms_restore_message, isLandscape)
                );
            }
        } else if (!isEditMode) {
            addMenu(
                    R.id.mms_options,
                    R.id.mms_mark_as_read,
                    R.string.make_as_read,
                    getDrawableId(R.id.mms_mark_as_read, isLandscape)
            );
        }

        addMenu(R.id.mms_options, R.id.delete_selected_messages,
                R.string.delete,
                getDrawableId(R.id.delete_selected_messages, isLandscape)
        );
        addMenu(
                R.id.mms_options,
                R.id.selection_menu_select_all_title,
                R.string.menu_select_all,
                getDrawableId(R.id.selection_menu_select_all_title, isLandscape)
        );
    }

    private void addFavoritesMenu(boolean isSecondUser) {
        // Favorites appear only outside the satellite list, when isSecondUser is false and the
        // privacy mode is normal.
        if (fragment.isRunningInSatelliteList()) {
            return;
        }
        if (!isSecondUser
                && PrivacyModeReceiver.ModeState.getInstance().isNormalMode()) {
            addOverflowMenu(
                    R.id.mms_options,
                    R.id.mms_favorite_common,
                    R.string.mms_myfavorite_common
            );
        }
    }

    private void addRecycleListMenu() {
        recycleListItem = addOverflowMenu(
                R.id.mms_options,
                R.id.mms_cell_recycle_list,
                R.string.menu_cell_recycle_list
        );
    }

    private void addHarassmentFilterMenu(boolean isSecondUser) {
        if (fragment.isRunningInSatelliteList()) {
            return;
        }
        // Without the harassment service, or with the flag set, harassmentItem is cleared and no
        // count is started.
        if (!HwMessageUtils.checkHarassmentService()
                || isSecondUser) {
            harassmentItem = null;
            return;
        }

        // The cached count from the previous run picks the title: above zero the counted string is
        // used and recolored at once, otherwise the plain title.
        if (unreadHarassmentCount > 0) {
            harassmentItem = addOverflowMenu(
                    R.id.mms_options,
                    R.id.show_unblock_messages,
                    R.string.mms_conv_menu_harassment_filter
            );
            updateHarassmentMenuTitle(unreadHarassmentCount, harassmentItem);
        } else {
            harassmentItem = addOverflowMenu(
                    R.id.mms_options,
                    R.id.show_unblock_messages,
                    R.string.conv_menu_harassment_filter
            );
        }

        // A fresh count starts afterwards and updates the title when it finishes, which also
        // refreshes the cache for the next build.
        startHarassmentCount(harassmentItem);
    }

    /**
     * Central rebuild: empties the menu, hands it to the inherited resetOptionMenu before any item
     * is added, then adds either the selection items (bar mode 2) or the normal list items. A null
     * menu is only logged.
     */
    private void setupMenu(Menu menu) {
        if (menu == null) {
            CspLog.d(TAG, "setup menu but menu is null.");
            return;
        }

        menu.clear();

        MagicActionBar magicActionBar = fragment.getAbstractMagicActionBar();
        boolean isInMultiMode = magicActionBar != null
                && fragment.getAbstractMagicActionBar().getMode()
                == 2;
        boolean isLandscape = fragment.isInLandscape();

        resetOptionMenu(menu);

        boolean isSecondaryUser;
        // In mode 2 the floating action view is hidden and only the selection items are added.
        if (isInMultiMode) {
            if (fragment.getFloatingActionView() != null) {
                fragment.getFloatingActionView().setVisibility(View.GONE);
            }
            addSelectionMenus(isLandscape);
        } else {
            isSecondaryUser = fragment.isSecondLevelList();
            boolean isRunningInSatelliteList = fragment.isRunningInSatelliteList();
            boolean isRecycleMode = fragment.isInRecycleList();

            // The floating action view is shown only on the top-level normal list, not in
            // second-level, satellite or recycle lists.
            if (!isSecondaryUser
                    && !isRunningInSatelliteList
                    && !isRecycleMode
                    && fragment.getFloatingActionView() != null) {
                fragment.getFloatingActionView()
                        .setVisibility(View.VISIBLE);
            }

            // Items are added in this order: delete, chat groups, favorites, cell broadcast,
            // harassment filter, then one list-specific group.
            addDeleteMenuIfNotEmpty();
            addChatGroupMenus(isSecondaryUser, isLandscape);
            addFavoritesMenu(isSecondaryUser);
            addCellBroadcastMenu(isSecondaryUser);
            // True only for a secondary user on a multi-user build; it is passed as isSecondUser
            // to the harassment and default menus and as isServiceEnabled to addArchiveMenus.
            boolean isFeatureAllowed = BuildFlags.isMultiUser()
                    && BuildFlags.isSecondaryUser();
            addHarassmentFilterMenu(isFeatureAllowed);

            // The fragment gets its callback between the common items and the list-specific group.
            fragment.onMenuSetup();

            // Exactly one list-specific group is added, with the second-level list taking
            // precedence over the satellite and recycle lists.
            if (isSecondaryUser) {
                addArchiveMenus(isLandscape, isFeatureAllowed);
            } else if (isRunningInSatelliteList) {
                addSatelliteMenus(isLandscape);
            } else if (isRecycleMode) {
                addDeleteAllMenu(isLandscape);
            } else {
                addDefaultOverflowMenu(isFeatureAllowed);
            }

            // Runs last so the state applies once the mark-all-as-read item exists; the satellite
            // and recycle groups add no such item.
            updateMarkAllAsReadEnabled();
        }
    }

    /**
     * Returns the menu refreshOptionsMenu prepares: empty when the fragment is detached or has no
     * conversation list view, the split bar's menu in split mode (empty without a split bar), else
     * mOptionMenu.
     */
    private Optional<Menu> getActiveMenu() {
        if (!fragment.checkIsAdded() || fragment.getConversationListView() == null) {
            return Optional.empty();
        }

        if (HwMessageUtils.isSplitOn()) {
            if (fragment.getSplitActionBar() != null) {
                return Optional.ofNullable(fragment
                        .getSplitActionBar()
                        .getMenu());
            }

            return Optional.empty();
        }

        return Optional.ofNullable(mOptionMenu);
    }

    /**
     * Second-level list group: mark all as read as an overflow or icon item depending on the
     * overflow-only config, then smart archive settings.
     */
    private void addArchiveMenus(
            boolean isLandscape,
            boolean isServiceEnabled
    ) {
        if (MmsConfig.isOverflowMenuOnly()) {
            addOverflowMenu(
                    R.id.mms_options,
                    R.id.mms_mark_all_as_read,
                    R.string.menu_make_all_as_read
            );
        } else {
            addMenu(
                    R.id.mms_options,
                    R.id.mms_mark_all_as_read,
                    R.string.menu_make_all_as_read,
                    getDrawableId(R.id.mms_mark_all_as_read, isLandscape)
            );
        }

        // With the flag set, smart archive settings are not offered.
        if (isServiceEnabled) {
            CspLog.i(
                    TAG,
                    "Smart archive settings not support in secondary user"
            );
            return;
        }

        // Smart archive is offered unless the config hides it or the archive settings report that
        // service messages are already enabled; with no settings object it is offered.
        if (!MmsConfig.isSmartArchiveHidden()) {
            if (fragment.getArchiveSettings() != null) {
                boolean enabled =
                        fragment.getArchiveSettings().isServiceMessageEnabled();
                if (!enabled) {
                    addOverflowMenu(
                            R.id.mms_options,
                            R.id.action_settings_smartarchive,
                            R.string.smart_archive_title
                    );
                }
            } else {
                addOverflowMenu(
                        R.id.mms_options,
                        R.id.action_settings_smartarchive,
                        R.string.smart_archive_title
                );
            }
        }
    }

    /**
     * Main-list counterpart of deleteSelectedConversations: same counters and state reset, but
     * countMatching runs over the conversation list view with the list delete helper's callback. A
     * missing view or helper makes it a no-op.
     */
    private void openSelectedConversation() {
        if (fragment.getConversationListView() == null || fragment.getListDeleteHelper() == null) {
            return;
        }

        if (fragment.isSecondLevelList()) {
            StatisticalHelper.reportIncrementCount(
                    fragment.getContext(),
                    2189);
        } else {
            StatisticalHelper.reportIncrementCount(
                    fragment.getContext(),
                    2186);
        }

        ConversationListItem.resetState(fragment.getContext(), 0);
        fragment.getConversationListView().countMatching(fragment.getListDeleteHelper().getSelectionCallback());
    }

    private void addChatGroupMenus(
            boolean isSecondUser,
            boolean isLandscape
    ) {
        // Chat group items are skipped entirely when isSecondUser is true.
        if (isSecondUser) {
            return;
        }

        // The new-group action comes from the group menu helper when RCS is on; the group list
        // entry also needs group chat support, after which the fragment updates its group menu.
        if (fragment.getGroupMenuHelper() != null
                && fragment.isRcsEnabled()) {
            fragment.getGroupMenuHelper()
                    .addNewGroupMenu(
                            this,
                            getDrawableId(R.id.cm_new_group_item, isLandscape)
                    );
        }

        if (fragment.isRcsEnabled()
                && FeatureFlags.isGroupChatSupported()) {
            addOverflowMenu(
                    R.id.mms_options,
                    R.id.rcs_group_open_list,
                    R.string.spinner_chatgroups
            );
            fragment.updateGroupMenu();
        }
    }

    /**
     * Select-all for the main conversation list; the statistic uses the same two counters and the
     * same all-selected test as the search version.
     */
    private void selectAllInList() {
        if (fragment.getConversationListView() == null) {
            return;
        }

        if (fragment.getConversationListView().getSelectedCount()
                == fragment.getConversationListView().getMessageCount() - fragment.getFixedItemCount()) {
            StatisticalHelper.reportIncrementCount(
                    fragment.getContext(),
                    2185
            );
        } else {
            StatisticalHelper.reportIncrementCount(
                    fragment.getContext(),
                    2184
            );
        }

        // The counts are read before toggleSelectAll changes the selection; the flag is false only
        // when all selectable rows were selected, e.g. 8 selected of 10 with 2 fixed gives 8 != 8,
        // false.
        int mOldCount = fragment.getConversationListView().getSelectedCount();
        int mNewCount = fragment.getConversationListView().getMessageCount();

        fragment.toggleSelectAll();
        fragment.getConversationListView()
                .applySelectAll(
                        mOldCount != (mNewCount - fragment.getFixedItemCount()),
                        false
                );
    }

    private void addDeleteAllMenu(boolean isLandscape) {
        // The inherited clear() runs first; the single delete-all item then gets a recycle count
        // whose zero result clears the menu again.
        clear();
        if (MmsConfig.isOverflowMenuOnly()) {
            deleteAllItem = addOverflowMenu(
                    R.id.mms_options,
                    R.id.mms_clear_all_message,
                    R.string.menu_cell_delete_all
            );
        } else {
            deleteAllItem = addMenu(
                    R.id.mms_options,
                    R.id.mms_clear_all_message,
                    R.string.menu_cell_delete_all,
                    getDrawableId(R.id.mms_clear_all_message, isLandscape)
            );
        }

        startRecycleCount(deleteAllItem);
    }

    /**
     * Routes select-all to the main list when the search list is absent or not in edit mode,
     * otherwise to the search list.
     */
    private void onSelectAllClick() {
        MultiModeRecycleView list = fragment.getSearchResultView();
        boolean isEditMode = list != null ? list
                .isInEditMode() : false;
        boolean checked = !isEditMode;

        if (checked) {
            selectAllInList();
        } else {
            toggleSearchSelectAll();
        }
    }

    /**
     * Three cases: the overflow-only config adds both satellite items to the overflow; an
     * installed app with its switch on adds them as icons; otherwise the menu is cleared and only
     * a delete item is shown.
     */
    private void addSatelliteMenus(boolean isLandscape) {
        if (MmsConfig.isOverflowMenuOnly()) {
            addOverflowMenu(
                    R.id.mms_options,
                    R.id.mms_create_satellite_message,
                    R.string.menu_create_satellite_msg
            );
            addOverflowMenu(
                    R.id.mms_options,
                    R.id.mms_receive_satellite,
                    R.string.menu_receive_satellite_msg
            );
        } else if (SatelliteUtils
                .isSatelliteApkInstalledAndBeidouSwitchOpen(fragment.getContext())) {
            addMenu(
                    R.id.mms_options,
                    R.id.mms_create_satellite_message,
                    R.string.menu_create_satellite_msg,
                    getDrawableId(R.id.mms_create_satellite_message, isLandscape)
            );
            addMenu(
                    R.id.mms_options,
                    R.id.mms_receive_satellite,
                    R.string.menu_receive_satellite_msg,
                    getDrawableId(R.id.mms_receive_satellite, isLandscape)
            );
        } else {
            clear();
            addMenu(
                    R.id.mms_options,
                    R.id.delete_message,
                    R.string.delete_message,
                    getDrawableId(R.id.delete_message, isLandscape)
            );
            // The sum covers header and footer rows; delete stays enabled only when the adapter
            // has more items than that, e.g. 3 items against 2 rows. Without an adapter its state
            // is left as is.
            int headerViewsCount = fragment.getConversationListView()
                    .getHeaderViewsCount()
                    + fragment.getConversationListView().getFooterViewsCount();
            Optional.ofNullable(fragment.getConversationListView().getAdapter())
                    .map(adapter -> hasItemsBeyond(headerViewsCount, adapter))
                    .ifPresent(this::setDeleteEnabled);
        }

        // Runs after every branch, so satellite items added in overflow-only mode are disabled
        // when no slot has a valid account.
        updateSatelliteMenuItems();
    }

    private void onCreateSatelliteMessage() {
        // Starts a new satellite message through the fragment; the statistic needs a context and
        // is skipped without one.
        fragment.createSatelliteMessage(null);
        if (fragment.getContext() != null) {
            StatisticalHelper.reportIncrementCount(
                    fragment.getContext(),
                    2732);
        }
    }

    /**
     * Routes delete to the main-list path when the search list is absent or not in edit mode,
     * otherwise to the search-list path.
     */
    private void onDeleteClick() {
        MultiModeRecycleView list = fragment.getSearchResultView();
        boolean isEditMode = list != null ? list
                .isInEditMode() : false;

        if (!isEditMode) {
            openSelectedConversation();
        } else {
            deleteSelectedConversations();
        }
    }

    private void onDeleteMessagesClick() {
        // Marks a delete as pending, reports the click with the list type, then switches the
        // fragment into delete mode.
        pendingDelete = true;
        StatisticalHelper.reportPagerTypeInt(
                fragment.getContext(),
                2117,
                fragment
                        .getListType()
        );
        fragment.enterDeleteMode();
    }

    private void openBlockedMessages() {
        // Reports a counter chosen by whether this is a second-level list, then opens the blocked
        // message list.
        if (fragment.isSecondLevelList()) {
            StatisticalHelper.reportIncrementCount(
                    fragment.getContext(),
                    2104);
        } else {
            StatisticalHelper.reportIncrementCount(
                    fragment.getContext(),
                    2103);
        }

        HwMessageUtils.openBlockedMessageList(fragment.getContext());
    }

    private void onMarkAllAsReadClick() {
        CspLog.i(TAG, "mark all as read is clicked");

        if (fragment.isSecondLevelList()) {
            StatisticalHelper.reportIncrementCount(
                    fragment.getActivity(),
                    2146);
        } else {
            StatisticalHelper.reportIncrementCount(
                    fragment.getActivity(),
                    2021);
        }

        // While a swipe is open the click only closes it and returns, so a second tap is needed
        // for the dialog; an open satellite swipe layout is closed and the adapter's swipe state
        // reset, otherwise the adapter closes its own swipe.
        if (fragment.getConversationAdapter() != null
                && fragment.getConversationAdapter().hasOpenSwipe()) {
            CspLog.i(TAG, "hasOpenSwipe is true");
            if (fragment.getSatelliteSwipeLayout() != null
                    && fragment.getSatelliteSwipeLayout().isOpen()) {
                CspLog.i(TAG,
                        "handleMenuMarkAllAsRead: "
                                + "satellite swipe layout has open");
                fragment.getSatelliteSwipeLayout().close();
                fragment.getConversationAdapter().resetSwipe();
            } else {
                fragment.getConversationAdapter().closeOpenSwipe();
            }
            return;
        }

        confirmMarkAllAsRead();
    }

    private void onMarkAsReadClick() {
        ConversationListAdapter adapter = fragment.getConversationAdapter();
        if (adapter == null) {
            CspLog.d(TAG, "handleMenuMarkAsRead adapter is null");
            return;
        }

        // Marks each recorded selection as read by its absolute id; only then is the recorder
        // cleared, edit mode left and the fragment notified.
        Long[] items = fragment.getConversationListView()
                .getRecorder()
                .getIds();
        for (Long item : items) {
            adapter.markAsRead(Math.abs(item));
        }
        fragment.getConversationListView()
                .getRecorder()
                .clearAll();
        fragment.getConversationListView().exitEditMode();
        fragment.onMarkedAsRead();
    }

    private void openGroupList() {
        // Reports the click and starts RcsGroupListActivity through the fragment's start helper.
        StatisticalHelper.reportIncrementCount(
                fragment.getContext(),
                2266
        );
        fragment.startActivitySafely(new Intent(fragment.getContext(),
                RcsGroupListActivity.class)
        );
    }

    private void onReceiveSatelliteMessage() {
        // Stops without a context, when BeidouMessageManager refuses, or when neither slot 0 nor 1
        // has a valid account. With one valid slot that slot is stored and the panel opens at
        // once; with both, a dialog asks first.
        CspLog.i(TAG, "request receive beidou satellite sms");
        if (fragment.getContext() == null) {
            return;
        }

        if (!BeidouMessageManager.canReceive(SatelliteUtils.appContext)) {
            return;
        }

        StatisticalHelper.reportIncrementCount(
                fragment.getContext(),
                2733);

        boolean hasCard0 = SatelliteUtils.isBeidouAccountValid(
                fragment.getContext(), 0);
        boolean hasCard1 = SatelliteUtils.isBeidouAccountValid(
                fragment.getContext(), 1);

        if (!hasCard0 && !hasCard1) {
            return;
        }

        if (hasCard0 && hasCard1) {
            // The list order matches the slot numbers, so dialog index 0 is slot 0 and index 1 is
            // slot 1, with index 0 preselected.
            List simInfoList = new ArrayList<>();
            simInfoList.add(LayoutUtils.getSimCardInfo(0));
            simInfoList.add(LayoutUtils.getSimCardInfo(1));
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
            if (!builder.create().isShowing()) {
                SimCardSelectAdapter adapter =
                        new SimCardSelectAdapter(fragment.getContext(), simInfoList, 0);
                builder.setPositiveButton(
                                R.string.button_confirm,
                                (dialog, which) -> {
                                    onSatelliteSlotConfirmed(adapter, dialog, which);
                                }
                        )
                        .setSingleChoiceItems(
                                adapter,
                                0,
                                (dialog, which) -> {
                                    onSatelliteSlotSelected(
                                            simInfoList,
                                            adapter,
                                            dialog,
                                            which
                                    );
                                }
                        )
                        .setNegativeButton(R.string.button_cancel, null);
                // The dialog gets a custom SIM card title view; confirming stores the chosen slot
                // and opens the panel, cancelling does nothing.
                final AlertDialog dialog = builder.create();
                dialog.setCustomTitle(dialog.getLayoutInflater().inflate(
                        R.layout.layout_sim_card_title, null));
                dialog.show();
            }
        } else {
            if (hasCard0) {
                BeidouMessageManager.setSlotId(0);
            } else {
                BeidouMessageManager.setSlotId(1);
            }
            requestReceiveSatellitePanel();
        }
    }

    private void openRecycleList() {
        RecycleListActivity.openRecycleList(fragment.getContext());
    }

    private void openPreferences() {
        StatisticalHelper.reportIncrementCount(
                fragment.getActivity(),
                2118
        );
        Intent intent = new Intent(fragment.getContext(),
                MessagingPreferenceActivity.class);
        fragment.startActivitySafely(intent);
    }

    /**
     * Opens smart archive settings for a result with request code 102; a missing activity is only
     * logged.
     */
    private void openSmartArchiveSettings() {
        try {
            fragment.startActivityForResult(
                    new Intent(fragment.getActivity(), SmartArchiveSettings.class),
                    102);
        } catch (ActivityNotFoundException e) {
            CspLog.d(TAG, "startActivity occur Exception");
        }
    }

    private void openFavorites() {
        // Reports the click with the key value "0" and opens FavoritesActivity.
        StatisticalHelper.reportMmsKey(
                fragment.getContext(),
                2114,
                "0"
        );
        HwBaseActivity.startMmsActivity(
                fragment.getContext(),
                FavoritesActivity.class
        );
    }

    public boolean isSplitActionBarOpen() {
        // True only when the fragment has a split bar and its popup is showing.
        return fragment.getSplitActionBar() != null
                && fragment.getSplitActionBar().isPopupShowing();
    }

    public void confirmMarkAllAsRead() {
        // Shows the confirmation for the current list type, with onMarkAllAsReadConfirmed as the
        // confirm action; without an activity nothing is shown.
        final Activity activity = fragment.getActivity();
        if (activity == null) {
            CspLog.d(TAG, "in markAllAsRead(), activity == null");
            return;
        }

        LayoutUtils.showMarkAllAsReadDialog(
                activity,
                fragment.getListType(),
                this::onMarkAllAsReadConfirmed
        );
    }

    public void refreshOptionsMenu() {
        // When no menu is active, null goes through onPrepareOptionsMenu, whose paths skip
        // clearing the null menu but still refresh bars and lists.
        onPrepareOptionsMenu(getActiveMenu().orElse(null));
    }

    public void refreshSatelliteMenu() {
        // Only in the satellite list are the satellite items re-checked, and the check can only
        // disable them.
        if (this.fragment.isRunningInSatelliteList()) {
            updateSatelliteMenuItems();
        }
    }

    public void setPendingDelete(boolean pending) {
        this.pendingDelete = pending;
    }

    /**
     * Function that set option menu if absent.
     *
     * @param menu set unique option menu instance
     */
    public void setOptionMenuIfAbsent(Menu menu) {
        // The first call with a non-null menu wins; later menus are ignored.
        if (optionMenu == null) {
            optionMenu = menu;
        }
    }

    /**
     * Updates the selection items from counts supplied by the caller. Select-all is disabled when
     * every row is a fixed one, e.g. total 3 with 3 fixed; delete and restore need at least one
     * selection.
     */
    public void updateSelectionMenus(
            int selectedCount,
            int totalCount,
            boolean allChecked
    ) {
        setAllChecked(
                allChecked,
                fragment.isInLandscape()
        );

        int ignoreCount = fragment.getFixedItemCount();
        setItemEnabled(
                R.id.selection_menu_select_all_title,
                totalCount != ignoreCount);
        setItemEnabled(R.id.delete_selected_messages, selectedCount > 0);
        setItemEnabled(R.id.mms_restore_message, selectedCount > 0);

        boolean isRecycleMode = false;
        boolean hasUnread;

        if (fragment.isInRecycleList()) {
            isRecycleMode = true;
        }

        SearchResultView list = fragment.getSearchResultView();
        boolean inEditMode = list != null ?
                list.isEditModeActive()
                : false;

        // Mark as read is evaluated only outside the recycle list and the search edit mode, and is
        // enabled as soon as one selected conversation has unread messages; the scan stops there.
        if (!(isRecycleMode || inEditMode)) {
            hasUnread = false;
            Long[] selectedItems = fragment.getConversationListView()
                    .getRecorder()
                    .getIds();
            for (long l : selectedItems) {
                // The cache is looked up by the absolute id. On a miss the conversation is loaded
                // with the absolute id as well.
                Conversation ct = Conversation.Cache.get(Math.abs(l));
                if (ct == null) {
                    ct = Conversation.get(fragment.getContext(), Math.abs(l), false);
                }

                if (ct.getUnreadMessageCount() > 0) {
                    hasUnread = true;
                    break;
                }
            }

            setItemEnabled(R.id.mms_mark_as_read, hasUnread);
        }
    }

    public void setSatelliteMenuEnabled(boolean enabled) {
        setItemEnabled(R.id.mms_satellite, enabled);
    }

    public void refreshSplitActionBar() {
        if (fragment.getSplitActionBar() != null) {
            fragment.getSplitActionBar().refresh();
        }
    }

    /**
     * Cancels a harassment count still pending or running, with interruption; a cancelled
     * AsyncTask does not call onPostExecute, so it no longer retitles the item.
     */
    public void cancelHarassmentCount() {
        if (harassmentTask != null
                && harassmentTask.getStatus()
                != AsyncTask.Status.FINISHED) {
            harassmentTask.cancel(true);
        }
    }

    @Override
    public boolean onCustomMenuItemClick(MenuItem item) {
        if (item == null) {
            CspLog.d(TAG, "choice item is null");
            return false;
        }

        switch (item.getItemId()) {
            case R.id.selection_menu_select_all_title:
                onSelectAllClick();
                return true;
            case R.id.delete_selected_messages:
                // In the recycle list fragment delete removes the selected recycled messages;
                // elsewhere it goes through onDeleteClick.
                if (fragment instanceof RecycleListFragment) {
                    CspLog.d(
                            TAG,
                            "onOptionsItemSelected MENU_ID_DELETE");
                    deleteSelectedMessages();
                } else {
                    onDeleteClick();
                }
                return true;
            case R.id.mms_create_satellite_message:
                onCreateSatelliteMessage();
                return true;
            case R.id.delete_message:
                onDeleteMessagesClick();
                return true;
            case R.id.action_settings:
                openPreferences();
                return true;
            case R.id.mms_receive_satellite:
                onReceiveSatelliteMessage();
                return true;
            case R.id.mms_cell_recycle_list:
                openRecycleList();
                return true;
            case R.id.mms_clear_all_message:
                RecycleUtils.showClearAllDialog(fragment);
                return true;
            case R.id.mms_restore_message:
                // Restore acts only in the recycle list fragment, but the click is reported
                // handled in any fragment.
                if (fragment instanceof RecycleListFragment) {
                    ((RecycleListFragment) fragment).restoreSelectedMessages();
                }
                return true;
            case R.id.mms_mark_as_read:
                onMarkAsReadClick();
                return true;
            case R.id.mms_mark_all_as_read:
                onMarkAllAsReadClick();
                return true;
            case 278927466:
                MenuActionLauncher.launch(fragment.getContext());
                return true;
            case R.id.mms_cell_broadcasts:
                HwBaseActivity.gotoCellBroadCast(fragment.getContext());
                return true;
            case R.id.mms_favorite_common:
                openFavorites();
                return true;
            case R.id.rcs_group_open_list:
                openGroupList();
                return true;
            case R.id.action_settings_smartarchive:
                openSmartArchiveSettings();
                return true;
            case R.id.show_unblock_messages:
                openBlockedMessages();
                return true;
            default:
                return dispatchFallbackItem(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The global split setting picks which preparation path rebuilds the menus.
        if (HwMessageUtils.isSplitOn()) {
            prepareSplitMenu(menu);
        } else {
            prepareNonSplitMenu(menu);
        }
    }

    /**
     * Cancels the recycle count in the same way cancelHarassmentCount does.
     */
    public void cancelRecycleCount() {
        if (recycleTask != null
                && recycleTask.getStatus() != AsyncTask.Status.FINISHED) {
            recycleTask.cancel(true);
        }
    }

    /**
     * Counts recycled messages off the main thread; static, so it reaches the menu only through
     * its owner field.
     */
    private static class RecycleCountTask
            extends AsyncTask<Object, Void, Integer> {
        ConversationListMenu owner;
        MenuItem menuItem;

        RecycleCountTask(
                @NonNull ConversationListMenu owner,
                @NonNull MenuItem menuItem
        ) {
            this.owner = owner;
            this.menuItem = menuItem;
        }

        @Override
        protected Integer doInBackground(Object... obj) {
            return ConversationManager.getInstance().getRecycleCount();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the main thread; the result is dropped unless the item is still the
            // clear-all item.
            if (menuItem.getItemId()
                    != R.id.mms_clear_all_message) {
                return;
            }

            owner.onRecycleCountResult(result, menuItem);
        }
    }

    /**
     * Fetches the unread harassment SMS count in the background, reading the fragment's context
     * from that worker thread.
     */
    private static class HarassmentCountTask
            extends AsyncTask<Object, Void, Integer> {
        ConversationListMenu owner;
        MenuItem menuItem;

        HarassmentCountTask(
                @NonNull ConversationListMenu owner,
                @NonNull MenuItem menuItem
        ) {
            this.owner = owner;
            this.menuItem = menuItem;
        }

        @Override
        protected Integer doInBackground(Object... obj) {
            int nCount = HwMessageUtils.getUnreadHarassmentSmsCount(owner
                    .fragment
                    .getContext()
            );
            return nCount;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Delivers the count on the main thread, where updateHarassmentMenuTitle caches it and
            // may retitle the item.
            owner.updateHarassmentMenuTitle(result, menuItem);
        }
    }
}
