/*
 * Parses an "sms:" deeplink URI into a recipient, an optional chatbot service ID, a message body
 * and base64-encoded suggestions, and then resolves which recipient a conversation should open
 * with. getData builds the object, splits the query on "&" and passes each "key=value" pair to
 * setParam, which URL-decodes the value and sends suggestions on to decodeSuggestions.
 * updateRecipients is called on a parsed object afterwards. It prefers the link's service ID over
 * the passed recipients and registers the chosen chatbot through ChatbotUtils.
 */
package com.hihonor.rcs.chatbot.entitiy;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.IllegalCharsetNameException;
import java.util.Optional;

import chatbot.ChatbotInfo;

public class DeeplinkData {
    private static final String TAG = "DeeplinkData";

    public static final String SMS_SCHEME = "sms:";

    /**
     * Added to service IDs that contain "@" but lack it, and tried as a prefix on plain recipients
     * in updateRecipients.
     */
    private static final String SIP_STR = "sip:";//chatbot ServiceId 的协议头

    private static final String BOTPLATFORM = "botplatform";

    private static final String CODE_UTF = "UTF-8";

    private static final String SEPARATE = "&";

    /**
     * Sentinel compared against indexOf results; any result above it means the character was
     * found.
     */
    private static final int INVALUE_INDEX = -1;

    /**
     * True when "botplatform" appears anywhere in the URI text, in the recipient or in any
     * parameter.
     */
    private boolean isBotPlatForm;

    private String mBody;

    private String mServiceId;

    private String mRecipient;

    private String mSuggestions;

    public String getBody() {
        return mBody;
    }

    public String getRecipient() {
        return mRecipient;
    }

    public String getServiceId() {
        return mServiceId;
    }

    @Nullable
    public String getSuggestions() {
        return mSuggestions;
    }

    public boolean isBotPlatForm() {
        return isBotPlatForm;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    public void setRecipient(String recipient) {
        this.mRecipient = recipient;
    }

    public void setSuggestions(String mSuggestions) {
        this.mSuggestions = mSuggestions;
    }

    /**
     * get DeeplinkData
     * @param uri uri
     * @return DeeplinkData
     */
    public static Optional<DeeplinkData> getData(Uri uri) {
        // Returns empty for a null URI or for any scheme other than "sms:"; every other input
        // yields a present Optional.
        if (uri == null) {
            return Optional.empty();
        }

        final String uriString = uri.toString();
        if (!uriString.startsWith(SMS_SCHEME)) {
            return Optional.empty();
        }

        DeeplinkData data = null;

        try {
            data = new DeeplinkData();
            if (uriString.contains(BOTPLATFORM)) {
                data.isBotPlatForm = true;
            }
            final int index = uriString.indexOf("?");
            if (index > INVALUE_INDEX) {
                // The recipient is the text between the scheme's ":" and the "?". For example,
                // "sms:123?body=hi%21" gives recipient "123" and query "body=hi%21", which becomes
                // body "hi!".
                data.mRecipient = uriString.substring(uriString.indexOf(":") + 1, index);
                data.mRecipient = URLDecoder.decode(data.mRecipient, CODE_UTF);
                String paramString = uriString.substring(index + 1);
                // A query without "&" is passed whole as a single pair; an empty query also
                // reaches setParam, which ignores it.
                if (paramString.length() > 0
                        && paramString.indexOf(SEPARATE) > INVALUE_INDEX) {
                    String[] params = paramString.split(SEPARATE);
                    for (String param : params) {
                        // setParam returns this, so data keeps referring to the same object.
                        data = data.setParam(param);
                    }
                } else {
                    data = data.setParam(paramString);
                }
            } else {
                data.mRecipient = uriString.substring(uriString.indexOf(":") + 1);
                data.mRecipient = URLDecoder.decode(data.mRecipient, CODE_UTF);
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException exception) {
            // data is still non-null here, so the caller gets an object holding whatever was
            // parsed before the bad escape sequence.
            CspLog.error(TAG, "Failed to parse deeplink.");
        }
        return Optional.ofNullable(data);
    }

    /**
     * URL-decodes the value, base64-decodes it with the URL-safe alphabet and no line wrapping,
     * and reads the bytes as UTF-8. An empty decode returns early, and any failure before the
     * assignment is logged and leaves mSuggestions as it was.
     */
    private void decodeSuggestions(String suggestionsParam) {
        try {
            String decodeStr = URLDecoder.decode(suggestionsParam, CODE_UTF);
            if (TextUtils.isEmpty(decodeStr)) {
                return;
            }
            byte[] binaryData = Base64.decode(decodeStr, Base64.URL_SAFE | Base64.NO_WRAP);
            mSuggestions = new String(binaryData, CODE_UTF);
            // Makes the text a braced object: decoded "a":1 becomes {"a":1}, while text already
            // starting with "{" is kept as is.
            if (!mSuggestions.startsWith("{")) {
                mSuggestions = "{" + mSuggestions
                        + "}";
            }
        } catch (IllegalCharsetNameException exp) {
            CspLog.error(TAG, "Failed to parse Suggestions deeplink IllegalCharsetNameException.");
        } catch (IllegalArgumentException err) {
            CspLog.error(TAG, "Failed to parse Suggestions deeplink IllegalArgumentException.");
        } catch (UnsupportedOperationException error) {
            CspLog.error(TAG, "Failed to parse Suggestions deeplink UnsupportedOperationException.");
        } catch (Exception err) {
            CspLog.error(TAG, "Failed to parse Suggestions deeplink Exception.");
        }
    }

    /**
     * Handles one "key=value" pair and returns this for chaining. Pairs without "=" or with
     * nothing after it, such as "body=", are ignored, and the value read is the text between the
     * first and second "=".
     */
    private DeeplinkData setParam(String param) {
        if (TextUtils.isEmpty(param) || !param.contains("=")) {
            return this;
        }
        try {
            String[] paramKeyValueStrings = param.split("=");

            if (paramKeyValueStrings.length < 2) {
                CspLog.error(TAG, "parse param error, paramKeyValueStrings length error");
                return this;
            }
            String paramKey = paramKeyValueStrings[0];
            String paramValue = paramKeyValueStrings[1];

            if ("service_id".equals(paramKey)) {
                mServiceId = URLDecoder.decode(paramValue, CODE_UTF);
                // Turns an ID like "abc@host" into "sip:abc@host"; an ID without "@" is kept
                // exactly as decoded.
                if (mServiceId.contains("@") && !mServiceId.startsWith(SIP_STR)) {
                    mServiceId = SIP_STR + mServiceId;
                }
            } else if ("body".equals(paramKey)) {
                mBody = URLDecoder.decode(paramValue, CODE_UTF);
            } else if ("suggestions".equals(paramKey)) {
                decodeSuggestions(paramValue);
            } else {
                CspLog.error(TAG, "parse param error");
            }

        } catch (UnsupportedEncodingException | IllegalArgumentException exception) {
            CspLog.error(TAG, "Failed to parse deeplink.");
        }
        return this;
    }

    /**
     * To update the recipients
     * @param recipients recipients
     * @return recipients
     */
    public String updateRecipients(String recipients) {
        // Tries three sources in order: the link's service ID, then the recipients prefixed with
        // "sip:" if ChatbotUtils recognises that as a service ID, then a chatbot lookup by the raw
        // recipients. The first match is registered with insertChatbot and returned; if none
        // matches, recipients is returned unchanged.
        if (!TextUtils.isEmpty(mServiceId)) {
            ChatbotUtils.insertChatbot(mServiceId);
            recipients = mServiceId;
        } else if (recipients != null && ChatbotUtils.isChatbotServiceId(SIP_STR + recipients)) {
            recipients = SIP_STR + recipients;
            ChatbotUtils.insertChatbot(recipients);
        } else {
            ChatbotInfo chatbot = ChatbotUtils.getChatbot(recipients);
            if (chatbot != null) {
                ChatbotUtils.insertChatbot(chatbot.getKey());
                recipients = chatbot.getKey();
            } else {
                CspLog.error(TAG, "parse recipients error");
            }
        }
        return recipients;
    }
}
