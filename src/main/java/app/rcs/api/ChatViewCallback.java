/*
 * Declares callbacks that RcsMessageFeature's send and file methods receive as a ChatViewCallback
 * argument, among them multiSend, preSendImFile, multiImSend, multiGroupSend and checkFileSize.
 * Most members are void notifications or boolean setters; isSendAllowed and getActivityContext are
 * the two that return a value.
 */
package app.rcs.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public interface ChatViewCallback {
    void handleAttachmentSelection(Context context, ArrayList<String> list);

    /**
     * The boolean array has the type that RcsMessageFeature.checkMediaResolution returns, and it
     * sits beside a List<String>, matching that method's name list, so its result can be handed
     * straight in.
     */
    void processMediaSend(Context context, boolean[] items, List<String> list, int i, Bundle bundle);

    void updateSendButton();

    boolean isSendAllowed(String number, long threadId);

    void onPreMessageSent();

    void onMessageSent();

    void refreshMessageList();

    void showResendDialog(Context context, long msgId);

    Context getActivityContext();

    void setScrollOnSend(boolean allow);

    void setSendingMessage(boolean allow);

    void setSentMessage(boolean sent);

    void setSendLocked(boolean clear);

    void setFileSending(boolean status);
}
