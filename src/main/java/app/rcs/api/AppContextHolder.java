/*
 * Keeps one static Context: setContext replaces it under a lock, and getContext returns it, or
 * null before any set.
 */
package app.rcs.api;

import android.content.Context;

public class AppContextHolder {
    private static Context context;

    // 用于加锁的对象
    private static final Object lock = new Object();

    // 获取上下文的静态方法
    public static Context getContext() {
        return context;
    }

    // 设置上下文的静态方法
    public static void setContext(Context ctx) {
        synchronized (lock) {
            context = ctx;
        }
    }
}
