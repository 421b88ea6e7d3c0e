/*
 * Rate-limits logging of the plugin version. A call that comes within the chosen interval of the
 * last accepted call is dropped; an accepted call runs the processor's printPluginVersion on
 * BackgroundExecutor, off the caller's thread.
 */
package com.dortavia.util;

import com.dortavia.hwcontroller.DortaViaProcessorFactory;

import localsearch.BackgroundExecutor;

public class DortaViaVersionUtils {
    private static final int MIN_PRINT_VERSION_LOG_INTERVAL = 5000;

    public static final int PRINT_VERSION_LOG_INTERVAL = 600000;

    private static long sLastPrintVersionLogTime = 0;

    private DortaViaVersionUtils() {
    }

    /**
     * interval is raised to at least 5000 ms, so printVersion(1000) acts like printVersion(5000).
     * The timestamp is updated before the processor check, so a call made while the processor is
     * missing still starts a new quiet window.
     */
    public static void printVersion(int interval) {
        if (interval < MIN_PRINT_VERSION_LOG_INTERVAL) {
            interval = MIN_PRINT_VERSION_LOG_INTERVAL;
        }

        if (System.currentTimeMillis() - sLastPrintVersionLogTime < interval) {
            return;
        }

        sLastPrintVersionLogTime = System.currentTimeMillis();
        DortaViaProcessorFactory.DortaViaUtilProcessorHolder holder = DortaViaProcessorFactory
                .getDortaViaUtilProcessorHolder();
        if (!holder.isProcessorExists()) {
            return;
        }

        BackgroundExecutor.execute(() -> holder.getProcessor().printPluginVersion());
    }
}
