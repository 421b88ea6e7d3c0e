/*
 * Single hook on a message id, address and group flag, installed through
 * RcsMessageFeature.setDelaySendManager.
 */
package app.rcs.api;

public interface DelaySendManager {
    void addDelayMsg(long messageId, String address, boolean isGroupMessage);
}
