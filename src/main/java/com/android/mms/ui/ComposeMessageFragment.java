/*
 * Copyright (c) Honor Device Co., Ltd. 2021-2023. All rights reserved.
 */

package com.android.mms.ui;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.data.Recipients;
import com.android.mms.transaction.SmsSender;
import com.google.android.mms.MmsException;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The conversation of one thread: its messages in a list, and the editor that sends a text
 * message to its recipients (for a new message, to the numbers typed over the list).
 */
public class ComposeMessageFragment extends BaseComposeFragment {
    private static final String TAG = "ComposeMessageFragment";

    private static final int MESSAGE_LIST_QUERY_TOKEN = 9527;

    private static final String KEY_LAST_CARD_SLOT = "pref_key_last_choose_card_slot";

    /** The thread shown; 0 for a new message until it is sent. */
    protected long mThreadId;

    protected Conversation mConversation;

    protected Recipients mRecipients;

    protected MessageRecyclerView mMsgListView;

    protected MessageListCursorAdapter mMsgListAdapter;

    protected EditText mTextEditor;

    protected EditText mRecipientsEditor;

    protected View mSendButton;

    protected TextView mTitleView;

    protected AsyncQueryHandler mBackgroundQueryHandler;

    private int mCurrentCardSlot = -1;

    private boolean mAttachOrSmileyShow;

    private MessageItem mSelectedMessageItem;

    // ------------------------------------------------------------------ life cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBackgroundQueryHandler = new MessageListQueryHandler(getActivity().getContentResolver());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.compose_message_fragment, container, false);
        mTitleView = root.findViewById(R.id.compose_title);
        mRecipientsEditor = root.findViewById(R.id.recipients_editor);
        mMsgListView = root.findViewById(R.id.history);
        mTextEditor = root.findViewById(R.id.embedded_text_editor);
        mSendButton = root.findViewById(R.id.send_button_sms);
        mMsgListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mMsgListAdapter = getMessageRecyclerAdapter();
        mMsgListAdapter.setListView(mMsgListView);
        mMsgListAdapter.setOnDataSetChangedListener(adapter -> startMsgListQuery());
        mMsgListView.setAdapter(mMsgListAdapter);
        mSendButton.setOnClickListener(v -> sendMessage());
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButtonView();
            }
        };
        mTextEditor.addTextChangedListener(watcher);
        mRecipientsEditor.addTextChangedListener(watcher);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadConversation();
    }

    @Override
    public void onDestroy() {
        if (mBackgroundQueryHandler != null) {
            mBackgroundQueryHandler.cancelOperation(MESSAGE_LIST_QUERY_TOKEN);
        }
        if (mMsgListAdapter != null) {
            mMsgListAdapter.changeCursor(null);
        }
        super.onDestroy();
    }

    /** The adapter of the messages; pages built on this one show theirs. */
    protected MessageListCursorAdapter getMessageRecyclerAdapter() {
        if (mMsgListAdapter == null) {
            mMsgListAdapter = new MessageListCursorAdapter(getActivity(), null);
        }
        return mMsgListAdapter;
    }

    /**
     * Reads what to show from the intent: the thread of its data or of "thread_id", the numbers of
     * an sms: or smsto: uri or of "address", the text of "sms_body".
     */
    public void loadConversation() {
        Intent intent = getIntent();
        mThreadId = threadIdOf(intent);
        mRecipients = null;
        if (mThreadId > 0) {
            mConversation = Conversation.get(getActivity(), mThreadId, true);
            mRecipients = mConversation == null ? null : mConversation.getRecipients();
        } else {
            mConversation = null;
            String address = addressOf(intent);
            if (!TextUtils.isEmpty(address)) {
                mRecipientsEditor.setText(address);
                mRecipients = recipientsOf(address);
            }
        }
        String body = intent.getStringExtra("sms_body");
        if (!TextUtils.isEmpty(body)) {
            mTextEditor.setText(body);
        }
        mRecipientsEditor.setVisibility(mThreadId > 0 ? View.GONE : View.VISIBLE);
        updateTitle();
        updateSendButtonView();
        startMsgListQuery();
    }

    private static long threadIdOf(Intent intent) {
        long threadId = intent.getLongExtra("thread_id", 0L);
        Uri data = intent.getData();
        if (threadId <= 0 && data != null && ("content".equals(data.getScheme()))) {
            try {
                threadId = ContentUris.parseId(data);
            } catch (NumberFormatException | UnsupportedOperationException e) {
                CspLog.w(TAG, "no thread in " + data);
            }
        }
        return Math.max(threadId, 0L);
    }

    private static String addressOf(Intent intent) {
        String address = intent.getStringExtra("address");
        Uri data = intent.getData();
        if (TextUtils.isEmpty(address) && data != null
                && ("sms".equals(data.getScheme()) || "smsto".equals(data.getScheme()))) {
            address = data.getSchemeSpecificPart();
            int query = address.indexOf('?');
            if (query >= 0) {
                address = address.substring(0, query);
            }
        }
        return address;
    }

    private static Recipients recipientsOf(String text) {
        List<String> numbers = new ArrayList<>();
        for (String part : text.split("[,;]")) {
            String number = part.trim();
            if (!number.isEmpty()) {
                numbers.add(number);
            }
        }
        return Recipients.fromNumbers(numbers, false);
    }

    private void updateTitle() {
        if (mTitleView == null) {
            return;
        }
        String title = mRecipients == null || mRecipients.isEmpty()
                ? getString(R.string.new_message) : mRecipients.joinNames(", ");
        mTitleView.setText(title);
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    // ------------------------------------------------------------------ messages

    /** Queries the messages of the thread; the list shows them when the query completes. */
    public void startMsgListQuery() {
        if (mBackgroundQueryHandler == null) {
            return;
        }
        mBackgroundQueryHandler.cancelOperation(MESSAGE_LIST_QUERY_TOKEN);
        if (mThreadId <= 0) {
            mMsgListAdapter.changeCursor(null);
            return;
        }
        Uri uri = ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, mThreadId);
        mBackgroundQueryHandler.startQuery(MESSAGE_LIST_QUERY_TOKEN, mThreadId, uri,
                MessageListCursorAdapter.PROJECTION, null, null, null);
    }

    private class MessageListQueryHandler extends AsyncQueryHandler {
        MessageListQueryHandler(ContentResolver resolver) {
            super(resolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (token != MESSAGE_LIST_QUERY_TOKEN || !isAdded() || !(cookie instanceof Long)
                    || (Long) cookie != mThreadId) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            mMsgListAdapter.changeCursor(cursor);
            smoothScrollToEnd(false, 0);
        }
    }

    /** Scrolls the list to its last message; smooth or at once. */
    public void smoothScrollToEnd(boolean smooth, int extraOffset) {
        int count = mMsgListAdapter == null ? 0 : mMsgListAdapter.getItemCount();
        if (mMsgListView == null || count == 0) {
            return;
        }
        if (smooth) {
            mMsgListView.smoothScrollToPosition(count - 1);
        } else {
            mMsgListView.scrollToPosition(count - 1);
        }
        if (extraOffset != 0) {
            mMsgListView.scrollBy(0, extraOffset);
        }
    }

    /** The list goes back to its place after the keyboard or a panel moved it. */
    public void setRecyclerViewTranslatWhenHasBlack() {
        if (mMsgListView != null) {
            mMsgListView.setTranslationY(0f);
        }
    }

    // ------------------------------------------------------------------ sending

    /** The numbers the message goes to: the thread's, or those typed for a new message. */
    public String[] getRecipientNumbers() {
        if (mThreadId <= 0 && mRecipientsEditor != null) {
            mRecipients = recipientsOf(mRecipientsEditor.getText().toString());
        }
        return mRecipients == null ? new String[0] : mRecipients.getNumbers();
    }

    /**
     * Sends the text of the editor as a text message to the recipients: it is stored in the thread
     * and handed to the phone's sms service; the list then shows it.
     */
    public void sendMessage() {
        String text = mTextEditor.getText().toString();
        String[] numbers = getRecipientNumbers();
        if (TextUtils.isEmpty(text.trim()) || numbers.length == 0) {
            CspLog.i(TAG, "sendMessage: nothing to send");
            return;
        }
        long threadId = mThreadId > 0 ? mThreadId
                : Conversation.getOrCreateThreadId(getActivity(), Recipients.fromNumbers(Arrays.asList(numbers), false));
        try {
            new SmsSender(getActivity(), numbers, text, threadId, DialogStyler.getSubscriptionId(currentSlot()))
                    .send(threadId);
        } catch (MmsException e) {
            CspLog.e(TAG, "sendMessage failed: " + e.getMessage());
            return;
        }
        mTextEditor.setText("");
        if (threadId != mThreadId) {
            mThreadId = threadId;
            getIntent().putExtra("thread_id", threadId);
            mConversation = Conversation.get(getActivity(), threadId, true);
            mRecipientsEditor.setVisibility(View.GONE);
            updateTitle();
        }
        startMsgListQuery();
    }

    private int currentSlot() {
        if (mCurrentCardSlot >= 0) {
            return mCurrentCardSlot;
        }
        return isNeedUseLastChooseSimCard()
                ? LayoutUtils.getPreferences(getActivity()).getInt(KEY_LAST_CARD_SLOT, 0) : LayoutUtils.getDefaultSimId();
    }

    /** The card the next message goes out by; it is kept for the next conversation too. */
    public void setCurrentCardSlot(int slot) {
        mCurrentCardSlot = slot;
        LayoutUtils.getPreferences(getActivity()).edit().putInt(KEY_LAST_CARD_SLOT, slot).apply();
    }

    /** With two cards, a message goes out by the card chosen last unless the user picks another. */
    public boolean isNeedUseLastChooseSimCard() {
        return DialogStyler.isMultiSimActive();
    }

    /** The send button is on while there is text and someone to send it to. */
    public void updateSendButtonView() {
        if (mSendButton == null) {
            return;
        }
        boolean hasText = mTextEditor.getText().toString().trim().length() > 0;
        boolean hasRecipients = mThreadId > 0 || mRecipientsEditor.getText().toString().trim().length() > 0;
        mSendButton.setEnabled(hasText && hasRecipients);
    }

    // ------------------------------------------------------------------ state for callers

    public long getThreadId() {
        return mThreadId;
    }

    public Conversation getConversation() {
        return mConversation;
    }

    public Recipients getRecipients() {
        return mRecipients;
    }

    public MessageRecyclerView getListView() {
        return mMsgListView;
    }

    public MessageListCursorAdapter getListAdapter() {
        return mMsgListAdapter;
    }

    /** The message a menu was opened on. */
    public MessageItem getMessageItem() {
        return mSelectedMessageItem;
    }

    public void setSelectedMessageItem(MessageItem item) {
        mSelectedMessageItem = item;
    }

    /** The number to call from the conversation: its only recipient's. */
    public String getCallNumber() {
        if (mRecipients == null || mRecipients.size() != 1) {
            return null;
        }
        Contact contact = mRecipients.get(0);
        return contact.getNumber();
    }

    public boolean isEmailContact() {
        if (mRecipients == null) {
            return false;
        }
        for (Contact contact : mRecipients) {
            if (contact.getNumber() != null && contact.getNumber().contains("@")) {
                return true;
            }
        }
        return false;
    }

    /** A conversation with several recipients. */
    public boolean isMultiXmsConv() {
        return mRecipients != null && mRecipients.size() > 1;
    }

    public boolean isAttachOrSmileyShow() {
        return mAttachOrSmileyShow;
    }

    public void setAttachOrSmileyShow(boolean show) {
        mAttachOrSmileyShow = show;
    }

    /** The RCS items of the menu show in a conversation with one recipient while RCS is on. */
    public boolean isNeedShowRcsMenu() {
        return LayoutUtils.isRcsAvailable() && mThreadId > 0 && !isMultiXmsConv();
    }

    public boolean isNeedShowRcsMenuInNew() {
        return LayoutUtils.isRcsAvailable() && mThreadId <= 0;
    }

    public void updateRcsMenu() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    public void updateRcsMode() {
        updateRcsMenu();
        updateSendButtonView();
    }

    /** A chatbot suggestion was tapped: its reply is sent in place of typed text. */
    public void onSuggestionButtonClick() {
        hideKeyboard();
        smoothScrollToEnd(true, 0);
    }

    private void hideKeyboard() {
        Activity activity = getActivity();
        if (activity == null || mTextEditor == null) {
            return;
        }
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mTextEditor.getWindowToken(), 0);
        }
    }
}
