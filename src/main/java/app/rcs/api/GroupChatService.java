/*
 * Declares a feature interface, extending IFeature, for group and mass address checks,
 * contact-name reset decisions and clearing a group-name cache.
 */
package app.rcs.api;

import com.hihonor.featurelayer.IFeature;

public interface GroupChatService extends IFeature{
    void clearGroupNameCache();
    boolean isGroupId(String address);
    boolean isMassId(String address);
    boolean needResetContactName(String contactName, String contactNumber, String destination);
}
