/*
 * Declares the current send mode, exposed both as an int from getSendMode and as the boolean
 * isRcsMode, with lock, reset and Intent-driven update calls. registerSendModeSetListener pairs
 * with unRegisterSendModeSetListener, which takes the same listener type, and setAudioViewCallback
 * takes a FileTransferCallback.
 */
package app.rcs.api;

import android.content.Intent;

import com.hihonor.featurelayer.IFeature;

import java.util.List;

public interface SendModeFeature extends IFeature {

    void init();

    int getSendMode();

    boolean isRcsMode();

    /**
     * This, isNeedShowAddAttachmentForFt and isCanSendFt all decide from the recipient list alone.
     */
    boolean shouldSendFtBySmsLink(List<String> recipients);

    boolean isSendFtBySmsLinkMode();

    void setAudioViewCallback(FileTransferCallback fileCallback);

    void updateRcsMode(Intent intent);

    boolean isNeedShowAddAttachmentForFt(List<String> recipients);

    void setRcsSwitchStatus(int rcsSwitchStatus);

    void resetRcsMode();

    void resetStaticFlags();

    boolean isSendModeLocked();

    boolean isCanSendFt(List<String> recipients);

    void registerSendModeSetListener(SendModeSetListener types);

    void unRegisterSendModeSetListener(SendModeSetListener types);
}
