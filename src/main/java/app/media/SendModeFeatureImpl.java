package app.media;

import android.content.Intent;

import app.rcs.api.FileTransferCallback;
import app.rcs.api.SendModeFeature;
import app.rcs.api.SendModeSetListener;
import app.rcs2.RcsServiceCaller;
import app.update.RcsSwitcherSettings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether a chat sends over RCS (send mode 1) or as text and multimedia messages (send mode 0),
 * and whether its files can go over RCS or only as a link in a text message.
 */
public class SendModeFeatureImpl implements SendModeFeature {
    /** Sending as text and multimedia messages. */
    public static final int SEND_MODE_MESSAGE = 0;
    /** Sending over RCS. */
    public static final int SEND_MODE_RCS = 1;
    private static final List<SendModeSetListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile FileTransferCallback audioViewCallback;
    private static volatile boolean sendModeLocked;

    @Override
    public void init() {
        ServiceStateHelper.getInstance().setRcsSwitchStatus(RcsSwitcherSettings.getSwitcherState());
    }

    /** The send mode: as the last registered listener resolves it, else as the state gives it. */
    @Override
    public int getSendMode() {
        if (!LISTENERS.isEmpty()) {
            return LISTENERS.get(LISTENERS.size() - 1).resolveSendMode(isRcsMode(), sendModeLocked);
        }
        return isRcsMode() ? SEND_MODE_RCS : SEND_MODE_MESSAGE;
    }

    /** Whether the chats send over RCS: the user's switch is on and RCS was chosen. */
    @Override
    public boolean isRcsMode() {
        ServiceStateHelper state = ServiceStateHelper.getInstance();
        return state.isRcsMode() && state.getRcsSwitchStatus() == 1;
    }

    @Override
    public boolean shouldSendFtBySmsLink(List<String> recipients) {
        return isSendFtBySmsLinkMode() && !isCanSendFt(recipients);
    }

    /** Whether a file that cannot go over RCS is sent as a link in a text message. */
    @Override
    public boolean isSendFtBySmsLinkMode() {
        return !RcsServiceCaller.getInstance().isMmsForFtHttp();
    }

    @Override
    public void setAudioViewCallback(FileTransferCallback fileCallback) {
        audioViewCallback = fileCallback;
    }

    /**
     * Takes the send mode of the intent ("send_mode"); a forced one ("force_set_send_mode") locks
     * it, and a locked send mode changes only by force. The listeners are told of a change.
     */
    @Override
    public void updateRcsMode(Intent intent) {
        if (intent == null) {
            return;
        }
        boolean force = intent.getBooleanExtra("force_set_send_mode", false);
        if (sendModeLocked && !force) {
            return;
        }
        boolean original = isRcsMode();
        int mode = intent.getIntExtra("send_mode", isRcsMode() ? SEND_MODE_RCS : SEND_MODE_MESSAGE);
        ServiceStateHelper.getInstance().setRcsMode(mode == SEND_MODE_RCS);
        sendModeLocked = force;
        notifyChanged(original);
    }

    /** Whether the chat offers to add a file: over RCS, every recipient can take files. */
    @Override
    public boolean isNeedShowAddAttachmentForFt(List<String> recipients) {
        return isRcsMode() && isCanSendFt(recipients);
    }

    @Override
    public void setRcsSwitchStatus(int rcsSwitchStatus) {
        boolean original = isRcsMode();
        ServiceStateHelper.getInstance().setRcsSwitchStatus(rcsSwitchStatus);
        notifyChanged(original);
    }

    /** Goes back to sending as text and multimedia messages. */
    @Override
    public void resetRcsMode() {
        boolean original = isRcsMode();
        ServiceStateHelper.getInstance().setRcsMode(false);
        sendModeLocked = false;
        notifyChanged(original);
    }

    @Override
    public void resetStaticFlags() {
        ServiceStateHelper.getInstance().resetStaticFlags();
        sendModeLocked = false;
    }

    @Override
    public boolean isSendModeLocked() {
        return sendModeLocked;
    }

    /** Whether every recipient can take files over RCS. */
    @Override
    public boolean isCanSendFt(List<String> recipients) {
        if (recipients == null || recipients.isEmpty()) {
            return false;
        }
        RcsServiceCaller caller = RcsServiceCaller.getInstance();
        for (String recipient : recipients) {
            if (!caller.isFileTransferSupported(recipient)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void registerSendModeSetListener(SendModeSetListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    @Override
    public void unRegisterSendModeSetListener(SendModeSetListener listener) {
        LISTENERS.remove(listener);
    }

    private void notifyChanged(boolean original) {
        boolean current = isRcsMode();
        if (original == current) {
            return;
        }
        for (SendModeSetListener listener : LISTENERS) {
            listener.onSendModeChanged(original, current);
        }
    }
}
