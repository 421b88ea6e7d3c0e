package rcs.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;

import app.rcs.api.AppContextHolder;

import com.hihonor.feature.FeatureManager;
import com.hihonor.featurelayer.AppFeatureLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import start.Host;

/**
 * RCS events (job 21): once the app is bound to the RCS service it hears the service's broadcast
 * that a group's members changed, and tells the group screens; the RCS broadcasts that the app
 * declares reach its RcsReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class RcsEventManagerTest {
    @Test
    public void memberChangeBroadcastReachesTheGroupScreens() {
        Application app = RuntimeEnvironment.getApplication();
        Host.turnOnRcs(app);
        Host.installProviders();
        Host.installRcsService(app);
        AppContextHolder.setContext(app);
        AppFeatureLoader.init(app);
        // The app's binding lives on from earlier tests: it is let go first, so that this app binds anew.
        FeatureManager.getBackgroundRcsProfile().deInit();
        FeatureManager.getBackgroundRcsProfile().init(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<String> heard = new ArrayList<>();
        FeatureManager.getRcsEventRegister().registerReceiver("group_chat_view", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = (Bundle) msg.obj;
                heard.add(msg.what + " " + data.getString("groupId") + " " + data.getInt("count"));
            }
        });

        app.sendBroadcast(new Intent("com.hihonor.rcs.message.memberchanged").putExtra("groupId", "group7")
                .putExtra("count", 4), "com.hihonor.rcs.RCS_BROADCASTER");
        shadowOf(Looper.getMainLooper()).idle();

        FeatureManager.getRcsEventRegister().unregisterReceiver("group_chat_view");
        assertEquals(List.of("102 group7 4"), heard);
    }

    /** The RCS service's broadcast to send the waiting texts reaches the app's RcsReceiver, which sends them. */
    @Test
    public void rcsBroadcastToSendSendsTheQueuedTexts() {
        Application app = RuntimeEnvironment.getApplication();
        Host.installProviders();
        Host.installSmsService();
        ContentValues queued = new ContentValues();
        queued.put("address", "5553333");
        queued.put("body", "later");
        app.getContentResolver().insert(Uri.parse("content://sms/queued"), queued);

        app.sendBroadcast(new Intent("com.android.mms.transaction.SEND_MESSAGE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("5553333", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams()
                .getDestinationAddress());
    }
}
