/*
 * Handles taps on chatbot suggestion buttons in a message card. onActionClick ignores a tap that
 * has no chatbot info or comes within 800 ms of the last accepted tap. It wraps the suggestion's
 * reply and action into a ClientMessage and either sends it to the chatbot over RCS as JSON or,
 * when RCS is unavailable and the chatbot has a note number, sends the reply text by SMS. Any
 * action in the suggestion is then performed through ChatbotUtils.
 */
package com.hihonor.rcs.chatbot.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.mms.ui.ComposeMessageFragment;
import com.android.rcs.ui.ComposeHost;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.rcs.chatbot.message.ChatbotAction;
import com.hihonor.rcs.chatbot.message.ClientMessage;
import com.hihonor.rcs.chatbot.message.response.Response;
import com.hihonor.rcs.chatbot.message.suggestions.Suggestion;
import com.hihonor.rcs.chatbot.message.suggestions.actions.Action;
import com.hihonor.rcs.chatbot.message.suggestions.replies.Reply;
import com.hihonor.rcs.chatbot.ui.RcsMaapCardMessageListItem;

import chatbot.ChatbotInfo;

import app.rcs2.RcsServiceCaller;

import app.rcs3.FeatureFlags;

public class SuggestionClickListener implements RcsMaapCardMessageListItem
        .SuggestionClickListener {
    private static final String TAG = "SuggestionClickListener";
    private ComposeMessageFragment mFragment;
    private ComposeHost mRcsComposeMessage;
    private Context mContext;
    /**
     * Time of the last accepted tap; rejected taps do not update it.
     */
    private long lastClickedTimestamp;
    private ChatbotAction mChatbotAction;

    public SuggestionClickListener(ComposeMessageFragment fragment,
                                   ComposeHost host, ChatbotAction chatbotAction) {
        if (fragment != null) {
            // A null fragment leaves the context null, and that null is later passed to
            // performChatbotAction.
            mContext = fragment.getContext();
        }
        mFragment = fragment;
        mRcsComposeMessage = host;
        mChatbotAction = chatbotAction;
    }

    /**
     * Example: a tap accepted at 1000 ms makes a tap at 1500 ms rejected and one at 1900 ms
     * accepted. abs also rejects taps when the clock has moved back by less than 800 ms.
     */
    private boolean isFastClick() {
        long currentTimeMillis = System.currentTimeMillis();
        long mDuration = 800;
        if (Math.abs(currentTimeMillis - lastClickedTimestamp) < mDuration) {
            return true;
        }
        lastClickedTimestamp = currentTimeMillis;
        return false;
    }

    @Override
    public void onActionClick(Suggestion suggestion) {
        // The host must be non-null; it supplies the chatbot whose key or note number is used
        // below.
        ChatbotInfo chatbotInfo = mRcsComposeMessage.getChatbotInfo();
        if (chatbotInfo == null || suggestion == null) {
            return;
        }
        if (isFastClick()) {
            return;
        }
        Reply reply = suggestion.getReply();
        Action action = suggestion.getAction();
        Response response = new Response();
        response.setReply(reply);
        response.setAction(action);
        ClientMessage clientMessage = new ClientMessage();
        clientMessage.setResponse(response);
        String message = "";
        // The literal string "null" is treated like a missing traffic type.
        String trafficType = !TextUtils.isEmpty(suggestion.getTrafficType()) && (!TextUtils.equals(suggestion.getTrafficType(), "null"))
            ? suggestion.getTrafficType() : null;
        if (reply != null) {
            // The fragment is notified only while it is attached.
            if (mFragment != null && mFragment.isAdded()) {
                mFragment.onSuggestionButtonClick();
            }
            message = reply.getDisplayText();
        }
        // RCS is used when the service is enabled and the user is logged in, when the chatbot has
        // no note number, or when SMS replies are unsupported. Otherwise the display text goes by
        // SMS to the note number, and nothing is sent if that text is empty.
        if (FeatureManager.getBackgroundRcsProfile().isRcsServiceEnabledAndUserLogin() ||
                TextUtils.isEmpty(chatbotInfo.getNote()) || !FeatureFlags.isSmsReplySupported()) {
            RcsServiceCaller.getInstance().sendResponseToChatbot(chatbotInfo.getKey(), trafficType, message,
                    ChatbotUtils.clientMessageToJson(clientMessage),
                    suggestion.getContributionId());
            mRcsComposeMessage.onSuggestionReplySent();
        } else {
            if (!TextUtils.isEmpty(message)) {
                CspLog.info(TAG, "Send suggested reply by sms.");
                mRcsComposeMessage.sendSuggestedReplyWithSms(chatbotInfo.getNote(), message);
                mRcsComposeMessage.onSuggestionReplySent();
            } else {
                CspLog.info(TAG, "Do not need to send reply to chatbot.");
            }
        }
        // The action runs after either send path, and also when nothing was sent.
        if (suggestion.getAction() != null) {
            ChatbotUtils.performChatbotAction(mContext,
                    suggestion, mChatbotAction, chatbotInfo);
        }
    }
}
