/*
 * Lists recycled conversations with the recycle layout, subtitle and header view, and routes menu
 * actions to clear-selected, clear-all or restore. Opening a conversation launches group compose
 * when the conversation carries a group id, and otherwise the recycle compose screen for the
 * thread id. Restore reads the selected ids and the all-selected state, restores them on a
 * background runner with a progress toast, then clears the selection, re-queries the list and
 * reports the event. The header is hidden when the selection is cleared and shown when a banner
 * refresh is scheduled.
 */
package app.recycle.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.mms.data.Conversation;
import com.android.mms.ui.BackgroundTaskRunner;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.ConversationListFragment;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.ConversationListHeaderView;
import com.hihonor.mms.ui.ConversationRecycleView;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.DeviceUtils;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.recycle.RecycleComposeMessageActivity;
import com.hihonor.recycle.RecycleListActivity;
import com.hihonor.recycle.RecycleRcsGroupComposeMessageActivity;

import java.util.Arrays;
import java.util.List;

import rcs.group.ConversationQueryService;
import app.recycle.data.ConversationManager;
import app.sms.recycle.RecycleUtils;

/**
 * Recycle: RecycleListFragment
 */
public class RecycleListFragment extends ConversationListFragment {
    private static final String TAG = "RecycleListFragment";

    @Override
    public int getLayoutResId() {
        return R.layout.conversation_recycle_list_fragment;
    }

    @Override
    public String getSubtitle() {
        return getResources().getString(R.string.menu_cell_recycle_list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header is refreshed once the base class has set up its views; unlike
        // setHeaderViewVisibility, this path makes no null check.
        refreshHeaderView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            CspLog.debug(TAG, "onOptionsItemSelected choice item is null");
            return false;
        }
        // The three recycle ids start their dialog or restore and return false; every other id
        // goes to the base class.
        switch (item.getItemId()) {
            case 278925315:
                CspLog.debug(TAG, "onOptionsItemSelected MENU_ID_DELETE");
                // Delete shows the clear-selected dialog, in edit mode and outside it.
                RecycleUtils.showClearSelectedDialog(this);
                return false;

            case 278925352:
                CspLog.debug(TAG, "onOptionsItemSelected MENU_ID_RECYCLE_CLEAR");
                RecycleUtils.showClearAllDialog(this);
                return false;
            case 278925353:
                CspLog.debug(TAG, "onOptionsItemSelected MENU_ID_RECYCLE_RESTORE");
                restoreSelectedMessages();
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemDeleteRequested(int numTasks) {
        // Starts a group query with token 1701 on queryHandler, passing the task count and whether
        // runningMode is 4.
        ConversationQueryService.getInstance().startGroupQuery(queryHandler,
            1701,
            getActivity(), numTasks, runningMode == 4);
    }

    @Override
    public void onSelectionCleared() {
        super.onSelectionCleared();
        setHeaderViewVisibility(View.GONE);
    }

    @Override
    public void startAsyncQuery() {
        CspLog.debug(TAG, "startAsyncQuery");
        super.startAsyncQuery();
    }

    @Override
    public void startActivityOverrideAnimation(Intent intent) {
        // A host, when present, launches the intent. Otherwise the activity starts it directly,
        // and a missing target activity is logged instead of thrown.
        if (host != null) {
            host.launchIntent(intent);
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                try {
                    activity.startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    CspLog.debug(TAG, "startActivityOverrideAnimation activity not found exception.");
                }
            } else {
                CspLog.debug(TAG, "startActivityOverrideAnimation failed::activity is null!!");
            }
        }
    }

    @Override
    public void scheduleBannerRefresh() {
        super.scheduleBannerRefresh();
        setHeaderViewVisibility(View.VISIBLE);
    }

    @Override
    public void gotoComposeMessage(Conversation conversation) {
        if (conversation == null) {
            CspLog.debug(TAG, "gotoComposeMessage conversation is null");
            return;
        }

        Activity activity = getActivity();
        String projectId = null;
        // A non-empty group id selects the group path; a null getHwCust or an empty id falls
        // through to the thread path.
        if (conversation.getHwCust() != null) {
            projectId = conversation.getHwCust().getGroupId();
        }
        if (projectId != null && projectId.length() > 0) {
            Intent intent = new Intent(activity, RecycleRcsGroupComposeMessageActivity.class);
            intent.putExtra("bundle_group_id", projectId);
            // Outside split mode the group compose activity is launched. In split mode the group
            // fragment opens in the right pane with a cleared stack, only when the context is
            // RecycleListActivity, and the keyboard is hidden first.
            if (!HwMessageUtils.isSplitOn()) {
                ActivityLauncher.launchActivity(activity, intent);
            } else {
                if (getContext() instanceof RecycleListActivity) {
                    hideInputMethod();
                    BaseComposeFragment fragment = new RecycleRcsGroupComposeMessageFragment();
                    fragment.setIntent(intent);
                    ((ConversationList) activity).openRightClearStack(fragment);
                }
            }
        } else {
            final long threadId = conversation.getThreadId();
            Intent intent = RecycleComposeMessageActivity
                    .createSkipIntent(getContext(), threadId);
            if (intent == null) {
                CspLog.debug(TAG, "gotoComposeMessage skipIntent is null");
                return;
            }
            // The running mode and the thread id go to the compose screen as extras.
            intent.putExtra("running_mode", runningMode);
            intent.putExtra("compose_selection_thread_id", threadId);
            String snippet = null;
            // The snippet is read only when the adapter cursor sits on a row; before the first row
            // or after the last it stays null.
            if (getCursorAdapter() != null && getCursorAdapter().getCursor() != null
                    && !getCursorAdapter().getCursor().isBeforeFirst()
                    && !getCursorAdapter().getCursor().isAfterLast()) {
                snippet = Conversation.getSnippetFromCursor(getContext(), getCursorAdapter().getCursor());
            }
            // On tablets in running mode 3 with a snippet, the sender derived from the snippet
            // decides the launch. An empty sender means an empty sender extra and a direct launch;
            // otherwise sendInBackground takes over. All other cases launch directly.
            if (DeviceUtils.isTabletDevice(getContext()) && runningMode == 3
                    && !TextUtils.isEmpty(snippet)) {
                String fromNumberForHw = conversation.getFromNumberForHw(snippet);
                if (TextUtils.isEmpty(fromNumberForHw)) {
                    intent.putExtra("sender_for_honor_message","");
                    startActivityOverrideAnimation(intent);
                } else {
                    sendInBackground(intent, fromNumberForHw);
                }
            } else {
                startActivityOverrideAnimation(intent);
            }
        }
    }

    private void hideInputMethod() {
        Activity activity = getActivity();
        if (activity != null) {
            Object imManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imManager instanceof InputMethodManager) {
                InputMethodManager inputMethodManager = (InputMethodManager) imManager;
                // The keyboard is hidden only while the input method is active, using the decor
                // view's window token.
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(
                            activity.getWindow().getDecorView().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } else {
            CspLog.debug(TAG, "activity is null!");
        }
    }

    /**
     * Restores the selected conversations in the background, showing a progress toast.
     */
    public void restoreSelectedMessages() {
        // The resolver, the all-selected state and the selected ids are read before the background
        // task starts. runWithProgress then runs restoreMessages with the progress toast, followed
        // by onRestoreComplete.
        Activity activity = getActivity();
        ConversationRecycleView view = getRecycleView();
        if (activity == null) {
            return;
        }
        final ContentResolver mResolver = activity.getContentResolver();
        final boolean isAllSelected = view.isAllSelected();
        final Long[] ids = view.getRecorder().getSelectedIds();
        new BackgroundTaskRunner(activity)
                .runWithProgress(() -> restoreMessages(ids, mResolver),
                        () -> onRestoreComplete(view, ids, isAllSelected, activity),
                        R.string.restoring_messages_toast);
    }

    private static void restoreMessages(Long[] ids, ContentResolver mResolver) {
        // Each restored id is also dropped from the Conversation cache; the log records how many
        // ids were handled.
        ConversationManager.getInstance().restoreRecycled(ids, mResolver);
        for (Long id : ids) {
            Conversation.removeFromCache(id);
        }
        CspLog.info(TAG, "restoreRecycleMessage size:" + ids.length);
    }

    private void onRestoreComplete(ConversationRecycleView view, Long[] ids, boolean isAllSelected,
            Activity activity) {
        // The selection is cleared even when no ids were restored; with none, the method stops
        // here.
        view.getRecorder().clear();
        if (ids == null || ids.length == 0) {
            return;
        }
        List<Long> idsList = Arrays.asList(ids);
        // The ids pass through the filter when one is set; e.g. ids [5, 9] with no filter go to
        // queryList unchanged, then the list is re-queried.
        queryList(getFilter() != null ? getFilter().filter(idsList) : idsList, isAllSelected);
        startAsyncQuery();
        // When the fragment is attached and visible in an HwBaseActivity, onBackInvokedCallback
        // runs; event 2189 is then reported with value 2.
        if (isAttachedAndVisible() && getActivity() instanceof HwBaseActivity) {
            ((HwBaseActivity) getActivity()).onBackInvokedCallback();
        }
        RecycleUtils.reportClearEventTo(activity, 2189, 2);
    }

    private void refreshHeaderView() {
        getHeaderView().refresh();
    }

    /**
     * The visibility is set only when a header view exists.
     */
    private void setHeaderViewVisibility(int visibility) {
        ConversationListHeaderView conversationListHeaderView = getHeaderView();
        if (conversationListHeaderView != null) {
            conversationListHeaderView.setHeaderVisibility(visibility);
        }
    }
}
