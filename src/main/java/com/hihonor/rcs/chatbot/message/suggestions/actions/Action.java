/*
 * Extends BaseSuggestion with seven slots, one per action kind (calendar, compose, device, dialer,
 * map, settings, URL), each mapped by Gson to its own key. The displayText and postback inherited
 * from BaseSuggestion sit beside them in the same JSON object. The class keeps no rule about how
 * many slots are filled: each setter writes only its own field and leaves the others as they are,
 * so a reader finding the kind must test the getters for null one by one.
 */
package com.hihonor.rcs.chatbot.message.suggestions.actions;

import com.google.gson.annotations.SerializedName;
import com.hihonor.rcs.chatbot.message.suggestions.BaseSuggestion;
import com.hihonor.rcs.chatbot.message.suggestions.actions.calendar.CalendarAction;
import com.hihonor.rcs.chatbot.message.suggestions.actions.compose.ComposeAction;
import com.hihonor.rcs.chatbot.message.suggestions.actions.device.DeviceAction;
import com.hihonor.rcs.chatbot.message.suggestions.actions.dial.DialerAction;
import com.hihonor.rcs.chatbot.message.suggestions.actions.map.MapAction;
import com.hihonor.rcs.chatbot.message.suggestions.actions.settings.SettingsAction;
import com.hihonor.rcs.chatbot.message.suggestions.actions.url.UrlAction;

public class Action extends BaseSuggestion {

    /*
     * Calendar action
     */
    @SerializedName("calendarAction")
    private CalendarAction mCalendarAction;
    /*
     * Compose action
     */
    @SerializedName("composeAction")
    private ComposeAction mComposeAction;
    /*
     * Device action
     */
    @SerializedName("deviceAction")
    private DeviceAction mDeviceAction;
    /*
     * Dialer action
     */
    @SerializedName("dialerAction")
    private DialerAction mDialerAction;
    /*
     * Map action
     */
    @SerializedName("mapAction")
    private MapAction mMapAction;
    /*
     * Settings action
     */
    @SerializedName("settingsAction")
    private SettingsAction mSettingsAction;
    /*
     * Url action
     */
    @SerializedName("urlAction")
    private UrlAction mUrlAction;

    /**
     * Returns null when the object was built without a calendar action or parsed from JSON lacking
     * the calendarAction key.
     */
    public CalendarAction getCalendarAction() {
        return mCalendarAction;
    }

    public ComposeAction getComposeAction() {
        return mComposeAction;
    }

    public DeviceAction getDeviceAction() {
        return mDeviceAction;
    }

    public DialerAction getDialerAction() {
        return mDialerAction;
    }

    public MapAction getMapAction() {
        return mMapAction;
    }

    public SettingsAction getSettingsAction() {
        return mSettingsAction;
    }

    public UrlAction getUrlAction() {
        return mUrlAction;
    }

    /**
     * Setting one kind never clears another already set, so to switch an Action from one kind to
     * another the earlier slot must be set to null explicitly.
     */
    public void setCalendarAction(CalendarAction calendarAction) {
        mCalendarAction = calendarAction;
    }

    public void setComposeAction(ComposeAction composeAction) {
        mComposeAction = composeAction;
    }

    public void setDeviceAction(DeviceAction deviceAction) {
        mDeviceAction = deviceAction;
    }

    public void setDialerAction(DialerAction dialerAction) {
        mDialerAction = dialerAction;
    }

    public void setMapAction(MapAction mapAction) {
        mMapAction = mapAction;
    }

    public void setSettingsAction(SettingsAction settingsAction) {
        mSettingsAction = settingsAction;
    }

    public void setUrlAction(UrlAction urlAction) {
        mUrlAction = urlAction;
    }

}
