/*
 * Single boolean hook on message contents and a recipient, installed through
 * RcsMessageFeature.setDispatchSendManager.
 */
package app.rcs.api;

public interface DispatchSendManager {
    boolean onDispatchPreSendImMessage(String contents, String recipient);
}
