package com.hihonor.feature;

import android.content.Intent;
import app.rcs.api.FileTransferCallback;
import app.rcs.api.SendModeFeature;
import app.rcs.api.SendModeSetListener;
import com.hihonor.featurelayer.IFeature;
import java.util.List;

/**
 * Fallback used when the RCS feature cannot be loaded: without the RCS service nothing is done, and every question is answered no (false, 0, null or empty).
 */
public class RcseMmsExtProtector implements SendModeFeature {
    @Override
    public void init() {
    }

    @Override
    public int getSendMode() {
        return 0;
    }

    @Override
    public boolean isRcsMode() {
        return false;
    }

    @Override
    public boolean shouldSendFtBySmsLink(List<String> recipients) {
        return false;
    }

    @Override
    public boolean isSendFtBySmsLinkMode() {
        return false;
    }

    @Override
    public void setAudioViewCallback(FileTransferCallback fileCallback) {
    }

    @Override
    public void updateRcsMode(Intent intent) {
    }

    @Override
    public boolean isNeedShowAddAttachmentForFt(List<String> recipients) {
        return false;
    }

    @Override
    public void setRcsSwitchStatus(int rcsSwitchStatus) {
    }

    @Override
    public void resetRcsMode() {
    }

    @Override
    public void resetStaticFlags() {
    }

    @Override
    public boolean isSendModeLocked() {
        return false;
    }

    @Override
    public boolean isCanSendFt(List<String> recipients) {
        return false;
    }

    @Override
    public void registerSendModeSetListener(SendModeSetListener types) {
    }

    @Override
    public void unRegisterSendModeSetListener(SendModeSetListener types) {
    }
}
