/*
 * Fetches chatbot data over HTTP on a worker executor and keeps the local chatbot and
 * specific-chatbot databases current, through one shared instance. Each public request method
 * checks its input and hands a Runnable task to post(), which runs it on the executor taken from
 * MaapRequestImpl. RequestChatbotTask serves one bot from ChatbotDatabase until its stored expiry
 * passes, then revalidates it with the stored etag. RequestChatbotListTask queries the directory
 * and stores both returned lists. RequestSpecificChatbotsTask replaces the critical and
 * blacklisted lists and sends a local broadcast. Results reach callers through
 * ChatbotRequestCallback, called from the task's run(), so on the executor thread.
 */
package com.hihonor.mms.appfeature.rcs.chatbot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.rcs.api.AppContextHolder;
import app.rcs.api.ChatbotRequestCallback;

import com.hihonor.mms.appfeature.rcs.chatbot.db.ChatbotDatabase;
import com.hihonor.mms.appfeature.rcs.chatbot.db.SpecificChatbotsDatabase;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.ChatbotDirectory;
import com.hihonor.mms.appfeature.rcs.chatbot.request.ChatbotResponse;
import com.hihonor.mms.appfeature.rcs.chatbot.request.RequestChatbotDirectoryParam;
import com.hihonor.mms.appfeature.rcs.chatbot.request.RequestChatbotParam;
import com.hihonor.mms.appfeature.rcs.chatbot.util.CacheControl;
import com.hihonor.mms.appfeature.rcs.chatbot.util.ChatbotConverter;
import com.hihonor.mms.appfeature.rcs.chatbot.util.ChatbotUtils;
import com.hihonor.mms.appfeature.rcs.chatbot.util.IoUtils;

import app.media.LogUtils;
import app.media.SafeExtrasUtils;
import app.media.SafeParseUtils;

import chatbot.ChatbotInfo;

import app.rcs2.LoginSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import rcs.RcsVersions;

/**
 * Manager class for Chatbot
 */
public class ChatbotManager {

    private static final String TAG = "ChatbotManager";

    /**
     * Tabs, line feeds and carriage returns are stripped from response bodies with this pattern
     * before they are parsed.
     */
    private static final String REGEX_STR = "[\\t\\n\\r]";

    /**
     * Bundle key read by setRequestChatbotDirectoryParam and by RequestChatbotListTask; when true
     * the task reports through requestAllRecommendChatbotsSucceed instead of
     * onRequestChatbotListSucceed.
     */
    private static final String RECOMMEND = "isAllRecommend";

    /**
     * Sent as the chatbot version in the single-bot URL when RcsVersions.getHnRcsVersion() is
     * below 5; from 5 up the "3" below is sent.
     */
    private static final String CHATBOT_VERSION_TWO = "2";

    private static final String CHATBOT_VERSION_THREE = "3";

    /**
     * Markers inside the specific-chatbots body; the critical marker must come before the
     * blacklisted one, because the critical text is cut from the end of one marker to the start of
     * the other.
     */
    private static final String LIST_CRITICAL = "LIST:CRITICAL";

    private static final String LIST_BLACKLISTED = "LIST:BLACKLISTED";

    /**
     * Entries are split on this prefix, which split() removes, so it is added back to each kept
     * piece.
     */
    private static final String SIP = "sip:";

    /**
     * Value stored for start and num when the bundle has no such key.
     */
    private static final int INT_DEFAULT_VALUE = -1;

    /**
     * Rcs chatbot version setup
     */
    private static final String CHATBOT_VERSION = "1_2";

    /**
     * Lock for object and thread safe
     */
    private static final Object LOCK = new Object();

    /**
     * Client vendor when request Chatbot directory setup
     */
    private static final String CLIENT_VENDOR = "HONO";

    /**
     * The first time request chatbot directory
     */
    private static final int FIRST_REQUEST = 1;

    /**
     * The application level {@link Context}
     */
    private Context mContext;

    /**
     * The only instance for {@link ChatbotManager}
     */
    private static ChatbotManager sChatbotManager;

    private ChatbotManager() {
        // The context may be null; getRequestChatbotUrl and setRequestChatbotDirectoryParam check
        // it and give up.
        mContext = AppContextHolder.getContext();
    }

    /**
     * Fills both lists from a body such as "LIST:CRITICALsip:a@bsip:c@dLIST:BLACKLISTEDsip:e@f",
     * which yields critical "sip:a@b", "sip:c@d" and blacklisted "sip:e@f". The lists are only
     * appended to, so callers pass fresh ones. If either marker is absent both lists stay empty.
     */
    private void dealCriticalAndBlackList(String content, ArrayList<String> criticalList,
                                          ArrayList<String> blackList) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        int criticalIndex = content.indexOf(LIST_CRITICAL);
        if (criticalIndex == -1) {
            LogUtils.logInfo(TAG, "dealCriticalAndBlackList criticalIndex not found");
            return;
        }
        int blackListedIndex = content.indexOf(LIST_BLACKLISTED);
        if (blackListedIndex == -1) {
            LogUtils.logInfo(TAG, "dealCriticalAndBlackList blackListedIndex not found");
            return;
        }

        String critical = content.substring(criticalIndex + LIST_CRITICAL.length(),
                blackListedIndex);
        String blackListed = content.substring(blackListedIndex + LIST_BLACKLISTED.length());
        // Splitting "sip:a@bsip:c@d" gives "", "a@b", "c@d"; the empty leading piece is skipped by
        // the length check.
        String[] criticalSplit = critical.split(SIP);
        for (String criticalItem : criticalSplit) {
            if (criticalItem != null && criticalItem.length() > 0) {
                criticalList.add(SIP + criticalItem);
            }
        }

        String[] blackListSplit = blackListed.split(SIP);
        for (String blackListItem : blackListSplit) {
            if (blackListItem != null && blackListItem.length() > 0) {
                blackList.add(SIP + blackListItem);
            }
        }
    }

    /**
     * get Expires time.
     *
     * @param cacheControl The field value for cache control.
     * @param expires The field value for expires.
     * @return The result of expired time.
     */
    public static long getExpires(String cacheControl, String expires) {
        // Prefers the max-age from Cache-Control when it gives a positive time, otherwise parses
        // the Expires value as a long; a value that cannot be parsed leaves 0. Callers compare the
        // result with System.currentTimeMillis(), so it is used as an absolute time in
        // milliseconds and 0 counts as already expired.
        long mExpires = 0;
        CacheControl mCacheControl = new CacheControl(cacheControl);
        Date expiredDate = mCacheControl.getMaxAge();
        if (expiredDate != null && expiredDate.getTime() > 0) {
            mExpires = expiredDate.getTime();
        } else {
            try {
                mExpires = SafeParseUtils.parseLongOrThrow(expires);
            } catch (IllegalArgumentException e) {
                LogUtils.logVerbose(TAG, "expires safeParseLongThrowException error");
            }
        }
        return mExpires;
    }

    /**
     * Get the instance of {@link ChatbotManager}
     *
     * @return The instance
     */
    public static ChatbotManager getInstance() {
        // Creation happens under LOCK so that concurrent first calls share one instance.
        synchronized (LOCK) {
            if (sChatbotManager == null) {
                sChatbotManager = new ChatbotManager();
            }
            return sChatbotManager;
        }
    }

    /**
     * Construct the url for request chatbot.
     *
     * @param id The unique id for chatbot.
     * @return The url for request chatbot.
     */
    private String getRequestChatbotUrl(String id) {
        // The empty string returned here is still passed to httpGet by RequestChatbotTask.
        if (TextUtils.isEmpty(id) || mContext == null) {
            LogUtils.logInfo(TAG, "getRequestChatbotUrl param error");
            return "";
        }
        RequestChatbotParam param = new RequestChatbotParam(id, Locale.getDefault(),
                ChatbotUtils.getSimOperator(mContext),
                RcsVersions.getHnRcsVersion() >= 5
                        ? CHATBOT_VERSION_THREE : CHATBOT_VERSION_TWO);

        String botinfoFqdnRoot = ChatbotUtils.getBotinfoFqdnRoot();
        if (TextUtils.isEmpty(botinfoFqdnRoot) && id.indexOf("@") != -1) {
            botinfoFqdnRoot = "https://" 
                    + id.substring(id.indexOf("@") + 1) + "/bot";
        }
        botinfoFqdnRoot += param.toQueryString();
        return botinfoFqdnRoot;
    }

    /**
     * Handle persistent-menu info
     */
    private ChatbotInfo handlePersistentMenu(String result, ChatbotInfo chatbotInfo) {
        // Stores the "persistent-menu" object as JSON text, or "" when the key is absent. If the
        // body is not valid JSON, or the value is not an object, the JSONException is logged and
        // the menu field is left as it was; the same object is returned either way.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
            String key = "persistent-menu";
            if (jsonObject.has(key)) {
                jsonObject = jsonObject.getJSONObject(key);
                if (jsonObject != null) {
                    chatbotInfo.setPersistentMenu(jsonObject.toString());
                } else {
                    chatbotInfo.setPersistentMenu("");
                }
            } else {
                chatbotInfo.setPersistentMenu("");
            }
        } catch (JSONException e) {
            LogUtils.logWarn(TAG, "handlePersistentMenu JSONException");
        }
        return chatbotInfo;
    }

    /**
     * Handle when request chatbot succeed.
     *
     * @param listener the listener for chatbot request.
     * @param chatbot The chatbot parsed from the response.
     */
    private static void onRequestChatbotSucceed(ChatbotRequestCallback listener, ChatbotInfo chatbot) {
        // Both callback helpers do nothing when no listener was given.
        if (listener != null) {
            listener.onRequestChatbotSucceed(chatbot);
        }
    }

    /**
     * Handle when request chatbot failed.
     *
     * @param listener the listener for chatbot request.
     * @param code The code for request chatbot failed.
     */
    private static void onRequestFailed(ChatbotRequestCallback listener, int code) {
        if (listener != null) {
            listener.onRequestFailed(code);
        }
    }

    /**
     * Set {@link RequestChatbotDirectoryParam}
     *
     * @param bundle The bundle of param.
     * @return Request Chatbot Directory Param
     */
    private RequestChatbotDirectoryParam setRequestChatbotDirectoryParam(Bundle bundle) {
        // Returning null here makes RequestChatbotListTask stop without calling its listener.
        if (bundle == null || mContext == null) {
            LogUtils.logInfo(TAG, "setRequestChatbotDirectoryParam context is null");
            return null;
        }
        RequestChatbotDirectoryParam param = new RequestChatbotDirectoryParam();

        String queryTerms = SafeExtrasUtils.getBundleStringNoDefault(bundle, "queryTerms");
        param.setQueryKeyWords(queryTerms);
        int start = SafeExtrasUtils.getBundleInt(bundle, "start", INT_DEFAULT_VALUE);
        param.setStart(start);
        int num = SafeExtrasUtils.getBundleInt(bundle, "num", INT_DEFAULT_VALUE);
        param.setNum(num);
        // Latitude and longitude are only sent when at least one is non-zero, so (0, 0) counts as
        // no location.
        double latitude = SafeExtrasUtils.getBundleDouble(bundle, "lat", 0);
        double longitude = SafeExtrasUtils.getBundleDouble(bundle, "lon", 0);
        if (latitude != 0 || longitude != 0) {
            param.setLat(latitude);
            param.setLon(longitude);
        }
        param.setAllRecommend(SafeExtrasUtils.getBundleBoolean(bundle, RECOMMEND, false));
        param.setLanguageList(
                mContext.getResources().getConfiguration().getLocales());
        param.setOperator(ChatbotUtils.getSimOperator(mContext));
        param.setClientVersion("RCSAndrd-4.0");
        param.setClientVendor(CLIENT_VENDOR);
        param.setChatbotVersion(CHATBOT_VERSION);

        try {
            // When the enriched-search identity parses to 0 the current login number is added to
            // the query; an unparsable value is logged and the request goes on without it.
            int identity = SafeParseUtils.parseIntOrThrow(ChatbotUtils.getIdentityInEnrichedSearch());
            if (identity == 0) {
                param.setI(LoginSession.getInstance().getCurrentLoginUserNumber());
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logWarn(TAG,"parse identity exception");
        }
        return param;
    }

    /**
     * Set response header to {@link ChatbotInfo}
     *
     * @param chatbot The chatbot.
     * @param response The response data from network.
     * @param expires The expired time.
     * @return The {@link ChatbotInfo} for chatbot.
     */
    private ChatbotInfo setResponseHeader(ChatbotInfo chatbot, ChatbotResponse response,
                                          long expires) {
        // The etag goes into the email field and the expiry into updatedAt; RequestChatbotTask
        // reads them back from there as its cached etag and expiry, so those fields hold cache
        // metadata rather than the bot's own data.
        if (chatbot != null && response != null) {
            chatbot.setEmail(response.getEtag());
            chatbot.setShortDescription(response.getCacheControl());
            chatbot.setUpdatedAt(expires);
        }
        return chatbot;
    }

    /**
     * Gets {@link ChatbotInfo} by serviceId.
     *
     * @param serviceId Bot's unique id.
     * @return The {@link ChatbotInfo} for chatbot.
     */
    public Optional<ChatbotInfo> getChatbotByServiceId(String serviceId) {
        // An empty id returns empty without touching the database.
        if (TextUtils.isEmpty(serviceId)) {
            LogUtils.logVerbose(TAG, "serviceId is empty, not get chatbot.");
            return Optional.empty();
        }
        return ChatbotDatabase.getInstance().getChatbotByServiceId(serviceId);
    }

    /**
     * common post task
     * @param runnable task
     */
    public void post(Runnable runnable) {
        if (runnable == null) {
            LogUtils.logVerbose(TAG, "post not runnable");
            return;
        }

        // When MaapRequestImpl has no executor the task is dropped and no listener callback ever
        // fires.
        MaapRequestImpl maapRequestImpl = MaapRequestImpl.getInstance();
        Executor threadPool = maapRequestImpl.getThreadTool();
        LogUtils.logVerbose(TAG, " threadPool = MaapRequestImpl.getInstance().getThreadPool()");
        if (threadPool != null) {
            LogUtils.logVerbose(TAG, "threadPool != null");
            threadPool.execute(runnable);
        }
        return;
    }

    /**
     * Request one chatbot with the specified identity. If it was not expired or did not change, just
     * get it in the way of caching. Otherwise, request it's latest data.
     *
     * @param id The unique identify for one chatbot.
     * @param listener The listener for chatbot request.
     */
    public void requestChatbot(String id, ChatbotRequestCallback listener) {
        // An empty id returns without calling the listener.
        if (TextUtils.isEmpty(id)) {
            LogUtils.logVerbose(TAG, "serviceId is empty, not request chatbot.");
            return;
        }
        String token = "";
        post(new RequestChatbotTask(id, token, listener));
    }

    /**
     * Request the chatbot directory with the certain params, which was defined in
     * {@link ChatbotManager#setRequestChatbotDirectoryParam}
     *
     * @param bundle The params for chatbot directory request.
     * @param listener The listener for chatbot directory request.
     */
    public void requestChatbotList(Bundle bundle, ChatbotRequestCallback listener) {
        if (bundle == null) {
            LogUtils.logVerbose(TAG, "bundle is null, not request chatbot list.");
            return;
        }
        String token = "";
        post(new RequestChatbotListTask(bundle, token, listener));
    }

    /**
     * Request the recommend chatbot directory, which will return all of the recommend chatbots.
     *
     * @param listener The listener for all recommend chatbot directory request.
     */
    public void requestRecommendChatbotList(ChatbotRequestCallback listener) {
        long now = System.currentTimeMillis();
        // Only the recommend flag is set, so start and num fall back to -1 and no location is
        // sent.
        Bundle bundle = new Bundle();
        bundle.putBoolean(RECOMMEND, true);
        String token = "";
        post(new RequestChatbotListTask(bundle, token, listener));
    }

    public void requestSpecificChatbots() {
        // Once a 999 response has disabled these requests, only requestSpecificChatbotsForce still
        // sends one.
        if (!SpecificChatbotManager.getInstance().isRequestSpecificChatbotAllowed()) {
            return;
        }
        LogUtils.logVerbose(TAG, "requestSpecificChatbots is allow");
        long now = System.currentTimeMillis();
        long expires = SpecificChatbotsDatabase.getInstance().getExpires();
        // The list is fetched only after the stored expiry has passed; before that, the timer is
        // set again for the stored expiry.
        if (now > expires) {
            post(new RequestSpecificChatbotsTask(""));
        } else {
            SpecificChatbotManager.getInstance().saveSpecificChatbotTimer(expires);
        }
    }

    public void requestSpecificChatbotsForce() {
        LogUtils.logVerbose(TAG, "Force requestSpecificChatbots");
        // Skips both the allowed check and the expiry check.
        post(new RequestSpecificChatbotsTask(""));
    }

    /**
     * Class to process directory of chatbot
     */
    class RequestChatbotListTask implements Runnable {

        private String mToken;
        private ChatbotRequestCallback mListener;
        private Bundle mBundle;

        RequestChatbotListTask(Bundle bundle, String token, ChatbotRequestCallback listener) {
            mBundle = bundle;
            mListener = listener;
            mToken = token;
        }

        @Override
        public void run() {
            LogUtils.logVerbose(TAG, "RequestChatbotListTask");
            RequestChatbotDirectoryParam param = setRequestChatbotDirectoryParam(mBundle);
            if (param == null) {
                LogUtils.logVerbose(TAG, "RequestChatbotListTask param is null");
                return;
            }
            String urlString = ChatbotUtils.getChatbotDirectory() + param.toQueryString();
            LogUtils.logVerbose(TAG, "Request chatbot list, urlString");

            String token = "";
            if (RcsVersions.isGbaSupported()) {
                mToken = token;
            }
            // The directory request sends no etag.
            Optional<ChatbotResponse> responseOptional =
                    IoUtils.httpGet(urlString, mToken, 0, "",
                            FIRST_REQUEST);
            ChatbotResponse response = responseOptional.orElse(null);
            // A missing response is reported as code 0 and an unparsable directory as 999.
            if (response == null) {
                LogUtils.logVerbose(TAG, "Request chatbot list, response null");
                onRequestFailed(mListener, 0);
                return;
            }
            ChatbotDirectory chatbots = ChatbotUtils.parseChatbotDirectory(response.getContent());
            if (chatbots == null) {
                LogUtils.logVerbose(TAG, "Request chatbot directory is null");
                onRequestFailed(mListener, 999);
                return;
            }
            List<ChatbotInfo> chatbotList = ChatbotConverter.convertToChatbotList(
                    chatbots.getBots());
            List<ChatbotInfo> recommendChatbotList = ChatbotConverter.convertToChatbotList(
                    chatbots.getRecommendBots());
            LogUtils.logVerbose(TAG, "chatbots size = " + chatbotList.size() + " recommendBots size = "
                    + recommendChatbotList.size());
            // Favourite flags are updated from the main list only; both lists are then stored
            // together in one insert.
            ChatbotDatabase.getInstance().updateFavourite(chatbotList);
            List<ChatbotInfo> mergeList = new ArrayList<>();
            mergeList.addAll(chatbotList);
            mergeList.addAll(recommendChatbotList);
            ChatbotDatabase.getInstance().insertChatbotList(mergeList);

            if (mBundle == null) {
                return;
            }
            // In recommend mode only the recommended list is passed to the listener.
            boolean isRecommend = SafeExtrasUtils.getBundleBoolean(mBundle, RECOMMEND, false);
            if (isRecommend) {
                if (mListener != null) {
                    mListener.requestAllRecommendChatbotsSucceed(recommendChatbotList);
                }
            } else {
                if (mListener != null) {
                    mListener.onRequestChatbotListSucceed(recommendChatbotList, chatbotList,
                            chatbots.getStartIndex(), chatbots.getTotalItems());
                }
            }

        }
    }

    /**
     * Class to process one chatbot
     */
    class RequestChatbotTask implements Runnable {

        private String mId;

        private String mToken;

        private ChatbotRequestCallback mListener;

        RequestChatbotTask(String id, String token, ChatbotRequestCallback listener) {
            mId = id;
            mListener = listener;
            mToken = token;
        }

        @Override
        public void run() {
            // A cached bot supplies its stored etag; a missing bot counts as expired and is
            // requested with an empty etag. With updatedAt 1000 and now 999 the cached bot is
            // returned with no network call; at now 1001 it is requested again.
            Optional<ChatbotInfo> chatbotOptional = getChatbotByServiceId(mId);
            ChatbotInfo chatbot = chatbotOptional.orElse(null);
            String etag = "";
            boolean isExpired = true;
            if (chatbot != null) {
                etag = chatbot.getEmail();
                long now = System.currentTimeMillis();
                isExpired = now > chatbot.getUpdatedAt();
            }
            if (!isExpired) {
                LogUtils.logVerbose(TAG, "chatbot not expired");
                onRequestChatbotSucceed(mListener, chatbot);
                return;
            }
            String token = "";
            if (RcsVersions.isGbaSupported()) {
                mToken = token;
            }
            String urlString = getRequestChatbotUrl(mId);
            LogUtils.logVerbose(TAG, "chatbot expired request");
            Optional<ChatbotResponse> responseOptional =
                    IoUtils.httpGet(urlString, mToken, 1, etag,
                            FIRST_REQUEST);
            ChatbotResponse response = responseOptional.orElse(null);
            if (response == null) {
                onRequestFailed(mListener, 0);
                return;
            }

            // A 404 with no body is reported as 999.
            if (response.getContent() == null
                    && response.getCode() == 404) {
                onRequestFailed(mListener, 999);
                return;
            }

            long expires = getExpires(response.getCacheControl(), response.getExpires());

            // On 200 the cleaned body is parsed, stamped with the new etag and expiry, given its
            // persistent menu, stored and returned; a body that does not convert to a bot is
            // reported as 999.
            if (response.getCode() == 200) {
                LogUtils.logVerbose(TAG, "chatbot expired get reponse ok");
                String result = response.getContent().replaceAll(REGEX_STR, "");
                Optional<ChatbotInfo> info = ChatbotConverter.convertToChatbot(
                        ChatbotUtils.parseChatbotDetail(result));
                ChatbotInfo infoSet = info.orElse(null);
                if (infoSet != null) {
                    ChatbotInfo chatbotInfo = setResponseHeader(infoSet, response, expires);
                    chatbotInfo = handlePersistentMenu(result, chatbotInfo);
                    ChatbotDatabase.getInstance().insertOrUpdateChatbot(chatbotInfo);
                    onRequestChatbotSucceed(mListener, chatbotInfo);
                } else {
                    onRequestFailed(mListener, 999);
                }
            } else if (response.getCode() == 304) {
                // On 304 only the cached copy's etag, cache-control and expiry are refreshed; with
                // no cached bot nothing is stored and the listener is not called.
                if (chatbot != null) {
                    chatbot = setResponseHeader(chatbot, response, expires);
                    ChatbotDatabase.getInstance().insertOrUpdateChatbot(chatbot);
                    onRequestChatbotSucceed(mListener, chatbot);
                }
            } else {
                // Any other code reports success with the cached bot, which may be null.
                onRequestChatbotSucceed(mListener, chatbot);
            }
        }
    }

    /**
     * Class to process SpecificChatbots
     */
    class RequestSpecificChatbotsTask implements Runnable {

        private String mToken;

        RequestSpecificChatbotsTask(String token) {
            mToken = token;
        }

        @Override
        public void run() {
            String urlString = ChatbotUtils.getSpecificChatbotsList();
            // The stored etag makes this a conditional request, so an unchanged list can come back
            // as 304.
            String cahceEtag = SpecificChatbotsDatabase.getInstance().getEtag();
            LogUtils.logVerbose(TAG, "RequestSpecificChatbotsTask etag=" + cahceEtag);

            String token = "";
            if (RcsVersions.isGbaSupported()) {
                mToken = token;
            }
            Optional<ChatbotResponse> responseOptional =
                    IoUtils.httpGet(urlString, mToken, 2, cahceEtag, FIRST_REQUEST);

            ChatbotResponse response = responseOptional.orElse(null);
            if (response == null) {
                LogUtils.logVerbose(TAG, "request specific chatbot response is null.");
                return;
            }

            String etag = response.getEtag();
            String cacheControl = response.getCacheControl();
            long expires = getExpires(response.getCacheControl(), response.getExpires());
            // The timer is set again whenever a positive expiry arrives, whatever the response
            // code.
            if (expires > 0) {
                SpecificChatbotManager.getInstance().saveSpecificChatbotTimer(expires);
            }
            if (response.getCode() == 200) {

                ArrayList<String> criticalList = new ArrayList();
                ArrayList<String> blackList = new ArrayList();
                // On 200 the lists are replaced as a whole: all rows are deleted before both lists
                // are inserted, so an entry missing from the new body is dropped and an empty body
                // clears both lists.
                String content = response.getContent().replaceAll(REGEX_STR, "");
                LogUtils.logVerbose(TAG, "content returns successfully.");
                if (!TextUtils.isEmpty(content)) {
                    dealCriticalAndBlackList(content, criticalList, blackList);
                }
                //insert new item of blackList into database.
                SpecificChatbotsDatabase.getInstance().deleteAllSpecificChatbots();
                SpecificChatbotsDatabase.getInstance().insertCritiralChatbots(criticalList, etag,
                        cacheControl, expires);
                SpecificChatbotsDatabase.getInstance().insertBlackChatbots(blackList, etag,
                        cacheControl, expires);
                //notify that the blacklist was updated
                if (mContext != null) {
                    // Sent only after both inserts, so receivers of this broadcast read the new
                    // lists.
                    LocalBroadcastManager
                            .getInstance(mContext).sendBroadcast(
                                    new Intent("com.hihonor.rcs.ACTION_CHATBOT_BLACKLIST_UPDATED"));
                }

            } else if (response.getCode() == 304) {
                // On 304 the stored lists are kept and only their etag, expiry and cache-control
                // change.
                SpecificChatbotsDatabase.getInstance().updateAllSpecificChatbots(etag, expires,
                        cacheControl);
            } else if (response.getCode() == 999) {
                // Turns off later requestSpecificChatbots calls until the flag is set again.
                SpecificChatbotManager.getInstance().setIsRequestSpecificChatbotAllowed(false);
            } else {
                LogUtils.logVerbose(TAG, "RequestSpecificChatbotsTask do nothing");
            }
        }
    }
}
