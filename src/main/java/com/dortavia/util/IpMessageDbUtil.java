/*
 * Reads and writes A2P messages in the rcsim chat content provider through QueryUtils, and pushes
 * service names found in incoming message content into the contact and canonical-address caches.
 * insertIpMsgToRcsChat stores an incoming row, then looks up its thread and that thread's
 * recipient id to rename the sender. insertSendIpMsgToRcsChat stores an outgoing row, whose
 * returned id later lets updateIpMsgSendStateToRcsChat set its final type. A2P rows are picked out
 * by protocol 11 or 12 for the existence check and the mark-read update. Message ids travel as
 * strings, with "" meaning failure.
 */
package com.dortavia.util;

import localsearch.QueryUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.android.mms.data.Contact;
import com.android.mms.data.ConversationCache;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.linker.entry.model.IpMsgData;
import com.hihonor.mms.util.HwMessageUtils;
import com.dortavia.hwcontroller.ComInfoController;
import com.dortavia.hwcontroller.IpMessageController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rcs.group.ConversationQueryService;

/**
 * ims 消息数据库接口工具类
 */
public class IpMessageDbUtil {
    private static final String RCS_CHAT_TABLE_URI = "content://rcsim/chat";

    /**
     * Leading and trailing spaces let this be joined into a selection without extra separators.
     */
    private static final String SQL_A2P_TYPE_STRING = " (protocol = 11 OR protocol = 12) ";

    /**
     * Pulls the serviceName value out of JSON-like text with a regex rather than a parser. Returns
     * "" for empty input and null when no serviceName key is found; the only caller treats both as
     * no name.
     */
    private static String findServiceNameByIpMsg(String ipMsg) {
        if (TextUtils.isEmpty(ipMsg)) {
            CspLog.warn(DortaViaConstant.TAG_A2P_MESSAGE, "findServiceNameByIpMsg , content empty");
            return "";
        }

        // 消息不以}结尾时补全，以便匹配到名字
        String requireCompleteMessage;
        if (!ipMsg.endsWith("}")) {
            requireCompleteMessage = ipMsg + "}";
        } else {
            requireCompleteMessage = ipMsg;
        }

        // The lazy match stops just before the first quote, comma or closing brace. For
        // {"serviceName":"Bank","id":1} it matches "serviceName":"Bank, and the two replaces leave
        // Bank. For a truncated {"serviceName":Bank, the appended brace is what ends the match.
        Pattern p = Pattern.compile("\"serviceName\":\"?.*?(?=[\",}])");
        Matcher m = p.matcher(requireCompleteMessage);
        if (m.find()) {
            String matchStr = m.group();
            return matchStr.replace("\"serviceName\":", "")
                    .replace("\"", "");
        } else {
            return null;
        }
    }

    /**
     * Gets the no port data from chat.
     *
     * @return the no port data from chat
     */
    public static Cursor getNoPortDataFromChat() {
        Cursor cursor = null;
        String[] projections = new String[]{
                "_id As msgId",
                "address",
                "owner_addr As msgBody"
        };
        // The subquery keeps, for each address, only the protocol-12 row with the highest _id, so
        // the cursor holds one latest message per address. msgBody is the owner_addr column, where
        // insertIpMsgToRcsChat stores the raw content. The caller owns the returned cursor and has
        // to close it.
        String whereClause = " _id in ( select MAX(_id) from chat where protocol = 12"
                + " group by address)";
        cursor = QueryUtils.query(MmsApp.getApplication(), Uri.parse(RCS_CHAT_TABLE_URI),
                projections, whereClause, null, null);
        return cursor;
    }

    /**
     * 将ims侧消息插入数据库
     *
     * @param msgData 短消息实体
     * @return 插入消息的id，失败返回 ""
     */
    public static String insertIpMsgToRcsChat(IpMsgData msgData) {
        if (msgData == null) {
            CspLog.error(DortaViaConstant.TAG_A2P_MESSAGE, "IpMessageDbUtil insertIpMsgToRcsChat error: msgData is null");
            return "";
        }
        ContentValues values = new ContentValues();
        values.put("address", msgData.getAddress());
        long receiveTime = msgData.getReceiveTime();

        values.put("date", receiveTime);
        values.put("protocol", msgData.getProtocol());
        // Incoming rows start unread and unseen, which markAllA2pMessageRead later clears.
        values.put("read", 0);
        values.put("status", -1);
        values.put("type", 1);
        values.put("body", msgData.getMsgBody());
        values.put("service_center", "ipmessage.a2p");
        values.put("seen", 0);
        values.put("sdk_sms_id", -1);
        values.put("sub_id", msgData.getSubId());
        // The raw content goes into owner_addr, separate from body; getNoPortDataFromChat reads it
        // back from there, and findServiceNameByIpMsg parses it below.
        values.put("owner_addr", msgData.getContent());

        Uri uri = QueryUtils.insert(MmsApp.getApplication(),
                Uri.parse(RCS_CHAT_TABLE_URI), values);
        if (uri == null) {
            CspLog.info(DortaViaConstant.TAG_A2P_MESSAGE, "IpMessageDbUtil insertIpMsgToRcsChat error: uri is null");
            return "";
        }

        // The insert has to come first, because the thread lookup inside the rename reads
        // thread_id from the newly inserted row by its id.
        String serviceName = findServiceNameByIpMsg(msgData.getContent());
        updateNameToCanonicalAddressesTabBefore(msgData.getAddress(), serviceName,
                String.valueOf(HwMessageUtils.safeParseId(uri)));

        // The contact name is changed only when a name was found; an empty or null result leaves
        // it as it is.
        if(!TextUtils.isEmpty(serviceName)) {
            ComInfoController.updateContactName(msgData.getAddress(), serviceName);
        }

        return String.valueOf(HwMessageUtils.safeParseId(uri));
    }

    /**
     * 保存用户发送的消息给到ims的消息
     *
     * @param body    消息body
     * @param address 消息address
     * @return 数据存储成功返回消息id，失败返回 ""
     */
    public static String insertSendIpMsgToRcsChat(String body, String address) {
        if (TextUtils.isEmpty(body) || TextUtils.isEmpty(address)) {
            CspLog.error(DortaViaConstant.TAG_A2P_MESSAGE, "insertSendIpMsgToRcsChat error");
            return "";
        }

        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("date", System.currentTimeMillis());
        values.put("read", 1);
        // Outgoing rows are stored already read and seen, with type 4 and protocol 11;
        // updateIpMsgSendStateToRcsChat later replaces the type once the send result is known.
        values.put("type", 4);
        values.put("body", body);
        values.put("service_center",
                "ipmessage.a2p");
        values.put("seen", 1);
        values.put("sdk_sms_id", 0);
        values.put("sub_id", -1);
        values.put("protocol", 11);

        Uri uri = QueryUtils.insert(MmsApp.getApplication(),
                Uri.parse(RCS_CHAT_TABLE_URI), values);
        if (uri == null) {
            CspLog.error(DortaViaConstant.TAG_A2P_MESSAGE, "insertSendIpMsgToRcsChat error: uri is null");
            return "";
        }
        return String.valueOf(HwMessageUtils.safeParseId(uri));
    }

    /**
     * 判断是否存在a2p消息
     *
     * @return true:存在a2p消息 false：不存在a2p消息
     */
    public static boolean isContainA2pMsg() {
        // The sort string carries limit 1, so at most one row is fetched. A null cursor and an
        // empty one both give false, and try-with-resources closes the cursor.
        try (Cursor c = QueryUtils.query(MmsApp.getApplication(), Uri.parse(RCS_CHAT_TABLE_URI),
                null, SQL_A2P_TYPE_STRING, null, "_id desc limit 1")) {
            return c != null && c.moveToFirst();
        } catch (SQLiteException | IllegalArgumentException | SecurityException exception) {
            CspLog.error(DortaViaConstant.TAG_A2P_MESSAGE, "exception occurs when judge whether contains a2p message.");
            return false;
        }
    }

    /**
     * 将所有a2p消息改成已读
     */
    public static void markAllA2pMessageRead() {
        CspLog.info(DortaViaConstant.TAG_A2P_MESSAGE, "markAllA2pMessageRead start");
        // Nothing is changed when the A2P function is unsupported.
        if (IpMessageController.isSupportA2pFunction()) {
            ContentValues values = new ContentValues(2);
            values.put("read", 1);
            values.put("seen", 1);
            // Only A2P rows that are still unread or unseen match, so the logged count covers just
            // the rows this call updates.
            final String sql = "(read = 0 OR seen = 0) AND "
                    + SQL_A2P_TYPE_STRING;
            CspLog.info(DortaViaConstant.TAG_A2P_MESSAGE, "markAllA2pMessageRead count = "
                    + QueryUtils.update(MmsApp.getApplication(),
                            Uri.parse(RCS_CHAT_TABLE_URI),
                    values, sql, null));
        }
    }

    /**
     * Returns the thread_id of the chat row with the given _id, or -1 when the row is missing or
     * anything is thrown; the caller tests for a negative value.
     */
    private static long queryThreadIdByMsgId(Context context, String id) {
        long threadId = -1L;
        String[] projection = new String[] {
            "thread_id" };
        String selection = "_id = ?";
        try (Cursor cursor = QueryUtils.query(context, Uri.parse(RCS_CHAT_TABLE_URI),
                projection, selection, new String[] { id }, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                threadId = cursor.getLong(cursor.getColumnIndexOrThrow(
                    "thread_id"));
                CspLog.debug(DortaViaConstant.TAG_A2P_MESSAGE, "queryThreadIdByMsgId suc, threadId: " + threadId);
            } else {
                CspLog.error(DortaViaConstant.TAG_A2P_MESSAGE, "queryThreadIdByMsgId fail, cursor null");
            }
        } catch (Throwable ex) {
            CspLog.error(DortaViaConstant.TAG_A2P_MESSAGE, "queryThreadIdByMsgId error");
        }
        return threadId;
    }

    /**
     * 更新数据库中短信发送状态
     *
     * @param msgId  消息id
     * @param result 是否发送成功
     */
    public static void updateIpMsgSendStateToRcsChat(String msgId, boolean result) {
        if (TextUtils.isEmpty(msgId)) {
            CspLog.error(DortaViaConstant.TAG_A2P_MESSAGE, "updateIpMsgSendStateToRcsChat error, msgId null");
            return;
        }
        ContentValues values = new ContentValues();
        // Success writes type 2 and failure writes type 5, on the row whose id
        // insertSendIpMsgToRcsChat returned.
        if (result) {
            values.put("type", 2);
        } else {
            values.put("type", 5);
        }
        QueryUtils.update(MmsApp.getApplication(), Uri.parse(RCS_CHAT_TABLE_URI),
                values, "_id = ?", new String[] { String.valueOf(msgId) });
    }

    /**
     * Gives the cached contact for address the service name as both its name and its peer name,
     * then writes it to the canonical-address cache under the id passed in, which the caller
     * supplies as a recipient id. A null contact or any thrown error stops the update without
     * propagating.
     */
    private static void updateNameToCanonicalAddresses(String address, long threadId,
            String serviceName) {
        try {
            Contact single = Contact.get(address, false);
            if (single == null) {
                return;
            }
            single.setName(serviceName);
            single.setPeerName(serviceName);
            ConversationCache.updateCanonicalAddress(threadId, address, single);
        } catch (Throwable ex) {
            CspLog.error(DortaViaConstant.TAG_A2P_MESSAGE, "updateNameToCanonicalAddressesTab error");
        }
    }

    /**
     * Maps the message id to its thread, and the thread to one recipient id, before renaming. A
     * missing name or id, a negative thread id, or a recipient id that is not positive each end
     * the chain with at most a log line.
     */
    private static void updateNameToCanonicalAddressesTabBefore(String address, String serviceName,
                                                                String id) {
        if (TextUtils.isEmpty(serviceName) || TextUtils.isEmpty(id)) {
            CspLog.error(DortaViaConstant.TAG_A2P_MESSAGE, "updateNameToCanonicalAddressesTabBefore, "
                            + "serviceName error : serviceName: " + serviceName + ", msgId: " + id);
            return;
        }
        Context context = MmsApp.getApplication();
        long threadId = queryThreadIdByMsgId(context, id);
        if (threadId < 0) {
            CspLog.error(DortaViaConstant.TAG_A2P_MESSAGE, "updateNameToCanonicalAddressesTabBefore, "
                            + "threadId error: threadId: " + threadId);
            return;
        }

        long recipientId = -1L;
        try {
            String recipientIdsStr = ConversationQueryService
                    .getRecipientIdsByThread(threadId,
                            2, context);
            CspLog.debug(DortaViaConstant.TAG_A2P_MESSAGE, "updateNameToCanonicalAddressesTabBefore suc, , "
                            + "recipientIdStr: " + recipientIdsStr);
            // Long.parseLong accepts only a single number; a string holding more than one id, such
            // as "3 5", throws, is caught below, and leaves recipientId at -1, so no rename
            // happens.
            if (!TextUtils.isEmpty(recipientIdsStr)) {
                recipientId = Long.parseLong(recipientIdsStr);
            }
        } catch (Throwable e) {
            CspLog.error(DortaViaConstant.TAG_A2P_MESSAGE, "updateNameToCanonicalAddressesTabBefore error");
        }
        if (recipientId > 0) {
            updateNameToCanonicalAddresses(address, recipientId, serviceName);
        }
    }

    /**
     * Groups provider URIs and column names for the canonical-address and rcs conversation tables.
     */
    public static class DBCanonical {
        private static final Uri SINGLE_CANONICAL_ADDRESS_URL = Uri
                .parse("content://mms-sms/canonical-address");

        private static final Uri GET_RCS_THREAD_URI = Uri
            .parse("content://rcsim/rcs_conversations");

        private static final String COLUMN_ID = "_id";

        private static final String COLUMN_THREAD_ID = "thread_id";

        private static final String COLUMN_RECIPIENTS_IDS = "recipient_ids";

        private static final String CANONICAL_ADDRESS_PEER_NAME = "peer_name";

        private static final String CANONICAL_ADDRESS_CID = "CID";

        private static final String CANONICAL_ADDRESS_NAME = "NAME";
    }
}
