/*
 * Builds the card items of a carousel chatbot message at construction, turning each content entry
 * of the message's card carousel into a ChatbotCardItem. The constructor copies the message fields
 * and then calls setMediaParam. setMediaParam asks ChatbotUtils for each item, sets a file
 * transfer type from the local file's MIME type and initialises the item's media status. Callers
 * read the finished list through getChatbotCardItems.
 */
package com.hihonor.rcs.chatbot.entitiy;

import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.rcs.chatbot.message.BotMessage;
import com.hihonor.rcs.chatbot.message.richcard.Content;
import com.hihonor.rcs.chatbot.message.richcard.cardcarousel.GeneralPurposeCardCarousel;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;

import java.util.ArrayList;
import java.util.List;

import fileloader.ChooserHost;
import mime.MimeTypeUtils;

/**
 * rcsMultiCard information
 */
public class RcsMultiCard {
    private static final String TAG = "RcsMultiCard";

    private long mMsgId;

    private long mThreadId;

    private ChooserHost mCache;

    private String mTrafficType;

    private String mContributionId;

    private GeneralPurposeCardCarousel mGeneralMultiCard;

    private List<ChatbotCardItem> mChatbotCardItems;

    /**
     * RcsMultiCard
     *
     * @param msgId         as the name
     * @param threadId      as the name
     * @param cacheManager as the name
     * @param botMessage    as the name
     * */
    public RcsMultiCard(long msgId, long threadId, ChooserHost cacheManager, BotMessage botMessage) {
        // With a null message or cache the constructor returns before any field is set, leaving
        // the IDs at 0 and the item list null.
        if (botMessage == null || cacheManager == null) {
            CspLog.info(TAG, "RcsMultiCard param error");
            return;
        }

        CspLog.info(TAG, "RcsMultiCard constructor msgId=" + msgId);
        this.mMsgId = msgId;
        this.mThreadId = threadId;
        this.mCache = cacheManager;
        this.mGeneralMultiCard = botMessage.getMessage().getGeneralPurposeCardCarousel();
        this.mTrafficType = botMessage.getTrafficType();
        this.mContributionId = botMessage.getContributionId();
        mChatbotCardItems = new ArrayList<>();

        setMediaParam();
    }

    public long getMsgId() {
        return mMsgId;
    }

    public String getTrafficType() {
        return mTrafficType;
    }

    public ChooserHost getImageCache() {
        return mCache;
    }

    public String getContributionId() {
        return mContributionId;
    }

    public List<ChatbotCardItem> getChatbotCardItems() {
        return mChatbotCardItems;
    }

    /**
     * Maps the MIME type of the save path to a transfer type: audio gives 9, image 7, video 8, and
     * any other recognised type 20. A missing URL or path, or no MIME info, gives 0.
     */
    private int getFileTransType(String downLoadUrl, String saveLocalPath) {
        if (TextUtils.isEmpty(downLoadUrl) || TextUtils.isEmpty(saveLocalPath)) {
            return 0;
        }

        int fileTransType = 0;

        MimeTypeUtils.MimeTypeInfo mimeTypeInfo = MimeTypeUtils.getMimeTypeInfo(saveLocalPath);
        if (mimeTypeInfo != null) {
            if (MimeTypeUtils.isAudio(mimeTypeInfo.mimeType)) {
                // Unlike RcsSingleCard, audio is typed 9 here whatever its file extension.
                fileTransType = 9;
            } else if (MimeTypeUtils.isImage(mimeTypeInfo.mimeType)) {
                fileTransType = 7;
            } else if (MimeTypeUtils.isVideo(mimeTypeInfo.mimeType)) {
                fileTransType = 8;
            } else {
                fileTransType = 20;
            }
        }

        return fileTransType;
    }

    private void setMediaParam() {
        if (mGeneralMultiCard == null) {
            CspLog.info(TAG, "setMediaParam mGeneralMultiCard is null" + mMsgId);
            return;
        }

        // An absent carousel or an empty content array leaves the list empty but non-null.
        Content[] contents = mGeneralMultiCard.getContent();

        if (contents == null || contents.length == 0) {
            CspLog.info(TAG, "setMediaParam contents is null" + mMsgId);
            return;
        }
        // Clearing first keeps the list to exactly one item per content entry, in content order.
        mChatbotCardItems.clear();
        for (int i = 0; i < contents.length; i++) {
            // Passes null as the last argument, where RcsSingleCard passes itself.
            ChatbotCardItem cardItem = ChatbotUtils.getChatbotCardItemFromContent(contents[i],
                    mMsgId, mThreadId, mCache, null);
            int fileTransType = getFileTransType(cardItem.getDownloadUrl(), cardItem.getSaveLocalPath());
            cardItem.setFileTransferType(fileTransType);
            cardItem.initCardMediaStatus(MmsApp.getApplication(),
                    cardItem.getDownloadUrl(), mMsgId);
            mChatbotCardItems.add(cardItem);
        }
    }

}
