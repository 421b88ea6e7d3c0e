/*
 * Static helpers that map chatbot addresses to cached ChatbotInfo records and rewrite MMS senders,
 * recipients and display names to match; a chatbot address is a "sip:" URI whose host part
 * contains "botplatform". They also parse chatbot JSON payloads (bot messages, client replies,
 * persistent menus) into model objects and turn rich-card content into ChatbotCardItem entries.
 * They build and read back the string keys used for card bitmaps, card heights and downloads.
 * Suggestion taps enter through performChatbotAction, which dispatches on the first non-null
 * action kind either to local launchers or to ChatbotAction callbacks. Several database and
 * network updates are posted as Runnables to MainHandler's handler instead of running in the
 * caller, and no state is kept besides constants and one precompiled pattern.
 */
package com.hihonor.rcs.chatbot.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.rcs.api.FileInfo;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.data.Recipients;
import com.android.mms.transaction.MessagingNotification;
import com.android.mms.ui.ComposeMessageActivity;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.SendReq;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.json.JsonSanitizer;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.cspcommon.cache.MmsMatchContact;
import com.hihonor.feature.FeatureManager;
import com.hihonor.foldscreen.FoldDeviceUtils;
import com.hihonor.harassmentinterception.service.BlacklistCommonUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.appfeature.rcs.chatbot.db.ChatbotDatabase;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.SafeNumberParser;
import com.hihonor.mms.util.StatisticalHelper;
import com.hihonor.rcs.chatbot.entitiy.ChatbotCardItem;
import com.hihonor.rcs.chatbot.entitiy.RcsSingleCard;
import com.hihonor.rcs.chatbot.manager.ChatbotCacheManager;
import com.hihonor.rcs.chatbot.manager.ChatbotFileManager;
import com.hihonor.rcs.chatbot.menu.PersistentMenu;
import com.hihonor.rcs.chatbot.message.BotMessage;
import com.hihonor.rcs.chatbot.message.ChatbotAction;
import com.hihonor.rcs.chatbot.message.ClientMessage;
import com.hihonor.rcs.chatbot.message.richcard.CardMedia;
import com.hihonor.rcs.chatbot.message.richcard.Content;
import com.hihonor.rcs.chatbot.message.richcard.RichCardMessage;
import com.hihonor.rcs.chatbot.message.suggestions.BaseSuggestion;
import com.hihonor.rcs.chatbot.message.suggestions.Suggestion;
import com.hihonor.rcs.chatbot.message.suggestions.actions.Action;
import com.hihonor.rcs.chatbot.message.suggestions.actions.calendar.CreateCalendarEvent;
import com.hihonor.rcs.chatbot.message.suggestions.actions.dial.DialPhoneNumber;
import com.hihonor.rcs.chatbot.message.suggestions.actions.url.OpenUrl;
import com.hihonor.rcs.chatbot.ui.RcsChatbotDetailActivity;
import com.hihonor.rcs.chatbot.ui.RcsChatbotWebViewActivity;

import fileloader.ChooserHost;

import chatbot.ChatbotInfo;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.policy.PackageNames;

import org.json.JSONException;
import org.json.JSONObject;

import config.BuildFlags;

import rcs.RcsVersions;

import app.rcs3.FeatureFlags;

public class ChatbotUtils {
    /**
     * Sentinel that getEpochMilliTime returns when a time string is empty or cannot be parsed;
     * startCalendardAction checks for it.
     */
    private static final long INVALID_TIME = -1;

    /**
     * One hour in milliseconds (60 × 60 × 1000), used as the default length of a calendar event.
     */
    private static final long ONE_HOUR = 3600000;

    private static final String TAG = "ChatbotUtils";

    /**
     * Added to a negative byte to get its unsigned value in byteToHex, e.g. -1 + 256 = 255.
     */
    private static final int APPEND_VALUE = 256;

    public static final long DOUBLE_CLICK_DURATION = 800;

    /**
     * Lower-case hex digits indexed by the values 0 to 15, so byteToHex output stays lower-case
     * until getEncryValue upper-cases it.
     */
    private static final String[] HEX_ARRAY = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
            "a", "b", "c", "d", "e", "f"};

    private static final int HEX = 16;

    /**
     * Contact id given to every MmsMatchContact built from a chatbot, since these entries are not
     * backed by a contacts-provider row here.
     */
    private static final Long INVALID_CONTACT_ID = 0L;

    /**
     * Digest algorithm name requested from MessageDigest in getEncryValue.
     */
    private static final String ENCRY_METHOD = "SHA-256";

    /**
     * Number of bytes read per loop when copying the vCard stream.
     */
    private static final int READ_BYTE_SIZE = 512;

    /**
     * Separates width and height from the rest of an image cache key, as in "...&300&200".
     */
    private static final String SIZE_SPLIT = "&";

    /**
     * Separates url, number and flag inside cache keys, and follows "key" in getPreKey.
     */
    private static final String CACHE_KEY_SPLIT = "-";

    /**
     * 图片大小数组的长度
     */
    public static final int SIZE_ARRAY_LENGTH = 2;

    /**
     * 图片大小数组宽的下标
     */
    private static final int SIZE_ARRAY_WIDTH_INDEX = 0;

    /**
     * 图片大小数组高的下标
     */
    private static final int SIZE_ARRAY_HEIGHT_INDEX = 1;

    /**
     * Matches the text after the first colon up to the last "@" (the .* is greedy), so
     * "sip:abc@host" yields "abc"; getNumber relies on this.
     */
    private static final String REGX_CHATBOT_SERVICE_ID = "(?<=:).* ?(?=@)";

    /**
     * Compiled once and shared; a new Matcher is created for each call.
     */
    private static final Pattern PATTERN_CHATBOT_SERVICE_ID =
            Pattern.compile(REGX_CHATBOT_SERVICE_ID);

    /**
     * 机器人thread会话的抄送人个数
     */
    public static final int CHATBOT_RECIPIENTS_SIZE = 1;

    /**
     * 共享设备信息值
     */
    public static final int SHARE_DEVICE_INFO = 1;

    /**
     * 共享地址信息值
     */
    public static final int SHARE_LOCATION_INFO = 2;

    /**
     * 打开链接时,调用系统浏览器
     */
    public static final String OPEN_URI_BY_BROWSER = "browser";

    /**
     * 打开链接时, 调用app内置webview
     */
    public static final String OPEN_URI_BY_WEBVIEW = "webview";

    /**
     * Private so the class is used only through its static methods.
     */
    private ChatbotUtils() {

    }

    /**
     * Concatenates the two-character hex of each byte in order, so a 32-byte SHA-256 digest gives
     * 64 characters and an empty array gives "".
     */
    private static String byteArrayToHex(byte[] byteArray) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            sb.append(byteToHex(byteArray[i]));
        }
        return sb.toString();
    }

    /**
     * Converts a signed byte to two hex digits: -1 becomes 255 and then "ff", while 10 stays 10
     * and gives "0a" because the high digit 0 is kept.
     */
    private static String byteToHex(byte b) {
        int n = b;
        if (n < 0) {
            n = APPEND_VALUE + n;
        }
        int highDigit = n / HEX;
        int lowDigit = n % HEX;
        return HEX_ARRAY[highDigit] + HEX_ARRAY[lowDigit];
    }

    /**
     * 机器人转换成联系人格式
     *
     * @param items
     *            机器人列表
     * @param searchKey
     *            查询条件
     * @return MatchContact
     */
    public static Optional<List<MmsMatchContact>> changeChatbotToMatchContact(List<ChatbotInfo> items,
            String searchKey) {
        // Null or empty input gives an empty Optional; otherwise the Optional is present, and its
        // list can still be empty when every item is null.
        if (items == null || items.size() == 0) {
            return Optional.empty();
        }
        List<MmsMatchContact> contactList = new ArrayList<>();
        for (ChatbotInfo item : items) {
            if (item == null) {
                continue;
            }
            MmsMatchContact matchContact = new MmsMatchContact(item.getLabel(),
                    item.getKey(), INVALID_CONTACT_ID);
            // Items whose label contains searchKey (case-sensitive) get type 40; the others keep
            // whatever type MmsMatchContact starts with and are still added.
            if (!TextUtils.isEmpty(item.getLabel()) && item.getLabel().contains(searchKey)) {
                matchContact.setType(40);
            }
            contactList.add(matchContact);
        }
        return Optional.ofNullable(contactList);
    }

    /**
     * Serializes with a default Gson, which leaves null fields out of the JSON.
     */
    public static String clientMessageToJson(ClientMessage message) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(message);
    }

    public static boolean copyVcardToLocal(final Context context,
            ArrayList<Uri> contactUris) {
        if (context == null || contactUris == null || contactUris.size() == 0) {
            return false;
        }
        List<Uri> contactUri = contactUris;
        // The lookup keys of all contacts are joined with ':' and URI-encoded into one multi-vCard
        // URI, so a single stream returns every selected contact; a contact whose lookup fails
        // adds an empty segment, e.g. "k1::k3".
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_MULTI_VCARD_URI,
                Uri.encode(getSelectedItemLookupIds(context, contactUri).toString()));
        FileOutputStream os = null;
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            // The private file is opened in append mode, so each call adds to whatever an earlier
            // call left in vcard_temp.vcf instead of replacing it.
            os = context.openFileOutput("vcard_temp.vcf",
                    Context.MODE_PRIVATE | Context.MODE_APPEND);
            // openInputStream can return null, which ends the copy with false; an output file
            // opened just before is still closed in finally.
            if (is == null || os == null) {
                CspLog.error(TAG, "is == null || os == null");
                return false;
            }
            int count;
            byte[] buffer = new byte[READ_BYTE_SIZE];
            // InputStream.read returns -1 at end of stream, which ends the loop; each chunk is
            // written with its actual count.
            while ((count = is.read(buffer)) >= 0) {
                os.write(buffer, 0, count);
            }
            // True means the whole stream was copied; open or read failures return false, and both
            // streams are closed in finally on every path.
            return true;
        } catch (FileNotFoundException ex) {
            CspLog.error(TAG, "copyVcardToLocal:file exception occurred.");
            return false;
        } catch (IOException ex) {
            CspLog.error(TAG, "copyVcardToLocal:io exception occurred.");
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    CspLog.error(TAG, "copyVcardToLocal:close input io exception occurred.");
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                    CspLog.error(TAG, "handleAddMultiVcard:close output io exception occurred.");
                }
            }
        }
    }

    /**
     * Text composition takes precedence over recording; when neither is set only a debug line is
     * logged, and true is returned in every case.
     */
    private static boolean doComposeAction(ChatbotAction action, Action suggestedAction) {
        if (suggestedAction.getComposeAction().getComposeTextMessage() != null) {
            action.onComposeText(suggestedAction.getComposeAction().getComposeTextMessage());
        } else if (suggestedAction.getComposeAction().getComposeRecordingMessage() != null) {
            action.onComposeRecording(
                    suggestedAction.getComposeAction().getComposeRecordingMessage());
        } else {
            CspLog.debug(TAG, "compose action text is null");
        }
        return true;
    }

    /**
     * Showing a location takes precedence over requesting a location push; both callbacks receive
     * the whole suggestion, not the map action.
     */
    private static void doMapAction(Suggestion senseSuggestion, ChatbotAction action,
            Action suggestedAction) {
        if (suggestedAction.getMapAction().getShowLocation() != null) {
            action.onShowLocation(senseSuggestion);
        } else if (suggestedAction.getMapAction().getRequestLocationPush() != null) {
            action.onSendLocation(senseSuggestion);
        } else {
            CspLog.debug(TAG, "map action location is null");
        }
    }

    /**
     * Returns the LOOKUP_KEY string of the first row for the given contact URI, not a number; no
     * row, a null cursor or a caught query exception gives "". try-with-resources closes the
     * cursor on every path.
     */
    private static String formatUriToLong(final Context context, Uri lookupUri) {
        try (Cursor cursor = context.getContentResolver().query(lookupUri,
                new String[] {ContactsContract.Contacts.LOOKUP_KEY}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            CspLog.error(TAG, "formatUriToLong query exception");
        }
        return "";
    }

    /**
     * Key layout is url-number-true for thumbnails and url-number otherwise, followed by
     * &width&height only when loadSize has exactly two entries; e.g. ("u", 1, false, {300, 200})
     * gives "u-1&300&200", and with isThumbnail true it gives "u-1-true&300&200".
     */
    private static String getCardBitmapFromMemCacheKey(String url, int number, boolean isThumbnail,
            int[] loadSize) {
        StringBuilder sb = new StringBuilder();
        if (isThumbnail) {
            sb.append(url);
            sb.append(CACHE_KEY_SPLIT);
            sb.append(number);
            sb.append(CACHE_KEY_SPLIT);
            sb.append(isThumbnail);
        } else {
            sb.append(url);
            sb.append(CACHE_KEY_SPLIT);
            sb.append(number);
        }
        if (loadSize != null && loadSize.length == SIZE_ARRAY_LENGTH) {
            sb.append(SIZE_SPLIT);
            sb.append(loadSize[0]);
            sb.append(SIZE_SPLIT);
            sb.append(loadSize[1]);
        }
        return sb.toString();
    }

    /**
     * 获取图片大小
     *
     * @param cacheKey
     *            cachekey
     * @return 图片大小
     */
    public static Optional<int[]> getCardBitmapSize(String cacheKey) {
        if (TextUtils.isEmpty(cacheKey)) {
            return Optional.empty();
        }
        // A key that lacks either separator cannot carry a size, so the result is empty.
        if (cacheKey.indexOf(CACHE_KEY_SPLIT) == -1 || cacheKey.indexOf(SIZE_SPLIT) == -1) {
            return Optional.empty();
        }
        try {
            // The size is read from the last two '&'-separated fields, so a URL that itself
            // contains '&' still works: for "u?a=1&b=2-1&300&200" the last '&' precedes "200" and
            // the one before it precedes "300", giving {300, 200}.
            int lastSplitSizeIndex = cacheKey.lastIndexOf(SIZE_SPLIT);
            // 从倒数第二个分隔符之后截取宽高
            String resultCacheKey = cacheKey.substring(cacheKey.lastIndexOf(SIZE_SPLIT,
                    lastSplitSizeIndex - 1) + 1);
            // With only one '&', the inner lastIndexOf returns -1, so the substring starts at 0
            // and covers the whole key; e.g. "u-1&300" splits into "u-1" and "300", and the width
            // is whatever SafeNumberParser returns for "u-1".
            if (TextUtils.isEmpty(resultCacheKey) || resultCacheKey.indexOf(SIZE_SPLIT) == -1) {
                return Optional.empty();
            }
            String[] sizes = resultCacheKey.split(SIZE_SPLIT);
            if (sizes.length != SIZE_ARRAY_LENGTH) {
                return Optional.empty();
            }
            // Each side is parsed with 0 passed as the fallback argument, plus this method's name
            // and a per-field label.
            return Optional.ofNullable(new int[]{
                    SafeNumberParser.parseInt(
                            sizes[SIZE_ARRAY_WIDTH_INDEX], 0, "getCardBitmapSize", "getWidth"),
                    SafeNumberParser.parseInt(
                            sizes[SIZE_ARRAY_HEIGHT_INDEX], 0, "getCardBitmapSize", "getHeight")});
        } catch (IndexOutOfBoundsException ex) {
            CspLog.debug(TAG, "getCardBitmapSize failed");
            return Optional.empty();
        }
    }

    /**
     * Builds the key a card bitmap is cached under, with number 1 and the card's display size:
     * single cards use the orientation-dependent media width, other cards the vertical single-card
     * maximum, and height comes from getMediaHeight. Resources are read from the MmsApp
     * application context.
     */
    public static String getCardCacheKey(ChatbotCardItem cardItem, boolean isThumbnail) {
        if (cardItem == null) {
            return "";
        }
        Context context = MmsApp.getApplication().getApplicationContext();
        String cardUrl = isThumbnail
                ? cardItem.getThumbnailDownloadUrl() : cardItem.getDownloadUrl();
        int height = getMediaHeight(cardItem.getHeight(), cardItem.isSingleHoriztal());
        int[] size = new int[SIZE_ARRAY_LENGTH];
        size[SIZE_ARRAY_WIDTH_INDEX] = cardItem.isSingleCard()
                ? getMediaWidth(context, cardItem.isSingleHoriztal())
                : (int) context.getResources().getDimension(R.dimen.chatbot_vert_single_max_width);
        size[SIZE_ARRAY_HEIGHT_INDEX] = height;
        // Because number is fixed at 1 and the size has two entries, a non-thumbnail key built
        // here equals getLoadImageKey(url, size) for the same URL and size.
        return getCardBitmapFromMemCacheKey(cardUrl, 1, isThumbnail, size);
    }

    /**
     * e.g. msgId 42, isTop true and number 3 give "key-42-true-3".
     */
    public static String getCardItemHeightKey(long msgId, boolean isTop, int number) {
        return getPreKey(msgId) + CACHE_KEY_SPLIT + isTop + CACHE_KEY_SPLIT + number;
    }

    public static ChatbotInfo getChatbot(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        String number = address;
        ChatbotInfo info;
        // Service ids are looked up as given; any other address is treated as an SMS number.
        if (isChatbotServiceId(address)) {
            info = ChatbotCacheManager.getWithServiceId(address);
        } else {
            // Spaces are removed, and a leading "+86" is dropped only when something follows it,
            // so "+86 123 456" is looked up as "123456" while "+86" alone stays as is.
            number = number.replaceAll(" ", "");
            if (number.startsWith("+86")
                    && number.length() > 3) {
                number = number.substring(3);
            }
            info = ChatbotCacheManager.getBySmsAddress(number);
        }
        // When no cached record exists for a service id, a placeholder with key and category both
        // set to the address is returned, so every address that isChatbotServiceId accepts gets a
        // non-null result. An SMS number with no record ends here as null, unless removing spaces
        // turned it into a service id.
        if (info == null && isChatbotServiceId(number)) {
            info = new ChatbotInfo();
            info.setKey(number);
            info.setCategory(number);
        }
        return info;
    }

    /**
     * Only service ids are mapped, and the chatbot's description is preferred over its note as the
     * number to call; the address itself is the fallback at every step.
     */
    public static String getChatbotCallNumber(String defaultAddress) {
        if (TextUtils.isEmpty(defaultAddress) || !isChatbotServiceId(defaultAddress)) {
            return defaultAddress;
        }
        ChatbotInfo info = getChatbot(defaultAddress);
        if (info == null) {
            return defaultAddress;
        }
        if (!TextUtils.isEmpty(info.getDescription())) {
            return info.getDescription();
        }
        if (!TextUtils.isEmpty(info.getNote())) {
            return info.getNote();
        }
        return defaultAddress;
    }

    /**
     * 此方法主要用于rcs卡片消息转换成卡片item
     *
     * @param content
     *            content对象
     * @param id
     *            msg id
     * @param threadId
     *            thread id
     * @param info
     *            ChooserHost
     * @param record
     *            RcsSingleCard
     * @return ChatbotCardItem
     */
    public static ChatbotCardItem getChatbotCardItemFromContent(Content content, long id,
            long threadId, ChooserHost info, RcsSingleCard record) {
        // A new item is returned in every case: empty for null content, and with only ids,
        // suggestions, title and description for null media.
        ChatbotCardItem chatbotCardItem = new ChatbotCardItem();
        if (content == null) {
            return chatbotCardItem;
        }
        chatbotCardItem.setMsgId(id);
        chatbotCardItem.setThreadId(threadId);
        chatbotCardItem.setSuggestions(content.getSuggestions());
        chatbotCardItem.setTitle(content.getTitle());
        chatbotCardItem.setDescription(content.getDescription());
        CardMedia media = content.getMedia();
        if (media == null) {
            return chatbotCardItem;
        }
        chatbotCardItem.setHeight(media.getHeight());
        chatbotCardItem.setDownloadUrl(media.getMediaUrl());
        chatbotCardItem.setContentType(media.getMediaContentType());
        chatbotCardItem.setThumbnailDownloadUrl(media.getThumbnailUrl());
        chatbotCardItem.setThumbContentType(media.getThumbnailContentType());
        // Local paths for the full media and the thumbnail both come from ChatbotFileManager, with
        // the last argument false for media and true for the thumbnail.
        String localDir = ChatbotFileManager.getInstance().getFilePathFromDir(
                media.getMediaUrl(),
                media.getMediaContentType(), false);
        String thumbnailLocal = ChatbotFileManager.getInstance().
                getFilePathFromDir(media.getThumbnailUrl(),
                media.getThumbnailContentType(),
                true);
        chatbotCardItem.setSaveLocalPath(localDir);
        chatbotCardItem.setSaveLocalThumbPath(thumbnailLocal);
        chatbotCardItem.setFileSize(media.getMediaFileSize());
        // A non-null RcsSingleCard marks the item as a single card; horizontal orientation also
        // needs that record.
        chatbotCardItem.setIsSingleCard(record != null);
        chatbotCardItem.setIsSingleHoriztal(record != null
                && record.isHorizntalOrientation());
        // 卡片图片资源和缩略图资源从缓存拿
        if (info != null) {
            // The cache keys must be built after the height, single-card and orientation fields
            // above are set, because getCardCacheKey derives width and height from them. The
            // thumbnail is looked up first, and a cached full image found next is written through
            // the same setter and takes its place.
            Bitmap bitmap = info.getBitmap(getCardCacheKey(chatbotCardItem, true));
            if (bitmap != null && !bitmap.isRecycled()) {
                chatbotCardItem.setThumbnailIcon(bitmap);
            }
            bitmap = info.getBitmap(getCardCacheKey(chatbotCardItem, false));
            if (bitmap != null && !bitmap.isRecycled()) {
                chatbotCardItem.setThumbnailIcon(bitmap);
            }
        }
        return chatbotCardItem;
    }

    /**
     * 获取机器人的默认头像
     *
     * @param info 机器人
     * @return 头像
     */
    public static Optional<Drawable> getChatbotDefaultDrawable(ChatbotInfo info) {
        if (info == null) {
            return Optional.empty();
        }
        // The contact's number is the id part that getNumber extracts, e.g. "abc" for
        // "sip:abc@host", while the full key is kept as the origin number; the avatar then comes
        // from MessagingNotification.getAvatarDrawable.
        Contact temp = Contact.getChatbotContact(ChatbotUtils.getNumber(info.getKey()),
                info.getLabel());
        temp.setOriginNumber(info.getKey());
        Drawable drawable = MessagingNotification.getAvatarDrawable(MmsApp.getApplication(),
                temp, null, false);
        return Optional.ofNullable(drawable);
    }

    /**
     * Rewrites the PDU's sender in place to the chatbot key when the sender maps to a chatbot with
     * a non-empty key; otherwise the same PDU comes back unchanged, as it does for null input or a
     * null sender.
     */
    public static GenericPdu getChatbotFormatPdu(GenericPdu pdu) {
        if (pdu == null || pdu.getFrom() == null) {
            return pdu;
        }
        ChatbotInfo info = getChatbot(pdu.getFrom().getString());
        if (info != null && !TextUtils.isEmpty(info.getKey())) {
            EncodedStringValue[] encodedValues = EncodedStringValue
                    .encodeStrings(new String[]{info.getKey()});
            if (encodedValues != null && encodedValues.length == 1) {
                pdu.setFrom(encodedValues[0]);
            }
        }
        return pdu;
    }

    /**
     * Returns the chatbot label for service-id numbers that resolve to a record with a label; in
     * every other case the given key is returned as the display name.
     */
    public static String getChatbotName(String number, String key) {
        if (TextUtils.isEmpty(number)) {
            return key;
        }
        if (!isChatbotServiceId(number)) {
            return key;
        }
        ChatbotInfo info = getChatbot(number);
        if (info == null || TextUtils.isEmpty(info.getLabel())) {
            return key;
        }
        return info.getLabel();
    }

    /**
     * Through getChatbot, a service id always comes back as its record's key, which for a
     * placeholder is the address itself; an SMS number with a cached record is replaced by that
     * record's key, and any other address is returned as given.
     */
    public static String getChatbotRecipient(String address) {
        if (TextUtils.isEmpty(address)) {
            return address;
        }
        ChatbotInfo info = getChatbot(address);
        if (info != null) {
            return info.getKey();
        }
        return address;
    }

    /**
     * Only a one-element list is mapped, into a new list that holds the chatbot key; lists of
     * other sizes, null, or an address with no match are returned as the same object.
     */
    public static ArrayList<String> getChatbotRecipientList(ArrayList<String> list) {
        if (list != null && list.size() == 1) {
            ChatbotInfo info = getChatbot(list.get(0));
            ArrayList<String> tempList = new ArrayList<>();
            if (info != null) {
                tempList.add(info.getKey());
                return tempList;
            }
            return list;
        }
        return list;
    }

    /**
     * Same rule as getChatbotRecipientList, for a set: a single element is replaced by a new set
     * holding the chatbot key, and anything else is returned unchanged.
     */
    public static HashSet<String> getChatbotRecipientSet(HashSet<String> hashSet) {
        if (hashSet != null && hashSet.size() == 1) {
            Iterator<String> iterator = hashSet.iterator();
            if (iterator != null) {
                ChatbotInfo info = getChatbot(iterator.next());
                HashSet<String> ret = new HashSet<String>();
                if (info != null) {
                    ret.add(info.getKey());
                    return ret;
                }
                return hashSet;
            }
        }
        return hashSet;
    }

    /**
     * Only requests with exactly one recipient are considered; the To field is replaced in place
     * by the chatbot's note when that recipient resolves to a chatbot with a non-empty note.
     */
    public static SendReq getChatbotSendReq(SendReq request) {
        if (request == null || request.getTo() == null || request.getTo().length != 1) {
            return request;
        }
        EncodedStringValue[] to = request.getTo();
        if (to == null) {
            return request;
        }
        ChatbotInfo info = getChatbot(to[0].getString());
        if (info != null && !TextUtils.isEmpty(info.getNote())) {
            request.setTo(
                    EncodedStringValue.encodeStrings(new String[]{info.getNote()}));
        }
        return request;
    }

    /**
     * Returns an unstarted Matcher; callers must call find() before reading groups.
     */
    public static Matcher getChatbotServiceIdMatcher(String address) {
        return PATTERN_CHATBOT_SERVICE_ID.matcher(address);
    }

    /**
     * Maps an address to the chatbot's note when one is recorded; every other case returns the
     * input.
     */
    public static String getChatbotSmsNumber(String defaultNumber) {
        if (TextUtils.isEmpty(defaultNumber)) {
            return defaultNumber;
        }
        ChatbotInfo chatbot = getChatbot(defaultNumber);
        if (chatbot != null && !TextUtils.isEmpty(chatbot.getNote())) {
            return chatbot.getNote();
        }
        return defaultNumber;
    }

    /**
     * 处理rcs会话获取的snippet值，可能为富媒体消息，或者client消息
     *
     * @param context
     *            Context
     * @param textSnippet
     *            String
     * @return message
     */
    public static String getChatbotSnippet(Context context, String textSnippet) {
        // Bot-message parsing is tried first; parseBotMessage returns an object for most JSON
        // object text, so the check on getMessage is what decides whether this is a rich card.
        if (!TextUtils.isEmpty(textSnippet) && context != null) {
            BotMessage botMessage = ChatbotUtils.parseBotMessage(textSnippet);
            if (botMessage != null && botMessage.getMessage() != null) {
                if (botMessage.getMessage() != null) {
                    String title = null;
                    String description = null;
                    // 处理单卡副标题
                    if (botMessage.getMessage().getGeneralPurposeCard() != null) {
                        // A single card supplies title and description from its own content; for a
                        // carousel the first card's content is used, and an empty carousel leaves
                        // both null.
                        title = getContentTitle(botMessage.getMessage()
                                .getGeneralPurposeCard().getContent()).orElse(null);
                        description = getContentDescription(botMessage.getMessage()
                                .getGeneralPurposeCard().getContent()).orElse(null);
                    } else if (botMessage.getMessage().getGeneralPurposeCardCarousel() != null
                            && botMessage.getMessage().getGeneralPurposeCardCarousel()
                            .getContent().length > 0) {
                        title = getContentTitle(botMessage.getMessage()
                                .getGeneralPurposeCardCarousel().getContent()[0]).orElse(null);
                        description = getContentDescription(botMessage.getMessage()
                                .getGeneralPurposeCardCarousel().getContent()[0]).orElse(null);
                    }
                    // Produces "[title]description", e.g. "[Sale]50% off"; blank parts are
                    // dropped, and when both are blank the empty result falls through to the
                    // localized rich-media placeholder below.
                    textSnippet = getFormatText(title, description).orElse(null);
                }
                if (textSnippet == null || textSnippet.isEmpty()) {
                    textSnippet = context.getResources()
                            .getString(R.string.rcs_rich_media_card_file);
                }
                return textSnippet;
            }
            // When the text is not a rich card, a client reply's display text replaces the
            // snippet; otherwise the input is returned unchanged, as it also is when context is
            // null.
            ClientMessage mClientMessageIn = ChatbotUtils.parseClientMessage(textSnippet);
            if (mClientMessageIn != null && mClientMessageIn.getResponse() != null
                    && mClientMessageIn.getResponse().getReply() != null) {
                textSnippet = mClientMessageIn.getResponse().getReply().getDisplayText();
                return textSnippet;
            }
        }
        return textSnippet;
    }

    /**
     * 获取client消息的显示内容，不是client消息则返回原值
     *
     * @param textSnippet
     *            String
     * @return message
     */
    public static String getClientMessageBody(String textSnippet) {
        // Unlike getDisplayText, a present reply replaces the snippet even when its display text
        // is null or empty.
        ClientMessage mClientMessageIn = ChatbotUtils.parseClientMessage(textSnippet);
        if (mClientMessageIn != null && mClientMessageIn.getResponse() != null
                && mClientMessageIn.getResponse().getReply() != null) {
            textSnippet = mClientMessageIn.getResponse().getReply().getDisplayText();
        }
        return textSnippet;
    }

    /**
     * Present only when content exists and has a description; getContentTitle follows the same
     * rule for the title.
     */
    private static Optional<String> getContentDescription(Content content) {
        if (content != null) {
            return Optional.ofNullable(content.getDescription());
        }
        return Optional.empty();
    }

    private static Optional<String> getContentTitle(Content content) {
        if (content != null) {
            return Optional.ofNullable(content.getTitle());
        }
        return Optional.empty();
    }

    /**
     * 获取会话中唯一的chatbot联系人
     *
     * @param recipients
     *            当前thread recipients
     * @return chatbot信息
     */
    public static Optional<ChatbotInfo> getConversationChatbot(Recipients recipients) {
        // Returns empty when the chatbot feature reports disabled and not enabled. Only threads
        // with exactly one recipient that is a service id are looked up, and getChatbot then
        // supplies a record or a placeholder.
        if (FeatureFlags.isChatbotDisabled() && !FeatureFlags.isChatbotEnabled()) {
            return Optional.empty();
        }
        if (recipients == null || recipients.getNumbers() == null
                || recipients.getNumbers().length != 1) {
            return Optional.empty();
        }
        String address = recipients.getNumbers()[0];
        if (!isChatbotServiceId(address)) {
            return Optional.empty();
        }
        return Optional.ofNullable(getChatbot(address));
    }

    /**
     * 传入textSnippet，返回client消息的显示内容，不是client消息就返回原值
     *
     * @param textSnippet
     *            旧的textsnippet值
     * @return 显示字符串
     */
    public static String getDisplayText(String textSnippet) {
        // Only a non-empty display text from a client reply replaces the snippet; empty input,
        // non-client text and empty replies all return the input.
        if (TextUtils.isEmpty(textSnippet)) {
            return textSnippet;
        }
        ClientMessage clientMessageIn = parseClientMessage(textSnippet);
        if (clientMessageIn != null && clientMessageIn.getResponse() != null) {
            BaseSuggestion baseSuggestion = clientMessageIn.getResponse().getReply();
            if (baseSuggestion != null) {
                if (!TextUtils.isEmpty(baseSuggestion.getDisplayText())) {
                    return baseSuggestion.getDisplayText();
                }
            }
        }
        return textSnippet;
    }

    /**
     * The key is the URL, "-", then the flag, e.g. "u-true" for a thumbnail; an empty or null URL
     * is returned as given.
     */
    public static String getDownloadingKey(String downloadUrl, boolean isThumbnail) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return downloadUrl;
        }
        StringBuilder builder = new StringBuilder(downloadUrl);
        builder.append(CACHE_KEY_SPLIT);
        builder.append(isThumbnail);
        return builder.toString();
    }

    /**
     * Returns the SHA-256 digest of the UTF-8 bytes as 64 upper-case hex characters; empty input
     * or a caught digest or encoding exception gives "".
     */
    public static String getEncryValue(String encry) {
        String result = "";
        if (TextUtils.isEmpty(encry)) {
            return result;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(ENCRY_METHOD);
            byte[] bytes = messageDigest.digest(encry.getBytes("UTF-8"));
            String value = byteArrayToHex(bytes);
            result = value.toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            CspLog.debug(TAG, "getEncryValue nosuch error");
        } catch (UnsupportedEncodingException e) {
            CspLog.debug(TAG, "getEncryValue unsupport error");
        }
        return result;
    }

    /**
     * 获取系统的毫秒时间
     *
     * @param eventTime
     *            String
     * @return long
     */
    private static long getEpochMilliTime(String eventTime) {
        // Parses with Instant.parse, which expects an ISO-8601 instant such as text ending in 'Z';
        // empty text or any parse or runtime failure yields INVALID_TIME.
        if (TextUtils.isEmpty(eventTime)) {
            CspLog.info(TAG, "CreateCalendarEvent getEpochMilliTime eventTime is empty");
            return INVALID_TIME;
        }
        long epochMilli = INVALID_TIME;
        try {
            Instant mInstant = Instant.parse(eventTime);
            if (mInstant != null) {
                epochMilli = mInstant.toEpochMilli();
            }
        } catch (DateTimeParseException e) {
            CspLog.info(TAG, "CreateCalendarEvent parse eventTime DateTimeParseException");
        } catch (RuntimeException parseException) {
            CspLog.info(TAG, "CreateCalendarEvent parse eventTime RuntimeException");
        }
        return epochMilli;
    }

    /**
     * 格式化消息显示
     *
     * @param title
     *            主标题
     * @param description
     *            副标题
     * @return 格式化之后的内容
     */
    private static Optional<String> getFormatText(String title, String description) {
        // Parts are tested after trimming but appended untrimmed; the result is always present,
        // possibly as an empty string, so callers must check for emptiness themselves.
        StringBuilder builder = new StringBuilder();
        if (title != null && !TextUtils.isEmpty(title.trim())) {
            builder.append("[" + title + "]");
        }
        if (description != null && !TextUtils.isEmpty(description.trim())) {
            builder.append(description);
        }
        return Optional.ofNullable(builder.toString());
    }

    /**
     * Maps the card height name, case-insensitively, to a horizontal-card dimension; empty or
     * unknown names fall back to the medium height.
     */
    private static int getHorizntalMediaHeight(String height) {
        Context context = MmsApp.getApplication().getApplicationContext();
        if (TextUtils.isEmpty(height)) {
            return (int) context.getResources().getDimension(R.dimen.chatbot_hori_media_medium_height);
        }
        if (height.equalsIgnoreCase("SHORT_HEIGHT")) {
            return (int) context.getResources().getDimension(R.dimen.chatbot_hori_media_short_height);
        }
        if (height.equalsIgnoreCase("MEDIUM_HEIGHT")) {
            return (int) context.getResources().getDimension(R.dimen.chatbot_hori_media_medium_height);
        }
        if (height.equalsIgnoreCase("TALL_HEIGHT")) {
            return (int) context.getResources().getDimension(R.dimen.chatbot_hori_media_tall_height);
        }
        return (int) context.getResources().getDimension(R.dimen.chatbot_hori_media_medium_height);
    }

    /**
     * 获取加载图片key
     *
     * @param url
     *            url
     * @param loadSize
     *            loadSize
     * @return 主key
     */
    public static Optional<String> getLoadImageKey(String url, int[] loadSize) {
        if (TextUtils.isEmpty(url) || loadSize == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(
                getCardBitmapFromMemCacheKey(url, 1, false, loadSize));
    }

    /**
     * 最大的容器宽度
     *
     * @param context
     *            Context
     * @param isMms
     *            是否是Mms
     * @return 宽度
     */
    public static int getMaxSingleCardWidth(Context context, boolean isMms) {
        // A null context falls back to the application context.
        if (context == null) {
            context = MmsApp.getApplication().getApplicationContext();
        }
        // 屏幕可用宽度
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (!BuildFlags.isHideAvatar || MmsConfig.isEnabled) {
            // margin_m is given back only with the avatar, as MessageSizeUtils.getMaxBubbleWidth does.
            screenWidth -= (int) context.getResources()
                    .getDimension(R.dimen.message_pop_avatar_width_sum)
                    - (int) context.getResources().getDimension(R.dimen.margin_m);
        }
        // In MMS mode the checkbox column width is also taken from the available width.
        if (isMms) {
            screenWidth -= (int) context.getResources()
                    .getDimension(R.dimen.checkbox_wapper_width);
        }
        int standardMaxWidth = (int) context.getResources()
                .getDimension(R.dimen.chatbot_vert_single_max_width);
        int width = screenWidth;
        // The available width is used when it is narrower than the standard maximum; otherwise the
        // standard maximum is used, less the checkbox width in MMS mode. E.g. available 1000,
        // maximum 800, checkbox 60 gives 740 for MMS and 800 otherwise, and available 700 gives
        // 700 either way.
        if (standardMaxWidth <= screenWidth) {
            if (isMms) {
                width = standardMaxWidth - (int) context.getResources()
                        .getDimension(R.dimen.checkbox_wapper_width);
            } else {
                width = standardMaxWidth;
            }
        }
        return width;
    }

    /**
     * 媒体高度
     *
     * @param height
     *            Height
     * @param isHorizntal
     *            boolean
     * @return 高度
     */
    public static int getMediaHeight(String height, boolean isHorizntal) {
        // Horizontal cards use their own table; vertical cards map SHORT, MEDIUM and TALL
        // case-insensitively and use chatbot_media_height for empty or unknown names.
        Context context = MmsApp.getApplication().getApplicationContext();
        if (isHorizntal) {
            return getHorizntalMediaHeight(height);
        }
        if (TextUtils.isEmpty(height)) {
            return (int) context.getResources().getDimension(R.dimen.chatbot_media_height);
        }
        if (height.equalsIgnoreCase("SHORT_HEIGHT")) {
            return (int) context.getResources().getDimension(R.dimen.chatbot_media_short_height);
        }
        if (height.equalsIgnoreCase("MEDIUM_HEIGHT")) {
            return (int) context.getResources().getDimension(R.dimen.chatbot_media_medium_height);
        }
        if (height.equalsIgnoreCase("TALL_HEIGHT")) {
            return (int) context.getResources().getDimension(R.dimen.chatbot_media_tall_height);
        }
        return (int) context.getResources().getDimension(R.dimen.chatbot_media_height);
    }

    /**
     * Returns 0 for a null context; otherwise the vertical single-card maximum or the horizontal
     * media width, as whole pixels cut down from the dimension value.
     */
    public static int getMediaWidth(Context context, boolean isHorizntal) {
        if (context == null) {
            return 0;
        }
        int width;
        if (!isHorizntal) {
            width =
                    (int) context.getResources().getDimension(R.dimen.chatbot_vert_single_max_width);
        } else {
            width =
                    (int) context.getResources().getDimension(R.dimen.horizontal_card_media_width);
        }
        return width;
    }

    /**
     * Extracts the part between the first colon and the last "@", e.g. "abc" from "sip:abc@host";
     * empty or null keys are returned as given, and keys without that shape give "".
     */
    public static String getNumber(String key) {
        if (TextUtils.isEmpty(key)) {
            return key;
        }
        Matcher matcher = getChatbotServiceIdMatcher(key);
        if (matcher != null && matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }

    /**
     * e.g. msgId 42 gives "key-42", the prefix that getCardItemHeightKey extends.
     */
    public static String getPreKey(long msgId) {
        return "key" + CACHE_KEY_SPLIT + msgId;
    }

    /**
     * Reads the height of the current window bounds from the WindowManager; returns 0 when the
     * service is not a WindowManager.
     */
    public static int getScreenHeight() {
        Object windowService = MmsApp.getApplication().getSystemService(Context.WINDOW_SERVICE);
        if (windowService == null || !(windowService instanceof WindowManager)) {
            return 0;
        }
        WindowManager window = (WindowManager) windowService;
        return window.getCurrentWindowMetrics().getBounds().height();
    }

    /**
     * Same as getScreenHeight, but returns the width.
     */
    public static int getScreenWidth() {
        Object windowService = MmsApp.getApplication().getSystemService(Context.WINDOW_SERVICE);
        if (windowService == null || !(windowService instanceof WindowManager)) {
            return 0;
        }
        WindowManager window = (WindowManager) windowService;
        return window.getCurrentWindowMetrics().getBounds().width();
    }

    /**
     * Joins each URI's lookup key with ':' in list order, e.g. three URIs give "k1:k2:k3"; one
     * provider query is made per URI.
     */
    private static StringBuilder getSelectedItemLookupIds(final Context context, List<Uri> uris) {
        final int count = uris.size();
        StringBuilder lookupIds = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i != 0) {
                lookupIds.append(':');
            }
            lookupIds.append(formatUriToLong(context, uris.get(i)));
        }
        return lookupIds;
    }

    /**
     * Disabling anonymization takes precedence over enabling displayed notifications; each
     * callback gets its own sub-object from the settings action.
     */
    private static void gotoSettingAction(ChatbotAction action, Action suggestedAction) {
        if (suggestedAction.getSettingsAction().getDisableAnonymization() != null) {
            action.onDisableAnonymization(suggestedAction.getSettingsAction()
                    .getDisableAnonymization());
        } else if (suggestedAction.getSettingsAction().getEnableDisplayedNotifications() != null) {
            action.onEnableDisplayedNotifications(suggestedAction.getSettingsAction()
                    .getEnableDisplayedNotifications());
        } else {
            CspLog.debug(TAG, "settings action is null");
        }
    }

    /**
     * The lookup and insert run later on the handler from MainHandler.getHandler(), not in the
     * caller; only a service id missing from the background database gets a new record, holding
     * just its key.
     */
    public static void insertChatbot(final String serviceId) {
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ChatbotInfo info =
                        FeatureManager.getBackgroundMaapDatabase()
                                .getChatbotFromServiceId(serviceId);
                if (info == null) {
                    info = new ChatbotInfo();
                    info.setKey(serviceId);
                    long count = ChatbotDatabase.getInstance().insertOrUpdateChatbot(info);
                    CspLog.info(TAG, "insertChatbot, count=" + count);
                }
            }
        });
    }

    /**
     * Treats the stored share value as a bit mask where SHARE_DEVICE_INFO is 1 and
     * SHARE_LOCATION_INFO is 2: a stored 3 allows both, while a stored 2 checked against 1 gives 2
     * & 1 = 0 and so false.
     */
    public static boolean isAllowShare(String number, int device) {
        int result = FeatureManager.getBackgroundMaapDatabase().getChatbotShareValues(number);
        return (result & device) == device;
    }

    /**
     * parseBotMessage returns a BotMessage for most text that JSONObject accepts, including
     * objects with none of its keys, so nearly every JSON object yields true at the first check;
     * text that is not a JSON object gives false from both parsers.
     */
    public static boolean isChatbotJsonMessage(String textSnippet) {
        if (TextUtils.isEmpty(textSnippet)) {
            return false;
        }
        BotMessage botMessage = parseBotMessage(textSnippet);
        if (botMessage != null) {
            return true;
        }
        ClientMessage mClientMessageIn = parseClientMessage(textSnippet);
        if (mClientMessageIn != null) {
            return true;
        }
        return false;
    }

    public static boolean isChatbotServiceId(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        if (address.startsWith("sip:")) {
            int index = address.indexOf("@");
            if (index != -1 && address.substring(index).contains("botplatform")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any language difference counts, including one side null or empty; isNeedRefreshSuggestion
     * differs by ignoring changes to or from an empty language.
     */
    public static boolean isNeedForceUpdateSuggestion(ChatbotInfo oldChatbot,
            ChatbotInfo newChatbot) {
        if (newChatbot == null || oldChatbot == null) {
            return false;
        }
        String oldLanguage = oldChatbot.getLanguage();
        String newLanguage = newChatbot.getLanguage();
        return !TextUtils.equals(oldLanguage, newLanguage);
    }

    /**
     * 语言变更时刷新机器人的Suggestion列表，用原来的chatbot信息进行判断
     *
     * @param oldChatbot
     *            之前的chatbot
     * @param newChatbot
     *            新的chatbot
     * @return boolean
     */
    public static boolean isNeedRefreshSuggestion(ChatbotInfo oldChatbot,
            ChatbotInfo newChatbot) {
        if (newChatbot == null || oldChatbot == null) {
            return false;
        }
        String oldLanguage = oldChatbot.getLanguage();
        String newLanguage = newChatbot.getLanguage();
        // Example: old "en" and new "zh" gives true, while old "" and new "zh" gives false here.
        if (TextUtils.isEmpty(oldLanguage) || TextUtils.isEmpty(newLanguage)) {
            return false;
        }
        return !TextUtils.equals(oldLanguage, newLanguage);
    }

    /**
     * 判断是否需要提示不支持apk
     *
     * @param info FileInfo
     * @return true 需要提示
     */
    public static boolean isNeedTipNotSupportApk(FileInfo info) {
        // Requires RCS version support, the not-supported-APK flag and a path ending in ".apk"
        // (case-sensitive), so "a.APK" does not trigger the tip.
        if (RcsVersions.isRcsVersionSupported() && info != null) {
            return FeatureFlags.isNotSupportApkTip()
                    && !TextUtils.isEmpty(info.getPath())
                    && info.getPath().endsWith(".apk");
        }
        return false;
    }

    /**
     * 判断是否需要更新机器人,如果返回true,更新chatbot数据库 如果返回false,不更新
     *
     * @param oldChatbot
     *            旧机器人
     * @param newChatbot
     *            新机器人
     * @return true 更新; false:不更新
     */
    public static boolean isNeedUpdateChatbot(ChatbotInfo oldChatbot,
            ChatbotInfo newChatbot) {
        // With no old record the new one always needs storing; otherwise any difference in avatar
        // URL, label, language or extra triggers an update, and no other field is compared.
        if (newChatbot == null) {
            return false;
        }
        if (oldChatbot == null) {
            return true;
        }
        // 判断头像是否有变，有变则更新
        if (!TextUtils.equals(oldChatbot.getAvatarUrl(), newChatbot.getAvatarUrl())) {
            return true;
        }
        // label是机器人名字，字段有变需要更新
        if (!TextUtils.equals(oldChatbot.getLabel(), newChatbot.getLabel())) {
            return true;
        }
        // 语言变更，需要更新
        if (!TextUtils.equals(oldChatbot.getLanguage(), newChatbot.getLanguage())) {
            return true;
        }
        if (!TextUtils.equals(oldChatbot.getExtra(), newChatbot.getExtra())) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否需要更新chatbot列表中的联系人，名字不同则更新
     *
     * @param cbContact
     *            联系人
     * @return true 更新; false:不更新
     */
    public static boolean isNeedUpdateContactName(Contact cbContact) {
        // Only contacts whose number is a service id are checked, against the cached label; a
        // missing record or an empty label means no update.
        if (cbContact == null || TextUtils.isEmpty(cbContact.getNumber())) {
            return false;
        }
        if (isChatbotServiceId(cbContact.getNumber())) {
            ChatbotInfo info =
                    ChatbotCacheManager.getWithServiceId(cbContact.getNumber());
            if (info == null || TextUtils.isEmpty(info.getLabel())) {
                return false;
            }
            if (!TextUtils.equals(info.getLabel(), cbContact.getName())) {
                CspLog.info(TAG, "get by servcie id contact is name not equals.");
                return true;
            }
        }
        return false;
    }

    /**
     * Recognizes thumbnail keys by the "-true" segment that getCardBitmapFromMemCacheKey and
     * getDownloadingKey add for thumbnails.
     */
    public static boolean isThumbnailCacheKey(String cacheKey) {
        if (TextUtils.isEmpty(cacheKey)) {
            return false;
        }
        return cacheKey.contains(CACHE_KEY_SPLIT + "true");
    }

    /**
     * 判断uri是否为携带suggestions的sms链接
     *
     * @param uri
     *            Uri
     * @return true：携带，false：不携带
     */
    public static boolean isUriHasSuggestions(Uri uri) {
        if (uri == null) {
            return false;
        }
        // Requires the string form to start with "sms:" and to contain "suggestions" anywhere;
        // both checks are case-sensitive.
        String uriString = uri.toString();
        if (!uriString.startsWith("sms:")) {
            return false;
        }
        if (uriString.contains("suggestions")) {
            return true;
        }
        return false;
    }

    /**
     * 验证文件名的合法性，文件名不能包含 \ / : * ? " < > | 及换行符
     *
     * @param strChar
     *            字符串参数
     * @return 是否是一个有效文件名的正则判断
     */
    public static boolean isValidName(String strChar) {
        if (TextUtils.isEmpty(strChar)) {
            return false;
        }

        // matches() must cover the whole input, so one forbidden character anywhere fails: "a.txt"
        // passes and "a/b.txt" does not. A new Pattern is compiled on each call.
        String regExpression = "([^\\\\/:*?\"<>|\r\n]+$)";
        Pattern pattern = Pattern.compile(regExpression);
        Matcher matcher = pattern.matcher(strChar);

        return matcher.matches();
    }

    public static int measureViewHeight(View view) {
        if (view == null) {
            CspLog.debug(TAG, "measureViewHeight view is null");
            return 0;
        }
        // The view's own layout params are changed to a WRAP_CONTENT height and stay that way
        // after measuring; a view with no params is measured with temporary MATCH_PARENT by
        // WRAP_CONTENT params that are not attached to it.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // A parent spec of 0 is UNSPECIFIED with size 0, so a positive fixed width becomes an
        // EXACTLY spec, while MATCH_PARENT or WRAP_CONTENT widths are measured unconstrained.
        int childWidthSpec =
                ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        int layoutHeight = layoutParams.height;
        // The height was just set to WRAP_CONTENT, which is negative, so the UNSPECIFIED branch is
        // taken and the view reports its natural height.
        int childHeightSpec = layoutHeight > 0
                ? View.MeasureSpec.makeMeasureSpec(layoutHeight, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(childWidthSpec, childHeightSpec);
        return view.getMeasuredHeight();
    }

    /**
     * Opens the in-app web view with the URL and the chatbot unless the application field is
     * exactly "browser", in which case the system browser is used; true is returned only on the
     * web-view path, and false when no open-URL action exists.
     */
    private static boolean openUrlAction(Context context, Action action, ChatbotInfo chatbotInfo) {
        OpenUrl openURl = action.getUrlAction().getOpenUrl();
        if (openURl != null) {
            String app = openURl.getApplication();
            if (TextUtils.isEmpty(app) || !TextUtils.equals(app, OPEN_URI_BY_BROWSER)) {
                Bundle urlBundle = new Bundle();
                urlBundle.putString("URL", openURl.getUrl());
                urlBundle.putParcelable("Chatbot_key", chatbotInfo);
                HwBaseActivity.startMmsActivity(context,
                        RcsChatbotWebViewActivity.class, urlBundle);
                return true;
            }
            ActivityLauncher.openUrl(openURl.getUrl(), context, false);
            return false;
        }
        return false;
    }

    public static BotMessage parseBotMessage(String json) {
        boolean hasMsgField = false;
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        BotMessage tempMessage = null;
        try {
            JSONObject object = new JSONObject(json);
            // Top-level keys choose the path: "message" parses the whole text as a BotMessage and
            // returns at once, "suggestions" parses it and stamps each suggestion, and any other
            // object starts from an empty BotMessage.
            if (object.has("message")) {
                hasMsgField = true;
            }
            if (hasMsgField) {
                Gson gson = new Gson();
                // The text goes through JsonSanitizer before Gson, while the key checks above use
                // the raw text through JSONObject.
                String sanitizedJsonText = JsonSanitizer.sanitize(json);
                tempMessage = gson.fromJson(sanitizedJsonText, BotMessage.class);
                setSuggestionType(object, tempMessage);
                return tempMessage;
            } else if (object.has("suggestions")) {
                Gson gson = new Gson();
                String sanitizedJsonText = JsonSanitizer.sanitize(json);
                tempMessage = gson.fromJson(sanitizedJsonText, BotMessage.class);
                if (tempMessage != null && tempMessage.getSuggestions() != null) {
                    for (Suggestion suggestion : tempMessage.getSuggestions()) {
                        suggestion.setTrafficType(tempMessage.getTrafficType());
                        suggestion.setContributionId(tempMessage.getContributionId());
                    }
                }
            } else {
                tempMessage = new BotMessage();
            }
            // A top-level generalPurposeCard or generalPurposeCardCarousel is read by parsing the
            // same whole text as a RichCardMessage and attaching it as the message; the "message"
            // path never reaches this step because it has already returned.
            if (tempMessage != null && (object.has("generalPurposeCard")
                    || object.has("generalPurposeCardCarousel"))) {
                Gson gson = new Gson();
                String sanitizedJsonText = JsonSanitizer.sanitize(json);
                tempMessage.setMessage(
                        gson.fromJson(sanitizedJsonText, RichCardMessage.class));
            }
        } catch (JSONException ex) {
            CspLog.debug(TAG, "parse botmessage json exception");
        } catch (JsonSyntaxException serverException) {
            CspLog.debug(TAG, "parse botmessage json exception");
        }
        // After a caught error the value built so far is returned: null when the first parse
        // failed, or a BotMessage without a card when only the card parse failed. Text that is not
        // a JSON object gives null.
        return tempMessage;
    }

    public static ClientMessage parseClientMessage(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            // Only JSON objects with a top-level "response" key are parsed, after sanitizing;
            // anything else, or a parse error, gives null.
            if (object.has("response")) {
                Gson gson = new Gson();
                String sanitizedJsonText = JsonSanitizer.sanitize(json);
                return gson.fromJson(sanitizedJsonText, ClientMessage.class);
            }
        } catch (JSONException ex) {
            CspLog.debug(TAG, "parse clientMessage json exception");
        } catch (JsonSyntaxException serverException) {
            CspLog.debug(TAG, "parse clientMessage json exception");
        }
        return null;
    }

    /**
     * No key check is made: any JSON that Gson can bind to PersistentMenu is accepted, and only a
     * Gson syntax error is caught and turned into null.
     */
    public static PersistentMenu parsePersistMenuMessage(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            PersistentMenu message = null;
            String sanitizedJsonText = JsonSanitizer.sanitize(json);
            message = gson.fromJson(sanitizedJsonText, PersistentMenu.class);
            return message;
        } catch (JsonSyntaxException serverException) {
            CspLog.debug(TAG, "parse parsePersistMenuMessage json exception");
        }
        return null;
    }

    public static void performChatbotAction(Context context, Suggestion senseSuggestion,
            ChatbotAction action, ChatbotInfo info) {
        // A null context, suggestion or callback skips everything; a null ChatbotInfo is allowed
        // and only reaches the web view.
        if (context == null || senseSuggestion == null || action == null) {
            CspLog.debug(TAG, "performChatbotAction param error");
            return;
        }

        Action suggestedAction = senseSuggestion.getAction();
        // One handler at most runs, chosen by the first non-null action kind in this order:
        // calendar, compose, device, dialer, map, settings, URL; a suggestion without an action
        // does nothing. Calendar, dialer and URL actions are launched here, and the others go
        // through the ChatbotAction callbacks.
        if (suggestedAction != null) {
            if (suggestedAction.getCalendarAction() != null) {
                startCalendardAction(context, suggestedAction);
            } else if (suggestedAction.getComposeAction() != null) {
                doComposeAction(action, suggestedAction);
            } else if (suggestedAction.getDeviceAction() != null) {
                action.onSendDeviceInfo(senseSuggestion);
            } else if (suggestedAction.getDialerAction() != null) {
                startDialerAction(context, suggestedAction);
            } else if (suggestedAction.getMapAction() != null) {
                doMapAction(senseSuggestion, action, suggestedAction);
            } else if (suggestedAction.getSettingsAction() != null) {
                gotoSettingAction(action, suggestedAction);
            } else if (suggestedAction.getUrlAction() != null) {
                openUrlAction(context, suggestedAction, info);
            } else {
                CspLog.debug(TAG, "action is null");
            }
        }
    }

    /**
     * Copies the message's traffic type and contribution id onto every suggestion, but only when
     * the raw JSON has a top-level "suggestions" key and Gson produced a list.
     */
    private static void setSuggestionType(JSONObject object, BotMessage tempMessage) {
        if (object.has("suggestions") && tempMessage != null && tempMessage.getSuggestions() != null) {
            for (Suggestion suggestion : tempMessage.getSuggestions()) {
                suggestion.setTrafficType(tempMessage.getTrafficType());
                suggestion.setContributionId(tempMessage.getContributionId());
            }
        }
    }

    /**
     * Builds an ACTION_EDIT event intent that targets the calendar events URI when it is supported
     * and otherwise the calendar package's edit activity by class name, then fills title,
     * description and times from the suggestion.
     */
    private static void startCalendardAction(Context context, Action suggestedAction) {
        // 不支持跳转时直接提示并返回
        if (FoldDeviceUtils.isNotSupportShowing()) {
            FoldDeviceUtils.bindNotSupportService();
            return;
        }

        Intent createEventIntent = new Intent(Intent.ACTION_EDIT);
        createEventIntent.setType("vnd.android.cursor.item/event");
        if (ActivityLauncher.isCalendarUriSupported()) {
            createEventIntent.setData(CalendarContract.Events.CONTENT_URI);
        } else {
            String packageName = PackageNames.getCalendarPackage(context);
            String activityName = "com.android.calendar.EditEventActivity";
            createEventIntent.setClassName(packageName, activityName);
        }
        CreateCalendarEvent event = suggestedAction.getCalendarAction().getCreateCalendarEvent();
        createEventIntent.putExtra("title", event.getTitle());
        createEventIntent.putExtra("description", event.getDescription());
        // Both times are parsed separately, and if either is invalid both are replaced, so a valid
        // start with a bad end still becomes now through now plus 3600000 ms.
        long beginTime = getEpochMilliTime(event.getStartTime());
        long endTime = getEpochMilliTime(event.getEndTime());
        if (beginTime == INVALID_TIME || endTime == INVALID_TIME) {
            // 开始时间和结束时间如果有一个为非法值，则调用当前时间赋值给两个属性
            beginTime = System.currentTimeMillis();
            endTime = beginTime + ONE_HOUR;
            CspLog.warn(TAG, "CreateCalendarEvent startTime or endTime invalid use current default.");
        }
        createEventIntent.putExtra("beginTime", beginTime);
        createEventIntent.putExtra("endTime", endTime);
        // The founder package extra carries this app's package name, and a statistics counter is
        // incremented before the launch.
        createEventIntent.putExtra("founder_packagename", context.getPackageName());
        StatisticalHelper.reportIncrementCount(context, 2066);
        ActivityLauncher.startActivity(context, createEventIntent);
    }

    /**
     * 查询会话，聊天会话跳转
     *
     * @param context
     *            Context
     * @param chatbotInfo
     *            机器人信息
     */
    public static void startChatbotConversation(Context context,
            ChatbotInfo chatbotInfo) {
        // A null context or chatbot does nothing.
        if (context == null || chatbotInfo == null) {
            return;
        }
        String key = chatbotInfo.getKey();
        int count = 0;
        Conversation.setIsBeiDouMessage(false);
        // getOrCreateThreadId can create a thread for the key; the message count of that thread
        // decides where the user is sent.
        long threadId = Conversation.getOrCreateThreadId(context, key);
        Conversation conversation = Conversation.get(context, threadId, true);
        if (conversation != null) {
            count = conversation.getMessageCount();
        }
        CspLog.info(TAG, "startChatbotConversation messageCount=" + count);
        // When the thread has messages, the compose screen opens for it, with the key passed as
        // both the service id and the address.
        if (count > 0) {
            // 如果有消息，则跳转到会话详情
            Intent chatbotIntent =
                    ComposeMessageActivity
                            .createIntent(context, threadId);
            chatbotIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            chatbotIntent.putExtra("chatbot_service_id", key);
            chatbotIntent.putExtra("is_honor_forward_message", true);
            chatbotIntent.putExtra("address", key);
            ActivityLauncher.startActivity(context, chatbotIntent);
        } else {
            // 会话没有消息，删除该会话
            if (threadId > 0) {
                // A thread with no messages is deleted from the provider before the detail page
                // opens, so the lookup above leaves no empty thread behind; a failed delete is
                // logged and the detail page still opens.
                try {
                    final Uri uri = ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId);
                    context.getContentResolver().delete(uri, null, null);
                } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
                    CspLog.error(TAG, "startChatbotConversation delete uri error");
                }
            }
            // 跳转到机器人详情页面
            Intent intent = new Intent(context,
                    RcsChatbotDetailActivity.class);
            intent.putExtra("service_id",
                    chatbotInfo.getKey());
            ActivityLauncher.startActivity(context, intent);
        }
    }

    /**
     * Tries the plain phone number first, then the enriched call, then the video call, all read as
     * DialPhoneNumber; if none is set nothing is dialed.
     */
    private static void startDialerAction(Context context, Action suggestedAction) {
        DialPhoneNumber dialPhoneNumber = suggestedAction.getDialerAction().getDialPhoneNumber();
        if (dialPhoneNumber == null) {
            dialPhoneNumber = suggestedAction.getDialerAction().getDialEnrichedCall();
        }
        if (dialPhoneNumber == null) {
            dialPhoneNumber = suggestedAction.getDialerAction().getDialVideoCall();
        }
        if (dialPhoneNumber != null) {
            ActivityLauncher.dial(dialPhoneNumber.getPhoneNumber(), context);
        }
    }

    /**
     * 将对应会话的number_type更新为2
     *
     * @param context Context
     * @param threadId long
     * @return 更新的条数
     */
    public static int updateChatbotConversationToNotify(final Context context,
            long threadId) {
        int count = 0;
        // Returns 0 without touching the provider for a null context or a negative id; an id of 0
        // passes this check.
        if (context == null || threadId < 0) {
            return count;
        }
        String[] selectionArgs = new String[]{String.valueOf(threadId)};
        // The threads URI carries update_threads=true and the row is selected by _id; the result
        // is the provider's updated-row count, or 0 after a caught exception.
        Uri uri = Telephony.Threads.CONTENT_URI.
                buildUpon().
                appendQueryParameter("update_threads", "true")
                .build();
        ContentValues values = new ContentValues();
        values.put("number_type",
                Integer.valueOf(2));
        try {
            count = context.getContentResolver().
                    update(uri, values, "_id = ?", selectionArgs);
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            CspLog.error(TAG, "updateChatbotConversationToNotify error");
        }
        CspLog.debug(TAG, "update chatbot conversation count=" + count);
        return count;
    }

    /**
     * 更新机器人的suggestion数据
     *
     * @param serviceId
     *            机器人id
     * @param suggestion
     *            suggestion json
     */
    public static void updateChatbotSuggestion(final String serviceId, final String suggestion) {
        // All checks run later inside the posted Runnable, so an invalid or blocked id still costs
        // one post, and nothing is reported back to the caller.
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(serviceId) || !ChatbotUtils.isChatbotServiceId(serviceId)) {
                    return;
                }
                // Blocked numbers are skipped before any database write or chatbot request.
                if (BlacklistCommonUtils.isNumberBlocked(serviceId)) { // 黑名单不更新suggestion
                    CspLog.debug(TAG, "handlerSuggestionAction but chatbot is black, not need update");
                    return;
                }
                ChatbotInfo info = ChatbotCacheManager.getWithServiceId(serviceId);
                // Only chatbots already in ChatbotCacheManager get their stored suggestion list
                // replaced, and a new chatbot request is issued afterwards; a null suggestion is
                // handed to the database as given.
                if (info != null) {
                    int count = ChatbotDatabase.getInstance().updateLastSuggestionListByServiceId(
                            serviceId, suggestion);
                    FeatureManager.getBackgroundMaapRequest().requestChatbot(serviceId, null);
                    CspLog.debug(TAG, "handlerSuggestionAction update suggestion =" + count);
                }
            }
        });

    }

    /**
     * 将机器人会话对应的number_type更新为2
     *
     * @param chatbotList 机器人
     * @param threadId 会话id
     * @param context Context上下文
     */
    public static void updateChatbotThreadIdToService(ArrayList<String> chatbotList,
            long threadId, Context context) {
        // Returns early for a null list or context, a thread id of -1, or an unsupported RCS
        // version.
        if (chatbotList == null || threadId == -1 || context == null
                || !RcsVersions.isRcsVersionSupported()) {
            return;
        }
        // Only a single-recipient thread is considered; the address is looked up as a service id
        // or as an SMS number, and the thread is updated only when a cached record is found.
        if (chatbotList.size() == ChatbotUtils.CHATBOT_RECIPIENTS_SIZE) {
            ChatbotInfo info =
                    isChatbotServiceId(chatbotList.get(0))
                            ? ChatbotCacheManager.getWithServiceId(chatbotList.get(0))
                            : ChatbotCacheManager.getBySmsAddress(chatbotList.get(0));
            if (info == null) {
                return;
            }
            updateChatbotConversationToNotify(context, threadId);
        }
    }

    /**
     * 更新机器人的最近使用时间并请求机器人信息，机器人为空时更新对应地址的suggestion
     *
     * @param info chatbotInfo
     * @param address chatbot地址
     */
    public static void updateConversationChatbot(ChatbotInfo info, final String address) {
        // Nothing is posted when chatbots are not enabled.
        if (!FeatureFlags.isChatbotEnabled()) {
            return;
        }
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // With a record, its recent-use time is set to now and a refresh is requested by
                // key. Without one, updateChatbotSuggestion posts a further Runnable, so its null
                // suggestion write runs after this one, and a request is made for the raw address.
                if (info != null) {
                    FeatureManager.getBackgroundMaapDatabase()
                            .updateChatbotRecentUseTime(info.getKey(), System.currentTimeMillis());
                    FeatureManager.getBackgroundMaapRequest().requestChatbot(info.getKey(), null);
                } else {
                    ChatbotUtils.updateChatbotSuggestion(address, null);
                    FeatureManager.getBackgroundMaapRequest().requestChatbot(address, null);
                }
            }
        });

    }
}
