package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Telephony;
import android.provider.ContactsContract;
import android.view.View;
import android.util.LruCache;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import chatbot.ChatbotInfo;

import com.android.mms.data.Conversation;
import com.dortavia.util.OperationInterval;
import com.hihonor.mms.R;
import com.hihonor.rcs.chatbot.manager.ChatbotCacheManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Host;
import start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {
    /** Stores a received text message in the telephony provider stand-in. */
    public static void receiveSms(String address, String body) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("type", 1);
        values.put("read", 0);
        values.put("date", System.currentTimeMillis());
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
    }

    /** The first row of the list that shows a conversation (the list has a header above them). */
    public static ConversationListItem firstConversation(Activity activity) {
        // The tap throttle keeps the time of the last tap for the whole process, while each test's
        // clock starts again from the same time: a test taps as the first of the process.
        try {
            Field cache = OperationInterval.class.getDeclaredField("OPERATION_INTERVAL_CACHE");
            cache.setAccessible(true);
            ((LruCache<?, ?>) cache.get(null)).evictAll();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        RecyclerView list = activity.findViewById(R.id.magic_list_view);
        // The list loads its cursor in the background: the main looper runs until the same row shows
        // twice in a row (a row found while a newer cursor is still being bound is not the one kept).
        View last = null;
        for (int tries = 0; tries < 50; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            View row = null;
            for (int i = 0; i < list.getChildCount() && row == null; i++) {
                if (list.getChildAt(i) instanceof ConversationListItem) {
                    row = list.getChildAt(i);
                }
            }
            if (row != null && row == last && !list.hasPendingAdapterUpdates()) {
                return (ConversationListItem) row;
            }
            last = row;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the list shows no conversation");
    }

    /** The row of a list that shows the conversation with the address. */
    public static View rowOf(Activity activity, String address) {
        RecyclerView list = activity.findViewById(R.id.magic_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View from = list.getChildAt(i).findViewById(R.id.from);
            if (from instanceof TextView && address.equals(((TextView) from).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("the list does not show " + address);
    }

    @Test
    public void theStartListsTheThreadsOfTheProvider() {
        Host.installProviders();
        receiveSms("+15551234567", "See you at noon");

        Activity activity = StartApp.launch().get();

        ConversationListItem item = firstConversation(activity);
        assertEquals("+15551234567", ((TextView) item.findViewById(R.id.from)).getText().toString());
        assertEquals("See you at noon", ((TextView) item.findViewById(R.id.subject)).getText().toString());
    }

    /** A thread pinned (kept in its priority, as the pin call of a restore sets it) is listed above a newer one. */
    @Test
    public void aPinnedThreadIsListedFirst() {
        Host.installProviders();
        receiveSms("+15551234567", "Pinned long ago");
        ContentValues newer = new ContentValues();
        newer.put("address", "+15557654321");
        newer.put("body", "Newer");
        newer.put("type", 1);
        newer.put("date", System.currentTimeMillis() + 60000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), newer);
        long thread = Telephony.Threads.getOrCreateThreadId(RuntimeEnvironment.getApplication(), "+15551234567");
        Bundle pin = new Bundle();
        pin.putLongArray("xms_thread_ids", new long[] {thread});
        pin.putBoolean("pin_up", true);
        RuntimeEnvironment.getApplication().getContentResolver().call(Uri.parse("content://rcsim/"),
                "method_pin_up_rcs", null, pin);

        Activity activity = StartApp.launch().get();

        ConversationListItem item = firstConversation(activity);
        assertEquals("+15551234567", ((TextView) item.findViewById(R.id.from)).getText().toString());
        assertTrue(Conversation.isPinned(thread));
    }

    /** A chatbot's row shows the name the app keeps for it and the title of the card it sent, not its address and JSON. */
    @Test
    public void chatbotRowShowsItsNameAndTheCardTitle() {
        Host.installProviders();
        Conversation.clearCache();
        ChatbotInfo deliveries = new ChatbotInfo();
        deliveries.setKey("sip:deliveries@botplatform.example");
        deliveries.setLabel("Deliveries");
        deliveries.setUpdatedAt(System.currentTimeMillis() + 24 * 3600 * 1000L);
        // The chatbots the app keeps, as its cache holds them once read.
        ChatbotCacheManager.putToCache(deliveries);
        receiveSms("sip:deliveries@botplatform.example", "{\"message\":{\"generalPurposeCard\":{\"content\":"
                + "{\"title\":\"Your parcel\",\"description\":\"Arrives tomorrow\"}}}}");

        ConversationListItem item = firstConversation(StartApp.launch().get());
        assertEquals("Deliveries", ((TextView) item.findViewById(R.id.from)).getText().toString());
        assertEquals("[Your parcel]Arrives tomorrow", ((TextView) item.findViewById(R.id.subject)).getText().toString());
    }

    /**
     * A number saved as a contact shows by its name once the contact is loaded, which happens
     * after the row first shows (a number no other test uses: the contacts are kept for the process).
     */
    @Test
    public void aSavedNumberShowsByItsNameOnceItsContactLoads() throws Exception {
        Host.installProviders();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long rawId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Ann Lee");
        resolver.insert(ContactsContract.Data.CONTENT_URI, name);
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+15550192837");
        resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
        receiveSms("+15550192837", "Lunch?");

        Activity activity = StartApp.launch().get();

        TextView from = firstConversation(activity).findViewById(R.id.from);
        for (int i = 0; i < 40 && !"Ann Lee".contentEquals(from.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Ann Lee", from.getText().toString());
    }
}
