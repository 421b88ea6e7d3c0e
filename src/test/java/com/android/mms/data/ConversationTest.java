package com.android.mms.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Host.installProviders();
    }

    private void addContact(String name, String number) {
        Uri raw = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long rawId = ContentUris.parseId(raw);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    private long receive(String address, String body) {
        long threadId = Telephony.Threads.getOrCreateThreadId(context, address);
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, address);
        values.put(Telephony.Sms.BODY, body);
        values.put(Telephony.Sms.DATE, System.currentTimeMillis());
        values.put(Telephony.Sms.READ, 0);
        values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        values.put(Telephony.Sms.THREAD_ID, threadId);
        context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        return threadId;
    }

    /**
     * A thread reads as a conversation with its party, who is named from the contacts (a number no
     * other test uses: the contact cache lives as long as the process).
     */
    @Test
    public void threadReadsWithItsNamedPartyAndUnreadCount() {
        addContact("Alice", "5550101");
        long threadId = receive("5550101", "hi");
        Conversation conv = Conversation.get(context, threadId, true);
        assertEquals(1, conv.getRecipients().size());
        Contact party = conv.getRecipients().get(0);
        assertEquals("5550101", party.getNumber());
        assertEquals("Alice", Contact.get("555-0101", true).getName());
        assertTrue(Contact.get("5550101", true).existsInDatabase());
        assertEquals(1, conv.getUnreadMessageCount());
        assertEquals("Alice", conv.getRecipients().joinNames(", "));
    }

    /** Deleting conversations removes their messages and forgets the kept conversation. */
    @Test
    public void deletedConversationIsGone() {
        long threadId = receive("5550000", "bye");
        Conversation.get(context, threadId, true);
        Conversation.ConversationQueryHandler handler = new Conversation.ConversationQueryHandler(context.getContentResolver());
        Conversation.startDeleteOnceForAll(handler, 1801, true, Collections.singleton(threadId));
        ShadowLooper.idleMainLooper();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertEquals(null, Conversation.Cache.get(threadId));
        try (android.database.Cursor cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, null,
                "thread_id=" + threadId, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }
}
