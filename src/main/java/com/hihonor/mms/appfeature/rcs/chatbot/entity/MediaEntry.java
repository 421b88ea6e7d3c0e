package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * MediaEntry
 */
public class MediaEntry {
    @SerializedName("label")
    private String mLabel;

    @SerializedName("media")
    private Media mMedia;

    @SerializedName("media-content")
    private String mMediaContent;

    public String getLabel() {
        return mLabel;
    }

    public Media getMedia() {
        return mMedia;
    }

    public String getMediaContent() {
        return mMediaContent;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public void setMedia(Media media) {
        this.mMedia = media;
    }

    public void setMediaContent(String mediaContent) {
        this.mMediaContent = mediaContent;
    }

    /**
     * one of the following:
     * 1.Icon
     */
    public interface Label {
        /**
         * Expected value of the label field for an icon entry; compare with equals, since the
         * field comes from JSON.
         */
        String ICON = "Icon";

        /**
         * set the label
         */
        void setLabel();
    }

    /**
     * one of the following:
     * 1.Logo
     * 2.Other
     */
    interface MediaContent {
        /**
         * Values for the media-content field; this interface is package-private, so only this
         * package sees these constants.
         */
        String LOGO = "Logo";
        String OTHER = "Other";

        /**
         * set the mediaContent,the effect is the same as just using the variable.
         */
        void setMediaContent();
    }
}
