/*
 * Starts the ad-interception plugin manager through its singleton init call.
 */
package com.dortavia.hwcontroller;

import com.hihonor.linker.Interceptor.LitePluginManager;

public class AdInterceptorUtils {
    public static void initAdInterceptor() {
        LitePluginManager.getInstance().init();
    }
}
