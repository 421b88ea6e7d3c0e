/*
 * Offers a blocked-number check and starts a file transfer that takes a FileTransferCallback for
 * its progress and error reports.
 */
package app.rcs.api;

import android.content.Context;

import com.hihonor.featurelayer.IFeature;

public interface FileSendFeature extends IFeature {
    boolean isNumberBlocked(String phoneNumber);

    void startFileTransfer(Context context, long messageUri, String extraParams, FileTransferCallback callback);
}
