/*
 * Progress and error sink passed to file sending methods of RcsMessageFeature, FileSendFeature and
 * SendModeFeature.
 */
package app.rcs.api;

public interface FileTransferCallback {
    void onTransferProgress(int status);

    void onTransferError(String sender, String errorMsg);
}
