package com.hihonor.rcs.chatbot.message.suggestions.actions.settings;

import com.google.gson.annotations.SerializedName;

/**
 * The "settingsAction" of a suggestion; each kind is null when its key is absent.
 */
public class SettingsAction {
    @SerializedName("disableAnonymization")
    private DisableAnonymization mDisableAnonymization;

    @SerializedName("enableDisplayedNotifications")
    private EnableDisplayedNotifications mEnableDisplayedNotifications;

    public DisableAnonymization getDisableAnonymization() {
        return mDisableAnonymization;
    }

    public EnableDisplayedNotifications getEnableDisplayedNotifications() {
        return mEnableDisplayedNotifications;
    }
}
