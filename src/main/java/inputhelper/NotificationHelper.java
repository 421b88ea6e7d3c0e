package inputhelper;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the message editor each open conversation screen shows, by the screen, so that a
 * notification for that conversation can put its reply in there; the screen releases it when it
 * goes away.
 */
public final class NotificationHelper {
    private static final Map<Integer, WeakReference<View>> EDITORS = new HashMap<>();

    private NotificationHelper() {
    }

    public static synchronized void bindEditor(Activity activity, View editor) {
        if (activity == null || editor == null) {
            return;
        }
        EDITORS.put(activity.hashCode(), new WeakReference<>(editor));
    }

    /** The editor of the screen, or null when it has none or it is gone. */
    public static synchronized View getEditor(Activity activity) {
        WeakReference<View> ref = activity == null ? null : EDITORS.get(activity.hashCode());
        return ref == null ? null : ref.get();
    }

    public static synchronized void release(int activityHash) {
        EDITORS.remove(activityHash);
    }
}
