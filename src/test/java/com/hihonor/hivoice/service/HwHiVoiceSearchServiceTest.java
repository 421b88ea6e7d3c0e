package com.hihonor.hivoice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.android.mms.ui.ComposeMessageActivity;
import com.hihonor.hivoice.activity.HwHiVoiceSearchDeepLinkActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Host;

/**
 * Job 18: the voice assistant asks the search service for a word; the reply's card names the
 * message found, and its link, opened as the deep link, leads to the message's conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class HwHiVoiceSearchServiceTest {
    @Test
    public void voiceSearchFindsMessageWhoseLinkOpensIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Host.installProviders();
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, "5551234");
        values.put(Telephony.Sms.BODY, "The parcel is at the door");
        values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);

        HwHiVoiceSearchService service = Robolectric.buildService(HwHiVoiceSearchService.class).create().get();
        Messenger assistant = new Messenger(service.onBind(new Intent()));
        String[] reply = new String[1];
        Message call = Message.obtain(null, 272);
        Bundle data = new Bundle();
        data.putString("callParams", new JSONObject().put("keyword", "parcel").put("cardId", "card")
                .put("cardUrl", "url").toString());
        call.setData(data);
        call.replyTo = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            reply[0] = msg.getData().getString("serviceReply");
            return true;
        }));
        assistant.send(call);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(reply[0]);
        JSONObject item = new JSONObject(new JSONObject(new JSONObject(reply[0]).getString("cardParams"))
                .getJSONObject("cardParams").getJSONArray("items").get(0).toString());
        assertEquals("The parcel is at the door", item.getString("content"));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getString("finalLink")))
                .setPackage(context.getPackageName());
        assertEquals(HwHiVoiceSearchDeepLinkActivity.class.getName(),
                context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(HwHiVoiceSearchDeepLinkActivity.class, link).setup();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(ComposeMessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Telephony.Threads.getOrCreateThreadId(context, "5551234"), opened.getLongExtra("thread_id", 0));
    }

    /** A search by a contact's spoken name, then a search by word alone: the second finds the word. */
    @Test
    public void wordSearchAfterNameSearchFindsTheWord() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Host.installProviders();
        long rawId = ContentUris.parseId(context.getContentResolver()
                .insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Anna Berg");
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "5559876");
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);
        for (String[] sms : new String[][] {{"5559876", "See you at noon"}, {"5551234", "The parcel is at the door"}}) {
            ContentValues values = new ContentValues();
            values.put(Telephony.Sms.ADDRESS, sms[0]);
            values.put(Telephony.Sms.BODY, sms[1]);
            values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
            context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        }
        HwHiVoiceSearchService service = Robolectric.buildService(HwHiVoiceSearchService.class).create().get();
        Messenger assistant = new Messenger(service.onBind(new Intent()));
        String[] reply = new String[1];
        for (JSONObject params : new JSONObject[] {
                new JSONObject().put("keyword", "noon").put("origPronounce", "Anna Berg"),
                new JSONObject().put("keyword", "parcel")}) {
            Message call = Message.obtain(null, 272);
            Bundle data = new Bundle();
            data.putString("callParams", params.put("cardId", "card").put("cardUrl", "url").toString());
            call.setData(data);
            call.replyTo = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
                reply[0] = msg.getData().getString("serviceReply");
                return true;
            }));
            assistant.send(call);
            shadowOf(Looper.getMainLooper()).idle();
        }

        JSONObject item = new JSONObject(new JSONObject(new JSONObject(reply[0]).getString("cardParams"))
                .getJSONObject("cardParams").getJSONArray("items").get(0).toString());
        assertEquals("The parcel is at the door", item.getString("content"));
    }
}
