package app.media;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import app.rcs.api.AppContextHolder;
import app.rcs.api.RcsCommonConfig;
import app.rcs.api.RcsServiceFeature;
import app.rcs2.RcsServiceCaller;
import app.rcs2.RcsServiceManager;

import com.android.mms.MmsApp;
import com.android.mms.util.ContactPhoneInfo;

import java.util.Calendar;
import java.util.Optional;

/**
 * The RCS service as the screens see it: its binding, the user's login and switch, what a contact
 * can take, the groups' state, and the limits of the operator.
 */
public class RcsServiceFeatureImpl implements RcsServiceFeature {
    private static final String TAG = "RcsServiceFeatureImpl";
    private static final Uri GROUPS_URI = Uri.parse("content://rcsim/rcs_groups");
    private static final Uri GROUP_MEMBERS_URI = Uri.parse("content://rcsim/rcs_group_members");
    private static final Uri CHAT_URI = Uri.parse("content://rcsim/chat");
    private static final Uri GROUP_MESSAGE_URI = Uri.parse("content://rcsim/rcs_group_message");
    private static final String PREFS = "rcs_service";
    private static final String KEY_WARNING_DAY = "data_warning_day";
    private static final String KEY_FT_ACCEPT = "ft_accept_";
    private static final String KEY_DISPLAY_MERGE = "rcs_im_thread_display_merge";
    private static final String KEY_SESSION_ACCEPT = "session_accept_";
    private static final int NO_STATUS = -1;
    private static final int KB = 1024;
    private static final long BUFFER_MS = 60 * 1000L;

    private Context context;

    private Context context() {
        if (context == null) {
            context = AppContextHolder.getContext() != null ? AppContextHolder.getContext() : MmsApp.getApplication();
        }
        return context;
    }

    private Optional<RcsServiceManager> manager() {
        return RcsServiceManager.getInstance(context());
    }

    private static RcsServiceCaller caller() {
        return RcsServiceCaller.getInstance();
    }

    @Override
    public void init(Context context) {
        initContext(context);
        RcsCommonConfig.init(context);
        manager().ifPresent(RcsServiceManager::bindService);
    }

    @Override
    public void initContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AppContextHolder.setContext(this.context);
    }

    @Override
    public void deInit() {
        manager().ifPresent(RcsServiceManager::unbindService);
    }

    @Override
    public void startService() {
        manager().ifPresent(RcsServiceManager::startService);
    }

    @Override
    public void rebindRcsService() {
        manager().ifPresent(RcsServiceManager::rebind);
    }

    @Override
    public boolean isRcsServiceBound() {
        return caller().isServiceBound();
    }

    @Override
    public String getValueFormService(String key) {
        return caller().getXmlValueByName(key);
    }

    /** Tells the service whether the user sends read reports, as the setting says. */
    @Override
    public void setDisplayReportStatus() {
        caller().setAllowSendDisplayStatus(
                Settings.System.getInt(context().getContentResolver(), "rcs_send_display_report", 1) == 1);
    }

    @Override
    public int getRcsImSessionStartValue() {
        return caller().getImSessionStart();
    }

    /** Accepts the chat session that the number started, once. */
    @Override
    public void acceptRcsImSession(String number) {
        SharedPreferences prefs = prefs();
        if (!prefs.getBoolean(KEY_SESSION_ACCEPT + number, false)) {
            caller().acceptImSession(number);
            prefs.edit().putBoolean(KEY_SESSION_ACCEPT + number, true).apply();
        }
    }

    @Override
    public boolean isUpVersion() {
        return RcsCommonConfig.isUpVersion();
    }

    @Override
    public boolean isMaapVersion() {
        return RcsCommonConfig.isMaapVersion();
    }

    /** Whether members have names of their own in groups: an Universal Profile feature. */
    @Override
    public boolean isGroupChatNicknameEnabled() {
        return RcsCommonConfig.isUpVersion() && RcsCommonConfig.isGroupChatEnabled();
    }

    @Override
    public boolean isSeamlessMessagingUx() {
        return caller().isSeamlessMessagingUx();
    }

    /** Whether a chat carries any character, unlike a text message limited to its alphabet. */
    @Override
    public boolean isSupportAllCharacters() {
        return RcsCommonConfig.isUpVersion();
    }

    /** Opens the user's own card: the member of the group that is the user. */
    @Override
    public void startContactDetailActivityFromGroupChat(String groupId, String myNumber, Context context) {
        ContactPhoneInfo.openMyProfile(context);
    }

    @Override
    public boolean isRcsServiceEnabledAndUserLogin() {
        return isRcsSwitchEnabled() && rcsIsLogin();
    }

    /** Has the service check the account, when it is bound. */
    @Override
    public void checkRcsAccount() {
        if (caller().isServiceBound()) {
            caller().isRcsProvisioned();
        }
    }

    @Override
    public boolean rcsIsLogin() {
        return caller().isLoggedIn();
    }

    @Override
    public boolean isRcsSwitchEnabled() {
        return RcsSettings.getInstance().isRcsSwitchEnabled();
    }

    @Override
    public boolean setGroupInviteAutoAccept(Context context, int value) {
        return caller().setGroupInviteAutoAccept(context, value);
    }

    /** Keeps whether files from the address are accepted by themselves. */
    @Override
    public void setFtFileAcceptSwitch(Context context, int result, String address) {
        prefs().edit().putInt(KEY_FT_ACCEPT + address, result).apply();
    }

    @Override
    public void resetRcsConfig() {
        RcsCommonConfig.refreshRcsConfig();
    }

    @Override
    public void resetGroupChatSetting() {
        RcsCommonConfig.refreshGroupChatEnabled();
    }

    @Override
    public void syncGroupsToSdk() {
        caller().refreshGroupList();
    }

    @Override
    public boolean canProcessGroupChat(String groupId) {
        return RcsCommonConfig.isStatusAllowed(getRcsGroupStatus(groupId));
    }

    @Override
    public boolean canProcessGroupChat(String groupId, String groupError) {
        return TextUtils.isEmpty(groupError) && canProcessGroupChat(groupId);
    }

    /** The state of the group, or -1 when it is not known. */
    @Override
    public int getRcsGroupStatus(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return NO_STATUS;
        }
        try (Cursor cursor = context().getContentResolver().query(GROUPS_URI, new String[] {"status"},
                "name=?", new String[] {groupId}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : NO_STATUS;
        } catch (RuntimeException e) {
            LogUtils.logWarn(TAG, "getRcsGroupStatus: the groups cannot be read");
            return NO_STATUS;
        }
    }

    @Override
    public void recoverOrChangeGroupStatus(String groupId, int groupStatus) {
        ContentValues values = new ContentValues(1);
        values.put("status", groupStatus);
        SafeProviderCalls.updateProvider(context(), GROUPS_URI, values, "name=?", new String[] {groupId});
    }

    /** The name that the contact has in the group, or null. */
    @Override
    public String getGroupMemberNickname(String groupId, long contactId) {
        long threadId = -1;
        try (Cursor cursor = context().getContentResolver().query(GROUPS_URI, new String[] {"thread_id"},
                "name=?", new String[] {groupId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                threadId = cursor.getLong(0);
            }
        }
        if (threadId < 0) {
            return null;
        }
        try (Cursor cursor = context().getContentResolver().query(GROUP_MEMBERS_URI,
                new String[] {"rcs_id", "nickname"}, "thread_id=?", new String[] {Long.toString(threadId)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                for (ContactPhoneInfo.PhoneNumberEntry entry : ContactPhoneInfo.getPhoneNumbers(context(), contactId)) {
                    if (PhoneNumberUtils.compare(entry.getNumber(), cursor.getString(0))) {
                        return cursor.getString(1);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean isGroupChatEnable() {
        return RcsCommonConfig.isGroupChatEnabled();
    }

    @Override
    public boolean isImAvailableIgnoreLoginStatus(String address) {
        return caller().isImAvailableWithTimeOut(address, true);
    }

    @Override
    public boolean isImAvailable(String number) {
        return rcsIsLogin() && caller().isImAvailable(number);
    }

    /** As isImAvailable; the chat list takes what the service knows already. */
    @Override
    public boolean isImAvailable(String number, boolean fromChatList) {
        return rcsIsLogin() && (fromChatList ? caller().isImAvailableWithTimeOut(number, true)
                : caller().isImAvailable(number));
    }

    @Override
    public boolean isRcsImServiceSwitchEnabled() {
        return isRcsSwitchEnabled() && RcsCommonConfig.isRcsFeatureEnabled();
    }

    @Override
    public boolean isRcsImSupportStoreAndForward() {
        return caller().isImStoreAndForwardSupported();
    }

    @Override
    public boolean isRcsFileSupportStoreAndForward() {
        return caller().isFtStoreAndForwardSupported();
    }

    /** Marks the chat messages still going out as failed, as when the service went away. */
    @Override
    public void markAllSendingMsgAsFailed(Context context) {
        markFailed(context, CHAT_URI);
    }

    @Override
    public void markAllSendingGroupMsgFailed(Context context) {
        markFailed(context, GROUP_MESSAGE_URI);
    }

    private static void markFailed(Context context, Uri uri) {
        ContentValues values = new ContentValues(1);
        values.put("type", Telephony.Sms.MESSAGE_TYPE_FAILED);
        SafeProviderCalls.updateProvider(context, uri, values, "type=?",
                new String[] {Integer.toString(Telephony.Sms.MESSAGE_TYPE_OUTBOX)});
    }

    @Override
    public boolean isResendImAvailable(String recipient) {
        return isImAvailable(recipient);
    }

    /** Keeps whether the chats and the texts of a contact show as one conversation. */
    @Override
    public boolean setImThreadDisplayMergeStatus(Context context, int displayMergeSwitch) {
        return Settings.System.putInt(context.getContentResolver(), KEY_DISPLAY_MERGE, displayMergeSwitch);
    }

    /** Whether the file fits in what the operator lets a chat carry. */
    @Override
    public boolean checkCmccRcsLimit(Context context, int limitOption, Uri extraStreamUri, boolean isMms) {
        return !isMoreThanCmccRcsLimit(context, limitOption, extraStreamUri);
    }

    @Override
    public boolean isMoreThanCmccRcsLimit(Context context, int limitOption, Uri extraStream) {
        long limit = (long) caller().getMaxFileSize() * KB;
        if (limit <= 0 || extraStream == null) {
            return false;
        }
        try (AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(extraStream, "r")) {
            return fd != null && fd.getLength() > limit;
        } catch (Exception e) {
            LogUtils.logWarn(TAG, "isMoreThanCmccRcsLimit: the file cannot be read");
            return false;
        }
    }

    @Override
    public boolean isGroupAutoAccept() {
        return RcsSettings.getInstance().isGroupAutoAccept();
    }

    /** Whether the warning about mobile data is due: once a day, on the first send of the day. */
    @Override
    public boolean isNeedShowWarningDialog(Context context, Calendar calendar) {
        return isNeedShowWarningDialog(context, calendar, false);
    }

    /**
     * As above; with addBufferTime, a send within the first minute of a day still counts as the
     * day before.
     */
    @Override
    public boolean isNeedShowWarningDialog(Context context, Calendar send, boolean addBufferTime) {
        Calendar day = (Calendar) send.clone();
        if (addBufferTime) {
            day.setTimeInMillis(day.getTimeInMillis() - BUFFER_MS);
        }
        int today = day.get(Calendar.YEAR) * 1000 + day.get(Calendar.DAY_OF_YEAR);
        SharedPreferences prefs = prefs();
        if (prefs.getInt(KEY_WARNING_DAY, 0) == today) {
            return false;
        }
        prefs.edit().putInt(KEY_WARNING_DAY, today).apply();
        return true;
    }

    @Override
    public boolean isNeedShowWarningDialogResendFile(Context context) {
        return isNeedShowWarningDialog(context, Calendar.getInstance(), false);
    }

    /** Whether the user is told that RCS is not connected: the switch is on and not logged in. */
    @Override
    public boolean isShowDisconnectedNotify() {
        return isRcsSwitchEnabled() && !rcsIsLogin();
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
