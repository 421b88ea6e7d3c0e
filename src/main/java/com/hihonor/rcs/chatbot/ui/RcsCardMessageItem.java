/*
 * Builds a message item for chatbot card messages from a cursor row. It reads the message id, box
 * type and body, parses the body into a bot message, and wraps that message in either a carousel
 * card or a single card. When the context is an Activity, an image cache tied to its fragment
 * manager is created and shared with the card. At most one of the two cards is non-null.
 */
package com.hihonor.rcs.chatbot.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony.Mms;

import com.android.mms.ui.MessageColumnsMap;
import com.android.mms.ui.MessageItem;
import com.google.android.mms.MmsException;
import com.hihonor.rcs.chatbot.entitiy.RcsMultiCard;
import com.hihonor.rcs.chatbot.entitiy.RcsSingleCard;
import com.hihonor.rcs.chatbot.message.BotMessage;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;

import java.util.regex.Pattern;

import fileloader.ChooserHost;

/*
 * @Description rcs card message
 */
public class RcsCardMessageItem extends MessageItem {
    private static final String TAG = "RcsCardMessageItem";
    private final Context mContext;
    private RcsMultiCard mRcsMultiCard;
    private RcsSingleCard mRcsSingleCard;
    private BotMessage mBotMessage;
    private boolean mIsOutgoing = false;
    private ChooserHost mCache;

    public RcsCardMessageItem(Context context, String type, Cursor cursor,
                              MessageColumnsMap columnsMap, Pattern highlight) throws MmsException {
        super(context, type, cursor, columnsMap, highlight);
        mContext = context;

        // With no cursor or column map, only the superclass state is set; both cards stay null and
        // isOutgoing stays false.
        if (cursor == null || columnsMap == null) {
            return;
        }
        // For any other context mCache stays null and is passed to the card as null.
        if (mContext instanceof Activity) {
            mCache = ChooserHost.attach(((Activity) mContext).getFragmentManager(), mContext);
        }
        mMsgId = cursor.getLong(columnsMap.messageId);
        int boxType = cursor.getInt(columnsMap.type);
        // Any box other than the inbox or the "all" box counts as outgoing.
        mIsOutgoing = boxType != Mms.MESSAGE_BOX_INBOX && boxType != Mms.MESSAGE_BOX_ALL;
        String body = cursor.getString(columnsMap.body);
        mBotMessage = ChatbotUtils.parseBotMessage(body);
        if (mBotMessage != null) {
            // A body containing generalPurposeCardCarousel becomes a carousel card and any other
            // parsed body becomes a single card; a body that does not parse gives neither.
            if (body.contains("generalPurposeCardCarousel")) {
                /*rich Card*/
                mRcsMultiCard = new RcsMultiCard(mMsgId, mThreadId, mCache,
                        mBotMessage);
            } else {
                /*standalone card*/
                mRcsSingleCard = new RcsSingleCard(mMsgId, mThreadId, mCache,
                        mBotMessage);
            }
        }
    }

    ChooserHost getImageCache() {
        return mCache;
    }

    public RcsMultiCard getRcsMultiCard() {
        return mRcsMultiCard;
    }

    public RcsSingleCard getRcsSingleCard() {
        return mRcsSingleCard;
    }

    public boolean isOutgoing() {
        return mIsOutgoing;
    }
}
