/*
 * Runnable that resolves each URI to a FileInfo through the LoginSession, runs a size check on it,
 * and hands each accepted file to LoginSession.transferFile. A file that needs confirmation is
 * resumed later through FileSizeCheckListener.onConfirm, which calls back into onFileInfoReady;
 * any other file is sent directly inside run. The first URI that cannot be resolved ends the loop,
 * so later URIs are skipped while earlier ones may already be sent.
 */
package app.rcs2;

import app.media.LogUtils;
import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileInfo;

import java.util.List;

class FileTransferTask implements Runnable {
    final int requestCode;
    /**
     * Raw list; each element is passed as a plain Object to getFileInfoByData.
     */
    final List uris;
    final ChatViewCallback chatViewCallback;
    final List fileInfos;
    final long msgId;
    final String threadId;
    final boolean sendReceipt;
    final boolean autoResend;
    final LoginSession loginSession; // outer instance
    final app.rcs.api.FileTransferCallback transferCallback;

    FileTransferTask(LoginSession outer, List uris, ChatViewCallback chatViewCallback, List fileInfos, long msgId, String threadId, boolean sendReceipt, boolean autoResend, app.rcs.api.FileTransferCallback transferCallback, int requestCode) {
        this.loginSession = outer;
        this.uris = uris;
        this.chatViewCallback = chatViewCallback;
        this.fileInfos = fileInfos;
        this.msgId = msgId;
        this.threadId = threadId;
        this.sendReceipt = sendReceipt;
        this.autoResend = autoResend;
        this.transferCallback = transferCallback;
        this.requestCode = requestCode;
    }

    /**
     * Prepares the whole fileInfos list before every single transfer, so with three sent URIs the
     * list is prepared three times.
     */
    final void onFileInfoReady(FileInfo fileInfo) {
        LoginSession.prepareFileInfos(LoginSession.getContext(), this.fileInfos, this.chatViewCallback);
        LoginSession.transferFile(this.fileInfos, fileInfo, this.msgId, this.threadId, this.sendReceipt, this.autoResend, this.chatViewCallback, this.transferCallback, this.requestCode);
    }

    @Override
    public void run() {
        // A null uris list sends nothing and registers no listener.
        if (this.uris == null) {
            return;
        }
        int size = this.uris.size();
        for (int i = 0; i < size; i++) {
            Object mUri = this.uris.get(i);
            FileInfo fileInfoByData = this.loginSession.getFileInfoByData(LoginSession.getContext(), mUri);
            if (fileInfoByData == null) {
                LogUtils.logWarn("RcsTransaction FileTrans: ", "Can't find file represented by this Uri : ");
                return;
            }
            // Files that need no size confirmation are sent right away
            if (!this.loginSession.checkFileSize(fileInfoByData, this.chatViewCallback, new FileSizeCheckListener(this, fileInfoByData)) && this.fileInfos != null) {
                // When checkFileSize returns true, sending waits on the listener's onConfirm,
                // which does not test fileInfos for null.
                onFileInfoReady(fileInfoByData);
            }
        }
    }
}
