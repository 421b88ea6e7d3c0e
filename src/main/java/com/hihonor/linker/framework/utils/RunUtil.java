package com.hihonor.linker.framework.utils;

import com.hihonor.linker.utils.ThreadUtils;

/**
 * Runs framework work off the main thread: a caller on the main thread hands the task to the
 * background pool, any other caller runs it at once on its own thread.
 */
public final class RunUtil {
    private RunUtil() {
    }

    public static void run(boolean isMainThread, Runnable runnable) {
        ThreadUtils.runOnThread(runnable,
                isMainThread ? ThreadUtils.ThreadType.BACKGROUND_THREAD : ThreadUtils.ThreadType.CURRENT_THREAD);
    }
}
