package com.android.mms.util;

import android.net.Uri;

/**
 * The binder of a load that finished at once, such as a cache hit: always done, nothing to unbind.
 */
public class RcsConfig implements ItemBinder {
    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public void setDone(boolean isDone) {
        if (!isDone) {
            throw new UnsupportedOperationException("a finished load cannot be undone");
        }
    }

    @Override
    public void unbind(Uri recyclerKey) {
        // A finished load keeps no callback to drop.
    }
}
