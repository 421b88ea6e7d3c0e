package com.hihonor.rcs.chatbot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.android.mms.MmsConfig;
import com.android.mms.data.Conversation;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.appfeature.rcs.chatbot.db.ChatbotDatabase;
import com.hihonor.mms.appfeature.rcs.chatbot.db.MaapDatabases;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.rcs.commonInterface.IfMsgplus;

import app.rcs.api.AppContextHolder;
import app.rcs3.FeatureFlags;

import chatbot.ChatbotInfo;
import chatbot.directory.ChatbotDirectoryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import scan.ScanHelper;
import start.Host;
import start.StartApp;

/** Job 22: the chatbot screens, with the chatbots the app holds in its own database. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h860dp-port-xhdpi")
public class ChatbotScreensTest {
    private static final String NEWS = "sip:news@botplatform.example";
    private static final String SHOP = "sip:shop@botplatform.example";

    /** A chatbot as the directory described it; its cached copy stays fresh for a day. */
    static ChatbotInfo store(String serviceId, String name, String summary) {
        ChatbotInfo info = new ChatbotInfo();
        info.setKey(serviceId);
        info.setLabel(name);
        info.setSummary(summary);
        info.setUpdatedAt(System.currentTimeMillis() + 24 * 3600 * 1000L);
        ChatbotDatabase.getInstance().insertOrUpdateChatbot(info);
        return info;
    }

    /** The phone is online: its connectivity service reports a connected Wi-Fi network with internet access. */
    static void goOnline(Context context) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
    }

    @Before
    public void setUp() throws Exception {
        MaapDatabases.reset();
        // Conversations are kept per thread id for the whole process; each test's threads are new.
        Conversation.clearCache();
        Host.installProviders();
        // The app's RCS set-up (RcsMmsManager) hands the chatbot database its context; MmsApp does not start it yet.
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        turnChatbotsOff();
    }

    /** RCS is switched on and the app's configuration holds the chatbot mode. */
    static void turnChatbotsOn(Application app) {
        SystemProperties.set("msc.config.rcs_product", "true");
        SystemProperties.set("msc.config.rcs_vendor", "true");
        Settings.Secure.putInt(app.getContentResolver(), "hn_rcs_switcher", 1);
        FeatureFlags.refreshStatus();
        app.getSharedPreferences("mms_config", Context.MODE_PRIVATE).edit().putBoolean("chatbotMode", true).commit();
        MmsConfig.refreshConfig();
    }

    /** RCS and chatbots are off again; the chatbots and conversations kept for the process are gone. */
    static void turnChatbotsOff() throws Exception {
        MaapDatabases.reset();
        SystemProperties.set("msc.config.rcs_product", "false");
        FeatureFlags.refreshStatus();
        RuntimeEnvironment.getApplication().getSharedPreferences("mms_config", Context.MODE_PRIVATE).edit().clear().commit();
        MmsConfig.refreshConfig();
        Conversation.clearCache();
    }

    /**
     * With chatbots on, the conversation list shows the chatbot row, which opens the list of the favourite and
     * the recently used chatbots; a tap on one never talked to opens its detail.
     */
    @Test
    public void listShowsFavouriteAndRecentChatbotsAndOpensDetail() throws Exception {
        store(NEWS, "Daily news", "Headlines every morning");
        store(SHOP, "Shop", "Orders and parcels");
        ChatbotDatabase.getInstance().setChatbotFavorite(NEWS);
        ChatbotDatabase.getInstance().setChatbotRecentUseTime(SHOP, System.currentTimeMillis());

        Application app = RuntimeEnvironment.getApplication();
        turnChatbotsOn(app);
        Activity conversations = StartApp.launch().get();
        View row = conversations.findViewById(R.id.rcs_maap_view_layout);
        assertTrue(row.isShown());
        row.performClick();
        Intent chatbots = shadowOf(conversations).getNextStartedActivity();
        assertEquals(ChatbotListActivity.class.getName(), chatbots.getComponent().getClassName());

        Activity list = Robolectric.buildActivity(ChatbotListActivity.class, chatbots).setup().get();
        waitFor(list, "Shop");
        View favourite = waitFor(list, "Daily news");
        View item = favourite;
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) item.getParent();
        // Below the search row, the grids are laid out where the screen shows them, each name under its avatar.
        assertTrue(item.getGlobalVisibleRect(new Rect()));
        assertTrue(favourite.getWidth() > 0);
        grid.performItemClick(item, grid.getPositionForView(item), 0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent open = shadowOf(list).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(RcsChatbotDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(NEWS, open.getStringExtra("service_id"));
        Activity detail = Robolectric.buildActivity(RcsChatbotDetailActivity.class, open).setup().get();
        waitFor(detail, "Daily news");
        waitFor(detail, "Headlines every morning");
    }

    /** A chatbot whose colour is written in a form the phone does not read (#369) still opens its detail. */
    @Test
    public void detailOpensForChatbotWithUnreadableColour() throws Exception {
        ChatbotInfo news = store(NEWS, "Daily news", "Headlines every morning");
        news.setPublisher("#369");
        ChatbotDatabase.getInstance().insertOrUpdateChatbot(news);
        Application app = RuntimeEnvironment.getApplication();
        turnChatbotsOn(app);
        Intent open = new Intent(app, RcsChatbotDetailActivity.class).putExtra("service_id", NEWS);
        Activity detail = Robolectric.buildActivity(RcsChatbotDetailActivity.class, open).setup().get();
        waitFor(detail, "Headlines every morning");
    }

    /** The full list opens a chatbot's detail, whose website row opens the web view on that address. */
    @Test
    public void moreListOpensDetailWhoseWebsiteOpensWebView() throws Exception {
        ArrayList<ChatbotInfo> bots = new ArrayList<>();
        bots.add(store(NEWS, "Daily news", "Headlines every morning"));
        ChatbotInfo shop = new ChatbotInfo();
        shop.setKey(SHOP);
        shop.setLabel("Shop");
        shop.setSummary("Orders and parcels");
        shop.setPhone("shop.example/orders");
        shop.setUpdatedAt(System.currentTimeMillis() + 24 * 3600 * 1000L);
        ChatbotDatabase.getInstance().insertOrUpdateChatbot(shop);
        bots.add(shop);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RcsMoreChatbotActivity.class);
        intent.putParcelableArrayListExtra("chatbots", bots);

        Activity more = Robolectric.buildActivity(RcsMoreChatbotActivity.class, intent).setup().get();
        waitFor(more, "Daily news");
        // Each page shows its own title, not the edit bar's "Select items".
        waitFor(more, more.getString(R.string.rcs_chatbot));
        View row = waitFor(more, "Shop");
        while (row.findViewById(R.id.chatbot_avatar) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.chatbot_avatar).performClick();
        Intent open = shadowOf(more).getNextStartedActivity();
        assertEquals(RcsChatbotDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(SHOP, open.getStringExtra("service_id"));

        Activity detail = Robolectric.buildActivity(RcsChatbotDetailActivity.class, open).setup().get();
        View website = waitFor(detail, "shop.example/orders");
        assertNull(StartApp.find(detail.getWindow().getDecorView(), detail.getString(R.string.select_items)));
        while (website.getId() != R.id.websiteLayout) {
            website = (View) website.getParent();
        }
        website.performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(RcsChatbotWebViewActivity.class.getName(), web.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(RcsChatbotWebViewActivity.class, web).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(page, page.getString(R.string.rcs_chatbot));
        WebView view = findWebView(page.getWindow().getDecorView());
        assertEquals("http://shop.example/orders", shadowOf(view).getLastLoadedUrl());
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A chatbot's settings store "do not disturb" for it, and its report sends the reason typed. */
    @Test
    public void settingsStoreDoNotDisturbAndReportSendsReason() throws Exception {
        ChatbotInfo news = store(NEWS, "Daily news", "Headlines every morning");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RcsChatbotSettingActivity.class);
        intent.putExtra("Chatbot_key", news);
        RcsChatbotSettingActivity settings =
                Robolectric.buildActivity(RcsChatbotSettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.rcs_chatbot_setting);
        SwitchPreference notDisturb = fragment.findPreference("pref_key_chatbot_not_disturb");
        assertFalse(notDisturb.isChecked());
        notDisturb.performClick();
        assertTrue(notDisturb.isChecked());
        assertTrue(ChatbotDatabase.getInstance().isDisturbByServiceId(NEWS));

        fragment.findPreference("pref_key_report").performClick();
        Intent report = shadowOf(settings).getNextStartedActivity();
        assertEquals(RcsChatbotReportActivity.class.getName(), report.getComponent().getClassName());
        Activity reportScreen = Robolectric.buildActivity(RcsChatbotReportActivity.class, report).setup().get();
        waitFor(reportScreen, "Daily news");
        goOnline(reportScreen);
        EditText reason = reportScreen.findViewById(R.id.reportContent);
        reason.setText("Sends adverts at night");
        shadowOf(Looper.getMainLooper()).idle();
        reportScreen.findViewById(R.id.reportContentSubmit).performClick();
        assertEquals(reportScreen.getString(R.string.chatbot_report_result_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", reason.getText().toString());
    }

    /**
     * The RCS service app hands out the addresses of a directory stand-in that holds the two chatbots; with an
     * account given, the user has signed in to it. The app's binding lives on from earlier tests: it is let go first,
     * so that this app binds anew.
     */
    private static ChatbotDirectoryServer serveDirectory(Application app, String account) throws Exception {
        ChatbotDirectoryServer directory = new ChatbotDirectoryServer();
        directory.add(NEWS, "Daily news", "", "Headlines every morning", false);
        directory.add(SHOP, "Shop", "", "Orders and parcels", true);
        Host.turnOnRcs(app);
        IfMsgplus service = Host.installRcsServiceApp(app, directory.getUrl(), directory.getInfoUrl());
        if (account != null) {
            service.login(account, "");
        }
        FeatureManager.getBackgroundRcsProfile().deInit();
        FeatureManager.getBackgroundRcsProfile().init(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return directory;
    }

    /**
     * Signed in to RCS, the chatbot list's search entry opens the search screen, whose search asks the directory that
     * the RCS service names and lists the chatbot found.
     */
    @Test
    public void searchListsTheChatbotTheDirectoryFinds() throws Exception {
        ChatbotDirectoryServer directory = serveDirectory(RuntimeEnvironment.getApplication(), "+15550002222");
        try {
            Activity list = Robolectric.buildActivity(ChatbotListActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            list.findViewById(R.id.chatbot_search_edittext).performClick();
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(open);
            assertEquals(RcsChatbotSearchActivity.class.getName(), open.getComponent().getClassName());
            Activity search = Robolectric.buildActivity(RcsChatbotSearchActivity.class, open).setup().get();
            ((EditText) search.findViewById(R.id.search_src_text)).setText("news");
            View found = null;
            for (int i = 0; i < 50 && found == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                found = StartApp.find(search.getWindow().getDecorView(), "Daily news");
            }
            assertNotNull(found);
            assertNull(StartApp.find(search.getWindow().getDecorView(), "Shop"));
        } finally {
            FeatureManager.getBackgroundRcsProfile().deInit();
            directory.close();
        }
    }

    /** A chatbot whose cached copy has expired is refreshed from the information server that the RCS service names. */
    @Test
    public void detailRefreshesAnExpiredChatbotFromTheInformationServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatbotInfo stale = store(NEWS, "News", "Headlines once a week");
        stale.setUpdatedAt(System.currentTimeMillis() - 1000);
        ChatbotDatabase.getInstance().insertOrUpdateChatbot(stale);
        ChatbotDirectoryServer directory = serveDirectory(app, null);
        try {
            turnChatbotsOn(app);
            Intent open = new Intent(app, RcsChatbotDetailActivity.class).putExtra("service_id", NEWS);
            Activity detail = Robolectric.buildActivity(RcsChatbotDetailActivity.class, open).setup().get();
            waitFor(detail, "Headlines every morning");
            waitFor(detail, "Daily news");
            assertEquals("Headlines every morning",
                    ChatbotDatabase.getInstance().getChatbotByServiceId(NEWS).get().getSummary());
        } finally {
            FeatureManager.getBackgroundRcsProfile().deInit();
            directory.close();
        }
    }

    /** A chatbot's code scanned from the list opens its conversation with the text the code carries. */
    @Test
    public void scannedChatbotCodeOpensItsConversation() throws Exception {
        store(NEWS, "Daily news", "Headlines every morning");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity list = Robolectric.buildActivity(ChatbotListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.chatbot_search_right_view).performClick();
        Intent scan = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK,
                ScanHelper.createResult("sms:news%40botplatform.example?service_id=news%40botplatform.example&body=Hello"));
        for (int i = 0; i < 50 && !list.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent compose = shadowOf(list).getNextStartedActivity();
        assertEquals(NEWS, compose.getStringExtra("chatbot_service_id"));
        assertEquals(NEWS, compose.getStringExtra("address"));
        assertEquals("Hello", compose.getStringExtra("sms_body"));
        assertTrue(list.isFinishing());
    }

    /** With location off, no network and no location permission the neighbour screen opens without its page and stays so through a configuration change. */
    @Test
    public void neighbourWithoutLocationOpensWithoutPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity neighbour = Robolectric.buildActivity(RcsChatbotNeighborActivity.class).setup().get();
        neighbour.onConfigurationChanged(new Configuration(neighbour.getResources().getConfiguration()));
        assertNull(neighbour.findViewById(R.id.hwtoolbar_activity_layout_container));
    }

    /** A camera permission that the user denies after a moment's thought in the system dialog opens no settings page. */
    @Test
    public void deniedCameraPermissionOpensNoSettings() throws Exception {
        ChatbotListActivity list = Robolectric.buildActivity(ChatbotListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.chatbot_search_right_view).performClick();
        assertEquals(1, shadowOf(list).getNextStartedActivityForResult().requestCode);
        Thread.sleep(600);
        list.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(list).getNextStartedActivityForResult());
    }

    /** The neighbour screen waits for a location fix, then stops listening and asks for chatbots near it; with no directory to answer it shows none. */
    @Test
    public void neighbourAsksForChatbotsNearTheFirstFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity neighbour = Robolectric.buildActivity(RcsChatbotNeighborActivity.class).setup().get();
        Looper worker = MainHandler.getWorkerHandler().getLooper();
        for (int i = 0; i < 50 && shadowOf(locations).getLocationUpdateListeners().isEmpty(); i++) {
            shadowOf(worker).idle();
            Thread.sleep(20);
        }
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        View none = neighbour.findViewById(R.id.no_search_chatbot_layout);
        for (int i = 0; i < 50 && !(shadowOf(locations).getLocationUpdateListeners().isEmpty() && none.isShown()); i++) {
            shadowOf(worker).idle();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        assertTrue(none.isShown());
    }
}
