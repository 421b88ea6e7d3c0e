/*
 * Carries the details of a calendar event to create (title, description, start and end times, and
 * a fallback URL), each a string bound by Gson to its key.
 */
package com.hihonor.rcs.chatbot.message.suggestions.actions.calendar;

import com.google.gson.annotations.SerializedName;

public class CreateCalendarEvent {

    /*
     * The description.
     */
    @SerializedName("description")
    private String mDescription;
    /*
     * The end date time.
     */
    @SerializedName("endTime")
    private String mEndTime;
    /*
     * The fall back URL.
     */
    @SerializedName("fallbackUrl")
    private String mFallbackUrl;
    /*
     * The start date time.
     */
    @SerializedName("startTime")
    private String mStartTime;
    /*
     * The title.
     */
    @SerializedName("title")
    private String mTitle;

    public String getDescription() {
        return mDescription;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public String getFallbackUrl() {
        return mFallbackUrl;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Times are kept as raw strings with no parsing, format check, or check that the end follows
     * the start; whatever text arrives is handed back unchanged by the getters.
     */
    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    /**
     * Stored as plain text; nothing here validates it as a URL.
     */
    public void setFallbackUrl(String fallbackUrl) {
        mFallbackUrl = fallbackUrl;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

}
