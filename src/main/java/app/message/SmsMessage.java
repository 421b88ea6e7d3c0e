/*
 * Holds one SMS row and moves it between a Cursor and ContentValues, with two ways in and two ways
 * out. fromCursor matches columns by name and accepts any projection. readCursor reads fixed
 * positions and needs a cursor whose projection is COLUMNS in that order. toContentValues includes
 * _id plus six columns outside COLUMNS but omits several COLUMNS entries. toFullContentValues
 * omits _id and writes exactly the remaining COLUMNS entries. Both writers add a delete_time stamp
 * taken when they are called, and apart from setThreadId the fields change only through the two
 * readers.
 */
package app.message;

import android.content.ContentValues;
import android.database.Cursor;

public class SmsMessage {
    /**
     * The order of this array is the contract for readCursor: position n here is the index
     * readCursor reads. For example, "body" is entry 12 and readCursor takes body from
     * getString(12). Inserting or reordering entries shifts every later index.
     */
    public static final String[] COLUMNS = new String[]{"_id", "thread_id", "address", "person", "date", "date_sent",
            "protocol", "read", "status", "type", "reply_path_present", "subject", "body", "service_center", "seen",
            "locked", "sub_id", "network_type", "error_code", "creator", "privacy_mode", "group_id", "is_secret",
            "resent_im", "for_mark", "addr_body", "time_body", "risk_url_body"};
    private String address;
    private String addrBody;
    private String body;
    private String creator;
    private long date;
    private long dateSent;
    private int errorCode;
    /**
     * fileType, globalGroupId, serviceKind, ownerAddr, sdkSmsId and enrichedCallingType have no
     * entry in COLUMNS, so readCursor never sets them. They are filled only by fromCursor, when
     * the cursor carries those columns, and only toContentValues writes them.
     */
    private int fileType;
    private String globalGroupId;
    private int locked;
    private int messageId;
    private String person;
    private String serviceCenter;
    private String subject;
    private int seen;
    private int status;
    private int subId;
    private long protocol;
    private long threadId;
    private int type;
    private int read;
    private int replyPathPresent;
    private int networkType;
    private int privacyMode;
    private String serviceKind;
    private int groupId;
    private int isSecret;
    private int resentIm;
    private int forMark;
    private String riskUrlBody;
    private String timeBody;
    private String ownerAddr;
    private int sdkSmsId;
    private int enrichedCallingType;

    /**
     * All fields start at Java defaults: null strings and 0 numbers. Unlike MmsPart, subId has no
     * -1 default.
     */
    public SmsMessage() {
    }

    public static SmsMessage fromCursor(Cursor cursor) {
        // A null or row-less cursor returns null, so callers must check the result. A non-empty
        // cursor must already be positioned on the row to read.
        if(cursor != null && cursor.getCount() != 0) {
            SmsMessage message = new SmsMessage();
            String[] columnNames = cursor.getColumnNames();
            int columnCount = columnNames.length;

            for(int i = 0; i < columnCount; ++i) {
                String key = columnNames[i];
                int index = cursor.getColumnIndex(key);
                if(index != -1) {
                    // Names must match exactly. Unknown columns are skipped, and fields whose
                    // columns are missing keep their defaults.
                    switch(key) {
                        case "_id":
                            message.messageId = cursor.getInt(index);
                            break;
                        case "thread_id":
                            // thread_id is read as an int and widened into the long field, whereas
                            // date, date_sent and protocol are read with getLong here.
                            message.threadId = (long)cursor.getInt(index);
                            break;
                        case "address":
                            message.address = cursor.getString(index);
                            break;
                        case "person":
                            message.person = cursor.getString(index);
                            break;
                        case "subject":
                            message.subject = cursor.getString(index);
                            break;
                        case "date":
                            message.date = cursor.getLong(index);
                            break;
                        case "date_sent":
                            message.dateSent = cursor.getLong(index);
                            break;
                        case "protocol":
                            message.protocol = cursor.getLong(index);
                            break;
                        case "read":
                            message.read = cursor.getInt(index);
                            break;
                        case "status":
                            message.status = cursor.getInt(index);
                            break;
                        case "type":
                            message.type = cursor.getInt(index);
                            break;
                        case "reply_path_present":
                            message.replyPathPresent = cursor.getInt(index);
                            break;
                        case "service_center":
                            message.serviceCenter = cursor.getString(index);
                            break;
                        case "seen":
                            message.seen = cursor.getInt(index);
                            break;
                        case "body":
                            message.body = cursor.getString(index);
                            break;
                        case "locked":
                            message.locked = cursor.getInt(index);
                            break;
                        case "sub_id":
                            message.subId = cursor.getInt(index);
                            break;
                        case "network_type":
                            message.networkType = cursor.getInt(index);
                            break;
                        case "time_body":
                            message.timeBody = cursor.getString(index);
                            break;
                        case "privacy_mode":
                            message.privacyMode = cursor.getInt(index);
                            break;
                        case "group_id":
                            message.groupId = cursor.getInt(index);
                            break;
                        case "is_secret":
                            message.isSecret = cursor.getInt(index);
                            break;
                        case "resent_im":
                            message.resentIm = cursor.getInt(index);
                            break;
                        case "for_mark":
                            message.forMark = cursor.getInt(index);
                            break;
                        case "risk_url_body":
                            message.riskUrlBody = cursor.getString(index);
                            break;
                        case "error_code":
                            message.errorCode = cursor.getInt(index);
                            break;
                        case "addr_body":
                            message.addrBody = cursor.getString(index);
                            break;
                        case "creator":
                            message.creator = cursor.getString(index);
                            break;
                        // These six cases cover the columns outside COLUMNS. They take effect only
                        // when the cursor's projection includes them.
                        case "service_kind":
                            message.serviceKind = cursor.getString(index);
                            break;
                        case "file_type":
                            message.fileType = cursor.getInt(index);
                            break;
                        case "sdk_sms_id":
                            message.sdkSmsId = cursor.getInt(index);
                            break;
                        case "enriched_calling_type":
                            message.enrichedCallingType = cursor.getInt(index);
                            break;
                        case "owner_addr":
                            message.ownerAddr = cursor.getString(index);
                            break;
                        case "global_group_id":
                            message.globalGroupId = cursor.getString(index);
                    }
                }
            }

            return message;
        } else {
            return null;
        }
    }

    public String getSubject() {
        return this.subject;
    }

    public long getThreadId() {
        return this.threadId;
    }

    public String getTimeBody() {
        return this.timeBody;
    }

    public int getType() {
        return this.type;
    }

    public int getRead() {
        return this.read;
    }

    /**
     * This is the only way to set threadId on an object filled by readCursor, because readCursor
     * skips position 1, where COLUMNS places thread_id.
     */
    public void setThreadId(long id) {
        this.threadId = id;
    }

    /**
     * Precondition: the cursor is on a row and its projection is COLUMNS in order. The method
     * reads positions 0 and 2 through 27, so threadId keeps whatever value it already had. The six
     * fields outside COLUMNS are also left unchanged. A projection in any other order puts values
     * into the wrong fields without any error.
     */
    public void readCursor(Cursor cursor) {
        this.messageId = cursor.getInt(0);
        this.address = cursor.getString(2);
        this.person = cursor.getString(3);
        this.date = cursor.getLong(4);
        this.dateSent = cursor.getLong(5);
        // Here protocol goes through getInt and is widened, while fromCursor reads the same column
        // with getLong.
        this.protocol = (long)cursor.getInt(6);
        this.read = cursor.getInt(7);
        this.status = cursor.getInt(8);
        this.type = cursor.getInt(9);
        this.replyPathPresent = cursor.getInt(10);
        this.subject = cursor.getString(11);
        this.body = cursor.getString(12);
        this.person = cursor.getString(3);
        this.serviceCenter = cursor.getString(13);
        this.seen = cursor.getInt(14);
        this.locked = cursor.getInt(15);
        this.subId = cursor.getInt(16);
        this.networkType = cursor.getInt(17);
        this.errorCode = cursor.getInt(18);
        this.creator = cursor.getString(19);
        this.privacyMode = cursor.getInt(20);
        this.groupId = cursor.getInt(21);
        this.isSecret = cursor.getInt(22);
        this.resentIm = cursor.getInt(23);
        this.forMark = cursor.getInt(24);
        this.addrBody = cursor.getString(25);
        this.timeBody = cursor.getString(26);
        this.riskUrlBody = cursor.getString(27);
    }

    public String getAddrBody() {
        return this.addrBody;
    }

    public String getAddress() {
        return this.address;
    }

    public String getBody() {
        return this.body;
    }

    public String getCreator() {
        return this.creator;
    }

    public long getDate() {
        return this.date;
    }

    public long getDateSent() {
        return this.dateSent;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public int getForMark() {
        return this.forMark;
    }

    public int getGroupId() {
        return this.groupId;
    }

    public int getIsSecret() {
        return this.isSecret;
    }

    public int getLocked() {
        return this.locked;
    }

    public int getNetworkType() {
        return this.networkType;
    }

    public String getPerson() {
        return this.person;
    }

    public int getPrivacyMode() {
        return this.privacyMode;
    }

    public long getProtocol() {
        return this.protocol;
    }

    /**
     * Writes _id and the six columns outside COLUMNS. It leaves out creator, group_id, is_secret,
     * resent_im, for_mark, addr_body, time_body and risk_url_body, so values held in those fields
     * are not carried into the result.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", this.messageId);
        values.put("thread_id", this.threadId);
        values.put("address", this.address);
        values.put("person", this.person);
        values.put("date", this.date);
        values.put("date_sent", this.dateSent);
        values.put("protocol", this.protocol);
        values.put("read", this.read);
        values.put("status", this.status);
        values.put("type", this.type);
        values.put("reply_path_present", this.replyPathPresent);
        values.put("subject", this.subject);
        values.put("body", this.body);
        values.put("service_center", this.serviceCenter);
        values.put("locked", this.locked);
        values.put("sub_id", this.subId);
        values.put("network_type", this.networkType);
        values.put("error_code", this.errorCode);
        values.put("seen", this.seen);
        values.put("privacy_mode", this.privacyMode);
        values.put("service_kind", this.serviceKind);
        values.put("file_type", this.fileType);
        values.put("sdk_sms_id", this.sdkSmsId);
        values.put("enriched_calling_type", this.enrichedCallingType);
        values.put("owner_addr", this.ownerAddr);
        values.put("global_group_id", this.globalGroupId);
        // The stamp is the wall-clock time in milliseconds at this call, not the message's date.
        // Two calls on the same message therefore produce different delete_time values.
        values.put("delete_time", System.currentTimeMillis());
        return values;
    }

    public int getResentIm() {
        return this.resentIm;
    }

    public int getReplyPathPresent() {
        return this.replyPathPresent;
    }

    public String getRiskUrlBody() {
        return this.riskUrlBody;
    }

    public int getSeen() {
        return this.seen;
    }

    public String getServiceCenter() {
        return this.serviceCenter;
    }

    /**
     * Writes every COLUMNS entry except _id, plus delete_time, reading through the getters, which
     * return the fields unchanged. Because _id is absent, the message's id is not copied. The six
     * columns outside COLUMNS are also not written, so this key set is the complement of what
     * toContentValues covers for those fields.
     */
    public ContentValues toFullContentValues() {
        ContentValues values = new ContentValues();
        values.put("thread_id", this.getThreadId());
        values.put("address", this.getAddress());
        values.put("person", this.getPerson());
        values.put("date", this.getDate());
        values.put("date_sent", this.getDateSent());
        values.put("protocol", this.getProtocol());
        values.put("read", this.getRead());
        values.put("status", this.getStatus());
        values.put("type", this.getType());
        values.put("reply_path_present", this.getReplyPathPresent());
        values.put("subject", this.getSubject());
        values.put("body", this.getBody());
        values.put("service_center", this.getServiceCenter());
        values.put("locked", this.getLocked());
        values.put("sub_id", this.getSubId());
        values.put("network_type", this.getNetworkType());
        values.put("error_code", this.getErrorCode());
        values.put("creator", this.getCreator());
        values.put("seen", this.getSeen());
        values.put("privacy_mode", this.getPrivacyMode());
        values.put("group_id", this.getGroupId());
        values.put("is_secret", this.getIsSecret());
        values.put("resent_im", this.getResentIm());
        values.put("for_mark", this.getForMark());
        values.put("addr_body", this.getAddrBody());
        values.put("time_body", this.getTimeBody());
        values.put("risk_url_body", this.getRiskUrlBody());
        // Taken at call time in the same way as in toContentValues, so values built by the two
        // methods at different moments carry different stamps.
        values.put("delete_time", System.currentTimeMillis());
        return values;
    }

    public int getStatus() {
        return this.status;
    }

    public int getSubId() {
        return this.subId;
    }
}
