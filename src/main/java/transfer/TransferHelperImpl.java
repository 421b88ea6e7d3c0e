package transfer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

/**
 * Opens a received file with the app that views its kind, letting it read the file; tells the user
 * when no app can.
 */
public class TransferHelperImpl implements TransferHelper {
    private static final String TAG = "TransferHelperImpl";

    private final Context context;

    public TransferHelperImpl(Context context) {
        this.context = context;
    }

    @Override
    public void openFile(Uri uri, String mimeType) {
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(view);
        } catch (ActivityNotFoundException e) {
            CspLog.w(TAG, "openFile: no app views " + mimeType);
            Toast.makeText(context, context.getString(R.string.unsupported_media_format_Toast, ""),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
