/*
 * Builds and publishes the concrete container: create makes a new instance, registers it as the
 * static instance, then constructs each service into its fields. The getters return those fields
 * unchanged. reclaimMemory only clears the memory cache and logs.
 */
package app.container;

import app.alvavio.LogManager;

import android.content.Context;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;

import cache.MemoryCache;

import image.ImageHelper;

import data.ContactStore;
import data.NotificationHelper;
import cache.PickerCursorCache;
import data.ThemeManager;

public class AppContainerImpl extends AppContainer {
    private static final String TAG = "s.b";

    private Context context;

    private ContactStore contactStore;

    private MemoryCache memoryCache;

    private ImageHelper deviceHelper;

    private PickerCursorCache safeHelper;

    private NotificationHelper settingsStore;

    private LogManager logManager;

    private AppContainerImpl() {
    }

    public static AppContainer create(Context context, MmsApp app) {
        AppContainerImpl appContainer = new AppContainerImpl();
        // Registration happens before any field is assigned, so getInstance already returns this
        // object while the services below are still being built; calling create again replaces the
        // published container.
        AppContainer.setInstance(appContainer);

        appContainer.context = context;

        appContainer.contactStore = new ContactStore();

        appContainer.memoryCache = new MemoryCache();

        // The field is typed as ImageHelper, but it holds a ThemeManager, so getDeviceHelper hands
        // out that object.
        appContainer.deviceHelper = new ThemeManager();

        appContainer.safeHelper = new PickerCursorCache();

        appContainer.settingsStore = new NotificationHelper();

        appContainer.logManager = new LogManager();

        return appContainer;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public PickerCursorCache getSafeHelper() {
        return safeHelper;
    }

    @Override
    public ImageHelper getDeviceHelper() {
        return deviceHelper;
    }

    @Override
    public ContactStore getContactStore() {
        return contactStore;
    }

    @Override
    public MemoryCache getMemoryCache() {
        return memoryCache;
    }

    @Override
    public NotificationHelper getSettingsStore() {
        return settingsStore;
    }

    @Override
    public void reclaimMemory() {
        // Only the memory cache is emptied; every other service keeps its state.
        memoryCache.clear();

        CspLog.verbose(TAG, "reclaimMemory");
    }
}
