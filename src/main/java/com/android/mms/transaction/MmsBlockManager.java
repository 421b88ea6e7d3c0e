/*
 * Decides whether a received MMS should be blocked by sending its details to an external content
 * provider. shouldBlock drives the flow: it may reload the stored notification indication, then
 * builds a Bundle from the notification headers and the plain-text parts of the raw PDU. Unless
 * there is nothing to check, it writes the PDU to a cache file shared through a FileProvider URI,
 * calls the provider's blockMMS method and reads its needBlock answer. setPduData must be called
 * before shouldBlock, and so must setNotification whenever no reload happens; otherwise
 * shouldBlock returns false without calling the provider.
 */
package com.android.mms.transaction;

import localsearch.QueryUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;

import androidx.core.content.FileProvider;

import app.file.FileUtils;

import com.android.mms.MmsApp;
import com.android.mms.ui.LayoutUtils;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import safe.util.SafeInterfaceUtils;

/**
 * MMS_BLOCK.
 */
public class MmsBlockManager {
    private static final String TAG = "MmsBlockManager";

    private static final String BLOCK_PROVIDER_AUTHORITY = "com.hihonor.systemmanager.MmsBlockProvider";

    private static final String SYSTEM_MANAGER_PACKAGE_NAME = "com.hihonor.systemmanager";

    private static final Uri BLOCK_PROVIDER_URI = Uri.withAppendedPath(
            Uri.parse("content://" + BLOCK_PROVIDER_AUTHORITY), "mms_block");

    /**
     * messageUri
     */
    private Uri messageUri;

    private Context context;

    /**
     * networkType
     */
    private int networkType;

    /**
     * When true, shouldBlock reloads the notification from messageUri, but only if shouldRetry
     * also returns true.
     */
    private boolean hasNotification;

    private int subId;

    /**
     * Set through setNotification or loaded in shouldBlock; prepareBundle aborts while it is null.
     */
    private NotificationInd notification = null;

    /**
     * pdu
     */
    private byte[] pduData;

    /**
     * cachedFile
     */
    private File cachedFile = null;

    /**
     * constructor
     */
    public MmsBlockManager(Context context, int subId, Uri messageUri, int networkType,
            boolean hasNotification) {
        this.context = context;
        this.subId = subId;
        this.messageUri = messageUri;
        this.networkType = networkType;
        this.hasNotification = hasNotification;
    }

    /**
     * checkBlockProviderInstalled.
     *
     * @param context context
     * @return whether the block provider belongs to the system manager package
     */
    public static boolean isBlockProviderInstalled(Context context) {
        if (null == context) {
            return false;
        }
        // Looks up the provider by authority, and accepts it only when it belongs to
        // SYSTEM_MANAGER_PACKAGE_NAME, so a different package that declares the same authority
        // does not count.
        ProviderInfo providerInfo = context.getPackageManager()
                .resolveContentProvider(BLOCK_PROVIDER_AUTHORITY, 0x00010000);
        return providerInfo != null && SYSTEM_MANAGER_PACKAGE_NAME.equals(providerInfo.packageName);
    }

    /**
     * shouldRetry.
     *
     * @return whether auto retrieve is on and the retry limit is not reached
     */
    public boolean shouldRetry() {
        // Single-SIM devices use the global auto-retrieve setting; multi-SIM devices use the
        // setting for this subscription.
        boolean mmsAutoRetrieve = !LayoutUtils.isMultiSimEnabled() ? AutoRetrieveSettings.isAutoRetrieveEnabled()
                : AutoRetrieveSettings.isAutoRetrieveEnabledForSub(subId);
        long msgId = HwMessageUtils.safeParseId(messageUri);
        Uri.Builder uri = Telephony.MmsSms.PendingMessages.CONTENT_URI.buildUpon();
        uri.appendQueryParameter("protocol", "mms");
        uri.appendQueryParameter("message", String.valueOf(msgId));
        // Queries the pending-messages table for this MMS id. Only a result with exactly one row
        // is considered; a null cursor or any other row count returns false.
        Cursor cursor = QueryUtils.query(context.getContentResolver(), uri.build(), null, null, null, null);
        if (null != cursor) {
            try {
                if ((cursor.getCount() == 1) && cursor.moveToFirst()) {
                    // The stored retry_index plus one is the attempt about to run. For example, a
                    // stored 2 gives 3, which passes when auto retrieve is on and the RetryScheme
                    // limit for index 3 is at least 3.
                    int retryIndex = cursor.getInt(cursor.getColumnIndexOrThrow("retry_index")) + 1;
                    int retryLimit = new RetryScheme(retryIndex).getRetryLimit();
                    return (mmsAutoRetrieve) && (retryIndex <= retryLimit);
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * loadNotification.
     */
    private NotificationInd loadNotification() {
        NotificationInd notification = null;
        try {
            GenericPdu pdu = PduPersister.getPduPersister(MmsApp.getApplication()).load(
                    messageUri);
            // Any other PDU type, or a load failure, leaves the result null, which later makes
            // prepareBundle abort.
            if (pdu instanceof NotificationInd) {
                notification = (NotificationInd) pdu;
            } else {
                CspLog.r(TAG, "genericPdu error");
            }
        } catch (MmsException e) {
            CspLog.d(TAG, "genericPdu exception");
        }
        return notification;
    }

    /**
     * prepareBundle.
     *
     * @param bundle bundle
     * @return true if the message has no data to check
     */
    public boolean prepareBundle(Bundle bundle) {
        boolean shouldAbortRetrieval = false;
        // A missing context, PDU bytes or notification counts as nothing to check; returning true
        // makes shouldBlock skip the provider and not block.
        if (context == null || pduData == null || notification == null) {
            return true;
        }
        boolean hasSubject = fillNotificationInfo(bundle);

        ArrayList<String> strList = new ArrayList<String>();
        try {
            // If reading the body throws, strList stays the empty list created above, so the check
            // below rests on the subject alone.
            strList = extractMmsText(bundle);
        } catch (MmsException e) {
            CspLog.d(TAG, "body may not be null.");
        }
        // A message with neither a subject nor a plain-text part is not sent for checking.
        if (!hasSubject && strList.isEmpty()) {
            CspLog.r(TAG, "mms has no text.");
            shouldAbortRetrieval = true;
        } else {
            bundle.putInt("network_type", networkType);
            // m_size is the raw PDU length in bytes, and is added only when the system property
            // ro.config.show_mms_storage is true.
            if (SystemPropertiesEx.getBoolean("ro.config.show_mms_storage", false)) {
                bundle.putInt("m_size", pduData.length);
            }
        }
        return shouldAbortRetrieval;
    }

    /**
     * extractMmsText.
     *
     * @param bundle bundle
     * @return the plain text parts of the message
     * @throws MmsException if the message body is null
     */
    private ArrayList<String> extractMmsText(Bundle bundle) throws MmsException {
        ArrayList<String> strList = new ArrayList<String>();
        // Parses the bytes given to setPduData; a null parse result gives an empty list and leaves
        // the bundle untouched.
        GenericPdu pdu = new PduParser(pduData, false).parse();
        if (pdu == null) {
            CspLog.r(TAG, "pdu is null.");
            return strList;
        }
        PduPersister.getPduPersister(MmsApp.getApplication());
        // The PDU goes through ChatbotUtils.getChatbotFormatPdu before the type check, and parts
        // are read only from a MultimediaMessagePdu.
        pdu = ChatbotUtils.getChatbotFormatPdu(pdu);
        if (pdu instanceof MultimediaMessagePdu) {
            PduBody body = ((MultimediaMessagePdu)pdu).getBody();
            if (body == null) {
                throw new MmsException("body may not be null.");
            }
            int partsNum = body.getPartsNum();
            for (int i = 0; i < partsNum; i++) {
                PduPart part = body.getPart(i);
                byte[] partData = part.getData();
                // Content types are compared as ISO strings; parts with a null content type,
                // another type or no data are skipped.
                if ("text/plain".equals(part.getContentType() == null ?
                        null : PduPersister.toIsoString(part.getContentType()))) {
                    if (partData != null) {
                        strList.add(new EncodedStringValue(partData).getString());
                    }
                }
            }
            // mmsText is put only for multimedia PDUs, even when the list is empty.
            bundle.putStringArrayList("mmsText", strList);
        }
        return strList;
    }

    /**
     * fillNotificationInfo.
     *
     * @param bundle bundle
     * @return whether the notification has a subject
     */
    private boolean fillNotificationInfo(Bundle bundle) {
        boolean hasSubject = false;
        if (bundle != null && notification != null) {
            // A null subject or from header becomes a null bundle value; hasSubject is true only
            // when the subject string is non-null, even if it is empty.
            String subjectStr = notification.getSubject() == null ?
                    null : notification.getSubject().getString();
            bundle.putString("from",
                    notification.getFrom() != null ? notification.getFrom().getString() : null);
            bundle.putString("subject", subjectStr);
            bundle.putLong("messageSize", notification.getMessageSize());
            bundle.putLong("expiry", notification.getExpiry());
            bundle.putInt("messageType", notification.getMessageType()); // 将消息类型放入bundle
            hasSubject = subjectStr != null;
        }
        return hasSubject;
    }

    /**
     * putContentUri.
     *
     * @param bundle bundle
     */
    private void putContentUri(Bundle bundle) {
        // Without an external cache directory, no file is written and the bundle gets no uri
        // entry, but the provider call still goes ahead.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            CspLog.r(TAG, "cached file path is null.");
            return;
        }

        // The name is built from the cache directory's path string, the current time in
        // milliseconds and a fixed suffix; shouldBlock deletes this file after the provider call.
        cachedFile = new File(cacheDir + "_" + System.currentTimeMillis() + "_mms_content");
        FileOutputStream outStream = null;
        try {
            cachedFile.createNewFile();
            outStream = new FileOutputStream(cachedFile);
            outStream.write(pduData);
            outStream.close();
            // The URI comes from the app's FileProvider, and read access is granted to
            // SYSTEM_MANAGER_PACKAGE_NAME so that package can read the written PDU.
            Uri cachedUri = FileProvider.getUriForFile(context,
                    "com.android.mms.fileprovider", cachedFile);
            context.grantUriPermission(SYSTEM_MANAGER_PACKAGE_NAME, cachedUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            bundle.putString("uri", cachedUri.toString()); // 传给安管
        } catch (IOException exception) {
            // After a write failure the bundle lacks uri, but cachedFile is already set, so
            // shouldBlock still deletes it.
            CspLog.d(TAG, "OutputStream occur IOException");
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException exception) {
                CspLog.d(TAG, "OutputStream occur IOException in close");
            }
        }
    }

    /**
     * putSubId.
     *
     * @param bundle bundle
     */
    private void putSubId(Bundle bundle) {
        // Reads sub_id from the message's own row; an IllegalArgumentException from the query is
        // logged and leaves sub_id out.
        try (Cursor cursor = QueryUtils.contextQuery(this.context, this.messageUri,
                null, null, null, null)) {
            if (null != cursor && cursor.moveToFirst()) {
                bundle.putInt("sub_id",
                        cursor.getInt(cursor.getColumnIndex("sub_id")));
            }
        } catch (IllegalArgumentException e) {
            CspLog.d(TAG, "addMms Info for systemManage has exception.");
        }
    }

    /**
     * shouldBlock.
     *
     * @return true/false.
     */
    public boolean shouldBlock() {
        // The notification is reloaded from storage only when one exists and another retrieval
        // attempt is allowed; otherwise the one given to setNotification is used.
        if (hasNotification && shouldRetry()) {
            notification = loadNotification();
        }
        Bundle bundle = new Bundle();
        // True means there is nothing to check, so the provider is not called and the method
        // returns false.
        boolean shouldAbort = prepareBundle(bundle);
        boolean shouldBlock = false;
        if (!shouldAbort) {
            shouldBlock = sendBlockRequest(bundle);
        }
        // Whether the message is blocked or not, the cache file from putContentUri is deleted
        // before returning.
        if (shouldBlock) {
            if (cachedFile != null) {
                FileUtils.deleteFile(cachedFile.toString());
            }
            return true;
        }

        if (cachedFile != null) {
            FileUtils.deleteFile(cachedFile.toString());
        }

        return false;
    }

    public void setNotification(NotificationInd notification) {
        this.notification = notification;
    }

    public void setPduData(byte[] pduData) {
        this.pduData = pduData;
    }

    public boolean sendBlockRequest(Bundle bundle) {
        // Either missing input returns false (do not block) before anything is written or sent.
        if (pduData == null || bundle == null) {
            CspLog.r(TAG, "retrieveConfData is null.");
            return false;
        }
        putContentUri(bundle);
        putSubId(bundle);
        CspLog.i(TAG, "call block mms method.");
        // By now the bundle holds the notification headers, text parts, network type, optional
        // size, uri and sub_id; the block decision is the needBlock boolean in the reply.
        Bundle res = QueryUtils.call(context, BLOCK_PROVIDER_URI, "blockMMS", null, bundle);
        return SafeInterfaceUtils.getBundleBoolean(res,
                "needBlock");
    }
}
