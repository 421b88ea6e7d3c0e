/*
 * Maps message cursor columns to their indexes, held in public int fields that readers use on each
 * row. The no-argument constructor presets every index to a fixed position, while the cursor
 * constructor looks each column up by name and, when one is missing, logs it and keeps the field's
 * current value. That fallback is the Java default 0 for most fields, because the cursor
 * constructor does not run the preset constructor. subId and networkType are resolved by name only
 * when multi-SIM is enabled.
 */
package com.android.mms.ui;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.cspcommon.CspLog;

/**
 * This class provides the column indexes for the various columns in a message cursor.
 */

public class MessageColumnsMap {
    public int messageId;
    public int protocol;
    public int threadId;
    public int address;
    public int body;
    public int subId;
    public int date;
    public int dateSent;
    public int dateColumn;
    public int dateSentColumn;
    public int type;
    public int status;
    public int locked;
    public int errorCode;
    public int subject;
    public int subjectCharset;
    public int mType;
    public int msgBox;
    public int deliveryReport; // 'd_rpt' column
    public int readReport; // 'rr' column
    public int errType;
    public int lockedExtra;
    public int storedState;
    public int networkType;
    public int serviceCenter;
    public int textOnly;
    public int groupId;
    public int groupAll;
    public int groupSent;
    public int groupFail;
    public int enrichedCallingType;
    public int resentIm;
    public int ownerAddress;

    // Preset indexes of columns that are not looked up by name.
    public int fixedColumn30;
    public int fixedColumn32;
    public int fixedColumn33;
    public int fixedColumn34;
    public int fixedColumn35;

    /**
     * This explicit 0 is also the fallback when the cursor has no transport_type column.
     */
    public int transportType = 0;

    /**
     * Presets indexes for a fixed column layout without consulting any cursor; positions 0, 8, 18,
     * 25, 28, 29 and 36 get no field, and storedState and transportType stay 0.
     */
    public MessageColumnsMap() {
        messageId = 1;
        threadId = 2;
        address = 3;
        body = 4;
        subId = 5;
        date = 6;
        dateSent = 7;
        type = 9;
        status = 10;
        locked = 11;
        errorCode = 12;
        resentIm = 13;
        subject = 14;
        subjectCharset = 15;
        mType = 19;
        msgBox = 20;
        deliveryReport = 21;
        readReport = 22;
        errType = 23;
        lockedExtra = 24;
        networkType = 26;
        textOnly = 27;

        groupId = 40;
        groupAll = 41;
        groupSent = 42;
        groupFail = 43;

        dateColumn = 16;
        dateSentColumn = 17;

        fixedColumn30 = 30;
        serviceCenter = 31;
        fixedColumn32 = 32;
        fixedColumn33 = 33;
        fixedColumn34 = 34;
        fixedColumn35 = 35;

        enrichedCallingType = 37;
        ownerAddress = 38;
        protocol = 39;
    }

    private void initSubIdAndNetworkType(Cursor cursor) {
        // Both lookups are skipped when multi-SIM is disabled, so the fields keep whatever value
        // they held; a missing sub_id sets subId to -1, while a missing network_type leaves
        // networkType unchanged.
        if (LayoutUtils.isMultiSimEnabled()) {
            try {
                subId = cursor.getColumnIndexOrThrow("sub_id");
            } catch (IllegalArgumentException e) {
                subId = -1;
                CspLog.e("colsMap", "initSubId error");
            }
            try {
                networkType = cursor.getColumnIndexOrThrow("network_type");
            } catch (IllegalArgumentException e) {
                CspLog.e("colsMap", "initNetworkType error");
            }
        }
    }

    /**
     * @param c     cursor of messages
     * @param colIndex column name
     * @param index default index used when the column is missing
     * @return index
     */
    protected int getColumnIndex(Cursor c, String colIndex, int index) {
        // Starts from the caller's fallback so that a missing column yields it;
        // getColumnIndexOrThrow throws IllegalArgumentException for an unknown name, which is
        // caught and logged here.
        int result = index;
        try {
            result = c.getColumnIndexOrThrow(colIndex);
        } catch (IllegalArgumentException e) {
            CspLog.e("MessageColumnsMap",
                    "get ColumnIndex err:" + colIndex + ", exception:" + e.getMessage());
        }
        return result;
    }

    public MessageColumnsMap(@NonNull Cursor c) {
        transportType = getColumnIndex(c, "transport_type", transportType);
        messageId = getColumnIndex(c, "_id", messageId);
        threadId = getColumnIndex(c, "thread_id", threadId);
        address = getColumnIndex(c, "address", address);
        body = getColumnIndex(c, "body", body);
        initSubIdAndNetworkType(c);
        date = getColumnIndex(c, "date", date);
        // The fallback for a missing date_sent depends on sUseDateForDateSent: if set, it is the
        // date index just resolved, so with date at 5 and no date_sent column dateSent becomes 5;
        // otherwise it is dateSent's current value.
        dateSent = getColumnIndex(c, "date_sent", LayoutUtils.sUseDateForDateSent ? date : dateSent);
        // Separate strict lookup: if date is missing the exception skips both assignments and both
        // fields keep their values; if only date_sent is missing, dateColumn is already set and is
        // copied into dateSentColumn when sUseDateForDateSent holds.
        try {
            dateColumn = c.getColumnIndexOrThrow("date");
            dateSentColumn = c.getColumnIndexOrThrow("date_sent");
        } catch (IllegalArgumentException e) {
            CspLog.e("get mms date sent error", e.getMessage());
            if (LayoutUtils.sUseDateForDateSent) {
                dateSentColumn = dateColumn;
            }
        }
        type = getColumnIndex(c, "type", type);
        status = getColumnIndex(c, "status", status);
        locked = getColumnIndex(c, "locked", locked);
        errorCode = getColumnIndex(c, "error_code", errorCode);
        subject = getColumnIndex(c, "sub", subject);
        subjectCharset = getColumnIndex(c, "sub_cs", subjectCharset);
        mType = getColumnIndex(c, "m_type", mType);
        msgBox = getColumnIndex(c, "msg_box", msgBox);
        deliveryReport = getColumnIndex(c, "d_rpt", deliveryReport);
        readReport = getColumnIndex(c, "rr", readReport);
        errType = getColumnIndex(c, "err_type", errType);
        // Looks up the same locked column as above, so lockedExtra and locked resolve to the same
        // index.
        lockedExtra = getColumnIndex(c, "locked", lockedExtra);
        storedState = getColumnIndex(c, "st", storedState);
        serviceCenter = getColumnIndex(c, "service_center", serviceCenter);
        textOnly = getColumnIndex(c, "text_only", textOnly);

        groupId = getColumnIndex(c, "group_id", groupId);
        groupAll = getColumnIndex(c, "group_all", groupAll);
        groupSent = getColumnIndex(c, "group_sent", groupSent);
        groupFail = getColumnIndex(c, "group_fail", groupFail);

        enrichedCallingType = getColumnIndex(c, "enriched_calling_type", enrichedCallingType);
        resentIm = getColumnIndex(c, "resent_im", resentIm);
        ownerAddress = getColumnIndex(c, "owner_addr", ownerAddress);
        protocol = getColumnIndex(c, "protocol", protocol);
    }

}
