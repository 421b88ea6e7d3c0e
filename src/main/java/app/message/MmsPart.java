/*
 * Maps one MMS part row between a Cursor and ContentValues, using the part table's short column
 * names. fromCursor fills fields from whichever of its fourteen recognised columns the cursor has.
 * setData and setMessageId let a caller change the _data value or the owning message before
 * toContentValues writes the same fourteen keys back. A null or empty cursor still yields an
 * object with defaults rather than null.
 */
package app.message;

import localsearch.QueryUtils;

import android.content.ContentValues;
import android.database.Cursor;

public class MmsPart {
    private Integer charset;
    private String contentDisposition;
    private String contentId;
    private String contentLocation;
    private long messageId;
    private int sequence;
    private int subId;
    private String contentType;
    private Integer contentTypeStart;
    private String contentTypeTarget;
    private String data;
    private String name;
    private String fileName;
    private String text;

    /**
     * subId starts at -1 and sequence at 0. A part built here, or read from a cursor that lacks
     * sub_id or seq, writes those values. charset and contentTypeStart stay null and messageId
     * stays 0.
     */
    public MmsPart() {
        this.sequence = 0;
        this.contentType = null;
        this.name = null;
        this.contentDisposition = null;
        this.fileName = null;
        this.contentId = null;
        this.contentLocation = null;
        this.contentTypeTarget = null;
        this.data = null;
        this.text = null;
        this.subId = -1;
    }

    public static MmsPart fromCursor(Cursor cursor) {
        // A null or row-less cursor gives a default part rather than null, which differs from
        // SmsMessage.fromCursor. getCount does not move the cursor, so the caller must already
        // have it on a row.
        if(cursor != null && cursor.getCount() != 0) {
            MmsPart part = new MmsPart();

            String[] columnNames = cursor.getColumnNames();
            int columnCount = columnNames.length;

            for(int i = 0; i < columnCount; ++i) {
                String key = columnNames[i];
                int index = cursor.getColumnIndex(key);
                if(index != -1) {
                    // Keys must match exactly. Unknown columns are ignored, and absent ones leave
                    // the constructor defaults in place.
                    switch(key) {
                        case "mid":
                            part.messageId = cursor.getLong(index);
                            break;
                        case "seq":
                            part.sequence = cursor.getInt(index);
                            break;
                        case "ct":
                            part.contentType = cursor.getString(index);
                            break;
                        case "name":
                            part.name = cursor.getString(index);
                            break;
                        case "chset":
                            part.charset = QueryUtils.getInteger(cursor, index);
                            break;
                        case "cd":
                            part.contentDisposition = cursor.getString(index);
                            break;
                        case "fn":
                            part.fileName = cursor.getString(index);
                            break;
                        case "cid":
                            part.contentId = cursor.getString(index);
                            break;
                        case "cl":
                            part.contentLocation = cursor.getString(index);
                            break;
                        case "ctt_s":
                            part.contentTypeStart = QueryUtils.getInteger(cursor, index);
                            break;
                        case "ctt_t":
                            part.contentTypeTarget = cursor.getString(index);
                            break;
                        case "_data":
                            part.data = cursor.getString(index);
                            break;
                        case "text":
                            part.text = cursor.getString(index);
                            break;
                        case "sub_id":
                            // When a sub_id column is present, its int value overwrites the -1
                            // default, including when the stored value is 0.
                            part.subId = cursor.getInt(index);
                    }
                }
            }

            return part;
        } else {
            return new MmsPart();
        }
    }

    public String getContentLocation() {
        return this.contentLocation;
    }

    public String getContentType() {
        return this.contentType;
    }

    public String getData() {
        return this.data;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Replaces the value that toContentValues writes under _data.
     */
    public void setData(String data) {
        this.data = data;
    }

    /**
     * toContentValues writes this value as mid, so calling this attaches the part to a different
     * message id.
     */
    public void setMessageId(long id) {
        this.messageId = id;
    }

    /**
     * Writes all fourteen keys every time. Null string and wrapper fields become null entries, and
     * messageId, sequence and subId are boxed by the put overloads.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("mid", this.messageId);
        values.put("seq", this.sequence);
        values.put("ct", this.contentType);
        values.put("name", this.name);
        values.put("chset", this.charset);
        values.put("cd", this.contentDisposition);
        values.put("fn", this.fileName);
        values.put("cid", this.contentId);
        values.put("cl", this.contentLocation);
        values.put("ctt_s", this.contentTypeStart);
        values.put("ctt_t", this.contentTypeTarget);
        values.put("_data", this.data);
        values.put("text", this.text);
        values.put("sub_id", this.subId);
        return values;
    }
}
