/*
 * Shows a preview of a chatbot file while it downloads. onCreate reads the cache key, thumbnail
 * path, starting progress, total size, message id, URL and save path from the launch intent's
 * extras, then queues a start message on a main-looper handler. The handler either shows a storage
 * dialog or asks ChatbotFileManager to download, with this fragment as listener. Listener
 * callbacks send percentages back through the same handler to the text view. On completion or
 * failure they record a transfer status in the file-transfer provider and, when the key matches,
 * open the saved file or close the screen.
 */
package com.hihonor.rcs.chatbot.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.android.content.IntentExEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.rcs.chatbot.entitiy.DownLoadFile;
import com.hihonor.rcs.chatbot.manager.ChatbotFileManager;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.io.File;

import rcse.filetrans.FileTransferContract;
import app.file.MessageTypeUtils;
import mime.MimeTypeUtils;
import safe.util.SafeInterfaceUtils;

public class RcsChatbotPreViewFragment extends BaseComposeFragment implements DownLoadFile.DownLoadListener {
    private static final String TAG = "RcsReceivePreViewFragment";
    /**
     * The two handler message codes: one starts the download, the other carries a percentage in
     * arg1 to the progress label.
     */
    private static final int DOWNLOAD_BEGIN = 1000;
    private static final int REFRESH_PROGRESS = 1001;
    /**
     * Extra keys under which the launching intent passes the item's data; onCreate reads all eight
     * of them.
     */
    public static final String RCS_ITEM_CACHE_KEY = "rcs_item_cache_key";
    public static final String RCS_ITEM_FILE_TYPE = "rcs_item_file_type";
    public static final String RCS_ITEM_THUMBNAIL = "rcs_item_thumbnail";
    public static final String RCS_ITEM_PROGRESS = "rcs_item_progress";
    public static final String RCS_ITEM_TOTALSIZE = "rcs_item_totalsize";
    public static final String RCS_ITEM_MSGID = "rcs_item_msgid";
    public static final String RCS_ITEM_FILE_DOWNLOAD_URL = "rcs_item_file_url";
    public static final String RCS_ITEM_FILE_SAVE_PATH = "rcs_item_file_path";
    /**
     * Delay in milliseconds before each progress update reaches the label.
     */
    private static final int QUERY_DELAY = 200;
    private Bundle mBundle;
    private HwImageView mPreImageview;
    private String mCacheKey;
    private HwTextView mTransTv;
    private int mProgress;
    private String mThumbnail = null;
    private long mTotalSize;
    private long mMsgId;
    private String mDownloadUrl = null;
    private String mSaveFilePath = null;
    private AlertDialog mAlertDialog;
    /**
     * Bound to the main looper, so both the download start and the label updates run on the UI
     * thread, whichever thread calls the listener methods.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case REFRESH_PROGRESS:
                    if (mTransTv != null) {
                        int progress = msg.arg1;
                        mTransTv.setText(progress + "%");
                    }
                    break;
                case DOWNLOAD_BEGIN:
                    // When this check returns true the dialog is shown and no download starts;
                    // only a false result hands the key, URL and save path to the file manager.
                    if (FeatureManager.getBackgroundRcsTransaction().checkStorageEnoughToStore(
                            mTotalSize, getContext())) {
                        isFileBig();
                    } else {
                        ChatbotFileManager.getInstance().downLoadFile(mCacheKey, mDownloadUrl,
                                mSaveFilePath, RcsChatbotPreViewFragment.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called from onCreateView; the layout must contain trans_tv, because its text is set without
     * a null check.
     */
    private void init(View view) {
        if (view == null) {
            return;
        }
        mPreImageview = (HwImageView) view.findViewById(R.id.preview_image);
        mTransTv = (HwTextView) view.findViewById(R.id.trans_tv);
        // Shows the progress taken from the extras until the first update arrives, for example
        // "0%".
        mTransTv.setText(mProgress + "%");
        // The thumbnail is a file path that is decoded straight into a bitmap; with no thumbnail
        // extra the image view keeps its layout default.
        if (mThumbnail != null) {
            mPreImageview.setImageBitmap(BitmapFactory.decodeFile(mThumbnail));
        }
    }

    /**
     * Shows a single-button dialog; the reference is kept so onDestroy can dismiss it.
     */
    private void isFileBig() {
        mAlertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.storage_is_not_enough)
                .setMessage(R.string.delete_file)
                .setPositiveButton(R.string.I_know, (di, whichButton) -> {
                    CspLog.print(TAG, "fix find bugs warning");
                })
                .show();
    }

    /**
     * Opens the downloaded file in an external viewer, choosing the MIME type from the path and
     * passing a content Uri from MessageTypeUtils.
     */
    private void viewCompleteImage(String filepath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filepath);
        Uri fileUri = MessageTypeUtils.getFileUri(getContext(), file);
        String mimeType = MimeTypeUtils.getMimeType(filepath);
        intent.setDataAndType(fileUri, mimeType);
        intent.putExtra("SingleItemOnly", true);
        // setFlags replaces any earlier flags with read permission, and addFlags then adds write
        // permission on top, so the viewer gets both on the Uri.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        IntentExEx.addHwFlags(intent, 16);
        Intent imageIntent = ActivityLauncher.buildViewIntent(getContext(), intent, mimeType);
        ActivityLauncher.launch(getContext(), imageIntent);
    }

    /**
     * Listener callback for download progress; it may arrive after the screen is gone, so it
     * checks the activity before posting.
     */
    @Override
    public void getProgress(String cacheKey, int percent) {
        if (TextUtils.isEmpty(cacheKey) || (mHandler == null)) {
            return;
        }
        if ((getActivity() == null) || getActivity().isFinishing()
                || getActivity().isDestroyed()) {
            CspLog.i(TAG, "getProgress but fragment is not add");
            return;
        }
        // Progress is forwarded only when the key equals the download URL; other keys are ignored.
        if (TextUtils.equals(cacheKey, mDownloadUrl)) {
            Message message = mHandler.obtainMessage();
            message.what = REFRESH_PROGRESS;
            message.arg1 = percent;
            // A fresh message per callback, so several percentages can be queued, each shown 200
            // ms after it arrives.
            mHandler.sendMessageDelayed(message, QUERY_DELAY);
        }
    }

    /**
     * The status bookkeeping runs before the activity check, so the record is updated even if the
     * screen has closed.
     */
    @Override
    public void onComplete(String cacheKey, String filePath) {
        CspLog.i(TAG, "onComplete msgId=" + mMsgId);
        if (TextUtils.isEmpty(cacheKey) || TextUtils.isEmpty(filePath)) {
            return;
        }
        boolean isThumb = ChatbotUtils.isThumbnailCacheKey(cacheKey);
        // Clears the in-progress entry for this path; the flag tells the manager whether the key
        // belonged to a thumbnail.
        ChatbotFileManager.getInstance().removeDownloading(filePath, isThumb);
        updateCardMediaStatus(getContext(), filePath, 2006);
        if ((getActivity() == null) || getActivity().isFinishing()
                || getActivity().isDestroyed()) {
            CspLog.i(TAG, "onComplete but fragment is not add");
            return;
        }
        // Only the download this screen started opens the viewer and closes the preview.
        if (TextUtils.equals(cacheKey, mCacheKey)) {
            viewCompleteImage(mSaveFilePath);
            finishSelf(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Every field stays at its default when the intent or its extras are missing, and then
            // no download is queued.
            mBundle = SafeInterfaceUtils.getIntentExtras(getIntent());
            if (mBundle != null) {
                mCacheKey = SafeInterfaceUtils.getBundleString(mBundle, RCS_ITEM_CACHE_KEY);
                mProgress = SafeInterfaceUtils.getBundleIntNoDefault(mBundle, RCS_ITEM_PROGRESS);
                mThumbnail = SafeInterfaceUtils.getBundleString(mBundle, RCS_ITEM_THUMBNAIL);
                mTotalSize = SafeInterfaceUtils.getBundleLongNoDefault(mBundle, RCS_ITEM_TOTALSIZE);
                mMsgId = SafeInterfaceUtils.getBundleLongNoDefault(mBundle, RCS_ITEM_MSGID);
                mDownloadUrl = SafeInterfaceUtils.getBundleString(mBundle,
                        RCS_ITEM_FILE_DOWNLOAD_URL);
                mSaveFilePath = SafeInterfaceUtils.getBundleString(mBundle,
                        RCS_ITEM_FILE_SAVE_PATH);
                // Queued rather than run directly, so the start step runs on a later main-looper
                // pass after onCreate returns.
                mHandler.sendEmptyMessage(DOWNLOAD_BEGIN);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            return null;
        }
        View uiView = inflater.inflate(R.layout.rcs_receive_image_preview, container, false);
        init(uiView);
        return uiView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still on screen so it does not outlive the fragment's window.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Mirrors onComplete: the status is recorded even when the activity is gone, and a matching
     * key closes the preview without opening anything.
     */
    @Override
    public void onFailure(String cacheKey, String filePath) {
        if (TextUtils.isEmpty(cacheKey) || TextUtils.isEmpty(filePath)) {
            return;
        }
        boolean isThumb = ChatbotUtils.isThumbnailCacheKey(cacheKey);
        ChatbotFileManager.getInstance().removeDownloading(filePath, isThumb);
        updateCardMediaStatus(getContext(), filePath, 2007);
        CspLog.i(TAG, "onFailure msgId=" + mMsgId);
        if ((getActivity() == null) || getActivity().isFinishing()
                || getActivity().isDestroyed()) {
            CspLog.i(TAG, "onComplete but fragment is not add");
            return;
        }
        if (TextUtils.equals(cacheKey, mCacheKey)) {
            finishSelf(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Update file trans db infomation
     *
     * @param context the context
     * @param fileContent the fileContent
     * @param mediaStatus the mediaStatus
     */
    public void updateCardMediaStatus(Context context, String fileContent, int mediaStatus) {
        // Statuses of 2000 or below, an empty path or a null context are only logged; for example
        // 2006 or 2007 passes and updates every row whose file_content equals the path.
        if ((context != null) && (!TextUtils.isEmpty(fileContent))
                && (mediaStatus > 2000)) {
            // The provider update is posted to the shared main handler, so it runs later and not
            // inside this call; updateCount reports how many rows matched.
            MainHandler.getHandler().post(() -> {
                ContentValues values = new ContentValues();
                values.put("transfer_status", mediaStatus);
                String[] whereArgs = new String[]{fileContent};
                int updateCount = FileTransferContract.update(context.getContentResolver(),
                        values, "file_content = ?", whereArgs);
                CspLog.i(TAG, "updateCardMediaStatus mediaStatus="
                        + mediaStatus + ", updateCount=" + updateCount);
            });
        } else {
            CspLog.i(TAG, "updateCardMediaStatus mediaStatus=" + mediaStatus);
        }
    }

}
