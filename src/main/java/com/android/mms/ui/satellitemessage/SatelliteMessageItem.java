/*
 * Builds a message item from one row of a satellite message cursor, filling the inherited
 * MessageItem fields plus the satellite file id, state, path and name. When Beidou message types
 * are configured and the row has a file id, it starts an attachment load through
 * SatelliteAttachmentLoadManager for the row's URI under SatelliteUris.messages.
 * SlideshowLoadedCallback then marks the load future done, stores the slideshow and attachment
 * flags, and notifies the listener given to setAttachmentListener. The constructors taking a
 * highlight pattern delegate to the cursor constructor first and assign their extra fields after
 * it returns.
 */
package com.android.mms.ui.satellitemessage;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony.Sms;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.satellite.BeidouMessageManager;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.data.ConversationSearchHelper;
import com.android.mms.ui.AttachmentColumns;
import com.android.mms.ui.DialogStyler;
import com.android.mms.ui.MessageItem;
import com.android.mms.util.ItemLoadedCallback;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.MessageSizeUtils;

import model.Slideshow;

import java.util.regex.Pattern;

/**
 * the message item for satellite
 */
public class SatelliteMessageItem extends MessageItem {

    /**
     * These four fields are filled only when Beidou message types are configured; otherwise they
     * stay null and -1.
     */
    public String satelliteFilePath = null;
    public String satelliteFileName = null;
    public String satelliteFileId = null;
    public int satelliteState = -1;
    private SatelliteMessageItem.AttachmentLoadListener attachmentListener;

    public SatelliteMessageItem(Context context, Cursor cursor,
                                AttachmentColumns attCols, Pattern highlight) {
        this(context, cursor, attCols);
        mHighlight = highlight;
    }

    /**
     * Gives the attachment type before any slideshow loads: 102 maps to 1, 101 to 3, and any other
     * value, including the unset -1, to -2.
     */
    private int mapStateToAttachmentType() {
        if (satelliteState == 102) {
            return 1;
        } else if (satelliteState == 101) {
            return 3;
        }
        return -2;
    }

    @Override
    public boolean isFailedMessage() {
        return (mBoxId == Sms.MESSAGE_TYPE_FAILED);
    }

    @Override
    public boolean isInComingMessage() {
        // Anything not sent or failed counts as incoming, so rows of every other box type are
        // treated as received.
        return mBoxId != Sms.MESSAGE_TYPE_SENT && mBoxId != Sms.MESSAGE_TYPE_FAILED;
    }

    public void setAttachmentListener(
            SatelliteMessageItem.AttachmentLoadListener attachmentListener) {
        this.attachmentListener = attachmentListener;
    }

    public SatelliteMessageItem(Context contextValue, Cursor cursor,
                                AttachmentColumns attCols) {
        mContext = contextValue;

        // With a null cursor only the context is set and every other field keeps its default, so
        // the item has no id, URI or body.
        if (cursor == null) {
            return;
        }
        mCursor = cursor;
        mColumnsMap = attCols;

        mType = cursor.getString(mColumnsMap.transportType);

        mMsgId = cursor.getLong(mColumnsMap.messageId);
        mThreadId = cursor.getLong(mColumnsMap.threadId);
        mDate = cursor.getLong(mColumnsMap.date);
        // The URI is built on the satellite messages table and is also the key handed to the
        // attachment loader.
        mMessageUri = ContentUris.withAppendedId(SatelliteUris.messages, mMsgId);
        mBoxId = cursor.getInt(mColumnsMap.type);
        mAddress = cursor.getString(mColumnsMap.address);
        mProtocol = cursor.getInt(mColumnsMap.protocol);
        mSubId = cursor.getInt(mColumnsMap.subId);

        // Address-only box types show the raw address; others show a contact name resolved through
        // Contact.get.
        if (ConversationSearchHelper.BoxTypes.isAddressOnly(mBoxId)) {
            mContact = mAddress;
        } else {
            Contact contact = Contact.get(mAddress, false);
            mContact = contact.getName();
        }

        mBody = cursor.getString(mColumnsMap.body);
        mNetworkType = cursor.getInt(mColumnsMap.networkType);

        long sentTime = mDate;
        long sentDate = cursor.getLong(mColumnsMap.dateSent);
        // The sent date wins when the config always uses it, or when an incoming message qualifies
        // for sent-time display, and only if it is neither 0 nor 1; e.g. date 5000 with date_sent
        // 4800 gives 4800 for both the timestamp and mDate.
        if ((MmsConfig.isUseSentDate() || (isInComingMessage() && HwMessageUtils.displayMmsSentTime
                (mDate, sentDate, mSubId))) && (sentDate != 0L) && sentDate != 1L) {
            sentTime = sentDate;
        }

        // A zero time leaves a single-space timestamp instead of a formatted date.
        if (sentTime != 0L) {
            mTimestamp = DialogStyler.formatTimestamp(mContext, sentTime);
            mDate = sentTime;
        } else {
            mTimestamp = " ";
            CspLog.i("SatelliteMessageItem", "the date of the sms is not exist and not show the timestamp. "
                    + "e.g icc sms");
        }

        mIsLocked = cursor.getInt(mColumnsMap.locked) != 0;
        mErrorCode = cursor.getInt(mColumnsMap.errorCode);
        mMsgtextSpan = getTextSpans();
        if (BeidouMessageManager.isMsgTypeConfigured()) {
            // set beidou special field
            satelliteFileId = cursor.getString(mColumnsMap.attachmentIndex);
            satelliteState = cursor.getInt(mColumnsMap.fileTypeIndex);
            mAttachmentType = mapStateToAttachmentType();
            satelliteFilePath = cursor.getString(mColumnsMap.longitudeIndex);
            satelliteFileName = cursor.getString(mColumnsMap.latitudeIndex);
            // Only rows with a non-empty file id start a load; the returned future is kept so the
            // callback can mark it done.
            if (!TextUtils.isEmpty(satelliteFileId)) {
                mItemLoadedFuture = SatelliteAttachmentLoadManager
                        .getInstance(MmsApp.getApplication(), MainHandler.getHandler()).
                                loadAttachment(mMessageUri, new SlideshowLoadedCallback());
            }
        }
    }

    @Override
    public int getMessageType() {
        // This fixed type 5 is what the list adapter stores per position when message types are
        // enabled.
        return 5;
    }

    public SatelliteMessageItem(@Nullable Context context,
                                String mType, Cursor cursor,
                                AttachmentColumns attCols, Pattern highlight) {
        this(context, cursor, attCols);
        this.mType = mType;
        mHighlight = highlight;
    }

    public boolean hasSendError() {
        return mErrorCode == BeidouMessageManager.chunkSize;
    }

    public interface AttachmentLoadListener {
        /**
         * message item Loaded listener
         *
         * @param item message item
         */
        void onAttachmentLoaded(MessageItem item);
    }

    public class SlideshowLoadedCallback implements ItemLoadedCallback<Slideshow> {
        @Override
        public void onItemLoaded(Slideshow result, Throwable exception) {
            // A null result or any exception is logged and returns before the future is marked
            // done, leaving every field unchanged.
            if (result == null || exception != null) {
                CspLog.d("SatelliteMessageItem", "onItemLoaded: result is null or exception is not null");
                return;
            }
            if (mItemLoadedFuture != null) {
                // The done flag is set under mItemLoadedFutureLock before the cursor check, so the
                // load counts as finished even when its result is then dropped.
                synchronized (mItemLoadedFutureLock) {
                    mItemLoadedFuture.setIsDone(true);
                }
            }
            // With an invalid cursor the slideshow and attachment fields keep their earlier
            // values.
            if (isCursorInvalid()) {
                CspLog.d("SatelliteMessageItem", "onItemLoaded: cursor is invalid");
                return;
            }
            mSlideshow = result;
            mAttachmentType = DialogStyler.getAttachmentType(result, null);
            mIsHasImageInFirstSlidShow = MessageSizeUtils.hasLeadingMedia(mSlideshow);
            mIsHasAttach = true;
            // Only a listener set before this callback runs is told; one set later does not hear
            // about this load.
            if (attachmentListener != null) {
                attachmentListener.onAttachmentLoaded(SatelliteMessageItem.this);
            }
        }
    }
}
