/*
 * Shows a Toast from any thread, posting to the main looper when called from another thread.
 */
package app.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private static void makeToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * On the main thread the toast is shown at once. From other threads it is posted to a new
     * main-looper Handler, so it appears after this method returns.
     */
    public static void showToast(Context context, String text, int duration) {
        if (isMainThread()) {
            Toast.makeText(context, text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> makeToast(context, text, duration));
        }
    }
}
