package com.hihonor.caas.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.hihonor.rcs.commonInterface.metadata.Capabilities;
import com.hihonor.rcs.commonInterface.metadata.PeerInformation;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the phone's CaaS messaging service and its client wrapper (outside program, not
 * built here). It runs in the app's process as the binder the service would hand out: it keeps the
 * account, the groups, and every message, file and location that the app sends, and reports each
 * result to the registered {@link CaasMsgCallbackStub}s through onResponse, with the event codes
 * and bundle keys that the app's dispatcher reads. {@link #receiveMessage} delivers a message as
 * the network would, and {@link #receiveFile} a group file. As the phone's RCS stack does, it keeps
 * the groups it creates, the files it receives and how each group file transfer went in the
 * telephony provider's RCS tables (rcsim: rcs_groups, rcs_group_members, rcs_group_message,
 * file_trans), which the app reads.
 */
public class CaasMsgServiceWrapper extends Binder implements IInterface {
    public static final String DESCRIPTOR = "com.hihonor.caas.common.CaasMsgService";

    /** Results 0 (done) and -1 (refused) of the service calls that answer with a code. */
    public static final int RESULT_OK = 0;

    public static final int RESULT_FAILED = -1;

    private static final int MAX_FILE_SIZE_KB = 100 * 1024;

    private static final int WARN_FILE_SIZE_KB = 10 * 1024;

    private static final int MAX_GROUP_MEMBER_SIZE = 500;

    private static final int MSG_CAP_VALIDITY_TIME = 60;

    private static final int NUM_MATCH = 7;

    private static final Uri GROUPS_URI = Uri.parse("content://rcsim/rcs_groups");

    private static final Uri FILE_TRANS_URI = Uri.parse("content://rcsim/file_trans");

    private static final Uri GROUP_MESSAGES_URI = Uri.parse("content://rcsim/rcs_group_message");

    private final Map<String, CaasMsgCallbackStub> callbacks = Collections.synchronizedMap(new LinkedHashMap<>());

    private final Map<String, Group> groups = Collections.synchronizedMap(new LinkedHashMap<>());

    private final List<Bundle> sentItems = Collections.synchronizedList(new ArrayList<>());

    private final Set<String> rcsUsers = Collections.synchronizedSet(new LinkedHashSet<>());

    private final Map<String, Boolean> settings = Collections.synchronizedMap(new LinkedHashMap<>());

    private final AtomicLong nextId = new AtomicLong(1);

    /** The files received and not yet downloaded: their contents by the id of their message row. */
    private final Map<Long, byte[]> incomingFiles = Collections.synchronizedMap(new LinkedHashMap<>());

    private final ContentResolver resolver;

    private String loginNumber;

    private boolean loggedIn;

    private String globalNickname = "";

    /** The service keeps its RCS rows through the resolver's telephony provider. */
    public CaasMsgServiceWrapper(ContentResolver resolver) {
        this.resolver = resolver;
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * The wrapper of the service behind the binder; null when the binder holds no service of this
     * process.
     */
    public static CaasMsgServiceWrapper asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof CaasMsgServiceWrapper ? (CaasMsgServiceWrapper) local : null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    private static final class Group {
        private final String id;

        private String name;

        private String owner;

        private final Map<String, String> members = new LinkedHashMap<>();

        private final Map<String, String> nicknames = new LinkedHashMap<>();

        private int unread;

        Group(String id, String name, String owner) {
            this.id = id;
            this.name = name;
            this.owner = owner;
        }
    }

    // ---- callbacks ----

    public void registerCallback(CaasMsgCallbackStub callback, String tag) {
        if (callback != null) {
            callbacks.put(String.valueOf(tag), callback);
        }
    }

    public void unregisterCallback(String tag) {
        callbacks.remove(String.valueOf(tag));
    }

    private void report(int eventType, int resultCode, Bundle params) {
        List<CaasMsgCallbackStub> targets;
        synchronized (callbacks) {
            targets = new ArrayList<>(callbacks.values());
        }
        for (CaasMsgCallbackStub callback : targets) {
            callback.onResponse(eventType, resultCode, params);
        }
    }

    private void reportGroupResult(int eventType, String groupId, boolean success) {
        Bundle params = new Bundle();
        params.putString("rcsGroupId", groupId);
        params.putBoolean("group_management_result", success);
        report(eventType, success ? RESULT_OK : RESULT_FAILED, params);
    }

    // ---- what the stand-in keeps ----

    /** Marks a number as an RCS user, as the network's capability answer would. */
    public void addRcsUser(String number) {
        rcsUsers.add(normalize(number));
    }

    /** Every message, file and location the app sent, oldest first, as bundles. */
    public List<Bundle> getSentItems() {
        synchronized (sentItems) {
            return new ArrayList<>(sentItems);
        }
    }

    /** Delivers a message from {@code sender}, as the network would: event 100 to the callbacks. */
    public long receiveMessage(String sender, String content) {
        long msgId = nextId.getAndIncrement();
        Bundle params = new Bundle();
        params.putString("sender", sender);
        params.putString("content", content);
        params.putLong("msgId", msgId);
        params.putLong("time", System.currentTimeMillis());
        report(100, RESULT_OK, params);
        return msgId;
    }

    /**
     * Delivers a file from {@code sender} to the group, as the network would: the message and its
     * transfer are stored, waiting to be accepted (transfer_status 1017), and event 114 tells the
     * callbacks of it. Returns the id of the message row; -1 when the group is not known.
     */
    public long receiveFile(String sender, String groupId, String fileName, String mimeType, byte[] content) {
        long threadId = groupThreadId(groupId);
        if (threadId < 0) {
            return -1;
        }
        long now = System.currentTimeMillis();
        ContentValues message = new ContentValues();
        message.put("thread_id", threadId);
        message.put("type", 101);
        message.put("address", sender);
        message.put("date", now);
        message.put("body", fileName);
        message.put("read", 0);
        message.put("seen", 0);
        message.put("status", 0);
        message.put("file_mode", 1);
        message.put("sdk_rcs_group_message_id", nextId.getAndIncrement());
        long msgId = ContentUris.parseId(resolver.insert(GROUP_MESSAGES_URI, message));
        ContentValues transfer = new ContentValues();
        transfer.put("msg_id", msgId);
        transfer.put("thread_id", threadId);
        transfer.put("chat_type", 2);
        transfer.put("date", now);
        transfer.put("file_name", fileName);
        transfer.put("file_type", mimeType);
        transfer.put("file_size", (long) content.length);
        transfer.put("trans_size", 0L);
        transfer.put("transfer_status", 1017);
        resolver.insert(FILE_TRANS_URI, transfer);
        incomingFiles.put(msgId, content.clone());
        Bundle params = new Bundle();
        params.putLong("ft.msg_id", msgId);
        params.putString("sender", sender);
        params.putString("groupId", groupId);
        params.putString("file_name", fileName);
        params.putString("file_type", mimeType);
        params.putLong("file_size", content.length);
        report(114, RESULT_OK, params);
        return msgId;
    }

    private long groupThreadId(String groupId) {
        try (Cursor cursor = resolver.query(GROUPS_URI, new String[] {"thread_id"}, "name = ?",
                new String[] {String.valueOf(groupId)}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /** Records how the transfers went: their status and how much of them. */
    private void updateTransfers(Uri uri, String selection, String[] args, int transferStatus, long transferred) {
        ContentValues values = new ContentValues();
        values.put("transfer_status", transferStatus);
        values.put("trans_size", transferred);
        resolver.update(uri, values, selection, args);
    }

    private static String normalize(String number) {
        return number == null ? "" : PhoneNumberUtils.normalizeNumber(number);
    }

    private long store(String kind, String target, String text, long localId, Bundle extras) {
        long msgId = nextId.getAndIncrement();
        Bundle item = new Bundle();
        if (extras != null) {
            item.putAll(extras);
        }
        item.putString("kind", kind);
        item.putString("target", target);
        item.putString("text", text);
        item.putLong("local_id", localId);
        item.putLong("msg_id", msgId);
        item.putString("status", "sent");
        sentItems.add(item);
        return msgId;
    }

    private Bundle findItem(long msgId) {
        synchronized (sentItems) {
            for (Bundle item : sentItems) {
                if (item.getLong("msg_id") == msgId || item.getLong("local_id") == msgId) {
                    return item;
                }
            }
        }
        return null;
    }

    private int setItemStatus(long msgId, String status) {
        Bundle item = findItem(msgId);
        if (item == null) {
            return RESULT_FAILED;
        }
        item.putString("status", status);
        if ("file".equals(item.getString("kind"))) {
            reportFileStatus(item.getLong("msg_id"), status);
        }
        return RESULT_OK;
    }

    private void reportFileStatus(long msgId, String status) {
        Bundle params = new Bundle();
        params.putLong("ft.msg_id", msgId);
        params.putString("rcs.ft.status", status);
        report(110, RESULT_OK, params);
    }

    private long storeLocation(String target, double latitude, double longitude, String label, String address) {
        Bundle extras = new Bundle();
        extras.putDouble("latitude", latitude);
        extras.putDouble("longitude", longitude);
        extras.putString("address", address);
        return store("location", target, label, 0, extras);
    }

    // ---- account ----

    public void registerDevice(String number, String code) {
        boolean success = !TextUtils.isEmpty(number);
        if (success) {
            loginNumber = number;
            rcsUsers.add(normalize(number));
        }
        Bundle params = new Bundle();
        params.putString("phone_number", number);
        params.putInt("register_result", success ? RESULT_OK : RESULT_FAILED);
        report(118, success ? RESULT_OK : RESULT_FAILED, params);
        if (success) {
            checkAndPerformRcsLogin();
        }
    }

    public void requestSmsVerification(String number) {
        registerDevice(number, null);
    }

    public void checkAndPerformRcsLogin() {
        loggedIn = loginNumber != null;
        Bundle params = new Bundle();
        params.putBoolean("rcs_login_status", loggedIn);
        report(117, RESULT_OK, params);
    }

    public void checkRcsAccount() {
        Bundle params = new Bundle();
        params.putInt("check_rcs_account_result", loginNumber != null ? RESULT_OK : RESULT_FAILED);
        report(112, 112, params);
    }

    public boolean getLoginState() {
        return loggedIn;
    }

    public String getCurrentLoginUserNumber() {
        return loginNumber == null ? "" : loginNumber;
    }

    public boolean compareUri(String uri, String otherUri) {
        return PhoneNumberUtils.compare(stripScheme(uri), stripScheme(otherUri));
    }

    private static String stripScheme(String uri) {
        if (uri == null) {
            return "";
        }
        int colon = uri.indexOf(':');
        String value = colon >= 0 ? uri.substring(colon + 1) : uri;
        int at = value.indexOf('@');
        return at >= 0 ? value.substring(0, at) : value;
    }

    public String getDmConfig(int configId) {
        return "";
    }

    public int getNumMatch() {
        return NUM_MATCH;
    }

    public int reportStatisticalEvent(int eventNo, String timeStamp) {
        return RESULT_OK;
    }

    // ---- capabilities ----

    public boolean isRcsUser(String number) {
        return loggedIn && rcsUsers.contains(normalize(number));
    }

    public Capabilities getContactCapabilities(String number) {
        Capabilities capabilities = new Capabilities();
        boolean rcs = isRcsUser(number);
        capabilities.setIM(rcs);
        capabilities.setFileTransfer(rcs);
        capabilities.setLocationSharing(rcs);
        capabilities.setIsOnLine(rcs);
        return capabilities;
    }

    public int requestContactCapabilities(String number) {
        Bundle params = new Bundle();
        params.putString("phone_number", number);
        params.putBoolean("login_status", isRcsUser(number));
        report(115, 115, params);
        return RESULT_OK;
    }

    public void getSubscribeInfo(String number) {
        Bundle params = new Bundle();
        params.putString("phone_number", number);
        params.putBoolean("login_status", isRcsUser(number));
        report(126, RESULT_OK, params);
    }

    public int getMsgCapValidityTime() {
        return MSG_CAP_VALIDITY_TIME;
    }

    public int getMaxFileSizePermitted() {
        return MAX_FILE_SIZE_KB;
    }

    public int getWarFileSizePermitted() {
        return WARN_FILE_SIZE_KB;
    }

    // ---- one-to-one and mass messages ----

    public int sendMessage(long localId, String text, String number) {
        store("message", number, text, localId, null);
        return RESULT_OK;
    }

    public int resendMessage(long messageId, String number) {
        return setItemStatus(messageId, "sent");
    }

    public int sendRevokeMessageIm(long messageId) {
        return setItemStatus(messageId, "revoked");
    }

    public int sendMessageReadReport(String id) {
        try {
            return setItemStatus(Long.parseLong(id), "read");
        } catch (NumberFormatException e) {
            return RESULT_FAILED;
        }
    }

    public int sendImReadReportFromNotification(long messageId) {
        return setItemStatus(messageId, "read");
    }

    public int sendComposingState(String number, int state) {
        return TextUtils.isEmpty(number) ? RESULT_FAILED : RESULT_OK;
    }

    public String[] createMassByMemberList(List<String> list) {
        if (list == null || list.isEmpty()) {
            return new String[0];
        }
        String massId = "mass_" + nextId.getAndIncrement();
        return new String[] {massId, TextUtils.join(";", list)};
    }

    public int sendMassMessage(String number, List<String> list, String text, long localId) {
        for (String member : list == null ? Collections.<String>emptyList() : list) {
            store("message", member, text, localId, null);
        }
        return RESULT_OK;
    }

    public int sendLocation(String number, double latitude, double longitude, String label, String address) {
        storeLocation(number, latitude, longitude, label, address);
        return RESULT_OK;
    }

    public int sendMassLocation(String number, List<String> list, double latitude, double longitude, String label,
            String address) {
        for (String member : list == null ? Collections.<String>emptyList() : list) {
            storeLocation(member, latitude, longitude, label, address);
        }
        return RESULT_OK;
    }

    // ---- files ----

    public int sendFile(String number, String path, long localId, Bundle bundle) {
        long msgId = store("file", number, path, localId, bundle);
        reportFileStatus(localId > 0 ? localId : msgId, "sent");
        return RESULT_OK;
    }

    public int sendMassFile(String number, List<String> list, Bundle bundle, long localId) {
        for (String member : list == null ? Collections.<String>emptyList() : list) {
            sendFile(member, bundle == null ? null : bundle.getString("path"), localId, bundle);
        }
        return RESULT_OK;
    }

    /** The file of the message row localId goes to the group: its row is marked sent (status 0, transferred 1002). */
    public int groupSendFile(String groupId, Bundle bundle, long localId) {
        if (!groups.containsKey(groupId)) {
            return RESULT_FAILED;
        }
        updateTransfers(FILE_TRANS_URI, "msg_id = ? AND chat_type = 2", new String[] {String.valueOf(localId)}, 1002,
                bundle == null ? 0 : bundle.getLong("file_size"));
        ContentValues values = new ContentValues();
        values.put("status", 0);
        resolver.update(ContentUris.withAppendedId(GROUP_MESSAGES_URI, localId), values,
                null, null);
        return sendFile(groupId, bundle == null ? null : bundle.getString("path"), localId, bundle);
    }

    public int cancelSendFile(long messageId, boolean flag, long localId) {
        return setItemStatus(messageId, "canceled");
    }

    public int resendFile(long messageId, long localId) {
        return setItemStatus(messageId, "sent");
    }

    /**
     * Fetches a file received into the message row messageId: its content goes into the file of its
     * transfer, which is marked transferred (1002), and the callbacks hear it received. A message
     * that holds no file waiting here is refused.
     */
    public int downloadFile(long messageId, long localId) {
        byte[] content = incomingFiles.get(messageId);
        if (content == null) {
            return RESULT_FAILED;
        }
        long transferId;
        try (Cursor cursor = resolver.query(FILE_TRANS_URI, new String[] {"_id"}, "msg_id = ? AND chat_type = 2",
                new String[] {String.valueOf(messageId)}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return RESULT_FAILED;
            }
            transferId = cursor.getLong(0);
        }
        try (OutputStream out = resolver.openOutputStream(
                ContentUris.withAppendedId(Uri.parse("content://rcsim/file_trans_content"), transferId))) {
            out.write(content);
        } catch (IOException | RuntimeException e) {
            return RESULT_FAILED;
        }
        incomingFiles.remove(messageId);
        updateTransfers(ContentUris.withAppendedId(FILE_TRANS_URI, transferId), null, null, 1002, content.length);
        Bundle params = new Bundle();
        params.putLong("ft.msg_id", messageId);
        params.putString("rcs.ft.status", "received");
        report(110, RESULT_OK, params);
        return RESULT_OK;
    }

    public int rejectFile(long messageId, long localId) {
        Bundle params = new Bundle();
        params.putLong("ft.msg_id", messageId);
        params.putString("rcs.ft.status", "rejected");
        report(110, RESULT_OK, params);
        return RESULT_OK;
    }

    public int sendFileReadReport(long messageId, long localId) {
        return setItemStatus(messageId, "read");
    }

    public void deleteFile(long messageId, String path) {
        Bundle item = findItem(messageId);
        if (item != null) {
            sentItems.remove(item);
        }
    }

    // ---- groups ----

    public String createCaasGroup(String topic, List<PeerInformation> list) {
        String groupId = "group_" + nextId.getAndIncrement();
        Group group = new Group(groupId, topic, getCurrentLoginUserNumber());
        for (PeerInformation peer : list) {
            group.members.put(normalize(peer.getNumber()), peer.getName());
        }
        groups.put(groupId, group);
        ContentValues row = new ContentValues();
        row.put("name", groupId);
        row.put("subject", topic);
        row.put("server_subject", topic);
        row.put("status", 1);
        row.put("owner_addr", group.owner);
        row.put("date", System.currentTimeMillis());
        resolver.insert(GROUPS_URI, row);
        long threadId = groupThreadId(groupId);
        for (PeerInformation peer : list) {
            ContentValues member = new ContentValues();
            member.put("thread_id", threadId);
            member.put("rcs_id", peer.getNumber());
            member.put("nickname", peer.getName());
            resolver.insert(Uri.parse("content://rcsim/rcs_group_members"), member);
        }
        Bundle params = new Bundle();
        params.putString("groupId", groupId);
        params.putBoolean("status", true);
        params.putBoolean("isCreator", true);
        report(107, RESULT_OK, params);
        return groupId;
    }

    public void addCaasGroupMembers(String groupId, List<PeerInformation> list) {
        Group group = groups.get(groupId);
        if (group != null) {
            for (PeerInformation peer : list) {
                group.members.put(normalize(peer.getNumber()), peer.getName());
            }
        }
        reportGroupResult(123, groupId, group != null);
    }

    public void removeMembers(String groupId, List<String> list) {
        Group group = groups.get(groupId);
        if (group != null && list != null) {
            for (String number : list) {
                group.members.remove(normalize(number));
            }
        }
        reportGroupResult(108, groupId, group != null);
    }

    public void acceptGroupChatInvite(String groupId, String inviteInfo) {
        Group group = groups.get(groupId);
        if (group == null) {
            group = new Group(groupId, inviteInfo, null);
            groups.put(groupId, group);
        }
        group.members.put(normalize(getCurrentLoginUserNumber()), globalNickname);
        reportGroupResult(109, groupId, true);
    }

    public void rejectGroupChatInvite(String groupId, String inviteInfo) {
        groups.remove(groupId);
        reportGroupResult(116, groupId, true);
    }

    public void setAutoAcceptGroupInvite(boolean autoAccept) {
        settings.put("auto_accept_group_invite", autoAccept);
    }

    public void dismissGroup(String groupId, boolean flag) {
        boolean success = groups.remove(groupId) != null;
        reportGroupResult(103, groupId, success);
    }

    public void exitGroup(String groupId, boolean flag) {
        boolean success = groups.remove(groupId) != null;
        reportGroupResult(105, groupId, success);
    }

    public void transferChairman(String groupId, String number) {
        Group group = groups.get(groupId);
        boolean success = group != null && group.members.containsKey(normalize(number));
        if (success) {
            group.owner = number;
        }
        reportGroupResult(125, groupId, success);
    }

    public boolean isGroupOwner(String groupId) {
        Group group = groups.get(groupId);
        return group != null && group.owner != null && PhoneNumberUtils.compare(group.owner, getCurrentLoginUserNumber());
    }

    public String getGroupName(String groupId) {
        Group group = groups.get(groupId);
        return group == null ? "" : group.name;
    }

    public void updateGroupName(String groupId, String topic) {
        Group group = groups.get(groupId);
        if (group != null) {
            group.name = topic;
        }
        reportGroupResult(119, groupId, group != null);
    }

    public void updateGroupNameLocally(String groupId, String topic) {
        Group group = groups.get(groupId);
        if (group != null) {
            group.name = topic;
        }
    }

    public void setGroupNickName(String groupId, String displayName) {
        Group group = groups.get(groupId);
        if (group != null) {
            group.nicknames.put(normalize(getCurrentLoginUserNumber()), displayName);
        }
        reportGroupResult(group != null ? 120 : 121, groupId, group != null);
    }

    public String getGlobalNickname() {
        return globalNickname;
    }

    public int setGlobalNickname(String nickname) {
        globalNickname = nickname == null ? "" : nickname;
        return RESULT_OK;
    }

    public int getMaxGroupMemberSize() {
        return MAX_GROUP_MEMBER_SIZE;
    }

    /** 0, complete: this service holds its groups itself, so there is never a sync under way. */
    public int getGroupSyncState() {
        return 0;
    }

    public void refreshGroupList() {
        Bundle params = new Bundle();
        synchronized (groups) {
            params.putStringArrayList("group_list", new ArrayList<>(groups.keySet()));
        }
        report(124, RESULT_OK, params);
    }

    public void readGroupChatMessage(String groupId) {
        Group group = groups.get(groupId);
        if (group != null) {
            group.unread = 0;
        }
    }

    public void sendGroupMessage(String groupId, String text, long localId) {
        store("group_message", groupId, text, localId, null);
    }

    public void sendGroupMessageWithAt(String groupId, String text, long localId, List<String> list) {
        Bundle extras = new Bundle();
        extras.putStringArrayList("at_list", list == null ? new ArrayList<>() : new ArrayList<>(list));
        store("group_message", groupId, text, localId, extras);
    }

    public int sendGroupComposingState(String groupId, int state) {
        return groups.containsKey(groupId) ? RESULT_OK : RESULT_FAILED;
    }

    public int groupSendLocation(String groupId, double latitude, double longitude, String label, String address) {
        storeLocation(groupId, latitude, longitude, label, address);
        return RESULT_OK;
    }

    public int resendGroupMessageLocation(long messageId, String groupId) {
        return setItemStatus(messageId, "sent");
    }

    // ---- settings ----

    public int setAllowSendDisplayStatus(boolean allow) {
        settings.put("allow_send_display_status", allow);
        return RESULT_OK;
    }

    public int setGroupMessageRequestDeliveryStatus(boolean enable) {
        settings.put("group_request_delivery_status", enable);
        return RESULT_OK;
    }

    public int setRequestDeliveryStatus(boolean enable) {
        settings.put("request_delivery_status", enable);
        return RESULT_OK;
    }

    public int setRequestDisplayStatus(boolean enable) {
        settings.put("request_display_status", enable);
        return RESULT_OK;
    }

    public boolean isDataWarningRemindChecked() {
        return Boolean.TRUE.equals(settings.get("data_warning_remind_checked"));
    }

    public void setDataWarningRemindChecked() {
        settings.put("data_warning_remind_checked", true);
    }
}
