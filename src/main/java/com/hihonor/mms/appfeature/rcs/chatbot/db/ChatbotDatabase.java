/*
 * Stores and reads chatbot records through the content provider at ChatbotUri.CONTENT_URI,
 * converting between ChatbotInfo objects and provider rows. Each method that touches the provider
 * first gets a ContentResolver from the application context. When none is available it returns a
 * neutral result: an empty Optional or list, false, 0 or -1. Writes use one of two ContentValues
 * builders: a full one for single inserts, overwrites and batch inserts, and a partial one that
 * skips null fields for batch updates; both derive the pinyin and pinyin_short search columns from
 * the label when one is present. Reads go through cursorToChatbot, which with dealCursorExtra maps
 * each column back onto a ChatbotInfo setter. The class holds no instance state, and only
 * insertChatbotList runs its check-then-write sequence under a lock.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import app.rcs.api.AppContextHolder;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.json.JsonSanitizer;

import chatbot.ChatbotInfo;
import chatbot.ChatbotUri;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import app.media.SafeProviderCalls;
import app.media.LogUtils;
import app.media.SafeParseUtils;

/**
 * Chatbot Database
 *
 */
public class ChatbotDatabase {

    /**
     * Integers stored in the brief column for ChatbotInfo.isEnabled(); on reading, any value other
     * than NOT_PRIEF counts as true.
     */
    private static final int PRIEF = 1;
    private static final int NOT_PRIEF = 0;
    /**
     * Written to the favorite column by setChatbotFavorite and removeChatbotFromFavorite; readers
     * treat any non-zero value as a favorite.
     */
    private static final int FAVORITE = 1;
    private static final int REMOVE_FAVORITE = 0;
    private static final String TAG = "ChatbotDatabase";
    /**
     * Columns fetched for full-record queries. cursorToChatbot and dealCursorExtra look up each of
     * them by name, so a column they read must stay in this list or getColumnIndexOrThrow throws
     * IllegalArgumentException and the lookup returns empty. share_info is not included and is
     * read by its own query.
     */
    private static final String[] CHATBOT_PROJECTIONS = {
            "service_id",
            "service_name",
            "service_description",
            "service_icon",
            "callback_phone_number",
            "sms",
            "category_list",
            "brief",
            "favorite",
            "email",
            "website",
            "address",
            "address_lable",
            "provider",
            "last_suggested_list",
            "pinyin",
            "pinyin_short",
            "colour",
            "background_image",
            "verified",
            "verified_by",
            "verified_expires",
            "expires",
            "cache_control",
            "e_tag",
            "tc_page",
            "recent_use_time",
            "disturb",
            "persistent_menu"
    };
    /**
     * Initial capacity only; the builders grow past it when the selection or initials are longer.
     */
    private static final int DEFAULT_STRING_BUILDER_LENGTH = 128;
    private static final String SIP = "sip:";
    /**
     * SQL fragments padded with spaces so that concatenation stays well formed. For example,
     * "service_id" + WHERE_VALUE yields "service_id = ? ", and clauses joined with OR_VALUE remain
     * separated. ESPACE_VALUE is the LIKE wildcard placed around search terms, so "ab" becomes
     * "%ab%".
     */
    private static final String LIKE_VALUE = " like ? ";
    private static final String SPACE_VALUE = " ";
    private static final String ESPACE_VALUE = "%";
    /**
     * Integers stored in the verified column. NOT_DISTURB is the zero that disturb values are
     * compared against when read.
     */
    private static final int VERIFIED = 1;
    private static final int NOT_VERIFIED = 0;
    private static final int NOT_DISTURB = 0;
    private static final String WHERE_VALUE = " = ? ";
    private static final String OR_VALUE = " OR ";
    /**
     * LOCK guards lazy creation of sInstance. INSERT_LOCK serializes whole insertChatbotList
     * calls.
     */
    private static final Object LOCK = new Object();
    private static final Object INSERT_LOCK = new Object();
    private static ChatbotDatabase sInstance;

    private ChatbotDatabase() {
    }

    /**
     * get instance
     *
     * @return ChatbotDatabase
     */
    public static ChatbotDatabase getInstance() {
        // Taking LOCK on every call means concurrent first callers still create only one instance.
        // Later calls take the lock and return the cached object.
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new ChatbotDatabase();
            }
            return sInstance;
        }
    }

    /**
     * Empty when AppContextHolder has no context yet or the context gives no resolver, so each
     * caller can choose its own fallback value.
     */
    private Optional<ContentResolver> getContentResolver() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(context.getContentResolver());
    }

    /**
     * update all columns of an existing chatbot
     *
     * @param chatbotUri chatbot info
     * @return update count, -1 if no resolver
     */
    private long updateChatbot(ChatbotInfo chatbotUri) {
        // Overwrites every column built by getChatbotContentValues on rows whose service_id equals
        // the key. Fields that are null in chatbotUri are written as NULL rather than kept. The
        // pinyin columns are the exception: they keep their old values when the label is empty.
        // Returns the provider's update count, or -1 without a resolver.
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            LogUtils.logInfo(TAG, "updateChatbot resolver is null");
            return -1;
        }
        String[] chatbot = {chatbotUri.getKey()};
        ContentValues values = getChatbotContentValues(chatbotUri);
        return SafeProviderCalls.updateProvider(resolver, ChatbotUri.CONTENT_URI, values,
                "service_id" + WHERE_VALUE, chatbot);
    }

    /**
     * get the full pinyin of a string
     *
     * @param dataStr source string
     * @return pinyin, or empty string on failure
     */
    private String getAllPinYin(String dataStr) {
        // Loads the converter class by name at run time, gets an object from its getInstance
        // method, then calls getAllPinYin(String) on that object. Any of the caught reflection
        // failures, or a result that is not a String (including null), falls through to the
        // empty-string return.
        try {
            Class<?> pinYinClass = Class.forName(
                    "com.hihonor.cspcommon.util.HanziToPinyin");
            Object pinyinObj = pinYinClass.getMethod("getInstance")
                    .invoke(pinYinClass);
            Object object = pinYinClass.getMethod("getAllPinYin", String.class)
                    .invoke(pinyinObj, dataStr);
            if (object instanceof String) {
                return (String) object;
            }
        } catch (IllegalAccessException ex) {
            LogUtils.logWarn(TAG, "getAllPinYin occur IllegalAccessException ");
        } catch (NoSuchMethodException ex) {
            LogUtils.logWarn(TAG, "getAllPinYin occur NoSuchMethodException ");
        } catch (IllegalArgumentException ex) {
            LogUtils.logWarn(TAG, "getAllPinYin occur IllegalArgumentException ");
        } catch (InvocationTargetException ex) {
            LogUtils.logWarn(TAG, "getAllPinYin occur InvocationTargetException");
        } catch (ClassNotFoundException e) {
            LogUtils.logWarn(TAG, "getAllPinYin occur ClassNotFoundException");
        }
        // Callers then store "" in both pinyin columns for this label.
        return "";
    }

    /**
     * Splits on single spaces and keeps the first character of each non-empty piece, then
     * lower-cases the result. For "Bei Jing" the pieces are "Bei" and "Jing", giving "bj".
     * Consecutive spaces produce empty pieces that the isEmpty check skips, and null or empty
     * input returns "".
     */
    private String getFristSpell(String all) {
        if (TextUtils.isEmpty(all)) {
            return "";
        }
        StringBuilder builder = new StringBuilder(DEFAULT_STRING_BUILDER_LENGTH);
        String[] spellArray = all.split(SPACE_VALUE);
        for (String spell : spellArray) {
            if (!TextUtils.isEmpty(spell)) {
                builder.append(spell.substring(0, 1));
            }
        }
        return builder.toString().toLowerCase(Locale.getDefault());
    }

    /**
     * Fills in the second half of the column-to-field mapping on an existing ChatbotInfo and
     * returns the same object. Each column here is the counterpart of a put in
     * getChatbotContentValues. For example, e_tag is written from getEmail and read back with
     * setEmail, and expires comes from getUpdatedAt and returns through setUpdatedAt. A missing
     * column throws IllegalArgumentException from getColumnIndexOrThrow.
     */
    private ChatbotInfo dealCursorExtra(ChatbotInfo chatbotInfo, Cursor cursor)
            throws IllegalArgumentException {
        String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
        String addressLable = cursor.getString(cursor.getColumnIndexOrThrow("address_lable"));
        String provider = cursor.getString(cursor.getColumnIndexOrThrow("provider"));

        String lastSiggestedList = cursor.getString(
                cursor.getColumnIndexOrThrow("last_suggested_list"));
        String pinyin = cursor.getString(
                cursor.getColumnIndexOrThrow("pinyin"));
        String pinyinShort = cursor.getString(
                cursor.getColumnIndexOrThrow("pinyin_short"));

        String eTag = cursor.getString(
                cursor.getColumnIndexOrThrow("e_tag"));
        long expires = cursor.getLong(cursor.getColumnIndexOrThrow("expires"));
        String cache = cursor.getString(
                cursor.getColumnIndexOrThrow("cache_control"));
        // verified and disturb are stored as integers, and any non-zero value reads as true.
        boolean verified = cursor.getInt(
                cursor.getColumnIndexOrThrow("verified")) != NOT_VERIFIED;
        String verifiedBy = cursor.getString(
                cursor.getColumnIndexOrThrow("verified_by"));
        String verifiedExpires = cursor.getString(
                cursor.getColumnIndexOrThrow("verified_expires"));
        String tcPage = cursor.getString(
                cursor.getColumnIndexOrThrow("tc_page"));
        long recentUseTime = cursor.getLong(
                cursor.getColumnIndexOrThrow("recent_use_time"));
        boolean disturb = cursor.getLong(
                cursor.getColumnIndexOrThrow("disturb")) != NOT_DISTURB;
        String persistMenu = cursor.getString(
                cursor.getColumnIndexOrThrow("persistent_menu"));

        // set value
        chatbotInfo.setAddress(address);
        chatbotInfo.setMetadata(provider);
        chatbotInfo.setRegion(addressLable);

        chatbotInfo.setLanguage(lastSiggestedList);
        // pinyin and pinyin_short hold search keys that were derived from the label at write time.
        // Here they are handed back through setTagline and setWebsite as stored, not recomputed.
        chatbotInfo.setTagline(pinyin);
        chatbotInfo.setWebsite(pinyinShort);

        chatbotInfo.setEmail(eTag);
        chatbotInfo.setUpdatedAt(expires);
        chatbotInfo.setShortDescription(cache);
        chatbotInfo.setVerified(verified);
        chatbotInfo.setIconUrl(verifiedBy);
        chatbotInfo.setBannerUrl(verifiedExpires);
        chatbotInfo.setHours(tcPage);
        chatbotInfo.setCreatedAt(recentUseTime);
        chatbotInfo.setActive(disturb);
        chatbotInfo.setPersistentMenu(persistMenu);
        return chatbotInfo;
    }

    /**
     * Builds a ChatbotInfo from the cursor's current row, which the caller must already have
     * positioned; this method never moves the cursor. service_id feeds both setKey and
     * setCategory, and dealCursorExtra completes the remaining columns. Throws
     * IllegalArgumentException when the cursor lacks any column read here.
     */
    private ChatbotInfo cursorToChatbot(Cursor cursor) throws IllegalArgumentException {
        String serviceId = cursor.getString(cursor.getColumnIndexOrThrow("service_id"));
        String serviceName = cursor.getString(cursor.getColumnIndexOrThrow("service_name"));
        String serviceDescription = cursor.getString(
                cursor.getColumnIndexOrThrow("service_description"));
        String serviceIcon = cursor.getString(cursor.getColumnIndexOrThrow("service_icon"));
        String callbackPhoneNumber = cursor.getString(
                cursor.getColumnIndexOrThrow("callback_phone_number"));
        String sms = cursor.getString(cursor.getColumnIndexOrThrow("sms"));
        String categoryList = cursor.getString(cursor.getColumnIndexOrThrow("category_list"));
        // brief and favorite are integer flags; anything other than zero becomes true for enabled
        // and visible.
        boolean brief = cursor.getInt(
                cursor.getColumnIndexOrThrow("brief")) != NOT_PRIEF;
        boolean favorite = cursor.getInt(
                cursor.getColumnIndexOrThrow("favorite")) != 0;
        String emai = cursor.getString(cursor.getColumnIndexOrThrow("email"));
        String website = cursor.getString(cursor.getColumnIndexOrThrow("website"));
        String colour = cursor.getString(cursor.getColumnIndexOrThrow("colour"));
        String backgroundImage = cursor.getString(
                cursor.getColumnIndexOrThrow("background_image"));

        ChatbotInfo info = new ChatbotInfo();
        info.setKey(serviceId);
        info.setLabel(serviceName);
        info.setSummary(serviceDescription);
        info.setAvatarUrl(serviceIcon);
        info.setCategory(serviceId);
        info.setDescription(callbackPhoneNumber);
        info.setNote(sms);
        // category_list holds JSON text written by encodeCategoryList; malformed text yields null
        // tags rather than an exception.
        info.setTags(decodeCategoryList(categoryList));
        info.setEnabled(brief);
        info.setVisible(favorite);
        info.setWelcomeText(emai);
        info.setPhone(website);
        info.setPublisher(colour);
        info.setDisplayName(backgroundImage);
        return dealCursorExtra(info, cursor);
    }

    /**
     * To determine a service account exists
     *
     * @param serviceId service account ID
     * @return true if the service account exists
     * otherwise returns false
     */
    private boolean isExistLocal(String serviceId) {
        LogUtils.logVerbose(TAG, "isExistLocal");
        // Reuses the full-row lookup. The result is true only when a row is found and it carries a
        // non-empty service_id, so a missing resolver, a missing column or no match all count as
        // not stored.
        ChatbotInfo chatbotInfo = getChatbotFromServiceId(serviceId).orElse(null);
        return (chatbotInfo != null) && (!TextUtils.isEmpty(chatbotInfo.getKey()));
    }

    /**
     * just insert
     *
     * @param chatbotInfo get chatbotInfo
     * @return insnert id
     */
    private long insertChatbot(ChatbotInfo chatbotInfo) {
        // Returns 0 when there is no resolver, when the insert yields a null URI, or when the URI
        // has no parsable second path segment.
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            LogUtils.logInfo(TAG, "insertChatbot resolver is null");
            return 0;
        }

        ContentValues values = getChatbotContentValues(chatbotInfo);
        Uri result = SafeProviderCalls.insertProvider(resolver,
                ChatbotUri.CONTENT_URI, values);
        long id = 0;
        try {
            // The new row id comes from the second path segment of the returned URI. For a URI
            // whose path is /a/42, the segments are "a" and "42", giving an id of 42.
            if (result != null && result.getPathSegments() != null &&
                    1 < result.getPathSegments().size()) {
                id = SafeParseUtils.parseLongOrThrow(result.getPathSegments().get(1));
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logVerbose(TAG, "string parse long error");
        }
        return id;
    }

    /**
     * update or insert
     *
     * @param chatbotInfo chatbotInfo
     * @return long id
     */
    public long insertOrUpdateChatbot(ChatbotInfo chatbotInfo) {
        // Rows are matched by service_id, so null input or an empty key returns 0 without touching
        // the provider. The result means different things on each branch. When the row exists it
        // is the update count, or -1 without a resolver. When the row is inserted it is the new
        // row id.
        if (chatbotInfo == null) {
            return 0;
        }
        if (TextUtils.isEmpty(chatbotInfo.getKey())) {
            return 0;
        }
        boolean hasFlag = isExistLocal(chatbotInfo.getKey());
        return hasFlag ? updateChatbot(chatbotInfo) : insertChatbot(chatbotInfo);
    }

    /**
     * update shareValue
     *
     * @param serviceId shareValue id
     * @param key  key
     * @param shareValue shareValue
     * @return update count
     */
    public int updateChatbotShareValues(String serviceId, int key, boolean shareValue) {
        if (TextUtils.isEmpty(serviceId)) {
            return 0;
        }
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            LogUtils.logInfo(TAG, "updateChatbotShareValues resolver is null");
            return 0;
        }
        // share_info is a bit mask and key selects the bit to set or clear. Example: oldValue 5
        // (binary 101) with key 2 gives 5 & 2 = 0, so the bit is clear, and shareValue true writes
        // 5 + 2 = 7. With key 4 the bit is set, and shareValue false writes 5 - 4 = 1.
        int oldValue = getChatbotShareValues(serviceId);
        boolean hasShareValue = ((oldValue & key) == key);
        // When the stored bit already matches the requested state, nothing is written and 0 is
        // returned. For a single-bit key, this guard is what makes the addition or subtraction
        // below act as setting or clearing that bit.
        if ((hasShareValue && shareValue) || (!hasShareValue && !shareValue)) {
            LogUtils.logInfo(TAG, "Share type[" + key + "] value[ " + shareValue
                    + " ] not need update.");
            return 0;
        }
        int updateShareValue = shareValue ? (oldValue + key) : (oldValue - key);
        String[] selectName = {serviceId};
        ContentValues values = new ContentValues();
        values.put("share_info", updateShareValue);
        int updateCount = SafeProviderCalls.updateProvider(resolver,
                ChatbotUri.CONTENT_URI, values, "service_id" + WHERE_VALUE, selectName);
        LogUtils.logInfo(TAG, "Share type[" + key + "] value[ " + shareValue
                + " ] update to [" + updateShareValue + "], update count=" + updateCount);
        return updateCount;
    }

    /**
     * update lastSuggestionList From service id By column name
     *
     * @param serviceId Service id
     * @param lastSuggestionList column
     * @return update count
     */
    public int updateLastSuggestionListByServiceId(String serviceId, String lastSuggestionList) {
        // An empty serviceId updates nothing and returns 0. A null lastSuggestionList clears the
        // column. The update goes through resolver.update directly rather than through
        // SafeProviderCalls.
        ContentResolver resolver = getContentResolver().orElse(null);
        int result = 0;
        if (resolver == null) {
            LogUtils.logInfo(TAG, "updateLastSuggestionListByServiceId reolver is null");
            return result;
        }
        if (!TextUtils.isEmpty(serviceId)) {
            String[] name = {serviceId};
            ContentValues values = new ContentValues();
            values.put("last_suggested_list", lastSuggestionList);
            result = resolver.update(ChatbotUri.CONTENT_URI, values, "service_id" + WHERE_VALUE, name);
        }
        return result;
    }

    /**
     * Queues one insert per non-null entry using the full value set and submits them all in a
     * single applyBatch call. withYieldAllowed lets the provider yield its transaction between
     * operations. The returned count is the number of results, so 0 means an empty list, no
     * resolver, an empty batch or an exception.
     */
    private int batchAddChatbotList(List<ChatbotInfo> chatbotList) {
        ContentResolver resolver = getContentResolver().orElse(null);
        int count = 0;
        if ((chatbotList == null) || (chatbotList.size() == 0) || (resolver == null)) {
            return count;
        }
        LogUtils.logInfo(TAG, "batchAddChatbotList size=" + chatbotList.size());
        try {
            ArrayList<ContentProviderOperation> operations =
                    new ArrayList<ContentProviderOperation>();
            for (ChatbotInfo chatbotUri : chatbotList) {
                if (chatbotUri == null) {
                    LogUtils.logInfo(TAG, "batchAddChatbotList get bot is null");
                    continue;
                }
                ContentValues values = getChatbotContentValues(chatbotUri);
                if (values == null || values.size() == 0) {
                    LogUtils.logInfo(TAG, "batchUpdateChatbots get bot value is null");
                    continue;
                }
                operations.add(ContentProviderOperation
                        .newInsert(ChatbotUri.CONTENT_URI)
                        .withValues(values).withYieldAllowed(true).build());
            }
            ContentProviderResult[] results = resolver.
                    applyBatch("com.android.mms.maap.chatbot", operations);
            if ((results != null) && (results.length > 0)) {
                count = results.length;
            }

        } catch (RemoteException | OperationApplicationException e) {
            LogUtils.logVerbose(TAG, "batchAddChatbotList have Exception.");
        }

        LogUtils.logInfo(TAG, "batchAddChatbotList count = " + count);
        return count;
    }

    /**
     * Same flow as batchAddChatbotList, but each operation is an update matched on the entry's
     * service_id. It carries only the non-null fields from getUpdateChatbotContent, so stored
     * values survive wherever the incoming object has gaps. Entries with no such fields are
     * skipped. The count is the number of operations applied, not the number of rows changed.
     */
    private int batchUpdateChatbots(List<ChatbotInfo> chatbotList) {
        ContentResolver resolver = getContentResolver().orElse(null);
        int count = 0;
        if ((chatbotList == null) || (chatbotList.size() == 0) || (resolver == null)) {
            return count;
        }
        LogUtils.logInfo(TAG, "batchUpdateChatbots size=" + chatbotList.size());
        try {
            ArrayList<ContentProviderOperation> operations =
                    new ArrayList<ContentProviderOperation>();
            for (ChatbotInfo chatbotUri : chatbotList) {
                if (chatbotUri == null) {
                    LogUtils.logInfo(TAG, "batchAddChatbotList get bot is null");
                    continue;
                }
                ContentValues values = getUpdateChatbotContent(chatbotUri);
                if (values == null || values.size() == 0) {
                    LogUtils.logInfo(TAG, "batchUpdateChatbots get bot value is null");
                    continue;
                }
                String[] name = {chatbotUri.getKey()};
                operations.add(ContentProviderOperation
                        .newUpdate(ChatbotUri.CONTENT_URI)
                        .withValues(values)
                        .withSelection("service_id" + WHERE_VALUE, name).withYieldAllowed(true)
                        .build());
            }
            ContentProviderResult[] results = resolver.
                    applyBatch("com.android.mms.maap.chatbot", operations);
            if ((results != null) && (results.length > 0)) {
                count = results.length;
            }

        } catch (RemoteException | OperationApplicationException e) {
            LogUtils.logVerbose(TAG, "batchUpdateChatbots have Exception.");
        }

        LogUtils.logInfo(TAG, "batchUpdateChatbots count=" + count);
        return count;
    }

    /**
     * Maps every writable field to its column, including nulls, which become NULL in the row. The
     * column names here must match those read in cursorToChatbot and dealCursorExtra. favorite,
     * disturb, recent_use_time and share_info are not put, so a full update leaves them untouched
     * and an insert does not set them.
     */
    private ContentValues getChatbotContentValues(ChatbotInfo chatbotUri) {
        ContentValues values = new ContentValues();
        values.put("service_id", chatbotUri.getKey());
        values.put("service_name", chatbotUri.getLabel());
        values.put("service_description", chatbotUri.getSummary());
        values.put("service_icon", chatbotUri.getAvatarUrl());
        values.put("callback_phone_number", chatbotUri.getDescription());
        values.put("sms", chatbotUri.getNote());
        values.put("brief", chatbotUri.isEnabled() ? PRIEF : NOT_PRIEF);
        values.put("category_list", encodeCategoryList(chatbotUri.getTags()));
        values.put("email", chatbotUri.getWelcomeText());
        values.put("website", chatbotUri.getPhone());

        values.put("address", chatbotUri.getAddress());
        values.put("address_lable", chatbotUri.getRegion());
        values.put("provider", chatbotUri.getMetadata());
        // this values columm used save ChatbotInfo pinyin
        if (!TextUtils.isEmpty(chatbotUri.getLabel())) {
            // pinyin is stored lower-case with spaces removed, and pinyin_short holds the
            // initials. A label converting to "Bei Jing" stores "beijing" and "bj". With an empty
            // label, neither column is written.
            String pinyin = getAllPinYin(chatbotUri.getLabel());
            String frist = getFristSpell(pinyin);
            values.put("pinyin",
                    pinyin.toLowerCase(Locale.getDefault()).replaceAll(" ", ""));
            values.put("pinyin_short", frist.toLowerCase(Locale.getDefault()));
        }
        values.put("colour", chatbotUri.getPublisher());
        values.put("background_image", chatbotUri.getDisplayName());
        values.put("verified", chatbotUri.isVerified() ? VERIFIED : NOT_VERIFIED);
        values.put("verified_by", chatbotUri.getIconUrl());
        values.put("verified_expires", chatbotUri.getBannerUrl());
        values.put("expires", chatbotUri.getUpdatedAt());
        values.put("cache_control", chatbotUri.getShortDescription());
        values.put("e_tag", chatbotUri.getEmail());
        values.put("tc_page", chatbotUri.getHours());
        values.put("persistent_menu", chatbotUri.getExtra());
        return values;
    }

    /**
     * Builds a partial value set: a column is included only when its field is non-null, and an
     * empty tag list is treated like null. An empty result means there is nothing to update.
     * brief, verified, favorite, disturb and recent_use_time are never included, so batch updates
     * keep their stored values.
     */
    private ContentValues getUpdateChatbotContent(ChatbotInfo info) {
        ContentValues values = new ContentValues();

        // A non-null label, even an empty one, also refreshes both pinyin columns so searches stay
        // consistent with service_name.
        if (info.getLabel() != null) {
            values.put("service_name", info.getLabel());
            String pinyin = getAllPinYin(info.getLabel());
            String frist = getFristSpell(pinyin);
            values.put("pinyin", pinyin.toLowerCase(Locale.getDefault()).replaceAll(" ", ""));
            values.put("pinyin_short", frist.toLowerCase(Locale.getDefault()));
        }

        if (info.getSummary() != null) {
            values.put("service_description", info.getSummary());
        }
        if (info.getAvatarUrl() != null) {
            values.put("service_icon", info.getAvatarUrl());
        }
        if (info.getDescription() != null) {
            values.put("callback_phone_number", info.getDescription());
        }
        if (info.getNote() != null) {
            values.put("sms", info.getNote());
        }
        if (info.getTags() != null && info.getTags().size() != 0) {
            values.put("category_list", encodeCategoryList(info.getTags()));
        }
        if (info.getWelcomeText() != null) {
            values.put("email", info.getWelcomeText());
        }
        if (info.getPhone() != null) {
            values.put("website", info.getPhone());
        }
        if (info.getAddress() != null) {
            values.put("address", info.getAddress());
        }
        if (info.getRegion() != null) {
            values.put("address_lable", info.getRegion());
        }
        if (info.getMetadata() != null) {
            values.put("provider", info.getMetadata());
        }
        putOtherValues(info, values);
        return values;
    }

    /**
     * Adds the remaining optional columns to values in place. expires uses 0 rather than null as
     * its not-set marker, so a partial update never writes 0 into it.
     */
    private void putOtherValues(ChatbotInfo chatbotUri, ContentValues values) {
        if (chatbotUri.getPublisher() != null) {
            values.put("colour", chatbotUri.getPublisher());
        }
        if (chatbotUri.getDisplayName() != null) {
            values.put("background_image", chatbotUri.getDisplayName());
        }

        if (chatbotUri.getEmail() != null) {
            values.put("e_tag", chatbotUri.getEmail());
        }
        if (chatbotUri.getShortDescription() != null) {
            values.put("cache_control", chatbotUri.getShortDescription());
        }
        if (chatbotUri.getUpdatedAt() != 0) {
            values.put("expires", chatbotUri.getUpdatedAt());
        }
        if (chatbotUri.getIconUrl() != null) {
            values.put("verified_by", chatbotUri.getIconUrl());
        }
        if (chatbotUri.getBannerUrl() != null) {
            values.put("verified_expires", chatbotUri.getBannerUrl());
        }
        if (chatbotUri.getHours() != null) {
            values.put("tc_page", chatbotUri.getHours());
        }
        if (chatbotUri.getExtra() != null) {
            values.put("persistent_menu", chatbotUri.getExtra());
        }
    }

    /**
     * decode category list
     *
     * @param json JSON String
     * @return list category
     */
    private static List<String> decodeCategoryList(String json) {
        // Sanitizes the stored text into well-formed JSON before Gson parses it as a list of
        // strings. A JsonSyntaxException yields null, so callers receive null tags instead of an
        // error.
        String sanitizedJson = JsonSanitizer.sanitize(json);
        List<String> menus;
        try {
            Gson gson = new Gson();
            menus = gson.fromJson(sanitizedJson, new TypeToken<List<String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            LogUtils.logWarn(TAG, "parse parsePersistMenuMessage json exception");
            menus = null;
        }
        return menus;
    }

    /**
     * encode category list
     *
     * @param categoryList category list
     * @return JSON String
     */
    private static String encodeCategoryList(List<String> categoryList) {
        // Tags a and b serialize as ["a","b"], the form decodeCategoryList reads back. A null list
        // becomes the text null.
        Gson gson = new Gson();
        return gson.toJson(categoryList);
    }

    /**
     * get Disturb IsByService Id
     *
     * @param serviceId service ID
     * @return boolean
     */
    public boolean isDisturbByServiceId(String serviceId) {
        // Defaults to false when there is no resolver, no cursor or no matching row. Otherwise
        // only the first matching row is read, and any non-zero disturb value gives true.
        ContentResolver resolver = getContentResolver().orElse(null);
        boolean isDisturb = false;
        if (resolver == null) {
            LogUtils.logInfo(TAG, "isDisturbByServiceId resolver is null");
            return isDisturb;
        }
        String[] chatbot = {serviceId};
        Cursor cursor = SafeProviderCalls.queryProvider(resolver, ChatbotUri.CONTENT_URI,
                CHATBOT_PROJECTIONS, "service_id" + WHERE_VALUE, chatbot, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    isDisturb = cursor.getInt(
                            cursor.getColumnIndexOrThrow("disturb")) != NOT_DISTURB;
                }
            } finally {
                cursor.close();
            }
        }
        return isDisturb;
    }

    /**
     * set As Favorite By service Id
     *
     * @param serviceId service ID
     * @return update count, 0 if the chatbot is not stored, -1 if no resolver
     */
    public int setChatbotFavorite(String serviceId) {
        // Checks existence first, so an unknown id reports 0 without issuing an update. This
        // method calls resolver.update directly, while removeChatbotFromFavorite goes through
        // SafeProviderCalls.
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            LogUtils.logInfo(TAG, "setChatbotFavorite resolver is null");
            return -1;
        }
        boolean hasFlag = isExistLocal(serviceId);
        int result = 0;
        if (hasFlag) {
            String[] chatbot = {serviceId};
            ContentValues values = new ContentValues();
            values.put("favorite", FAVORITE);
            result =
                    resolver.update(ChatbotUri.CONTENT_URI, values,
                            "service_id = ?", chatbot);
        } else {
            LogUtils.logVerbose(TAG, "database not this chatbot");
        }

        return result;
    }

    /**
     * set disturb By service Id
     *
     * @param serviceId service ID
     * @param enable enanble
     * @return int
     */
    public int setChatbotDisturb(String serviceId, boolean enable) {
        // Returns 0 both without a resolver and when the chatbot is not stored, unlike the
        // favorite setters, which use -1 for a missing resolver.
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            LogUtils.logInfo(TAG, "setChatbotDisturb resolver is null");
            return 0;
        }
        boolean hasFlag = isExistLocal(serviceId);
        if (hasFlag) {
            String[] chatbot = {serviceId};
            ContentValues values = new ContentValues();
            // The boolean is stored as given; isDisturbByServiceId reads the column back as an
            // integer and treats non-zero as true.
            values.put("disturb", enable);
            return resolver.update(ChatbotUri.CONTENT_URI, values,
                    "service_id" + WHERE_VALUE, chatbot);
        } else {
            LogUtils.logVerbose(TAG, "setChatbotDisturb database not this chatboot");
            return 0;
        }
    }

    /**
     * set As recent use time By service Id
     *
     * @param serviceId service ID
     * @param recentTime recent use time
     * @return int
     */
    public int setChatbotRecentUseTime(String serviceId, long recentTime) {
        // The stored time feeds getRecentUseChatbotList, which sorts by it and keeps only positive
        // values. Storing 0 or a negative time therefore drops the chatbot from that list.
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            LogUtils.logInfo(TAG, "setChatbotRecentUseTime resolver is null");
            return 0;
        }
        boolean hasFlag = isExistLocal(serviceId);
        if (hasFlag) {
            String[] chatbot = {serviceId};
            ContentValues values = new ContentValues();
            values.put("recent_use_time", recentTime);
            return resolver.update(ChatbotUri.CONTENT_URI, values,
                    "service_id" + WHERE_VALUE, chatbot);
        } else {
            LogUtils.logVerbose(TAG, "setChatbotRecentUseTime database not this chatboot");
            return 0;
        }
    }

    /**
     * remove Chatbot From Favorite
     *
     * @param serviceId service ID
     * @return update count, 0 if the chatbot is not stored, -1 if no resolver
     */
    public int removeChatbotFromFavorite(String serviceId) {
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            LogUtils.logInfo(TAG, "removeChatbotFromFavorite resolver is null");
            return -1;
        }
        boolean hasFlag = isExistLocal(serviceId);
        int result = 0;
        if (hasFlag) {
            String[] chatbot = {serviceId};
            ContentValues values = new ContentValues();
            values.put("favorite", REMOVE_FAVORITE);
            result = SafeProviderCalls.updateProvider(resolver, ChatbotUri.CONTENT_URI, values,
                    "service_id" + WHERE_VALUE, chatbot);
        } else {
            LogUtils.logVerbose(TAG, "database not this chatbot");
        }
        return result;
    }

    /**
     * Rewrites each entry's visible flag from the provider, one query per entry. Entries whose key
     * is not stored become false. The items are changed in place and nothing is returned.
     */
    public void updateFavourite(List<ChatbotInfo> chatbotList) {
        if (null == chatbotList || chatbotList.isEmpty()) {
            LogUtils.logVerbose(TAG, "chatbot is null.");
            return;
        }
        for (ChatbotInfo info : chatbotList) {
            if (getChatbotIsFavorite(info.getKey())) {
                info.setVisible(true);
            } else {
                info.setVisible(false);
            }
        }
    }

    /**
     * query whether the chatbot is stored as favourite
     *
     * @param serviceId chatbot service id
     * @return has is favourite or not favourite
     */
    public boolean getChatbotIsFavorite(String serviceId) {
        // Same pattern as isDisturbByServiceId: false without a resolver, cursor or row, otherwise
        // true for any non-zero favorite value.
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            return false;
        }
        String[] name = {serviceId};
        Cursor cursor = SafeProviderCalls.queryProvider(resolver, ChatbotUri.CONTENT_URI,
                CHATBOT_PROJECTIONS, "service_id"
                        + WHERE_VALUE, name, null);
        boolean isFavorite = false;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    isFavorite = cursor.getInt(
                            cursor.getColumnIndexOrThrow("favorite")) != 0;
                }
            } finally {
                cursor.close();
            }
        }
        return isFavorite;
    }

    /**
     * Queries with CHATBOT_PROJECTIONS and converts only the first matching row. The finally block
     * closes the cursor even when conversion returns early or throws. A missing column surfaces as
     * IllegalArgumentException and becomes an empty result.
     */
    public Optional<ChatbotInfo> getChatbotFromServiceId(String serviceId) {
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            return Optional.empty();
        }
        LogUtils.logVerbose(TAG, "getChatbotFromServiceId");
        String[] name = {serviceId};
        try {
            Cursor cursor = SafeProviderCalls.queryProvider(resolver, ChatbotUri.CONTENT_URI,
                    CHATBOT_PROJECTIONS, "service_id" + WHERE_VALUE, name,
                    null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return Optional.ofNullable(cursorToChatbot(cursor));
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logWarn(TAG, "getChatbotFromServiceId occur exception");
        }
        return Optional.empty();
    }

    /**
     * Differs from getChatbotFromServiceId in two ways: it passes a null projection, which
     * requests every column, and it calls resolver.query directly rather than through
     * SafeProviderCalls.
     */
    public Optional<ChatbotInfo> getChatbotByServiceId(String serviceId) {
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            return Optional.empty();
        }
        LogUtils.logVerbose(TAG, "Getting chatbot from local by serviceId");
        String[] chatbot = {serviceId};
        try {
            Cursor cursor = resolver.query(ChatbotUri.CONTENT_URI,
                    null, "service_id" + WHERE_VALUE, chatbot, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return Optional.ofNullable(cursorToChatbot(cursor));
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logWarn(TAG, "getChatbotByServiceId occur exception");
        }
        return Optional.empty();
    }

    /**
     * get chatbot share values by service Id
     *
     * @param serviceId service ID
     * @return int
     */
    public int getChatbotShareValues(String serviceId) {
        // Returns the raw share_info mask. It returns 0 when the id is empty, there is no resolver
        // or no row matches, so 0 also reads as no bits set.
        if (TextUtils.isEmpty(serviceId)) {
            return 0;
        }
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            LogUtils.logInfo(TAG, "getChatbotShareValues resolver is null");
            return 0;
        }
        String[] name = {serviceId};
        Cursor cursor = SafeProviderCalls.queryProvider(resolver, ChatbotUri.CONTENT_URI,
                new String[]{"share_info"}, "service_id" + WHERE_VALUE, name, null);
        int shareValues = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Index 0 is valid because the projection holds only share_info.
                    shareValues = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return shareValues;
    }

    /**
     * get Recent Use Chatbot List
     *
     * @param limit limit count
     * @return List<ChatbotInfo>
     */
    public List<ChatbotInfo> getRecentUseChatbotList(int limit) {
        List<ChatbotInfo> chatbotList = new ArrayList<>();
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            LogUtils.logInfo(TAG, "getRecentUseChatbotList resolver is null");
            return chatbotList;
        }
        // The limit is appended to the sort clause. For a limit of 10, this gives "recent_use_time
        // desc limit 10 offset 0".
        String orderBy = "recent_use_time" + " desc limit " + limit + " offset 0";
        try {
            Cursor cursor = SafeProviderCalls.queryProvider(resolver, ChatbotUri.CONTENT_URI,
                    null, null, null, orderBy);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            ChatbotInfo chatbot = cursorToChatbot(cursor);
                            // Rows whose recent_use_time is 0 or less are dropped after the limit
                            // has been applied, so fewer than limit entries may come back.
                            if (chatbot.getCreatedAt() > 0) {
                                chatbotList.add(chatbot);
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logWarn(TAG, "getRecentUseChatbotList occur exception");
        }
        return chatbotList;
    }

    /**
     * get local favorite chatbot list
     *
     * @param queryTerms query terms
     * @return List<ChatbotInfo>
     */
    public List<ChatbotInfo> getLocalFavoriteChatbotList(String queryTerms) {
        LogUtils.logVerbose(TAG, "Getting chatbot list from local by queryTerms");
        List<ChatbotInfo> chatbotList = new ArrayList<>();
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            LogUtils.logInfo(TAG, "getLocalFavoriteChatbotList resolver is null");
            return chatbotList;
        }
        // The selection does not filter on favorite. It returns every row where any of five
        // columns matches the term in one of its forms: raw, full pinyin without spaces, or
        // initials.
        String pinyin = getAllPinYin(queryTerms);
        String frist = getFristSpell(pinyin).toLowerCase(Locale.getDefault());
        String otherFrist = pinyin.toLowerCase(Locale.getDefault()).replaceAll(" ", "");
        // The five arguments pair in order with the five LIKE clauses. service_name and sms get
        // the raw terms, pinyin gets the spaceless full pinyin, and pinyin_short gets the
        // initials. service_id gets the terms without spaces, followed by an @. For queryTerms "ab
        // c", the service_id pattern is "%abc%@%".
        String[] conditionSelectArguments = {
                ESPACE_VALUE + queryTerms + ESPACE_VALUE,
                ESPACE_VALUE + otherFrist + ESPACE_VALUE,
                ESPACE_VALUE + frist + ESPACE_VALUE,
                // match the query in the part of the service id before the '@'
                ESPACE_VALUE
                        + (TextUtils.isEmpty(queryTerms) ? queryTerms : queryTerms.replaceAll(" ",
                        ""))
                        + ESPACE_VALUE
                        + "@" + ESPACE_VALUE,
                ESPACE_VALUE + queryTerms + ESPACE_VALUE
        };
        try {
            Cursor cursor =
                    SafeProviderCalls.queryProvider(resolver, ChatbotUri.CONTENT_URI,
                            null, // all columns
                            "service_name" + LIKE_VALUE
                                    + OR_VALUE
                                    + "pinyin"
                                    + LIKE_VALUE
                                    + OR_VALUE
                                    + "pinyin_short"
                                    + LIKE_VALUE
                                    + OR_VALUE + "service_id"
                                    + LIKE_VALUE
                                    + OR_VALUE
                                    + "sms"
                                    + LIKE_VALUE,
                            conditionSelectArguments,
                            "pinyin");
            // Rows arrive sorted by the pinyin column and are added in that order.
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            ChatbotInfo chatbot = cursorToChatbot(cursor);
                            chatbotList.add(chatbot);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logWarn(TAG, "getLocalFavoriteChatbotList occur exception");
        }
        return chatbotList;
    }

    /**
     * Builds an IN selection with each id escaped as a SQL literal, so ids a and b give service_id
     * in ('a','b'). A null id becomes the literal 'null' through String.valueOf. Only service_id
     * and service_name are read, so the returned objects carry just a key and a label, which is
     * all insertChatbotList uses for matching.
     */
    private List<ChatbotInfo> getLocalChatbots(List<String> botIds) {
        List<ChatbotInfo> results = new ArrayList<>();
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            LogUtils.logInfo(TAG, "getLocalChatbots resolver is null");
            return results;
        }
        StringBuilder idsBuilder = new StringBuilder(DEFAULT_STRING_BUILDER_LENGTH);
        idsBuilder.append("service_id");
        idsBuilder.append(" in (");
        int index = 0;
        int size = botIds.size();
        for (String botId : botIds) {
            // quoted and escaped so that ids cannot alter the statement
            idsBuilder.append(DatabaseUtils.sqlEscapeString(String.valueOf(botId)));
            // The comma is left out after the last id, which is detected by comparing index with
            // size - 1.
            if (index != size - 1) {
                idsBuilder.append(",");
            }
            index++;
        }
        idsBuilder.append(")");
        Cursor cursor = SafeProviderCalls.queryProvider(
                resolver,
                ChatbotUri.CONTENT_URI,
                new String[]{
                        "service_id",
                        "service_name",
                },
                idsBuilder.toString(),
                null,
                null);

        if (cursor != null) {
            try {
                // A fresh cursor sits before the first row, so calling moveToNext alone walks
                // every row.
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String serviceId = cursor.getString(
                                cursor.getColumnIndexOrThrow("service_id"));
                        String serviceName = cursor.getString(
                                cursor.getColumnIndexOrThrow("service_name"));
                        ChatbotInfo info = new ChatbotInfo();
                        info.setKey(serviceId);
                        info.setLabel(serviceName);
                        results.add(info);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return results;
    }

    public void insertChatbotList(List<ChatbotInfo> chatbotInfos) {
        if (chatbotInfos == null || chatbotInfos.isEmpty()) {
            LogUtils.logVerbose(TAG, "chatbot is null.");
            return;
        }
        // Splits the incoming list into stored and new chatbots by asking which ids are already
        // present, then updates the stored ones and inserts the rest. Holding INSERT_LOCK
        // throughout keeps two concurrent calls from both treating the same id as new.
        synchronized (INSERT_LOCK) {
            List<String> botIdColumns = new ArrayList<>();
            for (ChatbotInfo item : chatbotInfos) {
                botIdColumns.add(item.getKey());
            }
            List<ChatbotInfo> existChatbots =
                    getLocalChatbots(botIdColumns);

            List<ChatbotInfo> tempChatbots = new ArrayList<>();
            tempChatbots.addAll(chatbotInfos);

            LogUtils.logInfo(TAG, "existChatbots size=" + existChatbots.size()
                    + ",tempChatbots=" + tempChatbots.size());
            if (existChatbots.size() > 0) {
                // retainAll and removeAll compare entries with ChatbotInfo.equals against objects
                // that carry only a key and a label, so the split follows how that equality is
                // defined. The copy keeps the caller's list untouched for this update pass.
                tempChatbots.retainAll(existChatbots);
                batchUpdateChatbots(tempChatbots);
                // Equal sizes mean every incoming entry was found as stored, so the insert pass is
                // skipped.
                if (chatbotInfos.size() != existChatbots.size()) {
                    // This removes the stored entries from the caller's own list, so afterwards it
                    // holds only the entries passed on for insertion.
                    chatbotInfos.removeAll(existChatbots);
                    batchAddChatbotList(chatbotInfos);
                }
            } else {
                // With no stored matches, the whole list is inserted and the caller's list is left
                // unchanged.
                batchAddChatbotList(chatbotInfos);
            }
        }
    }
}
