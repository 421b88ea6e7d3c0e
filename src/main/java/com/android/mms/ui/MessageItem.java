package com.android.mms.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.mms.util.ItemBinder;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduBody;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.CallbackNumberInfo;

import com.android.rcs.ui.RcsMessageData;

import model.Slideshow;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One message of a conversation as the message list shows it: read from a row of the
 * conversation's cursor (sms, mms or RCS chat), with its slideshow loaded on demand.
 */
public class MessageItem extends PreviewForwardMessageItem {
    /** getMessageType: a text message. */
    public static final int TYPE_SMS = 1;

    /** getMessageType: a multimedia message. */
    public static final int TYPE_MMS = 2;

    /** getMessageType: an RCS file. */
    public static final int TYPE_RCS_FILE = 3;

    /** getMessageType: an RCS chat text. */
    public static final int TYPE_RCS_CHAT = 4;

    private static final String TAG = "MessageItem";

    protected Context mContext;

    protected Cursor mCursor;

    /** The column map when it also holds the attachment columns, else null. */
    protected AttachmentColumns mColumnsMap;

    /** "sms", "mms" or "chat" (an RCS message). */
    public String mType;

    public long mMsgId;

    public long mThreadId;

    public long mDate;

    public long mSentTime;

    public Uri mMessageUri;

    public int mBoxId;

    public String mAddress;

    public String mContact;

    public String mBody;

    public String mSubject;

    public int mSubId;

    public int mProtocol;

    public int mNetworkType;

    public String mTimestamp;

    public boolean mIsLocked;

    public int mErrorCode;

    public int mDeliveryStatus;

    public int mMessageType;

    public int mAttachmentType = -1;

    public Slideshow mSlideshow;

    public Pattern mHighlight;

    public List<CallbackNumberInfo> mMsgtextSpan;

    public int[] mAddrPosInBody;

    public int[] mDatePosInBody;

    public int[] mRiskUrlPosInBody;

    public boolean mIsMultiRecipients;

    public List<String> mMentionList;

    public String serviceCenter;

    public boolean mIsHasAttach;

    public boolean mIsHasImageInFirstSlidShow;

    public int mPosition;

    public boolean mShowAvatar;

    protected ItemBinder mItemLoadedFuture;

    protected final Object mItemLoadedFutureLock = new Object();

    private long mGroupId;

    /** 0 for a chat message, another value for a message of an enriched call (call composer). */
    protected int mEnrichedCallingType;

    private String mOwnerAddr;

    private CharSequence mCachedFormattedMessage;

    private Object mContactList;

    private RcsMessageData mRcsMessageItem;

    private final HashMap<String, String> mExtendMap = new HashMap<>();





    protected MessageItem() {
    }

    public MessageItem(Context context, String type, Cursor cursor, MessageColumnsMap columnsMap,
            Pattern highlight) throws MmsException {
        this(context, type, cursor, columnsMap, highlight, 0, false);
    }

    public MessageItem(Context context, String type, Cursor cursor, MessageColumnsMap columnsMap,
            Pattern highlight, int position) throws MmsException {
        this(context, type, cursor, columnsMap, highlight, position, false);
    }

    public MessageItem(Context context, String type, Cursor cursor, MessageColumnsMap columnsMap,
            Pattern highlight, int position, boolean showAvatar) throws MmsException {
        mContext = context;
        mType = type;
        mHighlight = highlight;
        mPosition = position;
        mShowAvatar = showAvatar;
        if (cursor == null || columnsMap == null) {
            return;
        }
        mCursor = cursor;
        mColumnsMap = columnsMap instanceof AttachmentColumns ? (AttachmentColumns) columnsMap : null;
        mMsgId = cursor.getLong(columnsMap.messageId);
        mThreadId = cursor.getLong(columnsMap.threadId);
        mDate = cursor.getLong(columnsMap.date);
        mIsLocked = cursor.getInt(columnsMap.locked) != 0;
        mSubId = cursor.getInt(columnsMap.subId);
        if (isMms()) {
            mBoxId = cursor.getInt(columnsMap.msgBox);
            mSubject = cursor.getString(columnsMap.subject);
            mErrorCode = cursor.getInt(columnsMap.errType);
            // mms dates are stored in seconds
            mDate = mDate * 1000L;
            mMessageUri = ContentUris.withAppendedId(Mms.CONTENT_URI, mMsgId);
            mMessageType = TYPE_MMS;
        } else {
            mBoxId = cursor.getInt(columnsMap.type);
            mAddress = cursor.getString(columnsMap.address);
            mBody = cursor.getString(columnsMap.body);
            mDeliveryStatus = cursor.getInt(columnsMap.status);
            mErrorCode = cursor.getInt(columnsMap.errorCode);
            mProtocol = cursor.getInt(columnsMap.protocol);
            mMessageUri = getMsgLoadUri();
            mMessageType = isRcsChat() ? TYPE_RCS_CHAT : TYPE_SMS;
            readOptional(cursor, columnsMap);
        }
        mSentTime = mDate;
        long sent = readLong(cursor, columnsMap.dateSent) * (isMms() ? 1000L : 1L);
        if (LayoutUtils.useSentTime && sent > 1L) {
            mSentTime = sent;
        }
        mContact = mAddress;
        mTimestamp = mSentTime == 0L ? " " : formatTime(context, mSentTime);
    }

    private void readOptional(Cursor cursor, MessageColumnsMap columnsMap) {
        if (columnsMap.groupId > 0 && columnsMap.groupId < cursor.getColumnCount()) {
            mGroupId = cursor.getLong(columnsMap.groupId);
            mIsMultiRecipients = cursor.getInt(columnsMap.groupAll) > 1;
        }
        if (columnsMap.enrichedCallingType > 0 && columnsMap.enrichedCallingType < cursor.getColumnCount()) {
            mEnrichedCallingType = cursor.getInt(columnsMap.enrichedCallingType);
        }
        if (columnsMap.serviceCenter > 0 && columnsMap.serviceCenter < cursor.getColumnCount()) {
            serviceCenter = cursor.getString(columnsMap.serviceCenter);
        }
        if (columnsMap.ownerAddress > 0 && columnsMap.ownerAddress < cursor.getColumnCount()) {
            mOwnerAddr = cursor.getString(columnsMap.ownerAddress);
        }
        mAddrPosInBody = readPositions(cursor, "addr_body");
        mDatePosInBody = readPositions(cursor, "time_body");
        mRiskUrlPosInBody = readPositions(cursor, "risk_url_body");
    }

    /**
     * The places in the body that the phone keeps with a text message ("3,17,40,52": the start and
     * end of each), or null when the cursor holds none.
     */
    private static int[] readPositions(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        String value = index < 0 ? null : cursor.getString(index);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] parts = value.split(",");
        int[] positions = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                positions[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            CspLog.w(TAG, "no positions in " + column + ": " + value);
            return null;
        }
        return positions;
    }

    private static long readLong(Cursor cursor, int column) {
        return column >= 0 && column < cursor.getColumnCount() ? cursor.getLong(column) : 0L;
    }

    private static String formatTime(Context context, long time) {
        if (context == null) {
            return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(time));
        }
        return android.text.format.DateFormat.getTimeFormat(context).format(new Date(time));
    }

    /** The uri the message is loaded from: its row in the sms or mms table. */
    protected Uri getMsgLoadUri() {
        return ContentUris.withAppendedId(isMms() ? Mms.CONTENT_URI : Sms.CONTENT_URI, mMsgId);
    }

    public static boolean isMms(String type) {
        return "mms".equals(type);
    }

    public boolean isMms() {
        return isMms(mType);
    }

    public boolean isSms() {
        return "sms".equals(mType);
    }

    public boolean isRcsChat() {
        return "chat".equals(mType);
    }

    public boolean isTextMessage() {
        return !isMms() && (mAttachmentType <= 0);
    }

    public boolean isInComingMessage() {
        if (isMms()) {
            return mBoxId == Mms.MESSAGE_BOX_INBOX;
        }
        return mBoxId == Sms.MESSAGE_TYPE_INBOX;
    }

    public boolean isOutgoingMessage() {
        if (isMms()) {
            return mBoxId == Mms.MESSAGE_BOX_OUTBOX;
        }
        return mBoxId == Sms.MESSAGE_TYPE_OUTBOX || mBoxId == Sms.MESSAGE_TYPE_QUEUED;
    }

    public boolean isSentMessage() {
        return isMms() ? mBoxId == Mms.MESSAGE_BOX_SENT : mBoxId == Sms.MESSAGE_TYPE_SENT;
    }

    public boolean isFailedMessage() {
        if (isMms()) {
            return mErrorCode >= android.provider.Telephony.MmsSms.ERR_TYPE_GENERIC_PERMANENT;
        }
        return mBoxId == Sms.MESSAGE_TYPE_FAILED;
    }

    public boolean isFailedSmsMessage() {
        return !isMms() && isFailedMessage();
    }

    public boolean isSendingSmsMessage() {
        return !isMms() && isOutgoingMessage();
    }

    public boolean isLocked() {
        return mIsLocked;
    }

    public boolean isFavorites() {
        return mPosition == 1;
    }

    /** Whether the item's row is still readable: the list moved on when its cursor was closed. */
    protected boolean isCursorInvalid() {
        return mCursor == null || mCursor.isClosed();
    }

    public long getMessageId() {
        return mMsgId;
    }

    public long getMessageDate() {
        return mDate;
    }

    public String getBody() {
        return mBody;
    }

    public int getMessageType() {
        return mMessageType;
    }

    public int getProtocol() {
        return mProtocol;
    }

    /** The id of the group message the row belongs to, else the message's own id. */
    public long getUid() {
        return mGroupId > 0 ? mGroupId : mMsgId;
    }

    /** The id of the list row: the group message the row belongs to, else the message itself. */
    public long getItemGroupId() {
        return getUid();
    }

    public int getEnrichedCallingType() {
        return mEnrichedCallingType;
    }

    public String getOwnerAddr() {
        return mOwnerAddr;
    }

    public String getSmsServiceCenter() {
        return serviceCenter;
    }

    public HashMap<String, String> getExtendMap() {
        return mExtendMap;
    }

    /** The id that a delayed (cancellable) send of this message is known by (DelayMessageManager's id). */
    public long getCancelId() {
        return mMsgId;
    }

    public int getMessageSize() {
        if (mBody != null) {
            return mBody.length();
        }
        return mSlideshow == null ? 0 : mSlideshow.size();
    }

    public List<CallbackNumberInfo> getTextSpans() {
        return mMsgtextSpan;
    }

    public void setTextSpans(List<CallbackNumberInfo> spans) {
        mMsgtextSpan = spans;
    }

    public CharSequence getCachedFormattedMessage() {
        return mCachedFormattedMessage;
    }

    public void setCachedFormattedMessage(CharSequence formattedMessage) {
        mCachedFormattedMessage = formattedMessage;
    }

    public Object getContactList() {
        return mContactList;
    }

    public void setContactList(Object contactList) {
        mContactList = contactList;
    }

    public RcsMessageData getRcsMessageItem() {
        return mRcsMessageItem;
    }

    public void setRcsMessageItem(RcsMessageData rcsMessageItem) {
        mRcsMessageItem = rcsMessageItem;
    }

    /** The search words the message's text shows in bold. */
    public Pattern getHighlight() {
        return mHighlight;
    }

    /** The content type of the message's text: multimedia texts may be html, text messages are plain. */
    public String getTextContentType() {
        return isMms() && mBody != null && mBody.trim().startsWith("<") ? "text/html" : "text/plain";
    }

    /** The box (sms type or mms message box) the message is in. */
    public int getBoxId() {
        return mBoxId;
    }

    /** The slideshow of a multimedia message, loaded from its parts the first time it is asked for. */
    public Slideshow getSlideshow() {
        if (mSlideshow == null && isMms() && mContext != null) {
            try {
                PduBody body = Slideshow.loadPduBody(mContext, mMessageUri);
                if (body != null) {
                    mSlideshow = Slideshow.createFromBody(mContext, body);
                    mIsHasAttach = mSlideshow != null && mSlideshow.size() > 0;
                }
            } catch (Exception e) {
                CspLog.e(TAG, "load slideshow failed " + e.getMessage());
            }
        }
        return mSlideshow;
    }

    // ------------------------------------------------------------ forwarding

    /** Who wrote the message, and when: the line over it when it is forwarded with its source. */
    @Override
    public String getForwardSourceStr() {
        if (mForwardSourceStr == null) {
            mForwardSourceStr = getForwardSourceStrWhenForwardSingleText() + " "
                    + DateUtils.formatDateTime(mContext, mDate, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        }
        return mForwardSourceStr;
    }

    /** Who wrote the message: the contact (or number) it came from, or the user for a sent one. */
    @Override
    public String getForwardSourceStrWhenForwardSingleText() {
        if (!isInComingMessage()) {
            return mContext.getString(R.string.me);
        }
        return !TextUtils.isEmpty(mContact) ? mContact : (mAddress == null ? "" : mAddress);
    }

    @Override
    public String getMessageItemId() {
        return String.valueOf(mMsgId);
    }

    @Override
    public String getOriginalMessageBody() {
        return mBody;
    }

    @Override
    public String toString() {
        return "type: " + mType + " box: " + mBoxId + " uri: " + mMessageUri;
    }
}
