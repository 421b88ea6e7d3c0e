package com.hihonor.linker.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.hihonor.linker.entry.ContextUtils;
import com.hihonor.linker.entry.Linker;
import com.hihonor.push.sdk.HonorMessageService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LinkerPushServiceTest {
    /**
     * A service message pushed while the plug-in is not loaded yet is kept for it, under the id of
     * the SMS it belongs to, with the push id and content, and the plug-in is asked to load.
     */
    @Test
    public void messagePushedBeforePluginIsKeptForIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CountDownLatch loadTried = new CountDownLatch(1);
        Linker.getInstance().attach(context, new Linker.Callback() {
            @Override
            public boolean isAllowPrivacy() {
                return true;
            }

            @Override
            public boolean isLinkerEnabled() {
                return true;
            }

            @Override
            public boolean isSupportLinkerFeature() {
                return true;
            }

            @Override
            public void onAttach(boolean isSuccess, String message) {
                loadTried.countDown();
            }

            @Override
            public void onUpdate() {
            }
        });
        String data = "{\"origMsgId\":\"sms-7\",\"card\":\"Your parcel arrives today\"}";
        Intent push = new Intent(context, LinkerPushService.class)
                .putExtra(HonorMessageService.EXTRA_MSG_ID, 42L).putExtra(HonorMessageService.EXTRA_DATA, data);

        Robolectric.buildService(LinkerPushService.class, push).create().startCommand(0, 1);

        assertTrue(loadTried.await(10, TimeUnit.SECONDS));
        SharedPreferences kept = ContextUtils.getHostContext().getSharedPreferences("ipMsgSpHelper", Context.MODE_PRIVATE);
        assertTrue(kept.contains("sms-7"));
        JSONObject saved = new JSONObject(kept.getString("sms-7", ""));
        assertEquals("42", saved.getString("pushMsgId"));
        assertEquals(data, saved.getString("content"));
    }
}
