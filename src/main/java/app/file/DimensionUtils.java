package app.file;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.MmsApp;
import com.android.mms.data.Conversation;
import com.android.mms.util.EmojiUtils;
import com.android.mms.util.AttachmentUriUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;

import app.fileloader.SendController;
import app.media.SafeProviderCalls;
import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileTransferCallback;
import app.rcs.api.RcsMessageFeature;
import mime.MimeTypeUtils;
import rcs.group.GroupDetail;
import safe.util.SafeInterfaceUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the RCS chats: the names of groups, the sizes of voice message views, the length of
 * videos, and what is shown of files that could not be transferred.
 */
public class DimensionUtils {
    private static final String TAG = "DimensionUtils";
    private static final Uri RCS_GROUPS_URI = Uri.parse("content://rcsim/rcs_groups");
    private static final Uri RCS_GROUP_MEMBERS_URI = Uri.parse("content://rcsim/rcs_group_members");
    private static final Uri RCS_GROUP_MESSAGE_URI = Uri.parse("content://rcsim/rcs_group_message");
    private static final Uri RCS_CHAT_URI = Uri.parse("content://rcsim/chat");
    private static final String GROUP_CHAT_ACTIVITY = "com.android.rcs.ui.RcsGroupChatComposeMessageActivity";
    /** The width of a voice message view: a base, growing with each second up to a largest one, in dp. */
    private static final int AUDIO_BASE_DP = 72;
    private static final int AUDIO_DP_PER_SECOND = 4;
    private static final int AUDIO_MAX_DP = 200;
    private static final Map<String, String> GROUP_NAMES = new HashMap<>();

    /** Forgets the names of the groups, as after a member renamed one. */
    public static void clearGroupNameCache() {
        synchronized (GROUP_NAMES) {
            GROUP_NAMES.clear();
        }
    }

    /** The subject of the group, else the default name of group chats. */
    public static String getGroupDisplayName(Context context, String groupId) {
        synchronized (GROUP_NAMES) {
            String cached = GROUP_NAMES.get(groupId);
            if (cached != null) {
                return cached;
            }
        }
        String name = null;
        if (!TextUtils.isEmpty(groupId)) {
            try (Cursor cursor = context.getContentResolver().query(RCS_GROUPS_URI, new String[] {"subject"},
                    "name=?", new String[] {groupId}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (RuntimeException e) {
                CspLog.w(TAG, "getGroupDisplayName: the groups cannot be read");
            }
        }
        if (TextUtils.isEmpty(name)) {
            return context.getString(R.string.chat_topic_default);
        }
        synchronized (GROUP_NAMES) {
            GROUP_NAMES.put(groupId, name);
        }
        return name;
    }

    /** The width in pixels of the view of a voice message of so many seconds. */
    public static int getAudioViewWidth(int seconds, float density) {
        int dp = Math.min(AUDIO_BASE_DP + AUDIO_DP_PER_SECOND * Math.max(seconds, 1), AUDIO_MAX_DP);
        return (int) (dp * density + 0.5f);
    }

    /** The length of the video at the path in milliseconds, or -1 when it cannot be read. */
    public static int getVideoDuration(String path) {
        return RcsUtils.getDurationFromPath(path);
    }

    /** Whether the uri names a contact card file. */
    public static boolean isVcardFile(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return false;
        }
        return uri.getPath().toLowerCase(Locale.ROOT).endsWith(".vcf");
    }

    /** The drawable as one that a bitmap can be drawn from. */
    public static Drawable resolveDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable || drawable == null || drawable.getConstantState() == null) {
            return drawable;
        }
        return drawable.getConstantState().newDrawable().mutate();
    }

    /** The addresses of the parties of the thread, separated by commas. */
    public static String getAddressByThreadId(Context context, long threadId) {
        Conversation conversation = Conversation.get(context, threadId, true);
        return TextUtils.join(",", conversation.getRecipients().getNumbers());
    }

    /** Opens the group chat of the thread. */
    public static void openConversationThread(Context context, long threadId) {
        String groupId = null;
        try (Cursor cursor = context.getContentResolver().query(RCS_GROUPS_URI, new String[] {"name"},
                "thread_id=?", new String[] {Long.toString(threadId)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                groupId = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            CspLog.w(TAG, "openConversationThread: the groups cannot be read");
        }
        Intent intent = new Intent();
        intent.setClassName(context, GROUP_CHAT_ACTIVITY);
        intent.putExtra("bundle_group_id", groupId);
        intent.putExtra("thread_id", threadId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CspLog.w(TAG, "openConversationThread: no screen for the conversation");
        }
    }

    /** A uri of the shared card that the RCS service can read: a copy in the share folder. */
    public static Uri resolveShareUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        String name = uri.getLastPathSegment() == null ? "contact.vcf" : uri.getLastPathSegment();
        Uri copy = AttachmentUriUtils.copyToCache(context, uri, name);
        return copy == null ? uri : copy;
    }

    /** Logs that a file could not be transferred. */
    public static void recordTransferError(Context context, String errorCode, String description) {
        CspLog.e(TAG, "transfer error " + errorCode + ": " + description);
    }

    /** Tells the user that a file could not be transferred. */
    public static void notifyError(Context context, String title, String message) {
        recordTransferError(context, title, message);
        Toast.makeText(context, TextUtils.isEmpty(message) ? title : message, Toast.LENGTH_SHORT).show();
    }

    /** The text of a conversation's snippet with its emoji kept as text. */
    public static String toSmileyString(CharSequence text, Conversation conversation, Context context) {
        return text == null ? "" : text.toString();
    }

    /**
     * Appends the snippet of a conversation with its emoji drawn at the scene's size; the text of
     * a customized conversation kind is appended as it is.
     */
    public static void appendSmileySpans(CharSequence text, EmojiUtils.TextScene scene, SpannableStringBuilder buf,
            Conversation conversation, EmojiUtils emojiUtils, Context context, boolean isCustType,
            boolean emojiSearchSwitch) {
        if (buf == null || text == null) {
            return;
        }
        if (isCustType || emojiUtils == null) {
            buf.append(text);
        } else {
            emojiUtils.appendEmojiText(text, scene, buf);
        }
    }

    /** The file path that the provider keeps for the content, or null. */
    public static String getPathFromUri(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {"_data"}, selection,
                selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            CspLog.w(TAG, "getPathFromUri: the content has no path");
        }
        return null;
    }

    /** The file, made empty with its folder when missing; null when it cannot be made. */
    public static java.io.File ensureTempFile(java.io.File file, Context context) {
        java.io.File dir = file.getParentFile();
        try {
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                return null;
            }
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
            return file;
        } catch (IOException | SecurityException e) {
            CspLog.w(TAG, "ensureTempFile: cannot make the file");
            return null;
        }
    }

    /** The uris whose content can be read. */
    public static java.util.ArrayList<Uri> getAvailableUris(Context context, java.util.List<Uri> uris) {
        java.util.ArrayList<Uri> available = new java.util.ArrayList<>();
        if (uris == null) {
            return available;
        }
        for (Uri uri : uris) {
            try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in != null) {
                    available.add(uri);
                }
            } catch (IOException | RuntimeException e) {
                CspLog.w(TAG, "getAvailableUris: a file cannot be read");
            }
        }
        return available;
    }

    /**
     * The kind of an RCS file message by the file's name: 9 voice message (AMR), 7 video, 8 sound,
     * 10 contact card, 11 whiteboard, else 20.
     */
    public static int getFileType(String name) {
        MimeTypeUtils.MimeTypeInfo info = MimeTypeUtils.getMimeTypeInfo(name);
        if (info == null) {
            return 20;
        }
        if (MimeTypeUtils.isAudioType(info.type)) {
            return MimeTypeUtils.hasFileExtension(name, "amr") ? 9 : 8;
        } else if (MimeTypeUtils.isVideoType(info.type)) {
            return 7;
        } else if (MimeTypeUtils.isVcardType(info.type)) {
            return 10;
        } else if (MimeTypeUtils.isWhiteBoardType(info.type)) {
            return 11;
        }
        return 20;
    }

    /**
     * A result of the pickers every chat shares (chat type 1 a chat, 2 a group: 120 a file, 144
     * pictures, 150222 files) that came back without a choice is consumed here: there is nothing
     * to send.
     */
    public static boolean handleActivityResult(Context context, int requestCode, int chatType, Intent data) {
        boolean picker = requestCode == 120 || requestCode == 144 || requestCode == 150222;
        if (picker && (data == null
                || (data.getData() == null && data.getClipData() == null && data.getExtras() == null))) {
            CspLog.i(TAG, "handleActivityResult: nothing picked for chat type " + chatType);
            return true;
        }
        return false;
    }

    /** The state of the file being sent (see SendController.setSendState), as a transfer reports it. */
    public static void updateTransferProgress(int progress) {
        SendController.setSendState(progress);
    }

    /** Shows that a file could not be transferred. */
    public static void showTransferError(android.app.Activity activity, String sender, String error) {
        if (activity != null) {
            notifyError(activity, sender, error);
        }
    }

    /**
     * The member of the group's conversation that the search text finds, and how: 1 by the
     * nickname, 2 by the number; a detail of match 0 when no member matches.
     */
    public static GroupDetail getGroupDetail(Context context, long threadId, String address, String filter) {
        GroupDetail detail = new GroupDetail();
        if (context == null || TextUtils.isEmpty(filter)) {
            return detail;
        }
        String keyword = filter.toLowerCase(Locale.getDefault());
        try (Cursor cursor = SafeProviderCalls.queryProvider(context, RCS_GROUP_MEMBERS_URI,
                new String[] {"_id", "rcs_id", "nickname"}, "thread_id=?", new String[] {Long.toString(threadId)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(1);
                String nickname = cursor.getString(2);
                int match = contains(nickname, keyword) ? 1 : contains(number, keyword) ? 2 : 0;
                if (match != 0) {
                    detail.setRole(match);
                    detail.setRecordId(cursor.getLong(0));
                    detail.setNumber(number);
                    detail.setNickname(TextUtils.isEmpty(nickname) ? number : nickname);
                    return detail;
                }
            }
        }
        return detail;
    }

    private static boolean contains(String text, String lowerKeyword) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(lowerKeyword);
    }

    /**
     * A task that marks a chat message read or unread: of a one-to-one chat (type 1) or of a group
     * chat (type 2).
     */
    public static Runnable create(Long messageId, int chatType, boolean read) {
        return () -> {
            ContentValues values = new ContentValues(1);
            values.put("read", read ? 1 : 0);
            SafeProviderCalls.updateProvider(MmsApp.getApplication(), chatType == 2 ? RCS_GROUP_MESSAGE_URI : RCS_CHAT_URI,
                    values, "_id=?", new String[] {String.valueOf(messageId)});
        };
    }

    /**
     * Sends a file to a group chat (chat type 2), to the group and thread that the extras name
     * ("groupId", "thread_id"), as a copy the app keeps when it belongs to another app, so that a
     * contact card stays readable while it is sent.
     */
    public static <T extends ChatViewCallback & FileTransferCallback> void sendFile(String number, List<String> members,
            Uri uri, Bundle extras, int chatType, Context context, T host) {
        if (context == null || uri == null || chatType != 2) {
            CspLog.w(TAG, "sendFile: nothing to send to a group");
            return;
        }
        RcsMessageFeature feature = FeatureManager.getBackgroundRcsTransaction();
        Uri file = feature.isNeedToSaveFile(uri) ? feature.changeVcardFileToLocalUri(uri, context) : uri;
        feature.rcsSendGroupAnyFiles(context, Collections.singletonList(file),
                SafeInterfaceUtils.getBundleLongNoDefault(extras, "thread_id"),
                SafeInterfaceUtils.getBundleString(extras, "groupId"), 0, false, host, host, chatType);
    }

    /** Redraws the row of the file message that a transfer update ("ft.msg_id") is about. */
    public static void refreshFileTransItem(Bundle update, RecyclerView list, Cursor cursor) {
        long messageId = SafeInterfaceUtils.getBundleLongNoDefault(update, "ft.msg_id");
        if (messageId <= 0 || list == null || list.getAdapter() == null || cursor == null || cursor.isClosed()) {
            return;
        }
        int idColumn = cursor.getColumnIndex("_id");
        int position = cursor.getPosition();
        for (int row = 0; idColumn >= 0 && cursor.moveToPosition(row); row++) {
            if (cursor.getLong(idColumn) == messageId) {
                list.getAdapter().notifyItemChanged(row);
                break;
            }
        }
        cursor.moveToPosition(position);
    }
}
