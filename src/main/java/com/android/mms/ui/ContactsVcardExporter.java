/*
 * Exports the contacts named by an intent into a private vCard file while showing a progress
 * dialog. The constructor of ExportTask reads the contact URIs and sets up the shared dialog.
 * startExport then runs the task on a background executor. There, VCardComposer selects the
 * contacts by id and writes each entry, and every entry written sets the dialog's progress. The
 * dialog only appears if the export is still running 300 ms after the task starts. The caller's
 * callback runs afterwards on the main thread, unless the export failed or the activity is
 * finishing.
 */
package com.android.mms.ui;

import localsearch.BackgroundExecutor;
import safe.util.SafeInterfaceUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.android.mms.util.VcardMessageHelper;
import com.android.vcard.VCardComposer;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.HwCustomProgressDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class ContactsVcardExporter {
    private final Activity activity;

    /**
     * Bound to the looper of the thread that builds the exporter, so the delayed show of the
     * dialog runs on that thread.
     */
    private final Handler handler;

    /**
     * Shared by every task started from this exporter; each task resets its max and message.
     */
    private HwCustomProgressDialog progressDialog;

    /**
     * Posted with a delay so that short exports never show a dialog. It returns without effect
     * once the activity is finishing or destroyed. The dialog's cancel button is disabled while it
     * shows.
     */
    private Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (progressDialog != null) {
                progressDialog.show();
                progressDialog.disableCancelButton(true);
            }
        }
    };

    public static class ExportBuilder {
        private final Activity activity;

        public ExportBuilder(Activity activity) {
            this.activity = activity;
        }

        public ContactsVcardExporter build() {
            return new ContactsVcardExporter(this);
        }
    }

    /**
     * resId is the string shown as the dialog message. The intent is read twice, once by the task
     * constructor for the URIs and once in doInBackground for the export.
     */
    public void startExport(Intent intent, Runnable callback, int resId) {
        final ExportTask task = new ExportTask(resId, callback, intent);
        task.executeOnExecutor(BackgroundExecutor.getExecutor(), intent);
    }

    private ContactsVcardExporter(ExportBuilder builder) {
        activity = builder.activity;
        handler = new Handler();
    }

    private class ExportTask extends AsyncTask<Intent, Integer, Void> {
        /**
         * Stays null when the intent has neither the selected-items extra nor data; the export
         * then stops before writing any entry.
         */
        private ArrayList<Uri> uris;

        /**
         * Volatile because it is set on the background thread and read in onPostExecute on the
         * main thread.
         */
        private volatile boolean exportFailed;

        final Runnable callback;

        ExportTask(int resId, Runnable callback, Intent intent) {
            this.callback = callback;
            // The extra list takes priority; a single data URI is used only when the extra is
            // absent.
            uris = getUriListFromIntent(intent, "SelItemData_KeyValue");
            if (uris == null) {
                Uri uri = intent.getData();
                if (uri == null) {
                    // Returns before the dialog is touched, so a task with no URIs leaves the
                    // dialog's previous max and message as they were.
                    return;
                }
                uris = new ArrayList<>();
                uris.add(uri);
            }
            if (activity != null) {
                // The dialog is created once per exporter. Its max is set to the URI count of the
                // current task.
                if (progressDialog == null) {
                    progressDialog = createProgressDialog(uris.size());
                }
                progressDialog.setMax(uris.size());
                progressDialog.setMessage(activity.getText(resId));
            }
        }

        private HwCustomProgressDialog createProgressDialog(int progressNum) {
            progressDialog = new HwCustomProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(progressNum);
            progressDialog.setIndeterminate(false);

            return progressDialog;
        }

        /**
         * Builds a SQL id filter from the last path segment of each URI. For example, URIs ending
         * in 4, 17 and 9 give "_id in (4,17,9)". Null URIs and non-numeric segments are skipped.
         */
        private StringBuffer buildSelection(ArrayList<Uri> uris) {
            if (uris == null) {
                CspLog.logError("AsyncExportContactsManager : ",
                        "Uri list is null in spliceSelection.");
                return new StringBuffer();
            }
            StringBuffer sb = new StringBuffer("_id");
            sb.append(" in (");
            for (int i = 0, count = uris.size(); i < count; i++) {
                Uri uri = uris.get(i);
                if (uri != null) {
                    String segment = uri.getLastPathSegment();
                    if (!isNumericId(segment)) {
                        CspLog.logError("AsyncExportContactsManager : ",
                                "Invalid contact id in uri list.");
                        continue;
                    }
                    sb.append(Long.parseLong(segment));
                    sb.append(",");
                }
            }

            // Removes the comma that follows the last id before closing the list.
            sb.deleteCharAt(sb.length() - 1).append(")");
            return sb;
        }

        /**
         * Accepts any segment that Long.parseLong accepts, including a leading minus sign.
         */
        private boolean isNumericId(String segment) {
            if (segment == null) {
                return false;
            }
            try {
                Long.parseLong(segment);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }

        private ArrayList<Uri> getUriListFromIntent(Intent intent, String tag) {
            return SafeInterfaceUtils
                    .getIntentParcelableArrayListExtra(intent, tag, "AsyncExportContactsManager : ",
                            "getUriListExtraFormIntent");
        }

        /**
         * Removes the pending show first, so the dialog cannot appear after it has been dismissed.
         */
        private void dismissProgress() {
            handler.removeCallbacks(showProgressRunnable);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected Void doInBackground(Intent... params) {
            if (params != null) {
                exportContacts(params[0]);
                // Cancels the delayed show once the export ends. An export that finishes within
                // 300 ms therefore never displays the dialog.
                handler.removeCallbacks(showProgressRunnable);
            }
            return null;
        }

        public void exportContacts(Intent intent) {
            if (intent == null) {
                return;
            }
            // The old file is deleted because the stream below opens in append mode. Without this,
            // entries from earlier exports would remain ahead of the new ones.
            activity.deleteFile("vcard_temp.vcf");
            VCardComposer composer = null;
            FileOutputStream outputStream = null;
            try {
                composer = new VCardComposer(activity, -1073741823, true);
                outputStream =
                        activity.openFileOutput("vcard_temp.vcf", Activity.MODE_APPEND);
                StringBuffer sb = buildSelection(uris);
                CspLog.logEvent("handleAddVcard", R.string.permission_contact_query, null);

                // When init fails or no contacts match, the method returns without setting
                // exportFailed, so onPostExecute still runs the callback.
                if (uris == null || !composer.init(sb.toString(), null) || composer.getCount() == 0) {
                    CspLog.logInfo("AsyncExportContactsManager : ",
                            "VCardComposer init failed or " + "VCardComposer.getCount() == 0");
                    return;
                }

                int i = 0;
                while (!composer.isAfterLast()) {
                    String one = composer.createOneEntry();
                    final String vcardText = VcardMessageHelper
                            .toVcardText(one);
                    outputStream.write(vcardText.getBytes(Charset.defaultCharset()));
                    // Reports a 1-based count. After the third entry the dialog shows 3 out of the
                    // URI count.
                    publishProgress(++i);
                }

                CspLog.logEvent("handleAddVcard", R.string.permission_contact_query, null);
            } catch (IOException | RuntimeException e) {
                CspLog.logError("AsyncExportContactsManager : ",
                        "composer.createOneEntry() failed!");
                exportFailed = true;
                dismissProgress();
            } finally {
                if (composer != null) {
                    composer.terminate();
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        CspLog.logError("AsyncExportContactsManager : ", "close outputStream Error");
                        dismissProgress();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The callback is skipped only for a finishing activity or a caught exception, not for
            // an empty result.
            if (activity.isFinishing() || exportFailed) {
                return;
            }

            if (callback != null) {
                callback.run();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... args) {
            super.onProgressUpdate(args);
            final Integer integer = args[0];
            // Called on the main thread with the number of entries written so far.
            progressDialog.setProgress(integer);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            handler.postDelayed(showProgressRunnable, 300L);
        }
    }
}
