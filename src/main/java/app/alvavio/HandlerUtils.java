/*
 * Exposes the MainHandler handler; ViewUtils posts its animation end actions on it.
 */
package app.alvavio;

import android.os.Handler;

import com.hihonor.mms.util.MainHandler;

/**
 * handler util
 */
public class HandlerUtils {
    /**
     * get handler
     */
    public static Handler getHandler() {
        return MainHandler.getHandler();
    }
}
