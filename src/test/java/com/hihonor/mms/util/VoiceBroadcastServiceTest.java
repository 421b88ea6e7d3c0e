package com.hihonor.mms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;

import androidx.core.app.JobIntentService;

import com.android.mms.transaction.SmsReceiver;
import com.android.mms.transaction.SmsTransactionTest;
import com.android.mms.transaction.TransactionManager;
import com.android.mms.ui.PreferenceUtils;
import com.hihonor.mms.service.SmsDeliverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import start.Host;

/** Job 12: a message received while reading aloud is on is read aloud with its sender. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceBroadcastServiceTest.WorkKeepingJobScheduler.class)
public class VoiceBroadcastServiceTest {
    /** The job scheduler keeps the work it is given, which the phone would hand to the job's service. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<JobWorkItem> WORK = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            WORK.add(work);
            return super.enqueue(job, work);
        }
    }

    /** Android delivers a text from the address; the app stores it and hands on the work it enqueues. */
    private static Intent receive(Application app, String address, String text) throws Exception {
        Intent deliver = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        deliver.putExtra("pdus", new Object[] {SmsTransactionTest.deliverPdu(address, text)});
        deliver.putExtra("format", "3gpp");
        new SmsReceiver().onReceive(app, deliver);
        Robolectric.buildService(SmsDeliverService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(8);
        assertEquals(VoiceBroadcastService.class.getName(), job.getService().getClassName());
        return WorkKeepingJobScheduler.WORK.get(WorkKeepingJobScheduler.WORK.size() - 1).getIntent();
    }

    /** The service reads the work aloud with the engine it sets up; the text it speaks. */
    private static String speak(VoiceBroadcastService service, Intent work) throws Exception {
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The work runs off the main thread, which starts the speech engine meanwhile.
        Thread worker = new Thread(() -> service.onHandleWork(work));
        worker.start();

        TextToSpeech tts = before;
        for (int i = 0; i < 200 && tts == before; i++) {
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
        // The speaker shuts its engine down once all is spoken.
        for (int i = 0; i < 200 && !shadowOf(tts).isShutdown(); i++) {
            Thread.sleep(20);
        }
        return spoken;
    }

    @Test
    public void receivedMessagesAreReadAloudWithTheirSender() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.installProviders();
        // The transaction manager and JobIntentService keep the app and job scheduler they first saw for the
        // whole process: this test's app receives and enqueues on its own.
        ReflectionHelpers.setStaticField(TransactionManager.class, "sInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        VoiceBroadcastService service = Robolectric.buildService(VoiceBroadcastService.class).create().get();
        // The user turned "Read messages aloud" on in the settings.
        PreferenceUtils.setMmsVoiceCast(app, true);

        assertEquals("New message,From,5551234;Dinner at seven", speak(service, receive(app, "5551234", "Dinner at seven")));
        // The engine shut down after the first message is set up again for the next one.
        assertEquals("New message,From,5551234;Bring bread", speak(service, receive(app, "5551234", "Bring bread")));
    }

    @Test
    public void aSpeechEngineThatFailedToStartHoldsUpNoReading() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.installProviders();
        ReflectionHelpers.setStaticField(TransactionManager.class, "sInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        VoiceBroadcastService service = Robolectric.buildService(VoiceBroadcastService.class).create().get();
        PreferenceUtils.setMmsVoiceCast(app, true);
        Intent work = receive(app, "5551234", "Dinner at seven");
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Thread worker = new Thread(() -> service.onHandleWork(work));
        worker.setDaemon(true);
        worker.start();
        for (int i = 0; i < 200 && ShadowTextToSpeech.getLastTextToSpeechInstance() == before; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        // The phone's speech engine reports that it could not start.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        worker.join(5000);
        assertFalse(worker.isAlive());
        // The service started for the next message reads it aloud with a new engine.
        VoiceBroadcastService next = Robolectric.buildService(VoiceBroadcastService.class).create().get();
        assertEquals("New message,From,5551234;Bring bread", speak(next, receive(app, "5551234", "Bring bread")));
    }
}
