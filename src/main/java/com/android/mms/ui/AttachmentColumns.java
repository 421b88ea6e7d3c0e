/*
 * Maps the column names of a message cursor to their indexes, adding attachment, longitude,
 * latitude and file-type columns to the base map. The cursor constructor resolves each column by
 * name, while the no-argument constructor assigns fixed positions for a projection whose order is
 * known in advance.
 */
package com.android.mms.ui;

import android.database.Cursor;

import androidx.annotation.NonNull;

/**
 * 包含有消息体和多媒体消息的附件列的列map
 */
public class AttachmentColumns extends MessageColumnsMap {
    /**
     * 多媒体消息附件的列index
     */
    public final int attachmentIndex;

    /** 短信经度
     */
    public final int longitudeIndex;

    /** 短信纬度
     */
    public final int latitudeIndex;

    /** 短信文件类型索引
     */
    public final int fileTypeIndex;

    /**
     * AttachmentColumns的构造
     *
     * @param cursor 通过查询uri返回的游标
     */
    public AttachmentColumns(@NonNull Cursor cursor) {
        super(cursor);
        // The base constructor runs first. Each extra column is then looked up by name, with the
        // positions 14 to 17 passed alongside; these match the fixed indexes that the no-argument
        // constructor sets.
        attachmentIndex = getColumnIndex(cursor,
                "attachment", 14);
        longitudeIndex = getColumnIndex(cursor,
                "longitude", 15);
        latitudeIndex = getColumnIndex(cursor,
                "latitude", 16);
        fileTypeIndex = getColumnIndex(cursor,
                "file_type", 17);
    }

    /**
     * AttachmentColumns的构造
     */
    public AttachmentColumns() {
        super();
        // Without a cursor every index is hard-coded, so the projection must use exactly this
        // column order. Changing a number here means changing the matching default in the cursor
        // constructor too.
        transportType = 0;
        messageId = 1;
        threadId = 2;
        address = 3;
        body = 4;
        subId = 5;
        date = 6;
        dateSent = 7;
        type = 9;
        locked = 10;
        errorCode = 11;
        protocol = 12;
        networkType = 13;
        attachmentIndex = 14;
        longitudeIndex = 15;
        latitudeIndex = 16;
        fileTypeIndex = 17;
    }
}
