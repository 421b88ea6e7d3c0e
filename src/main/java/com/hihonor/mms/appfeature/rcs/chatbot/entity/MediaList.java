/*
 * Wraps the media-entry array of MediaEntry objects; each entry pairs a label and a content type
 * with a Media item.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * MediaList
 */
public class MediaList {
    @SerializedName("media-entry")
    private MediaEntry[] mMediaEntry;

    public MediaEntry[] getMediaEntry() {
        return mMediaEntry;
    }

    public void setMediaEntry(MediaEntry[] mediaEntry) {
        this.mMediaEntry = mediaEntry;
    }
}
