/*
 * Logs messages under one fixed app tag through the inherited logCsp.
 */
package com.hihonor.mms.util;

import com.hihonor.cspcommon.CspLog;

public class MmsLogger extends CspLog {
    public static final String TAG_MMS_APP = "Mms_app";

    public static final int logMms(String msg) {
        return logCsp(TAG_MMS_APP, msg);
    }
}
