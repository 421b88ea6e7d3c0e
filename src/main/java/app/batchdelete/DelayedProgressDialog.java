/*
 * Delays a non-cancelable spinner dialog by half a second, so short operations never flash it.
 * showDialog sets the flag and schedules the show, and hideDialog clears the flag, cancels any
 * pending show and dismisses on the main looper.
 */
package app.batchdelete;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * 消息文本在构造时设置，之后无法修改
 */
public class DelayedProgressDialog {
    // 弹窗展示延迟时间（ms）
    private static final long SHOW_DELAY = 500;
    private final Handler handler;
    private final ProgressDialog progressDialog;
    // 标记弹窗在延迟前是否被取消
    private volatile boolean dialogVisible = false;

    private final Runnable showDialogRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is checked again at run time, so a hide that lands first leaves the dialog
            // unshown, and isShowing prevents a second show after repeated showDialog calls.
            if (dialogVisible && progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    };

    public DelayedProgressDialog(Activity activity, int msgId) {
        handler = new Handler(Looper.getMainLooper());
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(msgId));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    public void showDialog() {
        dialogVisible = true;
        handler.postDelayed(showDialogRunnable, SHOW_DELAY);
    }

    public void hideDialog() {
        dialogVisible = false;
        handler.removeCallbacks(showDialogRunnable);
        // Posted rather than called, so the dismissal runs on the main thread even when hideDialog
        // is called from a worker thread.
        handler.post(this::dismissDialog);
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
