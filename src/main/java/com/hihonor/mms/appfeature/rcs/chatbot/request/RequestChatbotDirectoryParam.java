/*
 * Collects the options for a chatbot directory search and renders them as a URL query string.
 * Callers fill fields through setters, with the MSISDN set via setI, then call toQueryString. That
 * method emits only the parameters that are set and URL-encodes text values as UTF-8. Client
 * vendor and client version are always written.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.request;

import android.os.LocaleList;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * chatbot请求参数
 */
public class RequestChatbotDirectoryParam {
    private static final String UTF_8_ENCODE = "UTF-8";

    // proxy operator, option
    private String mOperator;

    // client vendor
    private String mClientVendor;

    // client software version
    private String mClientVersion;

    // search key words
    private String mQueryKeyWords;

    // search start position
    private int mStart;

    // search chatbot number per request
    private int mNum;

    // perference language list(ISO 639)
    private LocaleList mLanguageList;

    // mobile latitude
    private Double mLat;

    // mobile longitude
    private Double mLon;

    // mobile number
    private String mMsisdn;

    // chatbot version for filter
    private String mChatbotVersion;

    // Whether to query all recommended bots
    private boolean mIsAllRecommend;

    public String getChatbotVersion() {
        return mChatbotVersion;
    }

    public String getClientVendor() {
        return mClientVendor;
    }

    public String getClientVersion() {
        return mClientVersion;
    }

    public LocaleList getLanguageList() {
        return mLanguageList;
    }

    public Double getLat() {
        return mLat;
    }

    public Double getLon() {
        return mLon;
    }

    public String getMsisdn() {
        return mMsisdn;
    }

    public int getNum() {
        return mNum;
    }

    public String getOperator() {
        return mOperator;
    }

    public String getQueryKeyWords() {
        return mQueryKeyWords;
    }

    public int getStart() {
        return mStart;
    }

    public boolean isAllRecommend() {
        return mIsAllRecommend;
    }

    public void setAllRecommend(boolean allRecommend) {
        mIsAllRecommend = allRecommend;
    }

    public void setChatbotVersion(String chatbotVersion) {
        this.mChatbotVersion = chatbotVersion;
    }

    public void setClientVendor(String clientVendor) {
        this.mClientVendor = clientVendor;
    }

    public void setClientVersion(String clientVersion) {
        this.mClientVersion = clientVersion;
    }

    /**
     * Stores the MSISDN that toQueryString sends as the i parameter.
     */
    public void setI(String msisdn) {
        this.mMsisdn = msisdn;
    }

    public void setLanguageList(LocaleList languageList) {
        this.mLanguageList = languageList;
    }

    public void setLat(Double lat) {
        this.mLat = lat;
    }

    public void setLon(Double lon) {
        this.mLon = lon;
    }

    public void setNum(int num) {
        this.mNum = num;
    }

    public void setOperator(String operator) {
        this.mOperator = operator;
    }

    public void setQueryKeyWords(String queryKeyWords) {
        this.mQueryKeyWords = queryKeyWords;
    }

    public void setStart(int start) {
        this.mStart = start;
    }

    /**
     * 请求参数拼接成查询字符串
     *
     * @return String
     */
    public String toQueryString() {
        StringBuilder builder = new StringBuilder();
        try {
            // 运营商非空时携带ho参数
            if (!TextUtils.isEmpty(mOperator)) {
                // The string always starts with "?". ho comes first only when an operator is set;
                // otherwise client_vendor opens the query. For example, operator "X", vendor "V",
                // version "1" and defaults give
                // ?ho=X&client_vendor=V&client_version=1&start=0&num=0.
                builder.append("?ho=");
                builder.append(URLEncoder.encode(mOperator, UTF_8_ENCODE));
                builder.append("&client_vendor=");
                // URLEncoder.encode throws NullPointerException on null, so client vendor and
                // client version must be set before calling.
                builder.append(URLEncoder.encode(mClientVendor, UTF_8_ENCODE));
            } else {
                builder.append("?client_vendor=");
                builder.append(URLEncoder.encode(mClientVendor, UTF_8_ENCODE));
            }
            builder.append("&client_version=");
            builder.append(URLEncoder.encode(mClientVersion, UTF_8_ENCODE));
            if (!TextUtils.isEmpty(mQueryKeyWords)) {
                builder.append("&q=");
                builder.append(URLEncoder.encode(mQueryKeyWords, UTF_8_ENCODE));
            }
            // Start and num default to 0 and are therefore sent unless set negative; a negative
            // value omits the parameter.
            if (mStart >= 0) {
                builder.append("&start=");
                builder.append(mStart);
            }
            if (mNum >= 0) {
                builder.append("&num=");
                builder.append(mNum);
            }
            // Adds one pl parameter per non-null locale in list order, using only the language
            // code; for example, en-US then zh-CN gives &pl=en&pl=zh.
            if (mLanguageList != null) {
                int size = mLanguageList.size();
                for (int i = 0; i < size; i++) {
                    Locale locale = mLanguageList.get(i);
                    if (locale != null) {
                        builder.append("&pl=");
                        builder.append(URLEncoder.encode(locale.getLanguage(), UTF_8_ENCODE));
                    }
                }
            }

            // Coordinates are written with Double's own formatting and no encoding, for example
            // 31.2 gives &lat=31.2.
            if (mLat != null) {
                builder.append("&lat=");
                builder.append(mLat);
            }
            if (mLon != null) {
                builder.append("&lon=");
                builder.append(mLon);
            }


            // Only null is skipped here, so an empty MSISDN still sends "&i=".
            if (mMsisdn != null) {
                builder.append("&i=");
                builder.append(URLEncoder.encode(mMsisdn, UTF_8_ENCODE));
            }
            if (mChatbotVersion != null) {
                builder.append("&chatbot_version=");
                builder.append(URLEncoder.encode(mChatbotVersion, UTF_8_ENCODE));
            }
            // The recommend flag is sent as a bare name with no value.
            if (mIsAllRecommend) {
                builder.append("&recommend");
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 must be supported on every Java platform, so this empty result is reached only
            // if that lookup fails.
            return "";
        }
        return builder.toString();
    }
}
