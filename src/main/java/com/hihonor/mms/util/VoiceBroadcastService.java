/*
 * Reads an incoming message aloud from a background job queue. enqueueVoiceBroadcast passes an
 * intent to JobIntentService, and onCreate fetches the shared TtsSpeaker once for the service
 * instance. onHandleWork builds the text to speak from a prefix, the sender's contact name and the
 * message body. It then splits that text into chunks of at most 4000 characters and hands them to
 * the speaker, initialising the speaker first when its init status is 0.
 */
package com.hihonor.mms.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.android.mms.MmsApp;
import com.android.mms.data.Contact;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

import safe.util.SafeInterfaceUtils;

/**
 * The TTS play service for voice broadcast.
 *
 */
public class VoiceBroadcastService extends JobIntentService {
    private static final String TAG = "VoiceBroadcastService";
    /**
     * Upper bound on the length of each chunk handed to the speaker in one array element.
     */
    private static final int CHUNCK_SIZE = 4000;
    private TtsSpeaker speechEngine;

    /**
     * Ceiling division gives the chunk count; every chunk but the last is full. Example: 9000
     * chars gives 3 chunks, [0,4000), [4000,8000) and [8000,9000), and exactly 8000 gives 2 full
     * chunks.
     */
    private String[] splitIntoChunks(StringBuffer message) {
        int textSize = message.length();
        final int numberOfChunks = (textSize + CHUNCK_SIZE - 1) / CHUNCK_SIZE;
        String[] chunks = new String[numberOfChunks];
        for (int i = 0; i < numberOfChunks; i++) {
            if (i < (numberOfChunks - 1)) {
                chunks[i] = message.substring(i * CHUNCK_SIZE, (i + 1) * CHUNCK_SIZE);
            } else {
                chunks[i] = message.substring(i * CHUNCK_SIZE);
            }
        }
        return chunks;
    }

    /**
     * The voice broadcast enqueue.
     *
     * @param context the context.
     * @param work the work.
     */
    public static void enqueueVoiceBroadcast(Context context, Intent work) {
        if (context == null || work == null) {
            return;
        }
        // JobIntentService expects the same job id, here 8, for all work enqueued for a given
        // service class.
        JobIntentService.enqueueWork(context, VoiceBroadcastService.class, 8, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // If getInstance yields null, onHandleWork still builds the text but speaks nothing.
        speechEngine = TtsSpeaker.getInstance();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Context context = MmsApp.getApplication().getApplicationContext();
        if (intent == null || context == null) {
            return;
        }

        Bundle bundle = SafeInterfaceUtils.getExtras(intent);
        // messageText starts as null and senderAddress is assigned on both branches below, so both
        // are defined before the emptiness check.
        String senderAddress, messageText = null;
        if (bundle != null) {
            String szDuoquEntryKey = "msg_address";
            senderAddress = SafeInterfaceUtils.getString(bundle, szDuoquEntryKey);
            String szDuoquEntryKey1 = "msg_body";
            messageText = SafeInterfaceUtils.getString(bundle, szDuoquEntryKey1);
        } else {
            senderAddress = null;
        }
        // Skipped only when both are empty; a sender alone or a body alone is still spoken.
        if (TextUtils.isEmpty(senderAddress) && TextUtils.isEmpty(messageText)) {
            CspLog.error(TAG, "Voice broadcast failed - address and body are empty.");
            return;
        }

        // The text takes the form prefix, comma, sender label, comma, contact name, semicolon,
        // body; the prefix keeps it non-empty, so at least one chunk is produced.
        StringBuffer speechString = new StringBuffer();
        speechString.append(context.getString(R.string.voice_broadcast_prefix));
        speechString.append(",");

        if (!TextUtils.isEmpty(senderAddress)) {
            // The contact name is spoken as returned by Contact, with no check for null or empty.
            Contact contact = Contact.get(senderAddress, false);
            String contactName = contact.getName();
            speechString.append(context.getString(R.string.voice_broadcast_sender));
            speechString.append(",");
            speechString.append(contactName);
            speechString.append(";");
        }

        if (!TextUtils.isEmpty(messageText)) {
            speechString.append(messageText);
        }

        CspLog.info(TAG, "Voice broadcast transfer text size:" + speechString.length());
        String[] textChunk = splitIntoChunks(speechString);
        if (speechEngine != null) {
            // initialize the engine first if it has not been set up yet
            if (speechEngine.getInitStatus() == 0) {
                speechEngine.init();
            }
            speechEngine.speak(textChunk);
        }
        CspLog.info(TAG, "HandleWork an intent done.");
    }
}
