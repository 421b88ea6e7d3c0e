package app.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private static void makeToast(Context context, String str, int i6) {
        Toast.makeText(context, str, i6).show();
    }

    /**
     * Toasts must be shown from a looper thread, so calls from other threads are posted to the
     * main looper.
     */
    public static void showToast(Context context, String str, int i6) {
        if (isMainThread()) {
            Toast.makeText(context, str, i6).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> makeToast(context, str, i6));
        }
    }
}
