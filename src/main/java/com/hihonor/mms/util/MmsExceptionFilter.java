/*
 * Crash filter that marks a throwable as filtered only when its exact class is MmsException,
 * logging it under the radar tag first; null or any other type is left unfiltered.
 */
package com.hihonor.mms.util;

import com.google.android.mms.MmsException;
import com.hihonor.cspcommon.CspLog;

import crash.CrashHandler;

public class MmsExceptionFilter implements CrashHandler.Filter {

    @Override
    public boolean filter(Thread thread, Throwable error) {
        if(null == error){
            return false;
        }
        boolean filtered = false;
        // This compares exact classes, so a subclass of MmsException is not matched.
        if (MmsException.class.equals(error.getClass())) {
            filtered = true;
            CspLog.error("CSP_RADAR", "!!!!! please check this error !!!", error);
        }
        return filtered;
    }

}
