/*
 * Adds one level of nesting, the createCalendarEvent key, between Action's calendarAction slot and
 * the event details; it holds nothing else, and its getter returns null until set.
 */
package com.hihonor.rcs.chatbot.message.suggestions.actions.calendar;

import com.google.gson.annotations.SerializedName;

public class CalendarAction {

    /*
     * CreateCalendarEvent
     */
    @SerializedName("createCalendarEvent")
    private CreateCalendarEvent mCreateCalendarEvent;

    public CreateCalendarEvent getCreateCalendarEvent() {
        return mCreateCalendarEvent;
    }

    public void setCreateCalendarEvent(CreateCalendarEvent createCalendarEvent) {
        mCreateCalendarEvent = createCalendarEvent;
    }

}
