package com.hihonor.mms.appfeature.rcs.chatbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import app.rcs.api.AppContextHolder;

import com.hihonor.mms.appfeature.rcs.chatbot.db.ChatbotDatabase;
import com.hihonor.mms.appfeature.rcs.chatbot.db.MaapDatabases;
import com.hihonor.rcs.chatbot.entitiy.DeeplinkData;

import chatbot.ChatbotInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules the chatbot screens rest on: how long a cached answer stays fresh, which chatbots count as recent, what a chatbot code holds. */
@RunWith(RobolectricTestRunner.class)
public class ChatbotRulesTest {
    @Before
    @After
    public void freshDatabase() throws Exception {
        MaapDatabases.reset();
    }

    @Test
    public void freshnessComesFromMaxAgeElseFromExpires() {
        long before = System.currentTimeMillis();
        long fromMaxAge = ChatbotManager.getExpires(" Max-Age=60, public", "1900000000000");
        assertTrue(fromMaxAge >= before + 60000 && fromMaxAge <= System.currentTimeMillis() + 60000);
        assertEquals(1900000000000L, ChatbotManager.getExpires("no-cache", "1900000000000"));
        assertEquals(0, ChatbotManager.getExpires("max-age=soon", "Thu, 01 Jan 2099 00:00:00 GMT"));
    }

    @Test
    public void recentChatbotsAreTheUsedOnesNewestFirst() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        for (String name : new String[] {"bank", "news", "shop"}) {
            ChatbotInfo info = new ChatbotInfo();
            info.setKey("sip:" + name + "@botplatform.example");
            info.setLabel(name);
            ChatbotDatabase.getInstance().insertOrUpdateChatbot(info);
        }
        ChatbotDatabase.getInstance().setChatbotRecentUseTime("sip:shop@botplatform.example", 1000);
        ChatbotDatabase.getInstance().setChatbotRecentUseTime("sip:bank@botplatform.example", 2000);
        List<ChatbotInfo> recent = ChatbotDatabase.getInstance().getRecentUseChatbotList(20);
        assertEquals(2, recent.size());
        assertEquals("bank", recent.get(0).getLabel());
        assertEquals("shop", recent.get(1).getLabel());
    }

    @Test
    public void chatbotCodeNamesServiceRecipientAndText() {
        DeeplinkData bot = DeeplinkData.getData(Uri.parse(
                "sms:bank%40botplatform.example?service_id=bank%40botplatform.example&body=Hi%20there")).get();
        assertTrue(bot.isBotPlatForm());
        assertEquals("bank@botplatform.example", bot.getRecipient());
        assertEquals("sip:bank@botplatform.example", bot.getServiceId());
        assertEquals("Hi there", bot.getBody());

        DeeplinkData plain = DeeplinkData.getData(Uri.parse("sms:12345")).get();
        assertFalse(plain.isBotPlatForm());
        assertEquals("12345", plain.getRecipient());
        assertNull(plain.getServiceId());
        assertFalse(DeeplinkData.getData(Uri.parse("tel:12345")).isPresent());
    }

    /** A code whose text holds a bare percent sign still names its recipient. */
    @Test
    public void chatbotCodeWithBarePercentStillNamesRecipient() {
        DeeplinkData sale = DeeplinkData.getData(Uri.parse("sms:12345?body=Save%2050%")).get();
        assertEquals("12345", sale.getRecipient());
    }
}
