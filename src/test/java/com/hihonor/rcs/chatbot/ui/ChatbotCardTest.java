package com.hihonor.rcs.chatbot.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import app.rcs.api.AppContextHolder;
import app.rcs3.FeatureFlags;

import chatbot.ChatbotInfo;

import com.android.mms.data.Conversation;
import com.android.mms.ui.ComposeMessageActivity;
import com.hihonor.mms.R;
import com.hihonor.mms.appfeature.rcs.chatbot.db.ChatbotDatabase;
import com.hihonor.mms.appfeature.rcs.chatbot.db.MaapDatabases;


import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;


import start.Host;
import start.StartApp;

/** Job 22: a chatbot's rich card in a conversation, with its suggestions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h860dp-port-xhdpi")
public class ChatbotCardTest {
    private static final String CARD = "{\"TrafficType\":\"advertisement\",\"contributionId\":\"c-17\","
            + "\"message\":{\"generalPurposeCard\":{\"layout\":{\"cardOrientation\":\"VERTICAL\"},"
            + "\"content\":{\"title\":\"Your parcel\",\"description\":\"Arrives tomorrow before noon\","
            + "\"suggestions\":[{\"reply\":{\"displayText\":\"Track it\",\"postback\":{\"data\":\"track\"}}},"
            + "{\"action\":{\"displayText\":\"Open shop\",\"urlAction\":{\"openUrl\":{\"url\":\"https://shop.example\"}},"
            + "\"postback\":{\"data\":\"open\"}}},"
            + "{\"action\":{\"displayText\":\"Write to us\",\"composeAction\":{\"composeTextMessage\":"
            + "{\"phoneNumber\":\"10658888\",\"text\":\"Where is my parcel?\"}},\"postback\":{\"data\":\"write\"}}}]}}}}";

    @After
    public void tearDown() throws Exception {
        ChatbotScreensTest.turnChatbotsOff();
    }

    /** The conversation of the chatbot, which sent it the card. */
    private static Activity openCardConversation(String chatbot) throws Exception {
        Host.installProviders();
        // Conversations are kept per thread id for the whole process; this test's thread is new.
        Conversation.clearCache();
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, chatbot);
        values.put(Telephony.Sms.BODY, CARD);
        values.put(Telephony.Sms.DATE, System.currentTimeMillis());
        values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        long threadId = Telephony.Threads.getOrCreateThreadId(context, chatbot);
        values.put(Telephony.Sms.THREAD_ID, threadId);
        context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);

        Activity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(context, threadId)).setup().get();
        StartApp.waitFor(compose, "Your parcel");
        return compose;
    }

    /** A received card shows in the chatbot's conversation with its title and suggestions. */
    @Test
    public void receivedCardShowsInConversation() throws Exception {
        Activity compose = openCardConversation("sip:shop@botplatform.example");
        assertNotNull(StartApp.find(compose.getWindow().getDecorView(), "Track it"));
    }

    /**
     * Chatbots are on, without an RCS login; the app keeps the chatbot with its SMS number and persistent menu.
     * Its conversation opens.
     */
    private static Activity openWithChatbotsOnWithoutRcsLogin(String chatbot, String persistentMenu) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MaapDatabases.reset();
        AppContextHolder.setContext(app);
        ChatbotInfo parcels = new ChatbotInfo();
        parcels.setKey(chatbot);
        parcels.setNote("10658888");
        parcels.setPersistentMenu(persistentMenu);
        parcels.setUpdatedAt(System.currentTimeMillis() + 24 * 3600 * 1000L);
        ChatbotDatabase.getInstance().insertOrUpdateChatbot(parcels);
        ChatbotScreensTest.turnChatbotsOn(app);
        Host.installSmsService();
        return openCardConversation(chatbot);
    }

    /** Without an RCS login, a tapped reply goes by SMS to the number the app keeps for the chatbot. */
    @Test
    public void tappedReplyGoesBySmsToChatbotNumberWithoutRcsLogin() throws Exception {
        Activity compose = openWithChatbotsOnWithoutRcsLogin("sip:parcels@botplatform.example", null);
        StartApp.find(compose.getWindow().getDecorView(), "Track it").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowSmsManager.TextMultipartParams sent =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("10658888", sent.getDestinationAddress());
        assertEquals("Track it", String.join("", sent.getParts()));
    }

    /** The chatbot's persistent menu shows in its conversation; a tapped reply entry goes to it as a card's reply does. */
    @Test
    public void tappedPersistentMenuEntryRepliesToChatbot() throws Exception {
        Activity compose = openWithChatbotsOnWithoutRcsLogin("sip:hours@botplatform.example",
                "{\"menu\":{\"entries\":[{\"reply\":{\"displayText\":\"Opening hours\",\"postback\":{\"data\":\"hours\"}}}]}}");
        ((View) StartApp.waitFor(compose, "Opening hours").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowSmsManager.TextMultipartParams sent =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("10658888", sent.getDestinationAddress());
        assertEquals("Opening hours", String.join("", sent.getParts()));
    }

    /** After the chatbot list has shown the chatbot, a tapped reply still goes to its SMS number, not its call number. */
    @Test
    public void tappedReplyGoesToSmsNumberAfterChatbotListShowedIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MaapDatabases.reset();
        AppContextHolder.setContext(app);
        ChatbotInfo depot = new ChatbotInfo();
        depot.setKey("sip:depot@botplatform.example");
        depot.setLabel("Depot");
        depot.setNote("10658888");
        depot.setDescription("95555");
        depot.setUpdatedAt(System.currentTimeMillis() + 24 * 3600 * 1000L);
        ChatbotDatabase.getInstance().insertOrUpdateChatbot(depot);
        ChatbotDatabase.getInstance().setChatbotFavorite(depot.getKey());
        ChatbotScreensTest.turnChatbotsOn(app);
        Host.installSmsService();
        StartApp.waitFor(Robolectric.buildActivity(ChatbotListActivity.class).setup().get(), "Depot");

        Activity compose = openCardConversation(depot.getKey());
        StartApp.find(compose.getWindow().getDecorView(), "Track it").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("10658888", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    /** A chatbot whose persistent menu holds no entries: its conversation opens and shows the card. */
    @Test
    public void conversationOpensWithEmptyPersistentMenu() throws Exception {
        Activity compose = openWithChatbotsOnWithoutRcsLogin("sip:quiet@botplatform.example", "{\"menu\":{\"entries\":[]}}");
        assertNotNull(StartApp.find(compose.getWindow().getDecorView(), "Track it"));
    }

    /** A suggestion with only an action sends no SMS; its compose action puts the chatbot's text into the editor. */
    @Test
    public void composeActionFillsEditorAndSendsNothing() throws Exception {
        Activity compose = openWithChatbotsOnWithoutRcsLogin("sip:parcels@botplatform.example", null);
        StartApp.find(compose.getWindow().getDecorView(), "Write to us").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        EditText editor = compose.findViewById(R.id.embedded_text_editor);
        assertEquals("Where is my parcel?", editor.getText().toString());
        try (Cursor sent = compose.getContentResolver().query(Telephony.Sms.CONTENT_URI, null,
                Telephony.Sms.TYPE + " != " + Telephony.Sms.MESSAGE_TYPE_INBOX, null, null)) {
            assertEquals(0, sent.getCount());
        }
    }

    /** The preview of a card's picture downloads it from the card's address and hands the file to the image viewer. */
    @Test
    public void previewDownloadsCardPictureAndOpensIt() throws Exception {
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/parcel.png", exchange -> {
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(picture);
            }
        });
        server.start();
        try {
            String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/parcel.png";
            File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "parcel.png");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RcsChatbotPreViewActivity.class);
            intent.putExtra(RcsChatbotPreViewFragment.RCS_ITEM_CACHE_KEY, url);
            intent.putExtra(RcsChatbotPreViewFragment.RCS_ITEM_FILE_DOWNLOAD_URL, url);
            intent.putExtra(RcsChatbotPreViewFragment.RCS_ITEM_FILE_SAVE_PATH, saved.getPath());
            intent.putExtra(RcsChatbotPreViewFragment.RCS_ITEM_MSGID, 7L);
            // The preview belongs to RCS, which is on; the phone is online and has room for the picture.
            Application app = RuntimeEnvironment.getApplication();
            SystemProperties.set("msc.config.rcs_product", "true");
            SystemProperties.set("msc.config.rcs_vendor", "true");
            Settings.Secure.putInt(app.getContentResolver(), "hn_rcs_switcher", 1);
            FeatureFlags.refreshStatus();
            ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
            ChatbotScreensTest.goOnline(app);
            Activity preview = Robolectric.buildActivity(RcsChatbotPreViewActivity.class, intent).setup().get();
            assertEquals(preview.getString(R.string.type_picture), preview.getTitle().toString());
            for (int i = 0; i < 100 && !preview.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(preview.isFinishing());
            assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
            Intent view = shadowOf(preview).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
        } finally {
            server.stop(0);
            SystemProperties.set("msc.config.rcs_product", "false");
            FeatureFlags.refreshStatus();
        }
    }

    /** A card's picture whose download breaks off half way is neither kept nor opened; the preview closes. */
    @Test
    public void previewKeepsNoPictureWhoseDownloadBreaksOff() throws Exception {
        ServerSocket server = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                }
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 8\r\n\r\n".getBytes("US-ASCII"));
                out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
                out.flush();
                Thread.sleep(200);
                // The network drops: the connection is reset before the rest of the picture.
                socket.setSoLinger(true, 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
        try {
            String url = "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/cut.png";
            File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cut.png");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RcsChatbotPreViewActivity.class);
            intent.putExtra(RcsChatbotPreViewFragment.RCS_ITEM_CACHE_KEY, url);
            intent.putExtra(RcsChatbotPreViewFragment.RCS_ITEM_FILE_DOWNLOAD_URL, url);
            intent.putExtra(RcsChatbotPreViewFragment.RCS_ITEM_FILE_SAVE_PATH, saved.getPath());
            Application app = RuntimeEnvironment.getApplication();
            SystemProperties.set("msc.config.rcs_product", "true");
            SystemProperties.set("msc.config.rcs_vendor", "true");
            Settings.Secure.putInt(app.getContentResolver(), "hn_rcs_switcher", 1);
            FeatureFlags.refreshStatus();
            ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
            ChatbotScreensTest.goOnline(app);
            Activity preview = Robolectric.buildActivity(RcsChatbotPreViewActivity.class, intent).setup().get();
            for (int i = 0; i < 100 && !preview.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(preview.isFinishing());
            assertFalse(saved.exists());
            assertNull(shadowOf(preview).getNextStartedActivity());
        } finally {
            server.close();
            SystemProperties.set("msc.config.rcs_product", "false");
            FeatureFlags.refreshStatus();
        }
    }
}
