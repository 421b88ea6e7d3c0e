/*
 * Sends a text, at most one image or audio attachment and optionally a position as a Beidou
 * satellite message, and resends messages already stored. isExpired runs the first send: it
 * validates the fields, sorts the media, writes an outbox row and an attachment row, copies the
 * attachment bytes, then passes a JSON payload and a sent-broadcast PendingIntent to
 * SatelliteUtils. resendMessage instead restamps an existing message row, finds its attachment row
 * and rebuilds the payload from the stored item. Both paths start an overtime task on the message
 * URI, reset the location state after sending and report event 2740 with slot, location flag and
 * recipient count. The fields are set once by the constructor and only read by the helpers.
 */
package com.android.mms.transaction;

import localsearch.QueryUtils;

import app.rcs.api.SendItem;

import app.satellite.SatelliteAttachmentUtils;
import app.satellite.BeidouMessageManager;
import app.satellite.SatelliteUtils;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.satellitemessage.SatelliteMessageItem;
import com.android.mms.ui.satellitemessage.SatelliteUris;
import com.google.android.mms.MmsException;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.EventReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SatelliteMessageSender implements MessageExpiryChecker {
    /**
     * Conversation id: always written on the attachment row, but on the outbox row only when
     * positive.
     */
    private long threadId;

    /**
     * Written as sub_id on the outbox row; the first send takes its slot from
     * BeidouMessageManager, not from this value.
     */
    private int subId;

    /**
     * Private copy of the recipients; null only when the constructor gets a null array.
     */
    private String[] dests;

    private int destCount;

    /**
     * Taken once at construction and reused as date and date_sent of the outbox row and date of
     * the attachment row, so all of them share one timestamp.
     */
    private long date;

    private String text;

    private List<SendItem> mediaModels;

    /**
     * SatelliteMessageSender.
     *
     * @param destArray   dests
     * @param text        text
     * @param mediaModels mediaModel
     * @param threadId    threadId
     * @param subId       subId
     */
    public SatelliteMessageSender(String[] destArray, String text,
                                  List<SendItem> mediaModels, long threadId, int subId) {
        this.text = text;
        this.mediaModels = mediaModels;
        // The array is copied, so later changes to the caller's array do not change the recipients
        // of this send.
        if (destArray != null) {
            destCount = destArray.length;

            dests = new String[destCount];
            System.arraycopy(destArray, 0, dests, 0, destCount);
        } else {
            dests = null;
            destCount = 0;
        }
        this.date = System.currentTimeMillis();
        this.threadId = threadId;
        this.subId = subId;
    }

    /**
     * A sender for resendMessage: the stored message carries its own recipients, text and slot.
     */
    public SatelliteMessageSender() {
        // With no recipients destCount is 0, so calling isExpired on this instance throws at
        // validateMessage; resendMessage takes its recipients from its argument instead.
        this(null, null, new ArrayList<>(), 0L, 0);
    }

    /**
     * buildMessageText.
     *
     * @param fileTransId fileTransId
     * @param messageType messageType
     * @return String
     */
    private String buildMessageText(long fileTransId, int messageType) {
        CspLog.info("SatelliteMessageSender", "buildSendMessageText messageType = "
                + messageType + " fileTransId = " + fileTransId);
        // Payload is a JSON object with type, text and four URI keys; the URIs are the files and
        // compressedFiles tables with the attachment row id appended, e.g. type 3 with fileTransId
        // 42 gives imageUri and compressImageUri both ending in /42.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", messageType);
            jsonObject.put("text", text);
            jsonObject.put("imageUri", null);
            jsonObject.put("compressImageUri", null);
            jsonObject.put("audioUri", null);
            jsonObject.put("compressAudioUri", null);

            // fileTransId 0 is what saveAttachmentToDb returns when there is no attachment or
            // saving failed, and what resendMessage keeps when no files row is found, so only type
            // and text are sent.
            if (fileTransId == 0) {
                return jsonObject.toString();
            }
            // 2: audio message
            if (messageType == 2) {
                Uri audioUri = ContentUris.withAppendedId(SatelliteUris.files, fileTransId);
                jsonObject.put("audioUri", audioUri);
                Uri compressAudioUri = ContentUris
                        .withAppendedId(SatelliteUris.compressedFiles, fileTransId);
                jsonObject.put("compressAudioUri", compressAudioUri);
            }

            // 1: image message, 3: image with text
            if (messageType == 1
                    || messageType == 3) {
                Uri imageUri = ContentUris
                        .withAppendedId(SatelliteUris.files, fileTransId);
                jsonObject.put("imageUri", imageUri);
                Uri compressImageUri = ContentUris
                        .withAppendedId(SatelliteUris.compressedFiles, fileTransId);
                jsonObject.put("compressImageUri", compressImageUri);
            }
        } catch (JSONException jsonException) {
            CspLog.error("SatelliteMessageSender", "buildSendMessageText jsonException");
        } catch (Exception exception) {
            CspLog.error("SatelliteMessageSender", "buildSendMessageText exception");
        }
        return jsonObject.toString();
    }

    /**
     * Precondition of the send path: at least one recipient, plus text, a current position or at
     * least one media item. Empty but non-null text passes this check.
     */
    private void validateMessage() throws MmsException {
        if (destCount == 0) {
            throw new MmsException("Null dest.");
        }
        if (text == null && !SatelliteUtils.isLocationAvailable()
                && (mediaModels == null || mediaModels.isEmpty())) {
            throw new MmsException("Null message body and media.");
        }
    }

    /**
     * Builds the address column, e.g. {"a","b"} gives "a,b"; resendMessage splits on the same
     * comma. It reads dests[0] without a check, so it needs destCount of at least 1, which
     * validateMessage ensures before saveOutboxMessageToDb calls it.
     */
    private String joinDests() {
        StringBuilder builder = new StringBuilder();
        builder.append(dests[0]);
        for (int i = 1; i < destCount; i++) {
            builder.append(",");
            builder.append(dests[i]);
        }
        return builder.toString();
    }

    /**
     * Codes shared with buildMessageText: 1 image only, 2 audio only, 3 text with image, 0
     * otherwise. Example: text "hi" with one audio gives 0, because audio only counts when the
     * text is empty.
     */
    private int getMessageType(int imageCount, int audioCount) {
        if (TextUtils.isEmpty(text) && imageCount > 0) {
            return 1;
        } else if (TextUtils.isEmpty(text) && audioCount > 0) {
            return 2;
        } else if (!TextUtils.isEmpty(text) && imageCount > 0) {
            return 3;
        }
        return 0;
    }

    /**
     * Splits the media into the two output lists by kind; items that are neither image nor audio
     * are logged and dropped.
     */
    private void collectMediaUris(List<Uri> imageUris, List<Uri> audioUris) {
        if (mediaModels != null && !mediaModels.isEmpty()) {
            for (int i = 0; i < mediaModels.size(); i++) {
                SendItem mediaModel = mediaModels.get(i);
                if (mediaModel.isImage()) {
                    imageUris.add(mediaModel.getUri());
                } else if (mediaModel.isAudio()) {
                    audioUris.add(mediaModel.getUri());
                } else {
                    CspLog.error("SatelliteMessageSender", "mediaModel is invalid");
                }
            }
        }
    }

    /**
     * Logs every media URI when media exist but no attachment info could be read, since the
     * message is still saved and sent without an attachment.
     */
    private void logMissingAttachments(SatelliteAttachmentUtils.AttachmentInfo attachmentInfo) {
        if (mediaModels != null && mediaModels.size() > 0 && attachmentInfo == null) {
            for (int i = 0; i < mediaModels.size(); i++) {
                CspLog.error("SatelliteMessageSender", "getAttachmentInfo failed mediaModel uri = "
                        + mediaModels.get(i).getUri());
            }
        }
    }

    /**
     * Resend counterpart of sendToSatellite: slot, recipients and position come from the arguments
     * instead of the fields and live satellite state.
     */
    private void resendSatelliteMessage(Uri uri, long fileTransId, int messageType,
                                        String satelliteFileName, String satelliteFilePath, int slotId, String[] dest) {
        boolean isLocation = false;
        Context context = MmsApp.getApplication().getApplicationContext();
        // dest must be non-null; resendMessage always passes the result of a split.
        ArrayList<String> receiveList = new ArrayList<>(Arrays.asList(dest));
        // The message URI is the intent data, so each message gets its own PendingIntent even
        // though the request code is always 1; FLAG_UPDATE_CURRENT refreshes an existing one for
        // the same message.
        Intent updateIntent = new Intent("com.android.mms.transaction.BEIDOU_MESSAGE_SENT_ACTION",
                uri, context, SmsReceiver.class);
        updateIntent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(context,
                1,
                updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        BeidouMessageManager.startOvertimeTask(context, uri);

        // A stored position is assumed only when both the stored file name and file path are
        // non-empty.
        if (!TextUtils.isEmpty(satelliteFileName)
                && !TextUtils.isEmpty(satelliteFilePath)) {
            isLocation = true;
        }

        String message = buildMessageText(fileTransId, messageType);
        double dLon = 0.0D;
        double dLat = 0.0D;
        if (isLocation) {
            // The stored path holds the longitude and the stored name the latitude. If parsing
            // fails, any value already parsed is kept and the other stays 0.0, and the message is
            // still sent with a position.
            try {
                dLon = Double.parseDouble(satelliteFilePath);
                dLat = Double.parseDouble(satelliteFileName);
            } catch (NumberFormatException e) {
                CspLog.error("SatelliteMessageSender", "resendSatelliteMessage numberFormatException"
                        + " longitudeStr = " + satelliteFilePath + " latitudeStr = " + satelliteFileName);
            }
        }

        if (isLocation) {
            SatelliteUtils.sendBeidouMessageWithPosition(context,
                    receiveList,
                    slotId,
                    dLon, dLat,
                    message,
                    pendingUpdateIntent);
        } else {
            SatelliteUtils.sendBeidouMessageWithoutPosition(context,
                    receiveList,
                    slotId,
                    message,
                    pendingUpdateIntent);
        }
        // Location state is reset after every send, here and in sendToSatellite alike.
        SatelliteUtils.updateLocationState(false);
        // Event 2740 carries the slot, 1 or 0 for position, and the recipient count, e.g. two
        // recipients with a position gives isLocation 1, receiveContactsCount 2.
        Bundle satelliteBundle = new Bundle();
        satelliteBundle.putInt("simId", slotId);
        satelliteBundle.putInt("isLocation", isLocation ? 1 : 0);
        satelliteBundle.putInt("receiveContactsCount", receiveList.size());
        EventReporter.reportEventMultiIntParams(context,
                2740, satelliteBundle);
    }

    /**
     * Returns the new files row id, which becomes fileTransId in the payload; returns 0 when there
     * is no attachment, the insert fails or the id cannot be parsed.
     */
    private long saveAttachmentToDb(long messageId, SatelliteAttachmentUtils.AttachmentInfo attachmentInfo) {
        if (attachmentInfo == null) {
            return 0;
        }

        ContentValues values = new ContentValues();
        values.put("msg_id", messageId);
        values.put("thread_id", threadId);
        values.put("file_name", attachmentInfo.getFileDisplayName());
        values.put("file_size", attachmentInfo.getTotalSize());
        values.put("file_type", attachmentInfo.getMimeType());
        values.put("date", date);
        values.put("file_content", attachmentInfo.getSendFilePath());

        Uri newUri = QueryUtils.insert(MmsApp.getApplication().getApplicationContext(),
                SatelliteUris.files, values);
        if (newUri == null) {
            CspLog.error("SatelliteMessageSender", "saveAttachmentToDb failed");
            return 0;
        }

        long ret = 0;
        try {
            ret = ContentUris.parseId(newUri);
        } catch (NumberFormatException numberFormatException) {
            CspLog.error("SatelliteMessageSender", "saveAttachmentToDb failed: parseId error numberFormatException");
        } catch (UnsupportedOperationException unsupportedOperationException) {
            CspLog.error("SatelliteMessageSender",
                    "saveAttachmentToDb failed: parseId error unsupportedOperationException");
        } catch (Exception exception) {
            CspLog.error("SatelliteMessageSender", "saveAttachmentToDb failed: parseId error exception");
        }
        // A parse failure leaves ret at 0, so every failure branch above ends here with 0 and no
        // bytes are copied.
        if (ret == 0) {
            CspLog.error("SatelliteMessageSender", "saveAttachmentToDb failed: parseId error");
            return 0;
        }

        // Copies from the file path when that file exists and is readable, otherwise from the
        // attachment's content URI; the bytes are written under the files row just inserted.
        File file = new File(attachmentInfo.getSendFilePath());
        if (!file.exists() || !file.canRead()) {
            saveAttachmentToTpFile(attachmentInfo.getSendFileUri(), ret);
        } else {
            saveAttachmentToTpFile(attachmentInfo.getSendFilePath(), ret);
        }
        return ret;
    }

    /**
     * Copies the content behind a URI into files/<filesId>; failure is only logged and the row
     * stays in place.
     */
    private void saveAttachmentToTpFile(Uri fileContentUri, long filesId) {
        if (fileContentUri == null) {
            CspLog.error("SatelliteMessageSender", "saveAttachmentToTpFile failed: fileContentPath is null");
            return;
        }
        Uri filesUri = ContentUris.withAppendedId(SatelliteUris.files, filesId);

        boolean ret = SatelliteAttachmentUtils.copySourceToUri(fileContentUri, filesUri);
        if (!ret) {
            CspLog.error("SatelliteMessageSender", "saveAttachmentToTpFile failed");
        }
    }

    /**
     * Same as the URI overload but reads from a file path.
     */
    private void saveAttachmentToTpFile(String fileContentPath, long filesId) {
        if (fileContentPath == null) {
            CspLog.error("SatelliteMessageSender", "saveAttachmentToTpFile failed: fileContentPath is null");
            return;
        }
        Uri filesUri = ContentUris.withAppendedId(SatelliteUris.files, filesId);

        boolean ret = SatelliteAttachmentUtils.copySourceToUri(fileContentPath, filesUri);
        if (!ret) {
            CspLog.error("SatelliteMessageSender", "saveAttachmentToTpFile failed");
        }
    }

    /**
     * Writes the outgoing message row and returns its URI, or null when the insert fails, which
     * makes isExpired stop before sending.
     */
    private Uri saveOutboxMessageToDb(SatelliteAttachmentUtils.AttachmentInfo attachmentInfo) {
        ContentValues values = new ContentValues();
        values.put("sub_id", subId);
        // A threadId of 0 leaves thread_id unset on this row.
        if (threadId > 0) {
            values.put("thread_id", threadId);
        }
        values.put("address", joinDests());
        values.put("body", text);
        values.put("date", date);
        values.put("date_sent", date);
        values.put("read", 1);
        values.put("seen", 1);
        // Protocol 102 marks a message with a position and 101 one without; resendMessage reads
        // these same values back as satelliteState.
        if (SatelliteUtils.isLocationAvailable()) {
            values.put("protocol", 102);
            values.put("longitude",
                    SatelliteUtils.getLongitude());
            values.put("latitude",
                    SatelliteUtils.getLatitude());
        } else {
            values.put("protocol", 101);
        }

        SatelliteAttachmentUtils.putAttachmentInfo(values, attachmentInfo);

        Uri uri = QueryUtils.insert(MmsApp.getApplication().getApplicationContext(),
                SatelliteUris.outbox, values);
        CspLog.info("SatelliteMessageSender", "saveOutboxMessageToDb result = " + (uri == null ? "fail" : "success"));
        return uri;
    }

    /**
     * Sends using the fields plus live state: the slot from BeidouMessageManager and the position
     * from SatelliteUtils at send time, not at save time.
     */
    private void sendToSatellite(Uri uri, long fileTransId, int messageType) {
        Context context = MmsApp.getApplication().getApplicationContext();
        context.getContentResolver().getType(uri);

        // dests is non-null here because validateMessage rejected a zero destCount earlier.
        ArrayList<String> receiveList = new ArrayList<>(Arrays.asList(dests));
        Intent updateIntent = new Intent("com.android.mms.transaction.BEIDOU_MESSAGE_SENT_ACTION",
                uri, context, SmsReceiver.class);
        updateIntent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(context,
                1,
                updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // The overtime task is started on the message URI before sending, the same URI the sent
        // broadcast carries.
        BeidouMessageManager.startOvertimeTask(context, uri);
        int slotId = BeidouMessageManager.getSlotId();

        boolean isLocation = SatelliteUtils.isLocationAvailable();
        String message = buildMessageText(fileTransId, messageType);
        if (isLocation) {
            double dLon = SatelliteUtils.getLongitude();
            double dLat = SatelliteUtils.getLatitude();
            SatelliteUtils.sendBeidouMessageWithPosition(context,
                    receiveList,
                    slotId,
                    dLon, dLat,
                    message,
                    pendingUpdateIntent);
        } else {
            SatelliteUtils.sendBeidouMessageWithoutPosition(context,
                    receiveList,
                    slotId,
                    message,
                    pendingUpdateIntent);
        }
        SatelliteUtils.updateLocationState(false);
        Bundle satelliteBundle = new Bundle();
        satelliteBundle.putInt("simId", slotId);
        satelliteBundle.putInt("isLocation", isLocation ? 1 : 0);
        satelliteBundle.putInt("receiveContactsCount", receiveList.size());
        EventReporter.reportEventMultiIntParams(context,
                2740, satelliteBundle);
    }

    /**
     * Runs the whole first send; every return is true, failures are only logged, and only failed
     * validation throws MmsException.
     */
    @Override
    public boolean isExpired(long expiry) throws MmsException {
        validateMessage();
        List<Uri> imageUris = new ArrayList<>();
        List<Uri> audioUris = new ArrayList<>();
        collectMediaUris(imageUris, audioUris);

        // Only images are size-checked; any oversize image stops the send before a row is written.
        int exceedMaxSizeCount
                = SatelliteAttachmentUtils.countOversizeFiles(imageUris, "image", 200000000);
        if (exceedMaxSizeCount > 0) {
            CspLog.error("SatelliteMessageSender", "send satellite message failed: exceed max size count = "
                    + exceedMaxSizeCount);
            return true;
        }

        Context context = MmsApp.getApplication().getApplicationContext();
        SatelliteAttachmentUtils.AttachmentInfo attachmentInfo = null;
        // Only the first image, or with no image the first audio, becomes the attachment; further
        // media are neither stored nor sent.
        if (imageUris.size() > 0) {
            attachmentInfo = SatelliteAttachmentUtils.getAttachmentInfo(context, imageUris.get(0));
        } else if (audioUris.size() > 0) {
            attachmentInfo = SatelliteAttachmentUtils.getAttachmentInfo(context, audioUris.get(0));
        }

        logMissingAttachments(attachmentInfo);

        // save message to db
        Uri savedMessageUri = saveOutboxMessageToDb(attachmentInfo);
        if (savedMessageUri == null) {
            CspLog.error("SatelliteMessageSender", "send satellite message failed: save outbox message to db failed");
            return true;
        }
        // ret stays 0 if parsing throws, and 0 is treated as failure, so no attachment row is
        // written for an unknown message id.
        long ret = 0;
        try {
            ret = ContentUris.parseId(savedMessageUri);
        } catch (NumberFormatException numberFormatException) {
            CspLog.error("SatelliteMessageSender",
                    "send satellite message failed: parseId error numberFormatException");
        } catch (UnsupportedOperationException unsupportedOperationException) {
            CspLog.error("SatelliteMessageSender",
                    "send satellite message failed: parseId error unsupportedOperationException");
        } catch (Exception exception) {
            CspLog.error("SatelliteMessageSender", "send satellite message failed: parseId error exception");
        }
        if (ret == 0) {
            CspLog.error("SatelliteMessageSender", "send satellite message failed: parseId error");
            return true;
        }

        // fileTransId is 0 when there is no attachment, which makes buildMessageText leave out
        // every URI.
        long fileTransId = saveAttachmentToDb(ret, attachmentInfo);
        CspLog.info("SatelliteMessageSender",
                "send satellite message end threadId = " + threadId + " subId = " + subId);
        // The type comes from the lists, not from attachmentInfo, so it is chosen even when the
        // attachment info could not be read.
        sendToSatellite(savedMessageUri, fileTransId,
                getMessageType(imageUris.size(), audioUris.size()));
        return true;
    }

    /**
     * resendMessage.
     *
     * @param satelliteMessageItem MessageItem
     */
    public void resendMessage(SatelliteMessageItem satelliteMessageItem) {
        // Resends an existing message row: it restamps the row, finds its attachment row, derives
        // a type from the stored item and sends to the stored recipients.
        String addressStr = satelliteMessageItem.mAddress;
        if (TextUtils.isEmpty(addressStr)) {
            CspLog.error("SatelliteMessageSender", "resendMessage addressStr is null");
            return;
        }
        // Recipients were stored comma-joined by joinDests, so splitting gives them back, e.g.
        // "a,b" gives {"a","b"}.
        String[] addresses = addressStr.split(",");

        // Both dates are set to the resend time, and type is set to 4 on the row.
        ContentValues values = new ContentValues();
        values.put("date", System.currentTimeMillis());
        values.put("date_sent", System.currentTimeMillis());
        int messsageType = 4;
        values.put("type", messsageType);

        Context context = MmsApp.getApplication().getApplicationContext();
        // The updated row count is only logged; the resend goes ahead even when no row was
        // updated.
        int update = QueryUtils.update(context, SatelliteUris.messages, values,
                "_id=?", new String[]{String.valueOf(satelliteMessageItem.mMsgId)});

        // The attachment id is looked up only when the item has a satellite file id; the first
        // files row with this msg_id wins, and otherwise it stays 0.
        long resendFileId = 0;
        if (!TextUtils.isEmpty(satelliteMessageItem.satelliteFileId)) {
            String[] projection = new String[]{"_id"};
            String selection = "msg_id=?";
            String[] selectionArgs = new String[]{
                    String.valueOf(satelliteMessageItem.mMsgId)};
            try (Cursor cursor = QueryUtils.query(context,
                    SatelliteUris.files, projection, selection, selectionArgs, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    resendFileId = cursor.getLong(0);
                }
            }
        }
        boolean hasText = !TextUtils.isEmpty(satelliteMessageItem.mBody);
        boolean hasLocation =
                satelliteMessageItem.satelliteState == 102;
        boolean hasTextProtocol =
                satelliteMessageItem.satelliteState == 101;
        // Mapping: text with state 102 gives 3; no text with state 101 gives 2; no text with state
        // 102 gives 1; any other case gives 0. Example: empty body and state 101 gives 2, the
        // audio type.
        int messageType = 0;

        if (hasText) {
            if (hasLocation) {
                messageType = 3;
            }
        } else {
            if (hasTextProtocol) {
                messageType = 2;
            } else if (hasLocation) {
                messageType = 1;
            }
        }
        // The slot comes from the stored subscription id, unlike the first send, which asks
        // BeidouMessageManager.
        int slotId = LayoutUtils.getSlotIdFromSubId(satelliteMessageItem.mSubId);
        CspLog.info("SatelliteMessageSender", "resendMessage update = " + update
                + " mMsgId = " + satelliteMessageItem.mMsgId
                + " fileTransId = " + resendFileId
                + " messageType = " + messageType
                + " mSubId = " + satelliteMessageItem.mSubId
                + " slotId = " + slotId);

        // Builds the message URI the first send would have used, so the sent broadcast and
        // overtime task refer to the same row.
        Uri savedMessageUri =
                ContentUris.withAppendedId(SatelliteUris.messages, satelliteMessageItem.mMsgId);

        resendSatelliteMessage(savedMessageUri, resendFileId, messageType,
                satelliteMessageItem.satelliteFileName, satelliteMessageItem.satelliteFilePath,
                slotId, addresses);
    }
}
