package com.hihonor.rcs.ui;

import com.hihonor.mms.util.NavigationBarUtils;

/**
 * Whether the navigation bar is minimized (the NAR state), as the screens of a conversation last
 * read it; it lives while a conversation screen uses it and is released with the last one.
 */
public final class NarInfoUpdater {
    private static NarInfoUpdater instance;

    private boolean navBarMinimized;

    private NarInfoUpdater() {
        update();
    }

    public static synchronized boolean hasInstance() {
        return instance != null;
    }

    public static synchronized NarInfoUpdater getInstance() {
        if (instance == null) {
            instance = new NarInfoUpdater();
        }
        return instance;
    }

    /** Reads the state again, after the setting changed. */
    public void update() {
        navBarMinimized = NavigationBarUtils.isNavBarMinimized();
    }

    public boolean isNavBarMinimized() {
        return navBarMinimized;
    }

    public void release() {
        synchronized (NarInfoUpdater.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
