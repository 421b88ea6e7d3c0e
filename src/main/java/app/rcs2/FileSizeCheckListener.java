package app.rcs2;

import app.media.FileSizeCheckUtils;
import app.rcs.api.FileInfo;

/**
 * Only onConfirm resumes the transfer; onCheckResult and cancel do nothing, so a cancelled check
 * sends nothing.
 */
class FileSizeCheckListener implements FileSizeCheckUtils.SizeCheckCallback {
    final FileTransferTask outerTask;
    final FileInfo fileInfo;
    FileSizeCheckListener(FileTransferTask outerTask, FileInfo fileInfo) {
        this.outerTask = outerTask;
        this.fileInfo = fileInfo;
    }

    @Override
    public void onConfirm() {
        this.outerTask.onFileInfoReady(fileInfo);
    }

    @Override
    public void onCheckResult(boolean result) {
    }

    @Override
    public void cancel() {
    }
}
