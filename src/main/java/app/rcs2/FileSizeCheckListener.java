package app.rcs2;

import app.media.FileSizeCheckUtils;
import app.rcs.api.FileInfo;

/**
 * Only onContinue resumes the transfer; onChecked and cancel do nothing, so a cancelled check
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
    public void onContinue() {
        this.outerTask.onFileInfoReady(fileInfo);
    }

    @Override
    public void onChecked(boolean result) {
    }

    @Override
    public void cancel() {
    }
}
