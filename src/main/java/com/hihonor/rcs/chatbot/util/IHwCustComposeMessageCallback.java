/*
 * Declares the callbacks a compose-message host exposes to chatbot code: querying and laying out
 * the message list, showing or hiding panels and the recipient editor, updating the title, menu
 * items and send button, reading recipients and draft flags, and sending a suggested reply by SMS.
 * It holds no state or logic; implementers decide threading and call order.
 */
package com.hihonor.rcs.chatbot.util;

import android.net.Uri;

import com.android.mms.data.Recipients;
import com.android.mms.ui.MessageRecyclerView;
import com.android.mms.ui.MessageListCursorAdapter;
import com.android.rcs.ui.ConversationList2;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayList;
import java.util.List;

public interface IHwCustComposeMessageCallback {
    void beginMsgListQuery();

    void hidePanel();

    boolean isRecipientsVisiable();

    void optPanel(boolean bShow);

    void hideRecipientEditor();

    MessageRecyclerView getMessageListView();

    MessageListCursorAdapter getMsgListAdapter();

    boolean getRcsLoadDraftFt();

    void setRcsSaveDraftWhenFt(boolean bIsSaveDraft);

    boolean isMsgListAdapterValid();

    void updateTitle(Recipients recipients);

    void updateMenu();

    void updateSendButtonInCust();

    Recipients constructContactsFromInput(boolean force);

    void showVcalendarDlgFromCalendar(Uri uri,
            ArrayList<Uri> recipients);

    void setMenuExItemEnabled(int menuId, boolean bEnabled);

    void setMenuExItemVisible(int menuId, boolean bVisible);

    void reLayoutMessageList();

    ConversationList2 getHwCustMsgListAdapter();

    HwRecyclerView getFootSuggestionListView();

    List<String> getRecipientsNum();

    void sendSuggestedReplyWithSms(String dstNum, String message);

}
