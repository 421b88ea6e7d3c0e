/*
 * Builds a HiEventEx whose id is a fixed base plus the caller's offset, attaches application info
 * from the context, and reports it; a null context skips reporting.
 */
package app.media;

import android.content.Context;

import com.hihonor.android.app.HiEventEx;
import com.hihonor.android.app.HiViewEx;

public class HiEventReporter {
    public static void reportEvent(Context context, int eventOffset) {
        if (context == null) {
            return;
        }
        HiEventEx hiEventEx = new HiEventEx(eventOffset + 990420000);
        hiEventEx.putAppInfo(context.getApplicationContext());
        HiViewEx.report(hiEventEx);
    }
}
