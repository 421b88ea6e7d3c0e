/*
 * Listener registered with SendModeFeature; resolveSendMode takes two booleans shaped like
 * isRcsMode and isSendModeLocked there and returns an int like getSendMode.
 */
package app.rcs.api;

public interface SendModeSetListener {
    void onSendModeChanged(boolean originalSendMode, boolean currentSendMode);

    int resolveSendMode(boolean isRcsMode, boolean isSendModeLocked);

}
