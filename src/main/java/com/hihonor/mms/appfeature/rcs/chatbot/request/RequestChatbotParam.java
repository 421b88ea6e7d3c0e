/*
 * Carries the id, language, host operator and version for a single chatbot lookup and renders them
 * as a URL query string. Values are set through the constructor or setters.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.request;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * 聊天机器人请求体
 */
public class RequestChatbotParam {
    private static final String UTF_8_ENCODE = "UTF-8";

    // Chat with Bot id to query for
    private String mId;

    // host operator code, optional
    private String mHo;

    // chatbot current version
    private String mVersion;

    // perference language
    private Locale mLanguage;

    /**
     * 聊天机器人请求体
     *
     * @param id 请求id
     * @param language 请求语言
     * @param ho 运营商
     * @param version 版本
     */
    public RequestChatbotParam(String id, Locale language, String ho, String version) {
        this.mId = id;
        this.mLanguage = language;
        this.mHo = ho;
        this.mVersion = version;
    }

    public String getHo() {
        return mHo;
    }

    public String getId() {
        return mId;
    }

    public Locale getLanguage() {
        return mLanguage;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setHo(String ho) {
        this.mHo = ho;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setLanguage(Locale language) {
        this.mLanguage = language;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    /**
     * 请求参数拼接成查询字符串
     *
     * @return String
     */
    public String toQueryString() {
        StringBuilder builder = new StringBuilder();
        try {
            // The id is written as given, without URL encoding, so it must already be query-safe.
            builder.append("?id=");
            builder.append(mId);
            builder.append("&hl=");
            // The language must be non-null; only its language code is sent, for example Locale.US
            // gives hl=en.
            builder.append(URLEncoder.encode(mLanguage.getLanguage(), UTF_8_ENCODE));
            // ho is added only for a non-empty operator.
            if (!TextUtils.isEmpty(mHo)) {
                builder.append("&ho=");
                builder.append(URLEncoder.encode(mHo, UTF_8_ENCODE));
            }
            // The version must be non-null; for example, id "bot1", Locale.US, no operator and
            // version "2" give ?id=bot1&hl=en&v=2.
            builder.append("&v=").append(URLEncoder.encode(mVersion, UTF_8_ENCODE));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        return builder.toString();
    }
}
