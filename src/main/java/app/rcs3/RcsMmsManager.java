/*
 * Passes the RCS service's events on to the messaging app. initRcs registers an MmsEventHandler on
 * the main looper, receivers for SIM state and network factory reset, a package watcher and a
 * settings observer; release undoes these if initRcs got that far. MmsEventHandler handles group
 * and login events. For most of them it runs the base handling and then a private method here.
 * Those methods show toasts, update GroupCache, or pass results to static listener lists through
 * posted runnables. All instances share the static state: the exiting-groups list guarded by
 * groupLock, the pending group ids, the marked message ids and the factory-reset flag.
 */
package app.rcs3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import app.fileloader.SendController;
import app.file.DimensionUtils;
import app.file.RcsPackageWatcher;
import app.rcs.api.AppContextHolder;
import app.update.RcsSwitcherSettings;
import rcs.group.GroupCache;
import safe.util.SafeInterfaceUtils;

import com.android.mms.MmsApp;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.util.EmojiUtils;
import com.android.rcs.ui.RcsIntruductionActivity;
import com.android.rcs.transaction.RcsMessagingNotification;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureCompatTool;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.SmsProtectManager;
import com.hihonor.rcs.chatbot.manager.ChatbotCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class RcsMmsManager {
    /**
     * factoryResetReceiver sets this to true. In the code here only setNetworkFactoryReset writes
     * it, and nothing here sets it back to false.
     */
    private static boolean networkFactoryReset = false;
    /**
     * Guards exitingGroups. findExitingGroupOptional reads the list without locking and relies on
     * its caller holding this lock.
     */
    private static final Object groupLock = new Object();
    /**
     * Used as a set of group ids. The value is always 1, and addPendingGroup and
     * removePendingGroup only check whether the key is present.
     */
    private static final HashMap<String, Integer> pendingGroupIds = new HashMap<>();
    private static final List<GroupCreatedListener> groupCreatedListeners = new ArrayList<>();
    private static final List<GroupStatusListener> groupStatusListeners = new ArrayList<>();
    /**
     * Only true is ever stored here, and -1 is never a key. The map is cleared on every login
     * status change.
     */
    private static final Map<Long, Boolean> markedMessageIds = new ConcurrentHashMap<>();
    /**
     * Groups the user is leaving whose chairman right is being handed to one member after another.
     * See handleChairmanTransferResult.
     */
    private static ArrayList<GroupChairmanInfo> exitingGroups = new ArrayList<>();
    private Context appContext;
    private RcsSwitcherObserver switcherObserver;
    private final RcsPackageWatcher packageWatcher = new RcsPackageWatcher();
    /**
     * True only between a completed initRcs and the next release, so release undoes only the
     * registrations that actually happened.
     */
    private boolean rcsInitialized = false;

    /**
     * initRcs registers this as not exported. A null intent or any other action is ignored.
     */
    protected BroadcastReceiver factoryResetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action;
            if (intent == null) {
                return;
            }
            action = intent.getAction();
            CspLog.debugFormat("RcsMmsApp", "onReceive action : %s", action);
            if ("com.hihonor.ACTION_NETWORK_FACTORY_RESET".equals(action)) {
                setNetworkFactoryReset(true);
            }
        }
    };
    /**
     * The constructor binds this to the main looper, so RCS events are handled on the main thread.
     */
    private Handler eventHandler;
    /**
     * On a SIM state change, syncSimCenterAddresses is handed to MainHandler instead of running
     * inside onReceive.
     */
    protected BroadcastReceiver simStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "android.intent.action.SIM_STATE_CHANGED".equals(intent.getAction())) {
                MainHandler.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        syncSimCenterAddresses();
                    }
                });
            }
        }
    };

    /**
     * Also publishes the context through AppContextHolder. Nothing is registered until initRcs is
     * called.
     */
    public RcsMmsManager(Context appContext) {
        this.eventHandler = new MmsEventHandler(Looper.getMainLooper());
        this.appContext = appContext;
        AppContextHolder.setContext(appContext);
    }

    /**
     * Acts only on a failed transfer that has a group id. If the group is one the user is leaving,
     * the next member in its list is tried. Otherwise the reason code picks a toast: 1 shows
     * toast_unableassign, 2 shows toast_assignfailed_of_member_out, and anything else shows
     * toast_assignfailed.
     */
    private void handleChairmanTransferResult(Bundle data) {
        int reason;
        String groupId = SafeInterfaceUtils.getBundleString(data, "rcsGroupId");
        if (groupId != null && !SafeInterfaceUtils.getBundleBooleanOrDefault(data, "group_management_result", false)) {
            GroupChairmanInfo exitingInfo = null;
            // Takes the first entry with this id, matching the first-match rule of
            // findExitingGroupOptional.
            synchronized (groupLock) {
                int size = exitingGroups.size();
                for (int i = 0; i < size; i++) {
                    if (exitingGroups.get(i).groupId.equals(groupId)) {
                        exitingInfo = exitingGroups.get(i);
                        break;
                    }
                }
            }
            if (exitingInfo == null) {
                reason = SafeInterfaceUtils.getBundleIntNoDefault(data, "reason");
                if (reason == 1) {
                    Toast.makeText(getAppContext(), R.string.toast_unableassign, Toast.LENGTH_SHORT).show();
                } else if (reason == 2) {
                    Toast.makeText(getAppContext(), R.string.toast_assignfailed_of_member_out, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getAppContext(), R.string.toast_assignfailed, Toast.LENGTH_SHORT).show();
                }
            } else {
                CspLog.infoFormat("RcsMmsApp", "handleGroupChairmanTransferResultEvent find exitingInfo in sExitGroups, groupId = %{public}s", exitingInfo.groupId);
                // Try the next member as chairman; dismiss the group once every member has failed.
                exitingInfo.memberIndex++;
                // Example: three members and memberIndex 0. The first two failures move the index
                // to 1 and then 2, with a transfer each time. The third failure makes it 3, which
                // equals the size, so the group is dismissed and its entry removed. A null member
                // list leads straight to dismissal.
                if (exitingInfo.members == null || exitingInfo.memberIndex >= exitingInfo.members.size()) {
                    CspLog.debug("RcsMmsApp", "all member can't be chairman, dismiss the group " + exitingInfo.groupId);
                    FeatureManager.getBackgroundRcsTransaction().dismissGroup(exitingInfo.groupId, false);
                    removeExitingGroup(exitingInfo.groupId);
                    return;
                }
                String nextChairmanUri = exitingInfo.members.get(exitingInfo.memberIndex);
                // Spaces are stripped from the member URI before it is sent.
                FeatureManager.getBackgroundRcsTransaction().transferChairmanRight(exitingInfo.groupId, nextChairmanUri.replace(" ", ""));
                CspLog.debugFormat("RcsMmsApp", "Group : %s transform chairman to next member %{public}d", exitingInfo.groupId, Integer.valueOf(exitingInfo.memberIndex));
                return;
            }
        }
    }

    /**
     * For the creator (also the default when the key is missing), status true forces the code to
     * 200. A failed attempt that is not a recreate removes the error group. Created listeners
     * always get isCreator true. For a non-creator, status listeners get 200 on success, or else
     * the bundle's error code (-1 if absent), with invite flag 0.
     */
    private void onGroupCreatedResult(Bundle bundle) {
        String groupId = SafeInterfaceUtils.getBundleString(bundle, "groupId");
        String globalGroupId = SafeInterfaceUtils.getBundleString(bundle, "globalGroupId");
        boolean isCreator = SafeInterfaceUtils.getBundleBooleanOrDefault(bundle, "isCreator", true);
        int errorCode = SafeInterfaceUtils.getBundleInt(bundle, "errorCode", -1);
        int warningCode = SafeInterfaceUtils.getBundleInt(bundle, "warningCode", -1);
        boolean status = SafeInterfaceUtils.getBundleBooleanOrDefault(bundle, "status", false);
        boolean recreateStatus = SafeInterfaceUtils.getBundleBooleanOrDefault(bundle, "recreateStatus", false);
        if (isCreator) {
            if (status) {
                errorCode = 200;
            } else if (recreateStatus) {
                // A failed recreate leaves the group in place but still notifies listeners with
                // the bundle's error code.
                CspLog.warn("RcsMmsApp", "retrieveGroupChat result do nothing");
            } else {
                FeatureManager.getBackgroundRcsTransaction().removeErrorGroup(this.appContext, groupId);
                CspLog.warn("RcsMmsApp", "EVENT_IM_GROUP_CREATED_RESULT create group failed.");
            }
            notifyGroupCreated(groupId, true, errorCode, warningCode);
            return;
        }
        // Example: status false and no errorCode key give resultCode -1.
        int resultCode = 200;
        String globalId = globalGroupId;
        if (!status) {
            resultCode = errorCode;
        }
        notifyGroupStatus(groupId, globalId, resultCode, warningCode, 0);
    }

    /**
     * Shows the server error toast when the result flag is false or missing.
     */
    private void onGroupDismissResult(Bundle bundle) {
        if (!SafeInterfaceUtils.getBundleBooleanOrDefault(bundle, "group_management_result", false)) {
            Toast.makeText(getAppContext(), R.string.toast_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same rule as onGroupDismissResult: a false or missing result shows the server
     * error toast.
     */
    private void onGroupExitResult(Bundle bundle) {
        if (!SafeInterfaceUtils.getBundleBooleanOrDefault(bundle, "group_management_result", false)) {
            Toast.makeText(getAppContext(), R.string.toast_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only status 3 is passed on, as invite flag 3 with a null group id and -1 codes. A missing
     * status reads as 0 and is dropped.
     */
    private void onGroupInviteStatusChanged(Bundle data) {
        String globalGroupId = SafeInterfaceUtils.getBundleString(data, "globalGroupId");
        if (SafeInterfaceUtils.getBundleInt(data, "status", 0) == 3) {
            notifyGroupStatus(null, globalGroupId, -1, -1, 3);
        }
    }

    /**
     * The group id comes from the "name" key. The group name cache is cleared, the cached entry's
     * subtitle is reset, and the member's nickname is stored in the entry's extras under its
     * rcs_id.
     */
    private void onGroupMemberNameChanged(Bundle data) {
        DimensionUtils.clearGroupNameCache();
        String groupId = SafeInterfaceUtils.getBundleString(data, "name");
        String formatId = SafeInterfaceUtils.getBundleString(data, "rcs_id");
        String nickName = SafeInterfaceUtils.getBundleString(data, "nickName");
        GroupCache.CacheEntry cacheEntry = GroupCache.getInstance().get(groupId);
        if (cacheEntry != null) {
            cacheEntry.setSubtitle(null);
        }
        GroupCache.CacheEntry cacheGroup = GroupCache.getInstance().get(groupId);
        if (!(cacheGroup == null || cacheGroup.getExtras() == null)) {
            cacheGroup.getExtras().put(formatId, nickName);
        }
    }

    /**
     * A false or missing result shows the server error toast, unless the reason is 2.
     */
    private void onGroupMemberRemoveResult(Bundle data) {
        boolean groupManagementResult = SafeInterfaceUtils.getBundleBooleanOrDefault(data, "group_management_result", false);
        int reason = SafeInterfaceUtils.getBundleIntNoDefault(data, "reason");
        if (!groupManagementResult && reason != 2) {
            Toast.makeText(getAppContext(), R.string.toast_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    private void showUnstableNetworkToast() {
        Toast.makeText(getAppContext(), R.string.toast_unstablenetwork, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ignored when the group id is empty. The cache changes only on success, and only if the group
     * is already cached.
     */
    private void onGroupTopicModify(Bundle data) {
        String groupId = SafeInterfaceUtils.getBundleString(data, "rcsGroupId");
        if (!TextUtils.isEmpty(groupId)) {
            boolean groupManagementResult = SafeInterfaceUtils.getBundleBooleanOrDefault(data, "group_management_result", false);
            String newGroupName = SafeInterfaceUtils.getBundleString(data, "groupchat_topic_on_server");
            GroupCache.CacheEntry cacheEntry = GroupCache.getInstance().get(groupId);
            if (cacheEntry != null && groupManagementResult) {
                CspLog.debug("RcsMmsApp", "handleGroupTopicModifyEvent update group cache");
                // On success, the cache entry's title is set to the new topic and its subtitle is
                // reset.
                cacheEntry.setTitle(newGroupName);
                cacheEntry.setSubtitle(null);
            }
            if (!groupManagementResult) {
                // State code 58227 gets its own toast, groupname_cannot_use_note. Any other
                // failure shows the server error toast.
                if (SafeInterfaceUtils.getBundleLongNoDefault(data, "state_code") == 58227) {
                    Toast.makeText(getAppContext(), R.string.groupname_cannot_use_note, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getAppContext(), R.string.toast_servererror, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void onLoginFailedForbidden() {
        RcsMessagingNotification.notifyLoginForbidden(this.appContext);
        FeatureFlags.onLoginForbidden();
    }

    private void showServerErrorToast() {
        Toast.makeText(getAppContext(), R.string.toast_servererror, Toast.LENGTH_SHORT).show();
    }

    /**
     * Refreshes the flags and sets up emoji in this call. The group sync is posted to the work
     * handler, so it runs later on that handler and not inside this call.
     */
    private void onServiceConnected() {
        CspLog.info("RcsMmsApp", "handleServiceConnectedEvent");
        FeatureFlags.refreshStatus();
        EmojiUtils.init(MmsApp.getApplication());
        MainHandler.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                CspLog.debug("RcsMmsApp", "check sync group to sdk when service connected");
                FeatureManager.getBackgroundRcsProfile().syncGroupsToSdk();
            }
        });
    }

    public static boolean isNetworkFactoryReset() {
        return networkFactoryReset;
    }

    /**
     * Boolean.TRUE.equals turns an absent id into false. Since -1 is never stored, it is rejected
     * at once.
     */
    public static boolean isMessageMarked(long messageId) {
        return messageId != -1 && Boolean.TRUE.equals(markedMessageIds.get(Long.valueOf(messageId)));
    }

    /**
     * True only when the id is non-empty and was not already pending. A duplicate leaves the map
     * unchanged and returns false.
     */
    public static boolean addPendingGroup(String groupId) {
        return !TextUtils.isEmpty(groupId) && pendingGroupIds.putIfAbsent(groupId, 1) == null;
    }

    /**
     * Null info is ignored. There is no duplicate check, so the same group can be added twice, and
     * lookups then use the first entry.
     */
    public static void addExitingGroup(GroupChairmanInfo info) {
        synchronized (groupLock) {
            if (!(exitingGroups == null || info == null)) {
                exitingGroups.add(info);
            }
        }
    }

    /**
     * Creates the observer once and reuses it. It watches the hn_rcs_switcher secure setting,
     * including descendant URIs. Does nothing when there is no context.
     */
    private void registerSwitcherObserver() {
        if (this.appContext != null) {
            if (this.switcherObserver == null) {
                this.switcherObserver = new RcsSwitcherObserver();
            }
            this.appContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("hn_rcs_switcher"), true, this.switcherObserver);
        }
    }

    /**
     * remove takes out only the first occurrence, so a listener added twice stays registered once.
     */
    public static void removeGroupCreatedListener(GroupCreatedListener listener) {
        if (listener != null && groupCreatedListeners.contains(listener)) {
            groupCreatedListeners.remove(listener);
        }
    }

    /**
     * Holds groupLock for the whole find-and-remove and removes the first entry whose id matches.
     * A null id or an empty list does nothing.
     */
    public static void removeExitingGroup(String groupId) {
        if (groupId != null) {
            synchronized (groupLock) {
                GroupChairmanInfo groupInfo = null;
                if (!(exitingGroups == null || exitingGroups.size() <= 0)) {
                    groupInfo = findExitingGroup(groupId);
                }
                if (groupInfo != null) {
                    exitingGroups.remove(groupInfo);
                }
            }
        }
    }

    /**
     * True only when the id was pending and has now been removed.
     */
    public static boolean removePendingGroup(String groupId) {
        return !TextUtils.isEmpty(groupId) && pendingGroupIds.remove(groupId) != null;
    }

    public static void removeGroupStatusListener(GroupStatusListener listener) {
        if (listener != null && groupStatusListeners.contains(listener)) {
            groupStatusListeners.remove(listener);
        }
    }

    /**
     * -1 is skipped, as in markMessage.
     */
    public static void unmarkMessage(long messageId) {
        if (-1 != messageId) {
            markedMessageIds.remove(Long.valueOf(messageId));
        }
    }

    public static void setNetworkFactoryReset(boolean status) {
        networkFactoryReset = status;
    }

    /**
     * Writes the hn_rcs_switcher secure setting. Returns false for a null context, and otherwise
     * whatever Settings.Secure.putInt reports.
     */
    public static boolean setSwitcherState(Context context, int state) {
        if (context == null) {
            return false;
        }
        return Settings.Secure.putInt(context.getContentResolver(), "hn_rcs_switcher", state);
    }

    /**
     * The field is cleared after unregistering, so a later registerSwitcherObserver builds a new
     * observer.
     */
    private void unregisterSwitcherObserver() {
        if (this.switcherObserver != null && this.appContext != null) {
            this.appContext.getContentResolver().unregisterContentObserver(this.switcherObserver);
            this.switcherObserver = null;
        }
    }

    /**
     * Null is ignored. Duplicates are not checked, so a listener added twice is called twice for
     * each event.
     */
    public static void addGroupCreatedListener(GroupCreatedListener listener) {
        if (listener != null) {
            groupCreatedListeners.add(listener);
        }
    }

    public static void addGroupStatusListener(GroupStatusListener listener) {
        if (listener != null) {
            groupStatusListeners.add(listener);
        }
    }

    /**
     * -1 stands for no message and is never stored.
     */
    public static void markMessage(long messageId) {
        if (-1 != messageId) {
            markedMessageIds.put(Long.valueOf(messageId), Boolean.valueOf(true));
        }
    }

    /**
     * MmsEventHandler calls this on every login status change, whether the user logged in or out.
     */
    public static void clearMarkedMessages() {
        markedMessageIds.clear();
    }

    /**
     * The member list is stored as given, not copied, so handleChairmanTransferResult sees later
     * changes to it. memberIndex is the index of the member currently being tried.
     */
    public static GroupChairmanInfo createExitingGroup(String id, int memberIndex, ArrayList<String> members) {
        GroupChairmanInfo info = new GroupChairmanInfo();
        info.groupId = id;
        info.memberIndex = memberIndex;
        info.members = members;
        return info;
    }

    /**
     * Listeners are called later, from a runnable posted to MainHandler.getMainHandler(). The list
     * and its size are read when the runnable runs, not when this is called. Null entries are
     * skipped.
     */
    public static void notifyGroupCreated(final String groupId, final boolean isCreator, final int errorCode, final int warningCode) {
        MainHandler.getMainHandler().post(new Runnable() {
            public void run() {
                int size = groupCreatedListeners.size();
                for (int i = 0; i < size; i++) {
                    GroupCreatedListener listener = groupCreatedListeners.get(i);
                    if (listener != null) {
                        listener.onGroupCreated(groupId, isCreator, errorCode, warningCode);
                    }
                }
            }
        });
    }

    /**
     * Posts in the same way as notifyGroupCreated, but for status listeners. inviteRejectFlag is 0
     * from onGroupCreatedResult and 3 from onGroupInviteStatusChanged.
     */
    public static void notifyGroupStatus(final String groupId, final String globalGroupId, final int errorCode, final int warningCode, final int inviteRejectFlag) {
        MainHandler.getMainHandler().post(new Runnable() {
            public void run() {
                int size = groupStatusListeners.size();
                for (int i = 0; i < size; i++) {
                    GroupStatusListener listener = groupStatusListeners.get(i);
                    if (listener != null) {
                        listener.onGroupStatusChanged(groupId, globalGroupId, errorCode, warningCode, inviteRejectFlag);
                    }
                }
            }
        });
    }

    /**
     * Toasts use the application object from MmsApp, not the appContext field.
     */
    private Context getAppContext() {
        return MmsApp.getApplication().getApplicationContext();
    }

    private static GroupChairmanInfo findExitingGroup(String groupId) {
        return findExitingGroupOptional(groupId).orElse(null);
    }

    /**
     * Its only path of use is through findExitingGroup from removeExitingGroup, which holds
     * groupLock. Entries with a null id are skipped, and a null argument matches nothing.
     */
    private static Optional<GroupChairmanInfo> findExitingGroupOptional(String groupId) {
        GroupChairmanInfo groupInfoOut = null;
        for (GroupChairmanInfo info : exitingGroups) {
            if (info.getGroupId() != null && info.getGroupId().equals(groupId)) {
                groupInfoOut = info;
                break;
            }
        }
        return Optional.ofNullable(groupInfoOut);
    }

    /**
     * Does nothing when RCS is disabled, and then rcsInitialized stays false, so release does
     * nothing either. Without a context the two broadcast receivers are skipped, and release skips
     * them in the same way.
     */
    public void initRcs() {
        if (FeatureFlags.isRcsEnabled()) {
            CspLog.debug("RcsMmsApp", "RcsMmsApp init");
            SmsProtectManager.getInstance().start();
            FeatureManager.getRcsEventRegister().registerReceiver("mms_app", this.eventHandler);
            FeatureManager.getBackgroundRcsProfile().init(this.appContext);
            FeatureManager.getBackgroundRcseMmsExt().init();
            FeatureManager.getBackgroundRcsTransaction().setCallbackRcsTool(new FeatureCompatTool.RcsToolImpl());
            FeatureManager.getBackgroundRcsTransaction().setDelaySendManager(new FeatureCompatTool.RcsSdkDelaySendManager());
            FeatureManager.getBackgroundRcsTransaction().setDispatchSendManager(new FeatureCompatTool.RcsSdkDispatchSendManager());
            FeatureManager.getBackgroundRcseMmsExt().setAudioViewCallback(new SendController());
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.hihonor.ACTION_NETWORK_FACTORY_RESET");
            IntentFilter intentFilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
            if (this.appContext != null) {
                // The SIM receiver is exported; the reset one is not, so only the app and the system
                // reach it.
                this.appContext.registerReceiver(this.simStateReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                this.appContext.registerReceiver(this.factoryResetReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }
            // Hears the RCS service's package removed: the ids that an older service gave are reset.
            this.packageWatcher.setContext(this.appContext);
            this.packageWatcher.registerReceiver();
            FeatureFlags.refreshStatus();
            ChatbotCacheManager.init(this.appContext);
            registerSwitcherObserver();
            this.rcsInitialized = true;
        }
    }

    /**
     * Saves the SMS center address of slot 0, and of slot 1 on multi-SIM devices, under fixed
     * preference keys. Nothing is written when the preferences are unavailable.
     */
    public void syncSimCenterAddresses() {
        SharedPreferences prefs = LayoutUtils.getSharedPreferences(this.appContext);
        if (prefs != null) {
            String slot0 = null;
            String slot1 = null;
            if (LayoutUtils.isMultiSimEnabled()) {
                slot0 = LayoutUtils.getSmsCenterAddress(0);
                slot1 = LayoutUtils.getSmsCenterAddress(1);
            } else {
                slot0 = LayoutUtils.getSmsCenterAddress(0);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("sim_center_address_0", slot0);
            // On a single-SIM device slot1 is null here. putString with null removes the key, so
            // any slot 1 address saved earlier is dropped.
            editor.putString("sim_center_address_1", slot1);
            // apply writes to disk in the background, but the new values can be read from the
            // preferences at once.
            editor.apply();
        }
    }

    /**
     * Runs only when initRcs did its registrations.
     */
    public void release() {
        // The flag is cleared first, so a second call, or a call without a completed initRcs, does
        // nothing.
        if (this.rcsInitialized) {
            this.rcsInitialized = false;
            SmsProtectManager.getInstance().stop();
            FeatureManager.getRcsEventRegister().unregisterReceiver("mms_app");
            FeatureManager.getBackgroundRcsProfile().deInit();
            // Uses the same null check as initRcs, so the receivers are unregistered only when
            // they were registered.
            if (this.appContext != null) {
                this.appContext.unregisterReceiver(this.simStateReceiver);
                this.appContext.unregisterReceiver(this.factoryResetReceiver);
            }
            this.packageWatcher.unregisterReceiver();
            ChatbotCacheManager.deInit();
            unregisterSwitcherObserver();
        }
    }

    /**
     * new Handler() takes the looper of the thread that builds the observer, so onChange runs on
     * that thread.
     */
    private static class RcsSwitcherObserver extends ContentObserver {
        RcsSwitcherObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Only state 0 is passed to FeatureFlags. Other values are ignored here.
            int switchState = RcsSwitcherSettings.getSwitcherState();
            if (switchState == 0) {
                FeatureFlags.updateSwitchState(switchState);
            }
        }
    }

    public interface GroupStatusListener {
        void onGroupStatusChanged(String groupId, String globalGroupId, int errorCode, int warningCode, int inviteRejectFlag);
    }

    public interface GroupCreatedListener {
        void onGroupCreated(String groupId, boolean isCreator, int errorCode, int warningCode);
    }

    /**
     * Receives RCS events on the looper given by the outer constructor. Most overrides run the
     * base handling first and then the matching private method of the outer instance.
     */
    private class MmsEventHandler extends com.hihonor.rcs.base.RcsEventHandler {
        MmsEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public String getHandlerName() {
            return "mms_app";
        }

        @Override
        protected void handleLoginStatusChanged(Bundle data) {
            super.handleLoginStatusChanged(data);
            // Missing data or a missing is_rcs_login key counts as logged out.
            FeatureFlags.setRcsAccountState(data != null && data.getBoolean("is_rcs_login")
                    ? FeatureFlags.ACCOUNT_LOGGED_IN : FeatureFlags.ACCOUNT_LOGGED_OUT);
            // The first login shows the introduction to RCS over the page the user is on.
            Activity activity = MmsApp.getAvailableActivity();
            if (FeatureFlags.getRcsAccountState() == FeatureFlags.ACCOUNT_LOGGED_IN && activity != null
                    && FeatureFlags.isIntroductionEnabled(activity)) {
                RcsIntruductionActivity.start(activity);
                FeatureFlags.setIntroductionShown(activity);
            }
            // Marked message ids are dropped on every login change, whether the new state is in or
            // out.
            RcsMmsManager.clearMarkedMessages();
        }

        @Override
        protected void handleGroupChairmanTransferResult(Bundle data) {
            super.handleGroupChairmanTransferResult(data);
            RcsMmsManager.this.handleChairmanTransferResult(data);
        }

        @Override
        protected void handleGroupCreatedResult(Bundle data) {
            super.handleGroupCreatedResult(data);
            RcsMmsManager.this.onGroupCreatedResult(data);
        }

        @Override
        protected void handleGroupDismissResult(Bundle data) {
            super.handleGroupDismissResult(data);
            RcsMmsManager.this.onGroupDismissResult(data);
        }

        @Override
        protected void handleGroupExitResult(Bundle data) {
            super.handleGroupExitResult(data);
            RcsMmsManager.this.onGroupExitResult(data);
        }

        @Override
        protected void handleGroupInviteStatusChanged(Bundle data) {
            super.handleGroupInviteStatusChanged(data);
            RcsMmsManager.this.onGroupInviteStatusChanged(data);
        }

        /**
         * Only clears the group name cache. No outer method is called.
         */
        @Override
        protected void handleGroupMemberKicked(Bundle data) {
            super.handleGroupMemberKicked(data);
            CspLog.info("RcsMmsApp", "handleGroupMemberKicked clearGroupNameCache");
            DimensionUtils.clearGroupNameCache();
        }

        @Override
        protected void handleGroupMemberNameChanged(Bundle data) {
            super.handleGroupMemberNameChanged(data);
            RcsMmsManager.this.onGroupMemberNameChanged(data);
        }

        @Override
        protected void handleGroupMemberRemoveResult(Bundle data) {
            super.handleGroupMemberRemoveResult(data);
            RcsMmsManager.this.onGroupMemberRemoveResult(data);
        }

        @Override
        protected void handleGroupOperationCancelled(Bundle data) {
            super.handleGroupOperationCancelled(data);
            RcsMmsManager.this.showUnstableNetworkToast();
        }

        @Override
        protected void handleGroupTopicModify(Bundle data) {
            super.handleGroupTopicModify(data);
            RcsMmsManager.this.onGroupTopicModify(data);
        }

        @Override
        protected void handleLoginFailedForbidden(Bundle data) {
            super.handleLoginFailedForbidden(data);
            RcsMmsManager.this.onLoginFailedForbidden();
        }

        @Override
        protected void handleModifyDisplayNameFailed(Bundle data) {
            super.handleModifyDisplayNameFailed(data);
            RcsMmsManager.this.showServerErrorToast();
        }

        /**
         * Unlike the other overrides here, this one does not call the base handler's version.
         */
        @Override
        protected void handleServiceConnected(Bundle data) {
            RcsMmsManager.this.onServiceConnected();
        }
    }

    /**
     * The fields are private, but RcsMmsManager reads and writes them directly, which Java allows
     * for a nested class.
     */
    public static class GroupChairmanInfo {
        private String groupId;
        private int memberIndex;
        private ArrayList<String> members;

        public String getGroupId() {
            return this.groupId;
        }
    }
}
