/*
 * Specializes the shared conversation list for satellite threads by overriding its hooks for SIM
 * changes, deletion, locked-message queries, selection and list setup. Selecting a row builds an
 * intent for SatelliteComposeMessageActivity and hands it to the compose host when one is
 * attached, otherwise to startComposeActivity. When Beidou message types are configured, the list
 * is set up through listController with a listener whose delete callback prepares the thread and
 * then queries its locked satellite messages on queryHandler. Otherwise the parent adapter setup
 * is used.
 */
package com.android.mms.ui.satellitemessage;

import app.satellite.BeidouMessageManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.mms.data.Conversation;
import com.android.mms.ui.ConversationListFragment;
import com.android.mms.ui.SatelliteListAdapter;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.ui.control.DeleteThreadListener;

import host.ComposeHost;

import java.util.Collection;

/**
 * the conversation list fragment for satellite
 */
public class SatelliteListFragment extends ConversationListFragment {

    @Override
    protected void onSimStateChanged(boolean hasReady) {
        if (noNetBanner == null) {
            return;
        }
        if (noNetBanner.getBannerVisibility() == View.VISIBLE) {
            noNetBanner.setBannerVisible(false);
        }
    }
    @Override
    protected void resetBeidouFlag() {
        // Sets Conversation's Beidou flag to true rather than clearing it, so conversation work
        // started from this list stays in satellite mode.
        Conversation.setIsBeiDouMessage(true);
    }

    public void refreshConversations() {
        startQuery();
    }

    public void deleteConversation(Conversation.ConversationQueryHandler handler,
                                   Collection<Long> idsCb, boolean mLockFlag) {
        // A null handler or a null or empty id collection is logged and dropped, so no delete is
        // started with nothing to delete.
        if (handler == null || idsCb == null || idsCb.isEmpty()) {
            CspLog.d("SatelliteListFragment", "deleteConversation queryHandler or threadIds is null");
            return;
        }
        Conversation.startDeleteSatelliteConversation(handler,
                1801, mLockFlag, idsCb);
    }

    @Override
    public void onConversationSelected(Conversation conversation) {
        // A count of -1 marks a row not yet updated after a new message; the list is requeried and
        // nothing is opened.
        if (null != conversation && conversation.getMessageCount() == -1) {
            CspLog.r("SatelliteListFragment", "Receive message but UI not updated to last state.");
            requeryList();
            return;
        }
        // A null conversation gives thread id 0, and Math.max turns any negative id into 0, so
        // both open a new conversation; e.g. id 42 opens thread 42, while id -3 opens a new one.
        long tid = conversation == null ? 0 : conversation.getThreadId();
        Intent intent = SatelliteComposeMessageActivity.createIntent(getActivity(),
                Math.max(tid, 0L));
        intent.putExtra("running_mode", runningMode);
        intent.putExtra("compose_selection_thread_id", Math.max(tid, 0L));
        if (tid <= 0L) {
            showNewConversation(intent);
        } else {
            showConversation(intent);
        }
    }

    @Override
    public void showConversation(final Intent intent) {
        // composeHost is read once into a local so the null check and the call use the same
        // reference.
        ComposeHost proHelper = composeHost;
        if (proHelper != null) {
            proHelper.openConversation(intent);
        } else {
            startComposeActivity(intent);
        }
    }

    @Override
    protected void showNewConversation(final Intent intent) {
        ComposeHost proHelper = composeHost;
        if (proHelper != null) {
            proHelper.openNewConversation(intent);
        } else {
            startComposeActivity(intent);
        }
    }

    @Override
    protected void initListAdapter(Bundle bundle) {
        // without Beidou messaging the default list is used
        if (!BeidouMessageManager.isMsgTypeConfigured()) {
            super.initListAdapter(bundle);
            return;
        }
        // Only deletes and change filtering do work here; the content and item-count callbacks are
        // empty and markAllAsRead only logs.
        SatelliteListAdapter.OnContentChangedListener listener
                = new SatelliteListAdapter.OnContentChangedListener() {
                    @Override
                    public void onContentChanged(boolean isFinalUpdate, long newSize) {

                    }

                    @Override
                    public void onDeleteThread(final long threadId) {
                        // The thread is prepared for deletion first, then its locked satellite
                        // messages are queried on queryHandler.
                        prepareDeleteThread(threadId);
                        DeleteThreadListener.querySatelliteLockedMessages(threadId, queryHandler);
                    }

                    @Override
                    public boolean shouldHandleChange() {
                        // Changes are ignored while the search mode is 1 or multi-select is on, so
                        // the list is not rebuilt during that state.
                        int searchMode = getSearchMode();
                        return (searchMode != 1) && (!isInMultiSelectMode());
                    }

                    @Override
                    public void markAllAsRead() {
                        CspLog.i("SatelliteListFragment", "markAllAsRead");
                    }

                    @Override
                    public void onItemCountChanged(int itemCount) {
                    }
                };
        listController.setupList(bundle, this, listener);
    }

    @Override
    public void queryLockedMessagesForThread(long threadId) {
        // Uses the satellite locked-message query for a single thread; the multi-thread override
        // below passes the same 1802 value to the general locked-message query.
        Conversation.startQueryHaveSatelliteLockedMessages(queryHandler,
                threadId, 1802);
    }

    @Override
    public void queryLockedMessagesForThreads(Collection<Long> threadIds) {
        Conversation.startQueryHaveLockedMessages(queryHandler,
                threadIds, 1802);
    }
}
