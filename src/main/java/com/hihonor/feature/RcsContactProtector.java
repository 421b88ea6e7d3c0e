package com.hihonor.feature;

import app.rcs.api.GroupChatService;
import com.hihonor.featurelayer.IFeature;

/**
 * Fallback used when the RCS feature cannot be loaded: without the RCS service nothing is done, and every question is answered no (false, 0, null or empty).
 */
public class RcsContactProtector implements GroupChatService {
    @Override
    public void clearGroupNameCache() {
    }

    @Override
    public boolean isGroupId(String address) {
        return false;
    }

    @Override
    public boolean isMassId(String address) {
        return false;
    }

    @Override
    public boolean needResetContactName(String contactName, String contactNumber, String destination) {
        return false;
    }
}
