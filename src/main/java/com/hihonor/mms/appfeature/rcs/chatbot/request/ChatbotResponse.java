/*
 * Holds one reply from the chatbot interface: a status code, the body text, and the ETag, Expires
 * and Cache-Control header values. All are stored as given through setters and read back through
 * getters, with no parsing or validation.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.request;

/**
 * chatbot接口返回消息体
 */
public class ChatbotResponse {

    /**
     * Stays 0 until setCode is called.
     */
    private int mCode;

    private String mContent;

    private String mEtag;

    private String mExpires;

    private String mCacheControl;

    public String getCacheControl() {
        return mCacheControl;
    }

    public int getCode() {
        return mCode;
    }

    public String getContent() {
        return mContent;
    }

    public String getEtag() {
        return mEtag;
    }

    public String getExpires() {
        return mExpires;
    }

    public void setCacheControl(String cacheControl) {
        this.mCacheControl = cacheControl;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setEtag(String etag) {
        this.mEtag = etag;
    }

    public void setExpires(String expires) {
        this.mExpires = expires;
    }
}
