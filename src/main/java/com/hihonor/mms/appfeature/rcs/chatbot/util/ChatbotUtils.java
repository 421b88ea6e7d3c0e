package com.hihonor.mms.appfeature.rcs.chatbot.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.json.JsonSanitizer;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.ChatbotDetail;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.ChatbotDirectory;

import app.rcs2.RcsServiceCaller;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.media.LogUtils;

/**
 * Static helpers for chatbot requests and responses. The client and product version strings are
 * cached for the lifetime of the process.
 */
public class ChatbotUtils {

    public static final int CHATBOT_RECIPIENTS_SIZE = 1;

    private static final String TAG = "ChatbotUtils";

    private static final String UNKNOWN = "unknown";

    private static final int REPORT_CHATBOT_MESSGAE_MAX_NUM = 10;

    private static final int MCCMNC_DEFAULT_LENGTH = 5;

    private static final int MCC_DEFAULT_LENGTH = 3;

    // Prefix of the client version string
    private static final String CLIENT_VERSION_PREFIX = "RCSAndr-";

    private static Gson sGson = new Gson();

    private static String sClientVersion;

    private static String sProductVersion;

    private ChatbotUtils() {
    }

    /**
     * generate chatbot spam info.
     * @param serviceAlias service alias
     * @param messageId message id
     * @param spamType spam type
     * @param freeText free text
     * @return string
     */
    public static String generateChatbotSpamInfo(String serviceAlias, List<Long> messageId,
            String spamType, String freeText) {
        // Builds a spam report XML document.
        StringBuilder chatbotSpamInfo = new StringBuilder();
        chatbotSpamInfo.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        String spamInfo = "<SR xmlns=\"urn:gsma:params:xml:ns:rcs:rcs:spamreport\" xmlns:ext=\""
                + "urn:gsma:params:xml:ns:rcs:rcs:spamreport\"";
        chatbotSpamInfo.append(spamInfo).append(">");
        chatbotSpamInfo.append("<Chatbot>" + serviceAlias + "</Chatbot>");
        if (messageId != null && messageId.size() > 0) {
            // At most the first ten message ids are reported. Ids without a global message id are
            // skipped, so fewer elements may appear.
            for (long id : messageId.subList(0, Math.min(messageId.size(),
                    REPORT_CHATBOT_MESSGAE_MAX_NUM))) {
                String msgId = RcsServiceCaller.getInstance().getGlobalMsgId(id);
                if (!TextUtils.isEmpty(msgId)) {
                    chatbotSpamInfo.append("<Message-ID>" + msgId + "</Message-ID>");
                }
            }
        }
        if (!TextUtils.isEmpty(spamType)) {
            // The caller-supplied spam type and free text are escaped with htmlEncode so that
            // characters such as '<' or '&' do not break the XML.
            chatbotSpamInfo.append("<ext:spam-type>" + TextUtils.htmlEncode(spamType) + "</ext:spam-type>");
        }
        if (!TextUtils.isEmpty(freeText)) {
            chatbotSpamInfo.append("<ext:free-text>" + TextUtils.htmlEncode(freeText) + "</ext:free-text>");
        }
        chatbotSpamInfo.append("</SR>");
        return chatbotSpamInfo.toString();
    }

    /**
     * return the bot info Fqdn Root.
     *
     * @return the bot info Fqdn Root.
     */
    public static String getBotinfoFqdnRoot() {
        return RcsServiceCaller.getInstance().getChatbotInfoUrl();
    }

    /**
     * return chatbot directory.
     *
     * @return the chatbot directory.
     */
    public static String getChatbotDirectory() {
        return RcsServiceCaller.getInstance().getChatbotDirectoryUrl();
    }

    /**
     * Get the vendor of the client, which is the device manufacturer.
     * @return the vendor name of the client
     */
    public static String getClientVendor() {
        String clientVendor;
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) {
            clientVendor = UNKNOWN;
        } else {
            clientVendor = manufacturer;
        }
        return clientVendor;
    }

    /**
     * Get the client version.
     * @param context the context
     * @return the client version
     */
    public static String getClientVersion(Context context) {
        if (sClientVersion == null) {
            // Computed once and cached. For example, a versionName of "1.2.3" gives
            // "RCSAndr-1.2.3".
            sClientVersion = CLIENT_VERSION_PREFIX + ChatbotUtils.getProductVersion(context);
        }
        return sClientVersion;
    }

    /**
     * Get the identity used in enriched search.
     * @return the identity in enriched search
     */
    public static String getIdentityInEnrichedSearch() {
        return RcsServiceCaller.getInstance().getIdentityInSearch();
    }

    /**
     * String intercepted from colon to @.
     * @param serviceid String
     * @return  String
     */
    public static String getNumber(String serviceid) {
        // Takes the text after the first ':' up to the last '@' (the greedy .* runs to the last
        // '@'). For example, "sip:123@host" gives "123". Returns "" when there is no match.
        Matcher matcher = Pattern.compile("(?<=:).* ?(?=@)").matcher(serviceid);
        String number = "";
        if (matcher.find()) {
            number = matcher.group(0);
        }
        return number;
    }

    /**
     * Get the product version.
     * @param context the context
     * @return the product version
     */
    public static String getProductVersion(Context context) {
        // With no context, the cached value is returned, which is null if it was never loaded.
        if (context == null) {
            return sProductVersion;
        }
        if (sProductVersion == null) {
            PackageInfo packageInfo;
            try {
                packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getApplicationContext().getPackageName(), 0);
                sProductVersion = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.logVerbose(TAG, "Version Name not defined in Manifest");
                // The fallback is cached as well, so the lookup is not retried.
                sProductVersion = UNKNOWN;
            }
        }
        return sProductVersion;
    }

    /**
     * get simOperator.
     * @param context the context
     * @return String
     */
    public static String getSimOperator(Context context) {
        if (context == null) {
            return "";
        }
        Object service = context.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManager tm = service instanceof  TelephonyManager ?
                (TelephonyManager)service : null;
        if (tm == null) {
            return "";
        }
        // MCC is always 3 digits and MNC is 2 or 3, so a 5-character value has a 2-digit MNC. For
        // example, "12345" becomes "123045". Other lengths, including an empty string, are
        // returned unchanged.
        String operator = tm.getSimOperator();
        // pad a two digit MNC to three digits
        if (operator.length() == MCCMNC_DEFAULT_LENGTH) {
            operator = operator.substring(0, MCC_DEFAULT_LENGTH) +
                    "0" + operator.substring(MCC_DEFAULT_LENGTH);
        }
        return operator;
    }

    /**
     * return the Specific chatbots url.
     *
     * @return the Specific chatbots url.
     */
    public static String getSpecificChatbotsList() {
        return RcsServiceCaller.getInstance().getSpecificChatbotsUrl();
    }

    /**
     * Checks whether the service id is a sip uri whose host part contains "botplatform".
     *
     * @param serviceId the bot service id
     * @return this service id if it is a chatbot, return true; else return false
     */
    public static boolean isChatbotServiceId(String serviceId) {
        if (TextUtils.isEmpty(serviceId)) {
            return false;
        }
        // The prefix check is case-sensitive, so "SIP:" or "tel:" ids are never chatbots.
        if (serviceId.startsWith("sip:")) {
            String ss = "botplatform";
            int start = serviceId.indexOf("@");
            if (start != -1 && serviceId.substring(start).contains(ss)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses json data into a ChatbotDetail.
     *
     * @param xml the json data
     * @return the parsed ChatbotDetail, or null if the data is malformed.
     */
    public static ChatbotDetail parseChatbotDetail(String xml) {
        ChatbotDetail info = null;
        try {
            // A malformed document is logged and yields null.
            info = sGson.fromJson(xml, ChatbotDetail.class);
        } catch (JsonSyntaxException e) {
            LogUtils.logVerbose(TAG, "parseChatbotDetail JsonSyntaxException");
        }
        return info;
    }

    /**
     * Sanitizes and parses json data into a ChatbotDirectory.
     *
     * @param json the json data
     * @return the parsed ChatbotDirectory, or null if the data is malformed.
     */
    public static ChatbotDirectory parseChatbotDirectory(String json) {
        ChatbotDirectory info = null;
        try {
            // Unlike parseChatbotDetail, the input is first rewritten into well-formed JSON by
            // JsonSanitizer before Gson parses it.
            String sanitizedResn = JsonSanitizer.sanitize(json);
            info = sGson.fromJson(sanitizedResn, ChatbotDirectory.class);
        } catch (JsonSyntaxException e) {
            LogUtils.logVerbose(TAG, "parseChatbotDirectory JsonSyntaxException");
        }
        return info;
    }
}
