package app.media;

import android.content.Context;
import android.provider.BlockedNumberContract;
import android.text.TextUtils;

import app.rcs.api.FileSendFeature;
import app.rcs.api.FileTransferCallback;
import app.rcs2.RcsServiceCaller;

/**
 * Sends the file of a chat message whose sending was held back, over RCS.
 */
public class FileSendFeatureImpl implements FileSendFeature {
    private static final String TAG = "FileSendFeatureImpl";
    /** A file transfer of a one-to-one chat. */
    private static final long FILE_TYPE_CHAT = 1L;

    /** Whether the number is one that the user blocked. */
    @Override
    public boolean isNumberBlocked(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        try {
            return BlockedNumberContract.isBlocked(com.android.mms.MmsApp.getApplication(), phoneNumber);
        } catch (RuntimeException e) {
            LogUtils.logWarn(TAG, "isNumberBlocked: the blocked numbers cannot be read");
            return false;
        }
    }

    /**
     * Sends the file of the held back message over RCS; the callback hears when the RCS service
     * is not there to send it.
     */
    @Override
    public void startFileTransfer(Context context, long messageId, String address, FileTransferCallback callback) {
        RcsServiceCaller caller = RcsServiceCaller.getInstance();
        if (!caller.isServiceBound()) {
            if (callback != null) {
                callback.onTransferError(address, "the RCS service is not bound");
            }
            return;
        }
        caller.resendMessageFile(messageId, FILE_TYPE_CHAT);
    }
}
