/*
 * Gson-mapped description of a card's media: the URL, content type and file size of the main file
 * and of its thumbnail, plus a content description and a height. Every field is a plain value with
 * a matching getter and setter, and nothing here checks that the values agree with one another.
 */
package com.hihonor.rcs.chatbot.message.richcard;

import com.google.gson.annotations.SerializedName;

public class CardMedia {
    /**
     * Being an int, this stays 0 when the key is absent from the JSON, so a value of 0 cannot tell
     * an empty file from a missing size.
     */
    @SerializedName("mediaFileSize")
    private int mMediaFileSize;

    @SerializedName("mediaUrl")
    private String mMediaUrl;

    /**
     * The JSON key is contentDescription while the Java name adds a Media prefix. Renaming the
     * field leaves the wire name alone; only changing the annotation changes it.
     */
    @SerializedName("contentDescription")
    private String mMediaContentDescription;

    @SerializedName("thumbnailUrl")
    private String mThumbnailUrl;

    @SerializedName("mediaContentType")
    private String mMediaContentType;

    @SerializedName("thumbnailContentType")
    private String mThumbnailContentType;

    /**
     * Like the media size, this defaults to 0 when the key is missing.
     */
    @SerializedName("thumbnailFileSize")
    private int mThumbnailFileSize;

    /**
     * Kept as a string, not a number. The Height interface in this package defines SHORT_HEIGHT,
     * MEDIUM_HEIGHT and TALL_HEIGHT as string constants that fit this field.
     */
    @SerializedName("height")
    private String mHeight;

    public int getMediaFileSize() {
        return mMediaFileSize;
    }

    public void setMediaFileSize(int mediaFileSize) {
        mMediaFileSize = mediaFileSize;
    }

    public String getMediaUrl() {
        return mMediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        mMediaUrl = mediaUrl;
    }

    public String getMediaContentDescription() {
        return mMediaContentDescription;
    }

    public void setMediaContentDescription(String mediaContentDescription) {
        mMediaContentDescription = mediaContentDescription;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        mThumbnailUrl = thumbnailUrl;
    }

    public String getMediaContentType() {
        return mMediaContentType;
    }

    public void setMediaContentType(String mediaContentType) {
        mMediaContentType = mediaContentType;
    }

    public String getThumbnailContentType() {
        return mThumbnailContentType;
    }

    public void setThumbnailContentType(String thumbnailContentType) {
        mThumbnailContentType = thumbnailContentType;
    }

    public int getThumbnailFileSize() {
        return mThumbnailFileSize;
    }

    public void setThumbnailFileSize(int thumbnailFileSize) {
        mThumbnailFileSize = thumbnailFileSize;
    }

    public String getHeight() {
        return mHeight;
    }

    public void setHeight(String height) {
        mHeight = height;
    }
}
