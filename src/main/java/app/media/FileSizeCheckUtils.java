/*
 * Checks the size of files a user is about to send against limits from the RCS service, or a fixed
 * cap in fixed-size mode, and shows the matching dialog. checkFileSize handles one non-media
 * attachment and returns true when it has asked for a dialog, so the caller should stop its own
 * send path. countExceedMaxSize and countExceedWarnSize measure image and video files on disk, and
 * showOverLimitDialog then offers compression for that count. Every dialog is built inside
 * runOnUiThread after checking that the Activity is alive. Button results reach SizeCheckCallback:
 * onConfirm and onCheckResult run on the shared thread pool, while cancel runs on the click
 * thread.
 */
package app.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;

import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileInfo;
import app.rcs.api.LayoutResIds;
import app.rcs.api.MiscResIds;
import app.rcs.api.RcsConfig;
import app.rcs.api.ResourceIds;
import app.rcs.api.StringResIds;

import com.hihonor.android.widget.HwTextView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;

import app.rcs2.RcsServiceCaller;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileSizeCheckUtils {
    private static final String TAG = "FileSizeCheckUtils";
    /**
     * Cap used when RcsConfig.isFixedMaxFileSize() is set. It is compared with File.length()
     * values and passed to Formatter.formatFileSize, which reads it as a byte count.
     */
    private static final int MAX_FILENAME_PERMITTED_SIZE_DISPLAY = 100000000;
    /**
     * Shared pool that runs SizeCheckCallback notifications off the UI thread. The field is not
     * final, so runInBackground also handles a null pool.
     */
    private static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    /**
     * Receives the user's answer from the warning and compress dialogs. onConfirm comes from the
     * warning dialog's send button, onCheckResult from the compress button, and cancel from either
     * negative button.
     */
    public interface SizeCheckCallback {
        void onConfirm();

        void onCheckResult(boolean checked);

        void cancel();
    }

    /**
     * Checks run in a fixed order: over the maximum, then over the warning size, then zero size.
     * MIME types containing "video" or "image" skip the first two, so only the zero check applies
     * to them. For example, an "application/pdf" file of size 0 fails both limit checks and gets
     * the zero-size dialog. A true result only means a dialog was requested; the show methods may
     * still skip it when the context is not a live Activity. Null fileInfo, a null
     * chatViewCallback or a null MIME type return false and show nothing.
     */
    public static boolean checkFileSize(FileInfo fileInfo, ChatViewCallback chatViewCallback, SizeCheckCallback sizeCheckCallback) {
        if (fileInfo != null && chatViewCallback != null) {
            String mimeType = fileInfo.getMimeType();
            if (mimeType == null) {
                return false;
            }
            long fileSize = fileInfo.getFileSize();
            Context activityContext = chatViewCallback.getActivityContext();
            if (!mimeType.contains("video") && !mimeType.contains("image") && fileSize > getMaxFileSize()) {
                showMaxSizeDialog(activityContext);
                return true;
            }
            // Reached only when the file did not exceed the maximum. The threshold is the service
            // value times 1000, the same number getWarnFileSizeKb returns; for a service value of
            // 10 the threshold is 10000.
            if (!mimeType.contains("video") && !mimeType.contains("image") && isSizeWarningEnabled() && fileSize > getWarnSizeMb() * 1000) {
                showWarningDialog(activityContext, sizeCheckCallback);
                return true;
            }
            if (fileSize == 0) {
                showZeroSizeDialog(activityContext);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Measures both lists against the same maximum and returns the sum. A null list contributes 0.
     */
    public static int countExceedMaxSize(List<Uri> imageUris, List<Uri> videoUris) {
        int imageCount = countOversizeFiles(imageUris, "image", getMaxFileSize());
        int videoCount = countOversizeFiles(videoUris, "video", getMaxFileSize());
        LogUtils.logInfoFormat(TAG, "checkImageVideoExceedMaxLimitSize imageCount: %{public}s, videoCount: %{public}s", Integer.valueOf(imageCount), Integer.valueOf(videoCount));
        return imageCount + videoCount;
    }

    public static int countExceedWarnSize(List<Uri> imageUris, List<Uri> videoUris) {
        // When warnings are disabled, no file is read and the count is 0.
        if (!isSizeWarningEnabled()) {
            return 0;
        }
        int imageCount = countOversizeFiles(imageUris, "image", getWarnSizeMb() * 1000);
        int videoCount = countOversizeFiles(videoUris, "video", getWarnSizeMb() * 1000);
        LogUtils.logInfoFormat(TAG, "checkImageVideoExceedWarLimitSize imageCount: %{public}s, videoCount: %{public}s", Integer.valueOf(imageCount), Integer.valueOf(videoCount));
        return imageCount + videoCount;
    }

    /**
     * Reads each Uri's path and measures it with File.length(), which returns 0 for a missing
     * file, so such files never count. Null Uris and Uris without a path are skipped. The long
     * length is compared with the int limit after widening.
     */
    private static int countOversizeFiles(List<Uri> uris, String mediaType, int maxSize) {
        if (uris == null) {
            return 0;
        }
        int size = uris.size();
        int oversizeCount = 0;
        for (int i = 0; i < size; i++) {
            Uri uri = uris.get(i);
            String path = uri != null ? uri.getPath() : null;
            if (path != null) {
                long length = new File(path).length();
                if (length > maxSize) {
                    LogUtils.logErrorFormat(TAG, "This %s is oversize : totalSize = %{public}s, max permit = %{public}s", mediaType, Long.valueOf(length), Integer.valueOf(maxSize));
                    oversizeCount++;
                }
            }
        }
        return oversizeCount;
    }

    /**
     * The plural message is chosen by fileCount and formatted with the count and the maximum size.
     * When warnings are enabled, the dialog uses a custom layout whose checkbox is labeled with
     * the warning size. Otherwise it shows a plain message and has no checkbox, so
     * notifyCheckResult later reports true.
     */
    private static Dialog createCompressDialog(int fileCount, @NonNull Activity activity, SizeCheckCallback sizeCheckCallback) {
        String quantityString = activity.getResources().getQuantityString(MiscResIds.send_media_file_exceed_max_size, fileCount, Integer.valueOf(fileCount), Formatter.formatFileSize(activity, getMaxFileSize()));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        HwCheckBox hwCheckBox = null;
        if (isSizeWarningEnabled()) {
            String formatShortFileSize = Formatter.formatShortFileSize(activity, getWarnSizeMb() * 1000);
            String warnOptionText = activity.getString(StringResIds.send_media_file_exceed_max_size_warn_option, formatShortFileSize);
            View dialogView = View.inflate(activity, LayoutResIds.over_max_size_limit_dialog, null);
            HwTextView hwTextView = (HwTextView) dialogView.findViewById(ResourceIds.content_message);
            HwCheckBox hwCheckBox2 = (HwCheckBox) dialogView.findViewById(ResourceIds.exceed_warning_tips);
            if (hwTextView != null) {
                hwTextView.setText(quantityString);
            }
            if (hwCheckBox2 != null) {
                hwCheckBox2.setText(warnOptionText);
            }
            builder.setView(dialogView);
            hwCheckBox = hwCheckBox2;
        } else {
            builder.setMessage(quantityString);
        }
        // hwCheckBox is reassigned above, so it is not effectively final. This copy lets the
        // button lambda capture it.
        HwCheckBox hwCheckBox3 = hwCheckBox;
        builder.setPositiveButton(activity.getString(StringResIds.button_compress), (dialogInterface, which) -> onCompressConfirmed(sizeCheckCallback, hwCheckBox3, dialogInterface, which)).setNegativeButton(activity.getString(StringResIds.nickname_dialog_cancel), (dialogInterface, which) -> onCompressCancelled(sizeCheckCallback, dialogInterface, which));
        return builder.create();
    }

    /**
     * In fixed-size mode the constant cap is used. Otherwise the service's current value is read
     * on every call, so limits can change between calls.
     */
    private static int getMaxFileSize() {
        if (RcsConfig.isFixedMaxFileSize()) {
            return MAX_FILENAME_PERMITTED_SIZE_DISPLAY;
        }
        return RcsServiceCaller.getInstance().getMaxFileSize();
    }

    private static int getWarnSizeMb() {
        return RcsServiceCaller.getInstance().getWarFileSizeLimit();
    }

    /**
     * Exposes the same scaled warning value used by the internal checks, for callers outside this
     * class.
     */
    public static int getWarnFileSizeKb() {
        return getWarnSizeMb() * 1000;
    }

    /**
     * A null runnable is logged and dropped. If the pool is null, the runnable runs immediately on
     * the calling thread instead of being queued.
     */
    private static void runInBackground(Runnable runnable) {
        if (runnable == null) {
            LogUtils.logWarn(TAG, "handleAcceptSend runnable is null.");
            return;
        }
        ExecutorService executorService = cachedThreadPool;
        if (executorService == null) {
            LogUtils.logWarn(TAG, "handleAcceptSend sCachedThreadPool is null.");
            runnable.run();
        } else {
            executorService.execute(runnable);
        }
    }

    /**
     * Warnings are off in fixed-size mode and in cass mode. Both checkFileSize and the compress
     * dialog's checkbox depend on this flag.
     */
    public static boolean isSizeWarningEnabled() {
        return (RcsConfig.isFixedMaxFileSize() || RcsConfig.isCassMode()) ? false : true;
    }

    /**
     * Runs on the pool thread, after the dialog has been dismissed, and reads the checkbox state
     * there. With no checkbox, the result is always true.
     */
    private static void notifyCheckResult(HwCheckBox hwCheckBox, SizeCheckCallback sizeCheckCallback) {
        if (hwCheckBox != null) {
            sizeCheckCallback.onCheckResult(hwCheckBox.isChecked());
        } else {
            sizeCheckCallback.onCheckResult(true);
        }
    }

    /**
     * Schedules the callback before dismissing the dialog. With a null callback, the button only
     * dismisses the dialog.
     */
    private static void onCompressConfirmed(SizeCheckCallback sizeCheckCallback, HwCheckBox hwCheckBox, DialogInterface dialogInterface, int which) {
        if (sizeCheckCallback != null) {
            runInBackground(() -> notifyCheckResult(hwCheckBox, sizeCheckCallback));
        }
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
    }

    /**
     * Unlike the confirm path, cancel is called synchronously on the click thread, before the
     * dialog is dismissed.
     */
    private static void onCompressCancelled(SizeCheckCallback sizeCheckCallback, DialogInterface dialogInterface, int which) {
        if (sizeCheckCallback != null) {
            sizeCheckCallback.cancel();
        }
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
    }

    private static void showMaxSizeDialog(Context context) {
        // A dialog needs an Activity window. Non-Activity contexts and destroyed or finishing
        // Activities are logged and skipped without notifying any callback.
        if (!(context instanceof Activity)) {
            LogUtils.logInfo(TAG, "showFileExceedSizePermittedDialog but is not an activity");
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isDestroyed() || activity.isFinishing()) {
            LogUtils.logInfo(TAG, "showFileExceedSizePermittedDialog but activity is destroyed or finishing ");
        } else {
            activity.runOnUiThread(new Runnable() {
                private static void dismissDialog(DialogInterface dialogInterface, int which) {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                }

                @Override
                public void run() {
                    String formatFileSize = Formatter.formatFileSize(context, FileSizeCheckUtils.getMaxFileSize());
                    String maxSizeText = context.getString(StringResIds.send_file_exceed_max_size, formatFileSize);
                    // The message joins the send-failed text and the formatted maximum with ", ".
                    // The only button just dismisses the dialog, so this dialog reports nothing
                    // back to the caller.
                    AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(context.getString(StringResIds.max_file_size)).setMessage(context.getString(StringResIds.send_failed) + ", " + maxSizeText).setPositiveButton(context.getString(StringResIds.I_know), (dialogInterface, which) -> dismissDialog(dialogInterface, which)).create();
                    // A touch outside the dialog does not close it, so the user has to press the
                    // button or use back.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });
        }
    }

    /**
     * Does nothing when fileCount is zero or negative, or when the context is not an Activity.
     * fileCount selects the plural form and is shown in the compress prompt.
     */
    public static void showOverLimitDialog(Context context, SizeCheckCallback sizeCheckCallback, int fileCount, ChatViewCallback chatViewCallback) {
        if (fileCount <= 0 || !(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isDestroyed() || activity.isFinishing()) {
            LogUtils.logInfo(TAG, "showAttachmentSizeOverLimitDialog but activity is destroyed or finishing ");
        } else {
            activity.runOnUiThread(new Runnable() {
                private static void resetSendState(ChatViewCallback callback) {
                    if (callback != null) {
                        callback.setSentMessage(false);
                        callback.setSendingMessage(false);
                    }
                }

                private static void unregisterBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, OnBackInvokedCallback onBackInvokedCallback, DialogInterface dialogInterface) {
                    onBackInvokedDispatcher.unregisterOnBackInvokedCallback(onBackInvokedCallback);
                }

                @Override
                public void run() {
                    Dialog dialog = FileSizeCheckUtils.createCompressDialog(fileCount, activity, sizeCheckCallback);
                    if (dialog == null) {
                        LogUtils.logWarn(FileSizeCheckUtils.TAG, "showFileExceedPermittedSizeDialogCompressCheck retDialog is null.");
                        return;
                    }
                    // A back gesture on this dialog calls resetSendState, which clears the sent
                    // and sending flags on chatViewCallback; it does not call
                    // sizeCheckCallback.cancel. The callback is registered just before show, and
                    // the dismiss listener unregisters it so it is not left on the dispatcher
                    // after the dialog closes.
                    OnBackInvokedDispatcher onBackInvokedDispatcher = dialog.getOnBackInvokedDispatcher();
                    OnBackInvokedCallback onBackInvokedCallback = () ->
                        resetSendState(chatViewCallback);
                    dialog.setOnDismissListener(dialogInterface -> unregisterBackCallback(onBackInvokedDispatcher, onBackInvokedCallback, dialogInterface));
                    onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBackInvokedCallback);
                    dialog.show();
                }
            });
        }
    }

    /**
     * Shows the warning prompt without checking isSizeWarningEnabled itself; checkFileSize makes
     * that check before calling it.
     */
    public static void showWarningDialog(Context context, SizeCheckCallback sizeCheckCallback) {
        if (!(context instanceof Activity)) {
            LogUtils.logInfo(TAG, "showFileExceedSizeWarningDialog but is not an activity");
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isDestroyed() || activity.isFinishing()) {
            LogUtils.logInfo(TAG, "showFileExceedSizeWarningDialog but activity is destroyed or finishing ");
        } else {
            activity.runOnUiThread(new Runnable() {
                private static void onCancelClicked(SizeCheckCallback callback, DialogInterface dialogInterface, int which) {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                    if (callback != null) {
                        callback.cancel();
                    }
                }

                private static void onConfirmed(SizeCheckCallback callback) {
                    if (callback != null) {
                        callback.onConfirm();
                    }
                }

                // The dialog is dismissed first, then onConfirm is queued on the pool. The "no"
                // button instead calls cancel synchronously after dismissing.
                private static void onSendClicked(SizeCheckCallback callback, DialogInterface dialogInterface, int which) {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                    FileSizeCheckUtils.runInBackground(() -> onConfirmed(callback));
                }

                @Override
                public void run() {
                    String formatShortFileSize = Formatter.formatShortFileSize(context, FileSizeCheckUtils.getWarnSizeMb() * 1000);
                    // The message shows the warning size in short format. The buttons take string
                    // resource ids directly rather than resolved strings.
                    AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(context.getString(StringResIds.send_file_exceed_warn_size, formatShortFileSize)).setNegativeButton(StringResIds.no, (dialogInterface, which) -> onCancelClicked(sizeCheckCallback, dialogInterface, which)).setPositiveButton(StringResIds.send, (dialogInterface, which) -> onSendClicked(sizeCheckCallback, dialogInterface, which)).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });
        }
    }

    /**
     * Same Activity checks as the other dialogs. The message resource is formatted with the
     * literal 0, and the only button just dismisses the dialog.
     */
    private static void showZeroSizeDialog(Context context) {
        if (!(context instanceof Activity)) {
            LogUtils.logInfo(TAG, "showFileSizeZeroPermittedDialog but is not an activity");
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isDestroyed() || activity.isFinishing()) {
            LogUtils.logInfo(TAG, "showFileSizeZeroPermittedDialog but activity is destroyed or finishing ");
        } else {
            activity.runOnUiThread(new Runnable() {
                private static void dismissDialog(DialogInterface dialogInterface, int which) {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                }

                @Override
                public void run() {
                    AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(context.getString(StringResIds.rcs_ft_file_size_error)).setMessage(context.getString(StringResIds.rcs_ft_file_size_zero_error, 0)).setPositiveButton(context.getString(StringResIds.I_know), (dialogInterface, which) -> dismissDialog(dialogInterface, which)).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });
        }
    }
}
