package com.hihonor.rcs.chatbot.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.provider.Telephony;

import app.rcs3.FeatureFlags;

import com.android.mms.ui.ComposeMessageActivity;


import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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
            + "\"postback\":{\"data\":\"open\"}}}]}}}}";

    /** A received card shows in the chatbot's conversation with its title and suggestions. */
    @Test
    public void receivedCardShowsInConversation() throws Exception {
        Host.installProviders();
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, "sip:shop@botplatform.example");
        values.put(Telephony.Sms.BODY, CARD);
        values.put(Telephony.Sms.DATE, System.currentTimeMillis());
        values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        long threadId = Telephony.Threads.getOrCreateThreadId(context, "sip:shop@botplatform.example");
        values.put(Telephony.Sms.THREAD_ID, threadId);
        context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);

        Activity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(context, threadId)).setup().get();
        StartApp.waitFor(compose, "Your parcel");
        assertNotNull(StartApp.find(compose.getWindow().getDecorView(), "Track it"));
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
}
