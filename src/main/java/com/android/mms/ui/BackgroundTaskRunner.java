/*
 * Runs a Runnable on a background executor behind an indeterminate progress dialog, then runs a
 * callback on the main thread. The dialog appears only if the work lasts longer than 500 ms. The
 * runner keeps one ProgressDialog and reuses it across tasks; each RunnableTask sets that dialog's
 * message and keeps its own reference to it. The delayed show is posted on a Handler made in the
 * constructor, so the runner must be built on a thread with a Looper. The show is cancelled when
 * the work ends or when dismissProgress is called.
 */
package com.android.mms.ui;

import localsearch.BackgroundExecutor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

import com.dortavia.util.DortaViaUtils;

public class BackgroundTaskRunner {
    private final Activity activity;
    private final Handler handler;
    private ProgressDialog progressDialog;
    /**
     * Posted by each task with a delay, so work that finishes sooner never flashes the dialog; it
     * shows only while the activity is alive and a dialog exists.
     */
    private Runnable showProgressRunnable = new Runnable() {
        public void run() {
            if (BackgroundTaskRunner.this.activity != null && !BackgroundTaskRunner.this.activity.isFinishing() && !BackgroundTaskRunner.this.activity.isDestroyed() && BackgroundTaskRunner.this.progressDialog != null) {
                BackgroundTaskRunner.this.progressDialog.show();
            }
        }
    };

    private class RunnableTask extends AsyncTask<Runnable, Void, Void> {
        final Runnable callback;
        private final ProgressDialog dialog;

        /**
         * Creates the shared dialog on first use and sets its message from messageId. With a null
         * activity no dialog is made, and the task takes whatever the shared field holds, possibly
         * null.
         */
        RunnableTask(int messageId, Runnable callback) {
            this.callback = callback;
            if (BackgroundTaskRunner.this.activity != null) {
                if (BackgroundTaskRunner.this.progressDialog == null) {
                    BackgroundTaskRunner.this.progressDialog = createProgressDialog();
                }
                BackgroundTaskRunner.this.progressDialog.setMessage(BackgroundTaskRunner.this.activity.getText(messageId));
            }
            // Kept per task so that onPostExecute can dismiss the dialog this task used, even
            // after dismissProgress has cleared the shared field.
            this.dialog = BackgroundTaskRunner.this.progressDialog;
        }

        private ProgressDialog createProgressDialog() {
            ProgressDialog dialog = new ProgressDialog(BackgroundTaskRunner.this.activity);
            dialog.setIndeterminate(true);
            // Style 0 is the spinner style; the user cannot dismiss the dialog by touch or the
            // back key.
            dialog.setProgressStyle(0);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Delay in milliseconds before the dialog may appear.
            BackgroundTaskRunner.this.handler.postDelayed(BackgroundTaskRunner.this.showProgressRunnable, 500);
        }

        protected Void doInBackground(Runnable... params) {
            if (params != null) {
                try {
                    for (int i = 0; i < params.length; i++) {
                        params[i].run();
                    }
                } finally {
                    // In a finally block, so a pending show is cancelled even when a runnable
                    // throws. A dialog already on screen is left for onPostExecute to close.
                    BackgroundTaskRunner.this.handler.removeCallbacks(BackgroundTaskRunner.this.showProgressRunnable);
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // When the activity is destroyed, neither the dismiss nor the callback runs.
            if (!DortaViaUtils.activityIsDestroy(BackgroundTaskRunner.this.activity)) {
                if (this.dialog != null && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
                if (this.callback != null) {
                    this.callback.run();
                }
            }
        }
    }

    public BackgroundTaskRunner(Activity activity) {
        this.activity = activity;
        this.handler = new Handler();
    }

    public void runWithProgress(Runnable runnable, Runnable callback, int progressDialogRes) {
        // The single runnable is passed as the varargs array that doInBackground walks.
        new RunnableTask(progressDialogRes, callback).executeOnExecutor(BackgroundExecutor.getExecutor(), new Runnable[]{runnable});
    }

    /**
     * Cancels a pending show and forgets the dialog, so the next task creates a new one. A dialog
     * already on screen is dismissed when its task ends.
     */
    public void dismissProgress() {
        this.handler.removeCallbacks(this.showProgressRunnable);
        this.progressDialog = null;
    }

    public Activity getActivity() {
        return this.activity;
    }

    /** Runs the task off the main thread behind the progress dialog, then the callback. */
    public void runAsync(Runnable runnable, Runnable callback, int progressDialogRes) {
        runWithProgress(runnable, callback, progressDialogRes);
    }

    public void dismissDialog() {
        dismissProgress();
    }
}
