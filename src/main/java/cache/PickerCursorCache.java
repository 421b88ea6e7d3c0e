package cache;

import android.database.Cursor;

/**
 * The cursor the media picker shows (its title row and the device's pictures), kept while the
 * picker is open. The picker's adapter owns and closes it; clear only lets go of it.
 */
public class PickerCursorCache {
    private static final PickerCursorCache INSTANCE = new PickerCursorCache();

    private Cursor cursor;

    public static PickerCursorCache getInstance() {
        return INSTANCE;
    }

    public synchronized void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public synchronized void clear() {
        cursor = null;
    }
}
