/*
 * Responds to edit-mode and selection-size events from a MessageListFragment's search results. On
 * entering edit mode it hides the search frame and hint and makes the toolbar or appbar visible;
 * on exit it reverses this and resets the selection. Each size change recomputes the select-all
 * state and rebuilds itemBinders, one SearchItem per message type, filled from the selected cursor
 * rows. The selectionCallback reads itemBinders to build a SearchDeleteOperation, so it only
 * returns a nonzero count after onSizeChanged has collected at least one row. Later size changes
 * push the new selection into that operation.
 */
package com.hihonor.mms.ui;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.ui.ConversationList;
import com.android.mms.ui.CursorColumns;
import com.android.mms.ui.MessageListFragment;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.widget.appbar.HwExpandedAppbarController;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.ConversationListViewUtils;
import com.hihonor.mms.util.DimensionListener;
import com.hihonor.mms.util.HwMessageUtils;

import java.util.HashMap;

import app.batchdelete.SearchDeleteOperation;
import app.batchdelete.SearchFavMmsItem;
import app.batchdelete.SearchFavSmsItem;
import app.batchdelete.SearchItem;
import app.batchdelete.SearchMmsItem;
import app.batchdelete.SearchRcsGroupItem;
import app.batchdelete.SearchRcsItem;
import app.batchdelete.SearchRcsItem2;
import app.batchdelete.SearchThreadsItem;
import app.batchdelete.RcsGroupThreadDelete;
import app.batchdelete.BeidouConversationDelete;
import app.batchdelete.ConversationMessageDelete;
import app.batchdelete.SatelliteMessageDelete;
import app.batchdelete.SearchSmsItem;
import app.batchdelete.ThreadIdsDelete;

import app.conversation2.SearchCursorAdapter;
import app.satellite.BeidouMessageManager;

/**
 * SearchResultRecycleViewListener Class 处理选择状态事件监听接口
 *
 */

public class SearchResultListener implements ConversationListListener, DimensionListener {
    private static final String TAG = "SearchResultRecycleViewListener";
    private final MessageListFragment host;
    /**
     * Created by selectionCallback.countEntries and null until then, so updateSearchResults skips
     * setSelection before the first count.
     */
    private SearchDeleteOperation selectionAction;
    /**
     * Maps a message type code read from the cursor to the single SearchItem that collects every
     * selected row of that type; rebuilt from scratch on each selection change.
     */
    private HashMap<Integer, SearchItem> itemBinders = new HashMap<>();


    /**
     * 构造函数
     *
     * @param host 搜索结果所在的页面
     */
    public SearchResultListener(@NonNull MessageListFragment host) {
        this.host = host;
    }

    /**
     * 绑定type
     *
     * @param cursor 游标
     * @param position 游标位置
     */
    private void bindSearchItem(Cursor cursor, int position) {
        SearchItem item = null;
        int type = CursorColumns.getMessageType(cursor);
        // A cached binder for this type just takes the extra row, so each type gets at most one
        // SearchItem per rebuild.
        item = itemBinders.get(type);
        if (item != null) {
            item.collect(cursor, position);
            return;
        }
        switch (type) {
            case 10:
            case 301:
            case 302:
                // For these three codes the host's feature switches pick the binder: isRcsEnabled
                // is checked first, then isBeidouEnabled together with
                // BeidouMessageManager.isMsgTypeConfigured, and otherwise SearchThreadsItem is
                // used.
                if (host.isRcsEnabled()) {
                    item = new ThreadIdsDelete();
                } else if (host.isBeidouEnabled() && BeidouMessageManager.isMsgTypeConfigured()) {
                    item = new SatelliteMessageDelete();
                } else {
                    item = new SearchThreadsItem();
                }
                break;
            case 1:
                item = new SearchSmsItem();
                break;
            case 2:
                item = new SearchMmsItem();
                break;
            case 8:
                item = new SearchFavSmsItem();
                break;
            case 9:
                item = new SearchFavMmsItem();
                break;
            case 100:
                item = new SearchRcsGroupItem();
                break;
            case 101:
                item = new SearchRcsItem();
                break;
            case 102:
                item = new ConversationMessageDelete();
                break;
            case 103:
                item = new SearchRcsItem2();
                break;
            case 200:
                item = new RcsGroupThreadDelete();
                break;
            case 300:
                item = new BeidouConversationDelete();
                break;
            // Unlisted codes get no binder, so their rows are skipped and nothing is cached for
            // them.
            default:
        }
        if (item != null) {
            item.collect(cursor, position);
            itemBinders.put(type, item);
        }
    }

    /**
     * 更新选择项目
     *
     * @param adapter 适配器
     * @param isSelectedAll isSelectAll
     * @param selectedSize  selectedSize
     */
    private void updateSearchResults(SearchCursorAdapter adapter, boolean isSelectedAll, int selectedSize) {
        if (adapter == null) {
            return;
        }
        // Cleared before any early return, so an empty selection or a missing cursor leaves no
        // binders, and countEntries then returns 0.
        itemBinders.clear();
        if (!isSelectedAll) {
            if (selectedSize == 0) {
                return;
            }
        }
        Cursor cursor = adapter.getCursor();
        if (cursor == null) {
            return;
        }
        // The cursor comes from the adapter, so its position is saved here and restored in
        // finally, leaving the adapter's cursor where it was.
        int origPosition = cursor.getPosition();
        try {
            // Select-all walks every row from the first; otherwise only the positions recorded by
            // the search result view's recorder are visited.
            if (isSelectedAll) {
                if (cursor.moveToFirst()) {
                    do {
                        bindSearchItem(cursor, cursor.getPosition());
                    } while (cursor.moveToNext());
                }
            } else {
                Integer[] selectPositions =
                        host.getSearchResultView().getRecorder().getPositions();
                if (selectPositions == null) {
                    return;
                }
                for (Integer position : selectPositions) {
                    // A null entry ends the walk early; the finally block still restores the
                    // cursor, but setSelection below is not reached for this change.
                    if (position == null) {
                        return;
                    }
                    // A failed move is logged and only that position is skipped, so the remaining
                    // positions are still collected.
                    try {
                        if (cursor.moveToPosition(position)) {
                            bindSearchItem(cursor, position);
                        }
                    } catch (IllegalStateException e) {
                        CspLog.d(TAG, "getSearchItem moveToPosition IllegalStateException");
                    } catch (Exception e) {
                        CspLog.d(TAG, "getSearchItem moveToPosition exception");
                    }
                }
            }
        } finally {
            try {
                cursor.moveToPosition(origPosition);
            } catch (IllegalStateException e) {
                CspLog.d(TAG, "getSearchItem finally moveToPosition IllegalStateException");
            } catch (Exception e) {
                CspLog.d(TAG, "getSearchItem finally moveToPosition exception");
            }
        }
        // Runs after the binders are rebuilt, so an existing delete operation receives the new
        // select-all flag and count.
        if (selectionAction != null) {
            selectionAction.setSelection(isSelectedAll, selectedSize);
        }
    }

    /**
     * 设置Alpha
     *
     * @param show 是否亮暗
     */
    private void setAppbarAlpha(boolean show) {
        // Any missing link among utils, controller or appbar makes this return without changing
        // anything.
        ConversationListViewUtils listViewUtils = host.getListViewUtils();
        if (listViewUtils == null) {
            return;
        }
        HwExpandedAppbarController appbarController = listViewUtils.getAppbarController();
        if (appbarController == null) {
            return;
        }
        View appbar = appbarController.getAppbar();
        if (appbar == null) {
            return;
        }
        setViewAlpha(appbar, show);
    }

    /**
     * Used on exit from edit mode to remove the long-press and context-menu handlers from the
     * search result view.
     */
    private void clearLongClickListeners() {
        if (host.getSearchResultView() != null) {
            host.getSearchResultView().setLongClickable(false);
            host.getSearchResultView().setOnLongClickListener(null);
            host.getSearchResultView().setOnCreateContextMenuListener(null);
        }
    }

    private void setToolbarAlpha(boolean show) {
        Activity activity = host.getActivity();
        if (activity == null) {
            return;
        }
        HwToolbar toolbar = (HwToolbar) activity.findViewById(R.id.hwtoolbar);
        if (toolbar != null) {
            setViewAlpha(toolbar, show);
        }
    }

    /**
     * Maps isShow to alpha 1 or 0. For a ViewGroup only its direct children change and the group
     * keeps its own alpha; for example, hiding a toolbar with three children sets each of those
     * three to 0.
     */
    private static void setViewAlpha(View view, boolean isShow) {
        float alpha = 1f;
        if (!isShow) {
            alpha = 0f;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = viewGroup.getChildAt(i);
                if (childView != null) {
                    childView.setAlpha(alpha);
                }
            }
        } else {
            view.setAlpha(alpha);
        }
    }

    @Override
    public void onEnterEditMode() {
        // In split mode the ConversationList activity is told to show its right-side cover while
        // selecting; onExitEditMode hides it again.
        if (HwMessageUtils.isSplitOn()) {
            if (host.getActivity() instanceof ConversationList) {
                ((ConversationList) host.getActivity()).setIsNeedRightCover(true);
                ((ConversationList) host.getActivity()).showOrHideRightCover();
            }
        }
        // Split layout uses the expanded appbar and otherwise the activity's toolbar; both are
        // made fully visible here and hidden again in onExitEditMode.
        if (host.isInSplitLayout()) {
            setAppbarAlpha(true);
        } else {
            setToolbarAlpha(true);
        }
        host.hideSearchFrame();
        host.getTitleBar().setTitle(host.getContext().getString(R.string.no));

        View searchContainer = host.getSearchContainer();
        View hint = host.getSearchHint();
        if (hint != null) {
            hint.setVisibility(View.GONE);
        }
        searchContainer.setVisibility(View.GONE);
        host.refreshMenu();
    }

    @Override
    public void onSizeChanged(int selectedSize, int totalSize) {
        CspLog.d(TAG, "mSearchRecyclerView onSelectChange selectedSize :" + selectedSize
                + " totalSize :" + totalSize);
        final Activity activity = host.getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // A zero total or a selected count above the total is ignored, leaving the title,
            // select-all state and binders as they were.
            if (totalSize == 0 || selectedSize > totalSize) {
                return;
            }
            RecyclerView.Adapter adapter = host.getSearchResultView().getSearchResultAdapter();
            if (adapter == null) {
                return;
            }
            if (!(adapter instanceof SearchCursorAdapter)) {
                return;
            }
            if (host.getTitleBar() != null) {
                host.getTitleBar().updateSelectedCount(selectedSize);
            }

            SearchCursorAdapter searchCursorAdapter = ((SearchCursorAdapter) adapter);
            // recountMessages refreshes the adapter's message count before it is used in the
            // comparison below.
            searchCursorAdapter.recountMessages();
            // Whatever getMessageCount reports is subtracted from the total before comparing. For
            // example, with totalSize 12 and a count of 2, selectedSize 10 means all selected. A
            // selection of 0 is never treated as all selected.
            boolean isAllSelected =
                    (selectedSize > 0) && (selectedSize
                            == (totalSize - searchCursorAdapter.getMessageCount()));
            host.updateSelectAllState(selectedSize, totalSize, isAllSelected);

            if (host.getSelectionController() != null) {
                host.getSelectionController().refreshState();
            }
            // Runs last, so the binders reflect the same select-all flag that the host was just
            // given.
            updateSearchResults(searchCursorAdapter, isAllSelected, selectedSize);
        }
    }

    /**
     * Returns the single callback instance; every call on it shares this listener's itemBinders
     * and selectionAction.
     */
    public CountingInterface getSelectionCallback() {
        return selectionCallback;
    }

    private final CountingInterface selectionCallback = new CountingInterface() {
        @Override
        public int countEntries(Long[] ids, boolean isAllSelected) {
            // Returns 0 when no ids are given or no binders were collected. Otherwise it builds a
            // fresh SearchDeleteOperation over the current binders, has it query locked ids, and
            // reports the number of ids.
            if (ids == null || ids.length == 0) {
                return 0;
            }
            if (itemBinders.isEmpty()) {
                CspLog.d(TAG, "selectList is empty");
                return 0;
            }
            selectionAction =
                    new SearchDeleteOperation(host);
            selectionAction.setSearchItems(itemBinders);
            selectionAction.queryLockedIds();
            return ids.length;
        }
    };

    @Override
    public void onExitEditMode() {
        if (HwMessageUtils.isSplitOn()) {
            if (host.getActivity() instanceof ConversationList) {
                ((ConversationList) host.getActivity()).setIsNeedRightCover(false);
                ((ConversationList) host.getActivity()).hideRightCover();
            }
        }
        host.showSearchFrame();
        clearLongClickListeners();
        host.getTitleBar().setTitle(host.getContext().getString(R.string.up_navigation));
        // Switches the edit mode controller back to mode 1 only when a search container exists and
        // the host is not already in that mode.
        if (host.getEditModeController() != null && host.getSearchContainer() != null
                && host.getEditMode() != 1) {
            host.getEditModeController().setEditMode(1);
        }
        host.resetSelection();

        // Notifies the adapter of a full data change so every row is rebound after resetSelection.
        if (host.getSearchResultView() != null) {
            RecyclerView.Adapter adapter = host.getSearchResultView().getSearchResultAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (host.isInSplitLayout()) {
            setAppbarAlpha(false);
        } else {
            setToolbarAlpha(false);
        }

        // Restores the hint and search container that onEnterEditMode hid, then refreshes the
        // menu.
        View searchContainer = host.getSearchContainer();
        View hint = host.getSearchHint();
        if (hint != null) {
            hint.setVisibility(View.VISIBLE);
        }
        searchContainer.setVisibility(View.VISIBLE);
        host.refreshMenu();
    }
}
