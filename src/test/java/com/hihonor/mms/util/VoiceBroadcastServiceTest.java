package com.hihonor.mms.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import start.Host;

/** Job 12: a message handed to the voice broadcast is read aloud with its sender. */
@RunWith(RobolectricTestRunner.class)
public class VoiceBroadcastServiceTest {
    @Test
    public void messageIsReadAloudWithItsSender() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.installProviders();
        VoiceBroadcastService service = Robolectric.buildService(VoiceBroadcastService.class).create().get();
        Intent work = new Intent().putExtra("msg_address", "5551234").putExtra("msg_body", "Dinner at seven");
        // The work runs off the main thread, which starts the speech engine meanwhile.
        Thread worker = new Thread(() -> service.onHandleWork(work));
        worker.start();

        TextToSpeech tts = null;
        for (int i = 0; i < 200 && tts == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        }
        // The worker keeps the engine it made once its constructor returns.
        Thread.sleep(200);
        // The phone's speech engine reports that it is ready.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        String spoken = null;
        for (int i = 0; i < 200 && spoken == null; i++) {
            Thread.sleep(20);
            spoken = shadowOf(tts).getLastSpokenText();
        }
        shadowOf(tts).getUtteranceProgressListener().onDone("VoiceBroadcast");
        worker.join(5000);

        assertEquals("New message,From,5551234;Dinner at seven", spoken);
    }
}
