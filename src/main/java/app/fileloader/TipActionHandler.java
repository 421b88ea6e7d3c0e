/*
 * Single-method callback receiving a context, a long id and a boolean lock flag.
 */
package app.fileloader;

import android.content.Context;

public interface TipActionHandler {
    void handle(Context context, long id, boolean lock);
}
