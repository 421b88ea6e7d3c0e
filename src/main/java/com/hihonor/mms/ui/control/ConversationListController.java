/*
 * Static helpers for a conversation list screen: reporting click events, deciding whether a group
 * conversation click may go on, confirming thread deletion, inflating list items, enabling swipe,
 * navigating split views, toasting an unread count, prefetching data and checking storage limits.
 * The class keeps no instance state; it shares only a column array and a lock object. The storage
 * check is a chain. scheduleMessageLimitCheck runs checkMessageLimitsShown through MainHandler,
 * which goes on only while the "checked_message_limits" preference is false.
 * showStorageLimitsWarning then either marks the check done or, two seconds later, runs
 * handleStorageLimitsState, which may open the warning screen.
 */
package com.hihonor.mms.ui.control;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.mms.MmsApp;
import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.data.Recipients;
import com.android.mms.MmsConfig;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.NotificationList;
import com.android.mms.ui.WarnOfStorageLimitsActivity;
import com.android.mms.ui.MessageListFragment;
import com.android.mms.ui.PreferenceUtils;
import com.android.mms.ui.DialogStyler;
import com.android.mms.util.FilePathUtil;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.ConversationRecycleView;
import com.hihonor.mms.ui.HwFrameLayoutListItem;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.NavigationBarUtils;
import com.hihonor.mms.util.MessagingManager;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.mms.util.ConversationDataLoader;
import com.hihonor.mms.util.EventReporter;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout;

import config.BuildFlags;

import app.file.NetworkUtils;

import app.rcs3.FeatureFlags;

import java.util.Collection;

public class ConversationListController {
    /**
     * Shared projection. getProjectionColumns hands out clones, so callers cannot change this
     * array.
     */
    private static final String[] THREAD_ADDRESS_COLUMNS = {"thread_id", "address"};
    /**
     * Guards the storage test and the scheduling in showStorageLimitsWarning, so two overlapping
     * checks do not interleave.
     */
    private static final Object LOCK = new Object();

    private static void showToastMessage(String message) {
        DialogStyler.showToast(MmsApp.getApplication().getApplicationContext(), message);
    }

    /**
     * Acts only on a conversation with exactly one recipient, and does nothing on null at any
     * level. Saved contacts and the user's own contact go to updateContactPhoto. Other contacts go
     * to updateYpContactPhoto, and only when they have a non-empty photo URI.
     */
    public static void openRecipientContact(Conversation conversation) {
        if (conversation == null) return;
        Recipients recipients = conversation.getRecipients();
        if (recipients == null || recipients.size() != 1) return;
        Contact contact = recipients.get(0);
        if (contact == null) return;
        if (contact.isMe() || contact.existsInDatabase()) {
            MessagingManager.updateContactPhoto(contact.isMe(), contact.getPersonId(), contact);
        } else if (contact.isYpContact() && !TextUtils.isEmpty(contact.getYpPhotoUri())) {
            MessagingManager.updateYpContactPhoto(contact.getYpContactId(), contact.getYpPhotoUri(), contact);
        }
    }

    public static void refreshFragmentIfVisible(MessageListFragment fragment) {
        if (fragment != null && fragment.getItemCount() != 0) {
            fragment.getItemCount();
        }
    }

    /**
     * A null conversation reports event 2035 and nothing else. Otherwise event 2037 is reported
     * with the position as its value, and 2033 or 2320 is added when the conversation is unread or
     * a group. For example, an unread group at position 4 reports 2037 with 4, then 2033, then
     * 2320.
     */
    public static void logConversationClick(Conversation conversation, Context context, int position) {
        if (conversation == null) {
            EventReporter.reportEvent(context, 2035);
            return;
        }
        EventReporter.reportEventWithValue(context, 2037, position);
        if (conversation.hasUnreadMessages()) {
            EventReporter.reportEvent(context, 2033);
        }
        if (conversation.isGroupConversation()) {
            EventReporter.reportEvent(context, 2320);
        }
    }

    /** Reports a tap that opens a conversation of the list, where its position is not known (-1). */
    public static void recordClickedConversation(Conversation conversation) {
        logConversationClick(conversation, MmsApp.getApplication(), -1);
    }

    /**
     * Asks whether to delete the threads of the list, and their locked messages when they hold some;
     * confirmed, the listener deletes them.
     */
    public static void confirmDeleteThreads(MessageListFragment fragment, Conversation.ConversationQueryHandler handler,
        Collection<Long> threadIds, boolean hasLockedMessages, boolean deleteAll) {
        Activity activity = fragment.getActivity();
        // The dialog is not shown for an activity that is already gone or finishing.
        if (activity != null && !activity.isFinishing()) {
            DeleteThreadListener.confirmDeleteThreadDialog(
                new DeleteThreadListener(activity, threadIds, hasLockedMessages, handler, fragment), false, deleteAll,
                activity);
        }
    }

    /**
     * Returns early for a null, destroyed or finishing activity, because the delayed task would
     * use it later. With enough storage the check is marked done at once. Otherwise nothing is
     * written here, and handleStorageLimitsState decides after 2000 ms.
     */
    private static void showStorageLimitsWarning(Activity activity) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) return;
        synchronized (LOCK) {
            if (FilePathUtil.hasEnoughStorage(activity)) {
                PreferenceUtils.setCheckedMessageLimits(activity, true);
            } else {
                Runnable showTask = () -> handleStorageLimitsState(activity);
                MainHandler.getInstance().runDelayed(showTask, 2000L);
            }
        }
    }

    public static void refreshFragmentIfActive(MessageListFragment fragment) {
        if (fragment != null && fragment.getActivity() != null && fragment.getItemCount() != 0) {
            fragment.getItemCount();
        }
    }

    private static void notifyGroupChatDisabled(Activity activity) {
        // A null activity means no toast. Otherwise the toast is built on the activity's UI
        // thread.
        if (activity != null) activity.runOnUiThread(() -> showGroupChatDisabledToast(activity));
    }

    private static void notifyNoNetwork(Activity activity) {
        if (activity != null) activity.runOnUiThread(() -> showNoNetworkToast(activity));
    }

    static void showUnreadCount(int totalNum, int unreadNumber) {
        // For example, totalNum 10 and unreadNumber 3 give readNumber 7 in the log.
        int readNumber = totalNum - unreadNumber;
        CspLog.i("ConversationListFragmentController",
                " totalNum is " + totalNum + ", readNum is " + readNumber + ", unReadNum is " + unreadNumber);
        // unreadNumber both picks the plural form and fills the text, so 1 and 3 can read
        // differently.
        String text = MmsApp.getApplication().getApplicationContext().getResources()
                .getQuantityString(R.plurals.sms_number_unread, unreadNumber, unreadNumber);

        Runnable postTask = () -> showToastMessage(text);
        // The toast appears 500 ms after this call, not at once.
        MainHandler.getHandler().postDelayed(postTask, 500);
    }

    public static void setSwipeEnabled(View view, boolean enabled, ConversationRecycleView recycleView) {
        // Nothing changes while the recycle view is in edit mode, or when the row has no
        // HwFrameLayoutListItem under R.id.swipe.
        if (view == null || recycleView == null || recycleView.isInEditMode()) return;
        View conversationView = view.findViewById(R.id.swipe);
        if (!(conversationView instanceof HwFrameLayoutListItem)) return;
        HnSwipeLayout swipeLayout = (HwFrameLayoutListItem) conversationView;
        // The same logical swipe side sits on the left edge in right-to-left layouts, so only one
        // edge is toggled.
        if (DialogStyler.isRtlLayout()) {
            swipeLayout.setLeftSwipeEnabled(enabled);
        } else {
            swipeLayout.setRightSwipeEnabled(enabled);
        }
    }

    public static void scheduleConversationPrefetch(Activity activity) {
        Runnable prefetchTask = () -> prefetchConversationData(activity);
        // The prefetch runs through runAsync; init is called before preload on the same loader
        // instance.
        MainHandler.getInstance().runAsync(prefetchTask);
    }

    public static void scheduleMessageLimitCheck(Activity activity) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) return;

        Runnable showTask = () -> checkMessageLimitsShown(activity);
        MainHandler.getInstance().runAsync(showTask);
    }

    public static void openSplitView(Activity activity, int messageType) {
        if (!HwMessageUtils.isSplitOn()) return;
        // Types 2 and 3 go to the notification list split; every other value goes to the
        // conversation list split. Nothing happens unless split mode is on.
        if (messageType != 2 && messageType != 3) {
            ConversationList.gotoConversationListSplit(activity);
        } else {
            NotificationList.gotoNotificationListSplit(activity, messageType);
        }
    }

    public static View inflateListItem(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int viewType, int resId) {
        View view;
        // A preloaded view from slot 1 is reused only for view type 0, with preloading enabled and
        // split mode off. If the slot is empty, the view is inflated as in the other branch.
        if (BuildFlags.isPreloadEnabled() && viewType == 0 && !HwMessageUtils.isSplitOn()) {
            view = MainHandler.getPreloadedView(1);
            if (view == null) {
                view = inflater.inflate(resId, parent, false);
            }
        } else {
            view = inflater.inflate(resId, parent, false);
        }
        return view;
    }

    public static String[] getProjectionColumns() {
        return THREAD_ADDRESS_COLUMNS.clone();
    }

    public static void openConversationDetail(int messageType, Activity activity) {
        // True when split mode is on or the cached theme is dark. Only message types 2 and 3 then
        // use the split detail; all other cases use the plain detail.
        boolean splitOnAndNight = HwMessageUtils.isSplitOn() ||
                ThemeDrawableCache.getOrCreate(MmsApp.getApplication().getApplicationContext()).isDarkTheme();
        if (splitOnAndNight && (messageType == 2 || messageType == 3)) {
            NavigationBarUtils.startSplitDetail(activity);
        } else {
            DialogStyler.startConversationDetail(activity);
        }
    }

    /**
     * Returns true only after queueing a toast, either for group chat being off or for no network;
     * false lets the click go on. Null and non-group conversations return false at once.
     * Customized groups return false before any check, so they skip the network test too.
     */
    public static boolean handleGroupConversationClick(Conversation conversation, Activity activity) {
        if (conversation == null || !conversation.isGroupConversation()) return false;
        if (conversation.getHwCust() != null && conversation.getHwCust().isCustomizedGroup(conversation)) {
            return false;
        }
        // All four conditions must hold. A conversation without a HwCust never gets the disabled
        // toast and goes straight to the network test.
        if (conversation.getHwCust() != null &&
                !conversation.getHwCust().isGroupChatEnabled() &&
                !conversation.getHwCust().isCustomizedGroup(conversation) &&
                !FeatureFlags.isGroupChatSupported()) {
            notifyGroupChatDisabled(activity);
            return true;
        }
        if (!NetworkUtils.isNetworkConnected(activity)) {
            notifyNoNetwork(activity);
            return true;
        }
        return false;
    }

    private static void prefetchConversationData(Activity activity) {
        ConversationDataLoader.getInstance().init(activity);
        ConversationDataLoader.getInstance().preload(activity);
    }

    private static void checkMessageLimitsShown(Activity activity) {
        SharedPreferences sp = DialogStyler.getSharedPreferences(activity);
        if (sp == null) return;
        // A missing key reads as false, so the warning chain runs until something stores true.
        boolean hasShow = sp.getBoolean("checked_message_limits", false);
        if (!hasShow) {
            showStorageLimitsWarning(activity);
        }
    }

    private static void startWarnOfStorageLimits(Activity activity) {
        try {
            Intent intent = new Intent(activity, WarnOfStorageLimitsActivity.class);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CspLog.d("ConversationListFragmentController", "startActivity occur Exception");
        }
    }

    private static void dismissStorageLimitsDialog(Activity activity) {
        PreferenceUtils.setCheckedMessageLimits(activity, false);
    }

    private static void showStorageLimitsDialog(Activity activity) {
        PreferenceUtils.setCheckedMessageLimits(activity, true);
    }

    private static void handleStorageLimitsState(Activity activity) {
        // When the config check is off, nothing happens, and the preference keeps whatever was
        // stored before.
        if (!MmsConfig.isStorageLimitsCheckEnabled()) return;
        if (FilePathUtil.isStorageLow(activity)) {
            // When storage is low, the warning screen opens a further two seconds later, about
            // four seconds after showStorageLimitsWarning.
            Runnable delayTask = () -> startWarnOfStorageLimits(activity);
            MainHandler.getHandler().postDelayed(delayTask, 2 * 1000L);
        } else {
            activity.runOnUiThread(() -> dismissStorageLimitsDialog(activity));
        }
        // Both runOnUiThread tasks keep their order, so in every enabled path the preference ends
        // up true and the chain is not started again.
        activity.runOnUiThread(() -> showStorageLimitsDialog(activity));
    }

    private static void showGroupChatDisabledToast(Activity activity) {
        Toast.makeText(activity, R.string.group_chat_disabled, Toast.LENGTH_SHORT).show();
    }

    private static void showNoNetworkToast(Activity activity) {
        Toast.makeText(activity, R.string.popupwindow_nonetworkconnection, Toast.LENGTH_SHORT).show();
    }

    public static boolean resolveFlagState(boolean sShowSimRoam, int state) {
        // Both branches yield sShowSimRoam. When it is false the result is false for any state,
        // and when it is true the result is true, so state never changes the outcome.
        return !sShowSimRoam && (state == 0 || state == -1) ? false : sShowSimRoam;
    }
}
