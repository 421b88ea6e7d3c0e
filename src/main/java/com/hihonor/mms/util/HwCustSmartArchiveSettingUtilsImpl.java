package com.hihonor.mms.util;

import com.hihonor.android.os.SystemPropertiesEx;

/**
 * The operator customization of the smart archive: service messages are archived when the
 * product property asks for it.
 */
public class HwCustSmartArchiveSettingUtilsImpl extends HwCustSmartArchiveSettingUtils {
    public static final boolean IS_SERVICE_MESSAGE_ARCHIVAL_ENABLED =
            SystemPropertiesEx.getBoolean("msc.config.service_message_archival", false);

    @Override
    public boolean isServiceMessageArchivalEnabled() {
        return IS_SERVICE_MESSAGE_ARCHIVAL_ENABLED;
    }
}
