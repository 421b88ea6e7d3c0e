package fileclick;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;

import java.io.File;

import app.file.MessageTypeUtils;

/**
 * Opens a tapped file in the app that views its kind: the file is handed over through the app's
 * file provider, readable by that app.
 */
public class FileClickHandler implements FileClickListener {
    private static final String TAG = "FileClickHandler";

    protected final Context context;

    public FileClickHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean onFileClick(String filePath, Uri uri, String mimeType) {
        if (context == null) {
            return false;
        }
        Uri target = uri;
        if (!TextUtils.isEmpty(filePath)) {
            Uri shared = MessageTypeUtils.getFileUri(context, new File(filePath));
            if (shared != null) {
                target = shared;
            }
        }
        if (target == null) {
            CspLog.w(TAG, "onFileClick: nothing to open");
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(target, TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            CspLog.w(TAG, "onFileClick: no app opens " + mimeType);
            LayoutUtils.showActivityNotFoundToast(context);
            return false;
        }
    }
}
