/*
 * Holds one single-card chatbot message. At construction it reads the card's layout and content,
 * builds a ChatbotCardItem through ChatbotUtils, classifies the local media file, and initialises
 * the item's media status and duration. Getters then expose the layout's orientation and image
 * alignment, and the is...FileType methods test the stored transfer type. setFileTransType reads
 * mCardItem, so the item is built before the type is computed, and the type is set on the item
 * before initCardMediaStatus runs.
 */
package com.hihonor.rcs.chatbot.entitiy;

import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.hihonor.rcs.chatbot.message.BotMessage;
import com.hihonor.rcs.chatbot.message.richcard.singlecard.GeneralPurposeCard;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;

import mime.MimeTypeUtils;

import fileloader.ChooserHost;

import rcs.RcsLog;

/**
 * RcsSingleCard，展现单条卡片消息的信息
 */
public class RcsSingleCard {
    /**
     * Compared without regard to case against the layout's card orientation.
     */
    public static final String ORIENTATION_HORIZNTAL = "HORIZONTAL";

    public static final String IMAGE_ALIGNMENT_LEFT = "LEFT";

    private static final String TAG = "RcsSingleCard";

    private long mMsgId;

    private long mThreadId;

    private ChooserHost mCache;

    private String mTrafficType;

    private String mContributionId;

    private String mCardOrientation;

    private String mMediaLocation;

    private GeneralPurposeCard mGeneralSingleCard;

    private int mFileTransType;

    private ChatbotCardItem mCardItem;

    /**
     * RcsSingleCard
     *
     * @param msgId         as the name
     * @param threadId      as the name
     * @param imageCache    as the name
     * @param rcsSingleCard as the name
     *
     * */
    public RcsSingleCard(long msgId, long threadId, ChooserHost imageCache, BotMessage rcsSingleCard) {
        // With a null message or cache nothing is set, so orientation, alignment and mCardItem
        // stay null and every file-type test returns false.
        if (rcsSingleCard == null || imageCache == null) {
            RcsLog.debug(TAG, "RcsSingleCard param error");
            return;
        }
        RcsLog.debug(TAG, "RcsSingleCard consturctor msgId=" + msgId);
        this.mMsgId = msgId;
        this.mThreadId = threadId;
        this.mCache = imageCache;
        this.mGeneralSingleCard = rcsSingleCard.getMessage().getGeneralPurposeCard();
        this.mTrafficType = rcsSingleCard.getTrafficType();
        this.mContributionId = rcsSingleCard.getContributionId();
        setSingleMediaParam();
    }

    public String getTrafficType() {
        return mTrafficType;
    }

    public long getMsgId() {
        return mMsgId;
    }

    public ChooserHost getImageCache() {
        return mCache;
    }

    public String getCardOrientation() {
        return mCardOrientation;
    }

    public String getMediaLocation() {
        return mMediaLocation;
    }

    public String getContributionId() {
        return mContributionId;
    }

    public ChatbotCardItem getCardItem() {
        return mCardItem;
    }

    /**
     * A layout value of "horizontal" in any case counts as horizontal; a null or empty value does
     * not.
     */
    public boolean isHorizntalOrientation() {
        return !TextUtils.isEmpty(mCardOrientation)
                && mCardOrientation.equalsIgnoreCase(ORIENTATION_HORIZNTAL);
    }

    public boolean isAudioFileType() {
        return mFileTransType == 9;
    }

    public boolean isImageFileType() {
        return mFileTransType == 7;
    }

    public boolean isVideoFileType() {
        return mFileTransType == 8;
    }

    public long getThreadId() {
        return mThreadId;
    }

    /**
     * Audio becomes 9 only when the path has the "amr" extension. Otherwise the type stays 0 and
     * is then raised to 20, so "a.amr" gives 9 and any other audio file gives 20. With no MIME
     * info, the type keeps its prior value, which is 0 on the first call.
     */
    private void setFileTransType() {
        if (mCardItem == null || TextUtils.isEmpty(mCardItem.getSaveLocalPath())) {
            return;
        }
        MimeTypeUtils.MimeTypeInfo mimeTypeInfo = MimeTypeUtils.getMimeTypeInfo(mCardItem.getSaveLocalPath());

        if (mimeTypeInfo != null) {
            if (MimeTypeUtils.isAudio(mimeTypeInfo.mimeType)) {
                boolean isAmr = MimeTypeUtils.hasExtension(mCardItem.getSaveLocalPath(),
                        "amr");
                mFileTransType = isAmr ? 9
                        : mFileTransType;
            } else if (MimeTypeUtils.isImage(mimeTypeInfo.mimeType)) {
                mFileTransType = 7;
            } else if (MimeTypeUtils.isVideo(mimeTypeInfo.mimeType)) {
                mFileTransType = 8;
            } else {
                mFileTransType = 20;
            }

            if (mFileTransType == 0) {
                mFileTransType = 20;
            }
        }
    }

    private void setSingleMediaParam() {
        // A missing layout only leaves orientation and alignment null, but a missing card or
        // content stops all setup.
        if (mGeneralSingleCard == null || mGeneralSingleCard.getContent() == null) {
            RcsLog.info(TAG, "setFileTransType content is null, return");
            return;
        }

        if (mGeneralSingleCard.getLayout() != null) {
            mCardOrientation = mGeneralSingleCard.getLayout().getCardOrientation();
            mMediaLocation = mGeneralSingleCard.getLayout().getImageAlignment();
        }

        mCardItem = ChatbotUtils.getChatbotCardItemFromContent(mGeneralSingleCard.getContent(),
                mMsgId, mThreadId, mCache, this);
        setFileTransType();
        if (mCardItem != null) {
            mCardItem.setFileTransferType(mFileTransType);
            mCardItem.initCardMediaStatus(MmsApp.getApplication(),
                    mCardItem.getDownloadUrl(), mMsgId);
            // Only the single card sets a duration on its item.
            mCardItem.setDurationTime();
        }
    }
}
