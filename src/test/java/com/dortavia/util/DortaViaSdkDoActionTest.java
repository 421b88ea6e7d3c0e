package com.dortavia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import com.hihonor.linker.entry.api.stub.ISdkDoAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DortaViaSdkDoActionTest {
    /**
     * The plug-in asks the host to download an app: its address opens in the browser. An agreed
     * open-app hint opens the app, or its address when the app has no launcher entry; a refusal
     * opens nothing.
     */
    @Test
    public void downloadAndOpenAppActionsStartTheirActivities() {
        Application app = RuntimeEnvironment.getApplication();
        ISdkDoAction action = new DortaViaSdkDoAction();

        action.downLoadApp(app, "Life", "https://example.com/life.apk", null);
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://example.com/life.apk", download.getDataString());

        DortaViaSdkDoAction.onDialogClick((DortaViaSdkDoAction) action, null, app, "Shop", "com.example.shop",
                "https://example.com/shop", null, null, null, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(app).getNextStartedActivity());

        DortaViaSdkDoAction.onDialogClick((DortaViaSdkDoAction) action, null, app, "Shop", "com.example.shop",
                "https://example.com/shop", null, null, null, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://example.com/shop", shadowOf(app).getNextStartedActivity().getDataString());

        ComponentName main = new ComponentName("com.example.shop", "com.example.shop.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        DortaViaSdkDoAction.onDialogClick((DortaViaSdkDoAction) action, null, app, "Shop", "com.example.shop",
                "https://example.com/shop", null, null, null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
