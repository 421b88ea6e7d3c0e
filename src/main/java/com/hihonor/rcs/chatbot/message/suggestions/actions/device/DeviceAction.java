package com.hihonor.rcs.chatbot.message.suggestions.actions.device;

/**
 * The "deviceAction" of a suggestion, which asks for the device specifics. Its presence alone
 * selects the send-device-info callback.
 */
public class DeviceAction {
}
