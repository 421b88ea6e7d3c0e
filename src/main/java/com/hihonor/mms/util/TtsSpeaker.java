/*
 * Reads texts aloud through one shared TextToSpeech engine, one text at a time, on a background
 * executor. getInstance hands out the singleton and builds a new one after an error. initTts
 * creates the engine and a latch that onTtsInit releases; speak queues texts, waits on that latch,
 * then starts a SpeakTask if the engine is idle. The task speaks and waits on SPEAK_LOCK until the
 * progress listener, an error or a phone call wakes it, then shuts the engine down, so the next
 * burst of speech needs a new initTts. A telephony callback stops speech when the call state
 * becomes non-zero.
 */
package com.hihonor.mms.util;

import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;
import localsearch.BackgroundExecutor;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * Text To Speech
 */
public class TtsSpeaker {
    private static final String TAG = "Mms_TTS";
    private static final int STATE_NONE = 0;
    private static final int STATE_IDLE = 1;
    private static final int STATE_SPEAKING = 2;
    private static final int STATE_ERROR = 4;
    private static TtsSpeaker instance;//单例模式
    private static final Object INSTANCE_LOCK = new Object();
    private static final Object SPEAK_LOCK = new Object();
    /**
     * Kept as a field so that initTts hands the same listener to each new engine.
     */
    private TextToSpeech.OnInitListener initListener = status -> onTtsInit(status);
    private ConcurrentLinkedQueue<String> pendingTexts = new ConcurrentLinkedQueue<>();
    /**
     * Goes from NONE to IDLE after init, between IDLE and SPEAKING through the progress listener,
     * to ERROR on failure, and back to NONE when speech ends or release runs.
     */
    private int state = STATE_NONE;//引擎状态
    private TextToSpeech tts;
    private Executor executor = BackgroundExecutor.getTaskExecutor();
    private CountDownLatch initLatch;
    private TelephonyManager telephonyManager = null;
    private TelephonyCallback callStateCallback = null;

    /**
     * Emptying the queue and calling notifyAll wakes a SpeakTask blocked in SPEAK_LOCK.wait, and
     * its outer loop then finds nothing left to speak.
     */
    private synchronized void clearAndNotify() {
        if (pendingTexts != null) {
            pendingTexts.clear();
        }
        synchronized (SPEAK_LOCK) {
            SPEAK_LOCK.notifyAll();
        }
    }

    private class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        @Override
        public void onCallStateChanged(int state) {
            // Any non-zero call state, such as ringing or off-hook, stops the current speech and
            // drops queued texts, but only while state is SPEAKING.
            if (state != 0 && tts != null && TtsSpeaker.this.state == STATE_SPEAKING) {
                tts.stop();
                clearAndNotify();
            }
            CspLog.log(TAG, "CallStateChanged to " + state);
        }
    }

    public int getState() {
        return state;
    }

    private TtsSpeaker() {
        super();
        Object service = MmsApp
                .getApplication().getSystemService("phone");
        callStateCallback = new CallStateCallback();
        if (service instanceof TelephonyManager) {
            telephonyManager = (TelephonyManager) service;
            Executor pool = BackgroundExecutor.getCallbackExecutor();
            // Call state changes arrive on the background callback executor, not on the main
            // thread.
            telephonyManager.registerTelephonyCallback(pool, callStateCallback);
        }
    }

    public static TtsSpeaker getInstance() {
        synchronized (INSTANCE_LOCK) {
            // A speaker in ERROR is released, which shuts down its engine and unregisters its call
            // callback, and is then replaced, so one that failed is rebuilt on the next call.
            if (instance == null || instance.state == STATE_ERROR) {
                if (instance != null) {
                    instance.release();
                }
                instance = new TtsSpeaker();
            }
            return instance;
        }
    }


    /**
     * 1 once the engine was set up by initTts, 0 before.
     */
    public int getInitStatus() {
        return tts == null ? 0 : 1;
    }

    public void init() {
        initTts();
    }

    /**
     * initTTSEngine 初始化TTS引擎
     */
    public void initTts() {
        // Must run before speak(), which blocks on this latch until onTtsInit reports the result.
        initLatch = new CountDownLatch(1);
        tts = new TextToSpeech(MmsApp.getApplication(), initListener);
    }

    private void onTtsInit(int status) {
        // Both branches count the latch down, so a failed init releases speak() instead of leaving
        // it blocked; speak then sees ERROR and starts nothing.
        if (status == TextToSpeech.SUCCESS) {
            CspLog.log(TAG, "Mms initTTSEngine successfully.");
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    state = STATE_SPEAKING;
                }

                @Override
                public void onDone(String utteranceId) {
                    // Setting IDLE before notifyAll ends the SpeakTask wait loop, whose condition
                    // requires SPEAKING.
                    state = STATE_IDLE;
                    synchronized (SPEAK_LOCK) {
                        SPEAK_LOCK.notifyAll();
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    state = STATE_ERROR;
                    clearAndNotify();
                    CspLog.log(TAG, "Text To Speech UtteranceProgressListener receive an error");
                }

                @Override
                public void onError(String utteranceId, int errorCode) {
                    state = STATE_ERROR;
                    clearAndNotify();
                    CspLog.log(TAG, "Text To Speech UtteranceProgressListener receive an error: " + errorCode);
                }
            });
            state = STATE_IDLE;
            if (initLatch != null) {
                initLatch.countDown();
            }
        } else {
            CspLog.log(TAG, "Mms initTTSEngine failed");
            state = STATE_ERROR;
            if (initLatch != null) {
                initLatch.countDown();
            }
        }
    }

    /**
     * shutdown 关闭TTS引擎并注销通话状态监听。
     */
    public void release() {
        if (tts != null) {
            tts.shutdown();
        }
        tts = null;
        state = STATE_NONE;
        TelephonyManager mgr = telephonyManager;
        if (mgr != null) {
            try {
                TelephonyCallback cb = callStateCallback;
                // IllegalStateException and SecurityException from the unregister call are logged
                // and not rethrown, so release runs to its end.
                mgr.unregisterTelephonyCallback(cb);
            } catch (IllegalStateException | SecurityException e) {
                CspLog.error(TAG, "onCallStateChanged unregister exception");
            }
        }
    }

    private class SpeakTask implements Runnable {
        @Override
        public void run() {
            TextToSpeech engine = tts;
            if (engine != null && state == STATE_IDLE) {
                Bundle ttsParams = new Bundle();
                // Speech goes to the music stream, and every utterance uses TAG as its utterance
                // id.
                ttsParams.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
                while (pendingTexts.peek() != null) {
                    String text = pendingTexts.poll();
                    engine.speak(text, TextToSpeech.QUEUE_ADD, ttsParams, TAG);
                    int i = 0;
                    synchronized (SPEAK_LOCK) {
                        // Each wait lasts at most 30 s and the loop stops after 10 wakeups, so one
                        // text holds the task for at most about 5 minutes. The loop ends sooner
                        // once onDone sets IDLE or the engine stops speaking.
                        do {
                            try {
                                SPEAK_LOCK.wait(30000);
                                i++;
                            } catch (InterruptedException e) {
                                CspLog.error(TAG, "Speaker has been interrupted.");
                                // An interrupt marks the speaker ERROR and returns without
                                // shutting down the engine, so the next getInstance releases it
                                // and builds a new speaker.
                                state = STATE_ERROR;
                                return;
                            }
                        } while (engine.isSpeaking() && state == STATE_SPEAKING && i < 10);
                    }
                }
                // The engine is shut down and dropped once the queue is empty, so getInitStatus()
                // answers 0 and speaking again sets it up with a new initTts().
                state = STATE_NONE;
                engine.shutdown();
                tts = null;
            } else {
                CspLog.error(TAG, "TextToSpeech is in wrong status.");
            }
        }
    }

    public void speak(String[] texts) {
        // Texts are queued even when the engine is not idle. They stay in the queue until a later
        // SpeakTask drains them or a call or an error clears them.
        if (texts != null && pendingTexts != null) {
            for (String text : texts) {
                pendingTexts.add(text);
            }
        }
        try {
            initLatch.await();
        } catch (InterruptedException e) {
            CspLog.error(TAG, "Start Countdown has been interrupted.");
            state = STATE_ERROR;
            return;
        }
        // Only IDLE starts a task, so a call made while a task is speaking just adds to the queue
        // that the running task is already draining.
        if (state == STATE_IDLE) {
            executor.execute(new SpeakTask());
        }
    }
}
