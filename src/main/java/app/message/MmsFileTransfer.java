/*
 * Maps one row of a file-transfer table between an Android Cursor and ContentValues. fromCursor
 * copies each column it recognises into the matching field and skips all other columns. The
 * setters let a caller change the content or the message and thread links. toContentValues then
 * writes the same twenty column names back out, so a record read with fromCursor can be written
 * again under the same keys. Fields whose columns were never read keep the defaults set at
 * construction.
 */
package app.message;

import localsearch.QueryUtils;

import android.content.ContentValues;
import android.database.Cursor;

public class MmsFileTransfer {
    /**
     * date, threadId and msgId are primitive longs, so a missing column leaves them at 0. The
     * Integer and Double fields stay null until a matching column is read.
     */
    private long date;
    private Integer fileSize;
    private String globalTransId;
    private String fileContent;
    private String fileIcon;
    private String fileName;
    private String fileTypeName;
    private String transferId;
    private Integer transferStatus;
    private Integer transSize;
    private Integer chatType;
    private Double latitude;
    private Double longitude;
    private String title;
    private String subTitle;
    private Integer height;
    private Integer width;
    private Integer needCompress;
    private long threadId;
    private long msgId;

    /**
     * The string fields are set to null here, and the wrapper fields that are not named are also
     * null by default. A fresh object written by toContentValues therefore carries null for every
     * nullable column and 0 for msg_id, thread_id and date.
     */
    public MmsFileTransfer() {
        this.globalTransId = null;
        this.transferId = null;
        this.fileName = null;
        this.fileTypeName = null;
        this.fileContent = null;
        this.fileIcon = null;
        this.title = null;
        this.subTitle = null;
    }

    /**
     * Unlike SmsMessage.fromCursor, this never returns null. A null cursor gives an object with
     * all defaults. The row count is not checked, so the caller must have the cursor on a row
     * before calling.
     */
    public static MmsFileTransfer fromCursor(Cursor cursor) {
        if(cursor == null) {
            return new MmsFileTransfer();
        } else {
            MmsFileTransfer mmsFileTransfer = new MmsFileTransfer();
            // The loop walks the cursor's own column list, so only columns in the query's
            // projection are touched. A field whose column is absent keeps its constructor
            // default.
            String[] columnNames = cursor.getColumnNames();
            int columnCount = columnNames.length;

            for(int i = 0; i < columnCount; ++i) {
                String key = columnNames[i];
                // The index is looked up again by name rather than taken from i. The -1 check
                // skips any name the cursor cannot resolve.
                int index = cursor.getColumnIndex(key);
                if(index != -1) {
                    // Matching uses exact, case-sensitive string equality. "subTitle" is the only
                    // camel-case key, so a projection that spells it "subtitle" leaves subTitle
                    // null. Columns not listed here fall through the switch with no effect.
                    switch(key) {
                        case "global_trans_id":
                            mmsFileTransfer.globalTransId = cursor.getString(index);
                            break;
                        case "msg_id":
                            mmsFileTransfer.msgId = cursor.getLong(index);
                            break;
                        case "thread_id":
                            mmsFileTransfer.threadId = cursor.getLong(index);
                            break;
                        case "transfer_id":
                            mmsFileTransfer.transferId = cursor.getString(index);
                            break;
                        case "date":
                            mmsFileTransfer.date = cursor.getLong(index);
                            break;
                        case "file_name":
                            mmsFileTransfer.fileName = cursor.getString(index);
                            break;
                        case "file_size":
                            // Nullable numeric columns are read through the QueryUtils helpers
                            // into wrapper fields, unlike the three long columns, which are read
                            // with getLong.
                            mmsFileTransfer.fileSize = QueryUtils.getInteger(cursor, index);
                            break;
                        case "file_type":
                            mmsFileTransfer.fileTypeName = cursor.getString(index);
                            break;
                        case "file_content":
                            mmsFileTransfer.fileContent = cursor.getString(index);
                            break;
                        case "file_icon":
                            mmsFileTransfer.fileIcon = cursor.getString(index);
                            break;
                        case "transfer_status":
                            mmsFileTransfer.transferStatus = QueryUtils.getInteger(cursor, index);
                            break;
                        case "trans_size":
                            mmsFileTransfer.transSize = QueryUtils.getInteger(cursor, index);
                            break;
                        case "chat_type":
                            mmsFileTransfer.chatType = QueryUtils.getInteger(cursor, index);
                            break;
                        case "latitude":
                            mmsFileTransfer.latitude = QueryUtils.getDouble(cursor, index);
                            break;
                        case "longitude":
                            mmsFileTransfer.longitude = QueryUtils.getDouble(cursor, index);
                            break;
                        case "title":
                            mmsFileTransfer.title = cursor.getString(index);
                            break;
                        case "subTitle":
                            mmsFileTransfer.subTitle = cursor.getString(index);
                            break;
                        case "height":
                            mmsFileTransfer.height = QueryUtils.getInteger(cursor, index);
                            break;
                        case "width":
                            mmsFileTransfer.width = QueryUtils.getInteger(cursor, index);
                            break;
                        case "need_compress":
                            mmsFileTransfer.needCompress = QueryUtils.getInteger(cursor, index);
                    }
                }
            }

            return mmsFileTransfer;
        }
    }

    public String getFileContent() {
        return this.fileContent;
    }

    public String getFileIcon() {
        return this.fileIcon;
    }

    /**
     * Replaces the value that toContentValues writes under file_content.
     */
    public void setFileContent(String data) {
        this.fileContent = data;
    }

    /**
     * Together with setThreadId, this lets a record read for one message be written under another
     * message and thread, because toContentValues takes msg_id and thread_id from these fields.
     */
    public void setMsgId(long id) {
        this.msgId = id;
    }

    public void setThreadId(long id) {
        this.threadId = id;
    }

    /**
     * Every one of the twenty keys is always present in the result. Null wrapper and string fields
     * are stored as null entries rather than left out.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Long.valueOf boxes the primitives, which are written even when 0. For example, a record
        // whose msg_id column was never read writes msg_id as 0.
        values.put("msg_id", Long.valueOf(this.msgId));
        values.put("thread_id", Long.valueOf(this.threadId));
        values.put("global_trans_id", this.globalTransId);
        values.put("transfer_id", this.transferId);
        values.put("date", Long.valueOf(this.date));
        values.put("file_name", this.fileName);
        values.put("file_size", this.fileSize);
        values.put("file_type", this.fileTypeName);
        values.put("file_content", this.fileContent);
        values.put("file_icon", this.fileIcon);
        values.put("transfer_status", this.transferStatus);
        values.put("trans_size", this.transSize);
        values.put("chat_type", this.chatType);
        values.put("latitude", this.latitude);
        values.put("longitude", this.longitude);
        values.put("title", this.title);
        values.put("subTitle", this.subTitle);
        values.put("height", this.height);
        values.put("width", this.width);
        values.put("need_compress", this.needCompress);
        return values;
    }
}
