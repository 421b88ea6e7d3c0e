package com.android.mms.transaction;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import androidx.core.content.FileProvider;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;
import com.hihonor.cspcommon.CspLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a stored multimedia message: it moves to the outbox, its pdu is written to a file that the
 * phone reads through the app's file provider, and the SMS manager sends it.
 */
public class MmsSendTransaction {
    private static final String TAG = "MmsSendTransaction";
    public static final String ACTION_MMS_SENT = "com.android.mms.transaction.MMS_SENT";
    static final String FILE_PROVIDER = "com.android.mms.fileprovider";

    private final Context context;
    private final Uri messageUri;
    private final long messageSize;
    private final int subId;
    private final List<String> extraRecipients = new ArrayList<>();

    public MmsSendTransaction(Context context, Uri messageUri, long messageSize, int subId) {
        this.context = context;
        this.messageUri = messageUri;
        this.messageSize = messageSize;
        this.subId = subId;
    }

    /** More recipients than the stored message names, who get it too. */
    public void setExtraRecipients(ArrayList<String> recipients) {
        extraRecipients.clear();
        if (recipients != null) {
            extraRecipients.addAll(recipients);
        }
    }

    /**
     * Sends the message in the thread.
     *
     * @return whether it was handed to the SMS manager
     */
    public boolean send(long threadId) {
        try {
            PduPersister persister = PduPersister.getPduPersister(context);
            Uri outbox = persister.move(messageUri, Telephony.Mms.Outbox.CONTENT_URI);
            GenericPdu pdu = persister.load(outbox);
            if (!(pdu instanceof SendReq)) {
                CspLog.w(TAG, "send: not a message to send " + messageUri);
                return false;
            }
            SendReq req = (SendReq) pdu;
            for (String recipient : extraRecipients) {
                req.addTo(new EncodedStringValue(recipient));
            }
            ContentValues values = new ContentValues(1);
            values.put(Telephony.Mms.THREAD_ID, threadId);
            context.getContentResolver().update(outbox, values, null, null);
            byte[] bytes = new PduComposer(context, req).make();
            if (bytes == null) {
                CspLog.w(TAG, "send: the message cannot be composed");
                return false;
            }
            File dir = new File(context.getCacheDir(), "mms");
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            File file = new File(dir, "send_" + outbox.getLastPathSegment() + ".pdu");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            Uri content = FileProvider.getUriForFile(context, FILE_PROVIDER, file);
            Intent sent = new Intent(ACTION_MMS_SENT, outbox, context, SmsReceiver.class);
            PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, sent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            SmsManager manager = SubscriptionManager.isValidSubscriptionId(subId)
                    ? SmsManager.getSmsManagerForSubscriptionId(subId) : SmsManager.getDefault();
            context.grantUriPermission("com.android.phone", content, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            manager.sendMultimediaMessage(context, content, null, null, sentIntent);
            CspLog.i(TAG, "send: " + outbox + " of " + messageSize + " bytes handed over");
            return true;
        } catch (MmsException | IOException | RuntimeException e) {
            CspLog.e(TAG, "send: cannot send " + messageUri, e);
            return false;
        }
    }
}
