/*
 * Holds one process-wide service container behind a static accessor; a subclass supplies the
 * context, caches, contact store, helpers and a memory-reclaim hook.
 */
package app.container;

import android.content.Context;

import cache.MemoryCache;

import image.ImageHelper;

import data.ContactStore;
import data.NotificationHelper;
import cache.PickerCursorCache;

public abstract class AppContainer {
    private static volatile AppContainer instance = null;

    /**
     * Returns null until a subclass publishes itself through setInstance; the volatile field makes
     * that write visible to other threads.
     */
    public static AppContainer getInstance() {
        return instance;
    }

    protected static void setInstance(AppContainer instance) {
        AppContainer.instance = instance;
    }

    public abstract Context getContext();

    public abstract PickerCursorCache getSafeHelper();

    public abstract ImageHelper getDeviceHelper();

    public abstract ContactStore getContactStore();

    public abstract MemoryCache getMemoryCache();

    public abstract NotificationHelper getSettingsStore();

    public abstract void reclaimMemory();
}
