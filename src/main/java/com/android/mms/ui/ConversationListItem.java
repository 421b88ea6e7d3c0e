package com.android.mms.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.data.Recipients;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the conversation list: who the conversation is with, its last message and its date,
 * in bold while it holds unread messages; a check box while the list is being edited. The names
 * show again when the contacts of the row are loaded.
 */
public class ConversationListItem extends LinearLayout implements MultiModeRecycleView.EditableCheckable,
        Contact.UpdateListener {
    /** Columns of a thread row (MessageListFragment.THREADS_PROJECTION). */
    private static final int COLUMN_DATE = 1;

    private static final int COLUMN_MESSAGE_COUNT = 2;

    private static final int COLUMN_SNIPPET = 4;

    private static final int COLUMN_READ = 6;

    private static final int COLUMN_ERROR = 7;

    /** The kinds of row: a conversation, or an entry that opens a list of its own. */
    public static final int ENTRY_CONVERSATION = 0;

    public static final int ENTRY_UNREAD = 1;

    public static final int ENTRY_NOTIFICATION = 2;

    public static final int ENTRY_REPORT_ONLY = 3;

    public static final int ENTRY_SELECT = 4;

    private TextView fromView;

    private TextView subjectView;

    private TextView dateView;

    private View unreadView;

    private View errorView;

    private CheckBox checkBox;

    private long threadId;

    private Conversation conversation;

    private int messageCount;

    private int entryType = ENTRY_CONVERSATION;

    private boolean editable;

    private boolean checked;

    public ConversationListItem(Context context) {
        super(context);
    }

    public ConversationListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        fromView = findViewById(R.id.from);
        subjectView = findViewById(R.id.subject);
        dateView = findViewById(R.id.date);
        unreadView = findViewById(R.id.unread_indicator);
        errorView = findViewById(R.id.error);
        checkBox = findViewById(R.id.list_item_check_box);
    }

    /** Shows the thread of the cursor row; selectEntry makes the row pick the conversation. */
    public void bind(Context context, Conversation conversation, Cursor cursor, boolean selectEntry) {
        threadId = conversation.getThreadId();
        this.conversation = conversation;
        entryType = selectEntry ? ENTRY_SELECT : ENTRY_CONVERSATION;
        boolean unread = cursor.getInt(COLUMN_READ) == 0;
        messageCount = cursor.getInt(COLUMN_MESSAGE_COUNT);
        bindNames();
        fromView.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        String snippet = cursor.getString(COLUMN_SNIPPET);
        subjectView.setText(TextUtils.isEmpty(snippet) ? "" : chatbotAddress(conversation) != null
                ? ChatbotUtils.getChatbotSnippet(context, snippet) : groupSnippet(context, conversation, snippet));
        long date = cursor.getLong(COLUMN_DATE);
        dateView.setText(date == 0L ? "" : DateUtils.formatSameDayTime(date, System.currentTimeMillis(),
                java.text.DateFormat.SHORT, java.text.DateFormat.SHORT));
        if (unreadView != null) {
            unreadView.setVisibility(unread ? View.VISIBLE : View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(cursor.getInt(COLUMN_ERROR) != 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The last message of a group's thread in the recycle bin is kept with its sender, as
     * {"address":…,"nickname":…,"originalMessage":…}: it shows as "sender: message".
     */
    private static String groupSnippet(Context context, Conversation conversation, String snippet) {
        if (!conversation.isGroupConversation() || !snippet.startsWith("{")) {
            return snippet;
        }
        try {
            JSONObject json = new JSONObject(snippet);
            if (!json.has("originalMessage")) {
                return snippet;
            }
            String sender = json.optString("nickname", json.optString("address"));
            String message = json.optString("originalMessage");
            return TextUtils.isEmpty(sender) ? message : context.getString(R.string.group_snippet, sender, message);
        } catch (JSONException e) {
            return snippet;
        }
    }

    private void bindNames() {
        Recipients recipients = conversation.getRecipients();
        String names = recipients == null ? "" : recipients.joinNames(", ");
        String topic = conversation.getHwCust().getCustTopic();
        if (conversation.isGroupConversation() && !TextUtils.isEmpty(topic)) {
            names = topic;
        }
        // A chatbot's row shows its name and, for a card, the card's title.
        String chatbot = chatbotAddress(conversation);
        if (chatbot != null) {
            names = ChatbotUtils.getChatbotName(chatbot, names);
        }
        fromView.setText(messageCount > 1
                ? getContext().getString(R.string.conversation_name_with_count, names, messageCount) : names);
    }

    /** The address of the chatbot the conversation is with, null when it is not with one chatbot. */
    private static String chatbotAddress(Conversation conversation) {
        Recipients recipients = conversation.getRecipients();
        String address = recipients != null && recipients.size() == 1 ? recipients.get(0).getNumber() : null;
        return ChatbotUtils.isChatbotServiceId(address) ? address : null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Contact.getChangeMoniter().addListener(this);
        // A contact may have loaded between the bind and now.
        if (conversation != null) {
            bindNames();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Contact.getChangeMoniter().removeListener(this);
        super.onDetachedFromWindow();
    }

    /** A contact was loaded: a row with it shows the names again. */
    @Override
    public void onUpdate(Contact updated) {
        if (conversation != null && conversation.getRecipients() != null
                && conversation.getRecipients().contains(updated)) {
            bindNames();
        }
    }

    /** The row shows its check box, checked or not, while the list is being edited. */
    public void setEditMode(boolean inEditMode, boolean isChecked) {
        setEditAble(inEditMode, isChecked);
    }

    /**
     * The rows of the given entry type in the page's conversation list go back to their state
     * before binding, as before a delete.
     */
    public static void resetState(Context context, int entryType) {
        View list = context instanceof Activity ? ((Activity) context).findViewById(R.id.magic_list_view) : null;
        if (!(list instanceof ViewGroup)) {
            return;
        }
        ViewGroup rows = (ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof ConversationListItem && ((ConversationListItem) row).entryType == entryType) {
                ((ConversationListItem) row).resetState();
            }
        }
    }

    /** The row goes back to its state before binding: a conversation row, not checked. */
    public void resetState() {
        entryType = ENTRY_CONVERSATION;
        setEditAble(false, false);
    }

    public void setEntryType(int type) {
        entryType = type;
    }

    public boolean isUnreadEntry() {
        return entryType == ENTRY_UNREAD;
    }

    public boolean isNotificationEntry() {
        return entryType == ENTRY_NOTIFICATION;
    }

    public boolean isReportOnlyEntry() {
        return entryType == ENTRY_REPORT_ONLY;
    }

    public boolean isSelectEntry() {
        return entryType == ENTRY_SELECT;
    }

    /** A row that opens a list of its own gives no press feedback while being edited. */
    public boolean shouldSkipPressHighlight() {
        return editable && entryType != ENTRY_CONVERSATION;
    }

    @Override
    public long getItemId() {
        return threadId;
    }

    @Override
    public void setEditAble(boolean isEditable) {
        setEditAble(isEditable, checked);
    }

    @Override
    public void setEditAble(boolean isEditable, boolean isChecked) {
        editable = isEditable;
        checked = isEditable && isChecked;
        if (checkBox != null) {
            checkBox.setVisibility(isEditable ? View.VISIBLE : View.GONE);
            checkBox.setChecked(checked);
        }
    }

    @Override
    public boolean isEditAble() {
        return editable;
    }

    @Override
    public void setIsCheckBoxNeedAnimation(boolean needAnimation) {
        if (checkBox != null && !needAnimation) {
            checkBox.jumpDrawablesToCurrentState();
        }
    }

    @Override
    public void setChecked(boolean isChecked) {
        setEditAble(editable, isChecked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
