/*
 * Holds one media item as Gson reads it: a media-url string and a fingerprint string. The
 * accessors keep both exactly as given, with no parsing or validation.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Media, this class is a container class for multimedia information.
 */
public class Media {
    @SerializedName("fingerprint")
    private String mFingerprint;

    @SerializedName("media-url")
    private String mMediaUrl;

    public String getFingerprint() {
        return mFingerprint;
    }

    public String getMediaUrl() {
        return mMediaUrl;
    }

    public void setFingerprint(String fingerprint) {
        this.mFingerprint = fingerprint;
    }

    public void setMediaUrl(String mMediaUrl) {
        this.mMediaUrl = mMediaUrl;
    }
}
