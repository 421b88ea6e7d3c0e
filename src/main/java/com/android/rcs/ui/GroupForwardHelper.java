package com.android.rcs.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.mms.ui.ForwardMessageUtils;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessageItem;
import com.android.mms.ui.PreviewForwardMessageItem;
import com.hihonor.cspcommon.CspLog;

import java.util.ArrayList;
import java.util.List;

import safe.util.SafeInterfaceUtils;

/**
 * Forwards messages of a group conversation: it starts the pick of the conversations they go to
 * and, when the pick comes back, sends them there. A text is sent as it is; messages with files
 * go through the preview of the forward.
 */
public class GroupForwardHelper {
    private static final String TAG = "GroupForwardHelper";

    /** The pick of the messages selected in the list, forwarded with their files. */
    private static final int REQUEST_FORWARD_ITEMS = 160126;

    /** The pick for a text taken out of the messages selected. */
    private static final int REQUEST_FORWARD_TEXT = 160125;

    private RcsGroupChatComposeMessageFragment fragment;

    private GroupChatAdapter adapter;

    private int chatType = 2;

    private String pendingText;

    private String conversationInfo;

    private final ArrayList<PreviewForwardMessageItem> selected = new ArrayList<>();

    public void attach(RcsGroupChatComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    public void setFragment(RcsGroupChatComposeMessageFragment fragment) {
        attach(fragment);
    }

    public void setAdapter(GroupChatAdapter adapter) {
        this.adapter = adapter;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    // ---------------------------------------------------------------- starting the pick

    /** Forwards the messages, the text going with them, to conversations picked. */
    public void forwardToConversations(ArrayList<MessageItem> items, String info, int dialogMode,
            int requestCode,
            String text) {
        pendingText = text;
        startPick(new ArrayList<PreviewForwardMessageItem>(items), dialogMode, info, requestCode);
    }

    public void forwardWithInfo(ArrayList<MessageItem> items, String info, int dialogMode,
            int requestCode,
            String text) {
        forwardToConversations(items, info, dialogMode, requestCode, text);
    }

    public void forwardMessageItems(ArrayList<MessageItem> items, int dialogMode, int requestCode, String info) {
        pendingText = null;
        startPick(new ArrayList<PreviewForwardMessageItem>(items), dialogMode, info, requestCode);
    }

    /** Files of the messages go as they are: the user agrees to that before the pick. */
    public void promptResend(ArrayList<MessageItem> items, int dialogMode, int requestCode, String info) {
        Activity activity = fragment == null ? null : fragment.getActivity();
        pendingText = null;
        conversationInfo = info;
        ForwardMessageUtils.showForwardDialog(activity, new ArrayList<PreviewForwardMessageItem>(items), dialogMode,
                info);
        CspLog.i(TAG, "promptResend request " + requestCode);
    }

    /** Forwards a text to conversations picked. */
    public void forward(int requestCode, String text) {
        pendingText = text;
        startPick(null, chatType, conversationInfo, requestCode);
    }

    public void sendForwardText(int requestCode, String text) {
        forward(requestCode, text);
    }

    /** Forwards the messages selected last (processItems) with their files. */
    public void forward() {
        pendingText = null;
        startPick(new ArrayList<>(selected), chatType, conversationInfo, REQUEST_FORWARD_ITEMS);
    }

    public void resend() {
        forward();
    }

    private void startPick(ArrayList<PreviewForwardMessageItem> items, int dialogMode, String info,
            int requestCode) {
        Activity activity = fragment == null ? null : fragment.getActivity();
        if (activity == null) {
            return;
        }
        conversationInfo = info;
        ForwardMessageUtils.startConversationSelectionForResult(activity, items, dialogMode, info, requestCode);
    }

    // ---------------------------------------------------------------- the selection

    /**
     * Reads the messages at the positions; true when one of them carries a file, so they have to
     * be forwarded as messages and not as text.
     */
    public boolean processItems(Integer[] positions, Cursor cursor) {
        readSelection(positions, cursor);
        for (PreviewForwardMessageItem item : selected) {
            if (item instanceof CancelableMessage && !((CancelableMessage) item).isTextMessage()) {
                return true;
            }
        }
        return false;
    }

    /** A single text message selected is forwarded as its text at once; true when it was. */
    public boolean processItemsWithCursor(Integer[] positions, Cursor cursor) {
        readSelection(positions, cursor);
        if (selected.size() != 1 || !(selected.get(0) instanceof CancelableMessage)) {
            return false;
        }
        CancelableMessage message = (CancelableMessage) selected.get(0);
        if (!message.isTextMessage() || TextUtils.isEmpty(message.getBody())) {
            return false;
        }
        forward(REQUEST_FORWARD_TEXT, message.getBody());
        return true;
    }

    private void readSelection(Integer[] positions, Cursor cursor) {
        selected.clear();
        if (adapter == null || positions == null || cursor == null) {
            return;
        }
        for (Integer position : positions) {
            CancelableMessage message = position == null ? null : adapter.getMessage(position, cursor);
            if (message != null) {
                selected.add(message);
            }
        }
    }

    // ---------------------------------------------------------------- the pick came back

    public void onIntentReceived(Intent data) {
        deliver(data);
    }

    public void handleIntent(Intent data) {
        deliver(data);
    }

    public void forwardMessage(Intent data) {
        deliver(data);
    }

    public void forwardMessages(Intent data) {
        deliver(data);
    }

    /** Sends the text, or shows the preview of the messages, to the conversations picked. */
    private void deliver(Intent data) {
        Activity activity = fragment == null ? null : fragment.getActivity();
        if (data == null || activity == null) {
            return;
        }
        ArrayList<String> numbers = SafeInterfaceUtils.getIntentStringArrayListExtra(data, "fwd_target_number",
                TAG, "deliver");
        String address = SafeInterfaceUtils.getIntentStringExtra(data, "Rcs_fwd_address");
        if (numbers == null && address != null) {
            numbers = new ArrayList<>();
            numbers.add(address);
        }
        String groupId = SafeInterfaceUtils.getIntentStringExtra(data, "Rcs_fwd_groupid");
        boolean rcs = SafeInterfaceUtils.getIntentBooleanExtra(data, "fwd_rcs_status", true);
        int subId = SafeInterfaceUtils.getIntentIntExtra(data, "fwd_sim_card_id", -1);
        if (subId == -1) {
            subId = LayoutUtils.isSimCardPresent() ? LayoutUtils.getDefaultSimId() : 0;
        }
        long threadId = SafeInterfaceUtils.getIntentLongExtra(data, "thread_id", -1L);
        if (TextUtils.isEmpty(pendingText)) {
            ForwardMessageUtils.showPreviewDialog(activity, data, chatType, 0, conversationInfo, subId, null);
            return;
        }
        sendText(activity, pendingText, numbers, groupId, threadId, rcs, subId);
        pendingText = null;
    }

    private static void sendText(Activity activity, String text, List<String> numbers, String groupId,
            long threadId, boolean rcs, int subId) {
        boolean toGroup = !TextUtils.isEmpty(groupId);
        if ((numbers == null || numbers.isEmpty()) && !toGroup) {
            CspLog.d(TAG, "forward: no conversation picked");
            return;
        }
        if (rcs) {
            int targetType = toGroup ? 2 : (numbers.size() > 1 ? 3 : 1);
            ForwardMessageUtils.forwardByRcs(activity, text, null, null, null, null, numbers, threadId, groupId,
                    targetType);
        } else {
            ForwardMessageUtils.forwardByMessage(activity, subId, text, null, null, null, numbers, threadId, subId,
                    true, false);
        }
    }
}
