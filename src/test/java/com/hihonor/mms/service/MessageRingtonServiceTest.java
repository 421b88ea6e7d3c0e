package com.hihonor.mms.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.android.mms.ui.LayoutUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageRingtonServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private IMessageRingtonInterface bind() {
        return IMessageRingtonInterface.Stub.asInterface(
                Robolectric.buildService(MessageRingtonService.class).create().get().onBind(new Intent()));
    }

    /** A caller allowed to write settings sets the first card's ringtone where its channel reads it. */
    @Test
    public void ringtoneOfTheFirstCardIsStoredForItsChannel() throws Exception {
        shadowOf(app).grantPermissions("android.permission.WRITE_SETTINGS");
        String tone = "content://media/internal/audio/media/7";

        assertEquals(MessageRingtonService.RESULT_SUCCESS, bind().setRingtone(tone, "0", false));

        assertEquals(tone, LayoutUtils.getRingtoneForSlot(app, 0));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("pref_mms_is_follow_notification", true));
    }

    /** Without the permission nothing is changed; a slot or card that is none is refused. */
    @Test
    public void callsWithoutPermissionOrWithAnUnknownSlotAreRefused() throws Exception {
        IMessageRingtonInterface service = bind();
        assertEquals(MessageRingtonService.RESULT_SECURITY_EXCEPTION, service.setRingtone("content://x/1", "0", false));

        shadowOf(app).grantPermissions("android.permission.WRITE_SETTINGS");
        assertEquals(MessageRingtonService.RESULT_ILLEGAL_PARAMETER, service.setRingtone("content://x/1", "sim", false));
        assertEquals(MessageRingtonService.RESULT_ILLEGAL_PARAMETER,
                service.setMessageVibrator("standard_vibrator_ticking", "message_vibrator_card3"));
    }
}
