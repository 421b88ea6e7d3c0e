/*
 * Shows a preview of an incoming RCS file transfer, with a thumbnail and a percentage, and follows
 * that transfer's row in the content provider. onCreate reads progress, status, size and ids from
 * the intent extras, and onCreateView builds the views and the query handler. onResume may trigger
 * the accept-or-reject decision, then registers a content observer on the transfer URI. Each
 * change notification schedules a query 200 ms later on the same handler. Its result either
 * updates the percentage or, for status 1002 or 1001, calls finishSelf. onDestroy unregisters the
 * observer and dismisses any storage dialog.
 */
package app.fileloader;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.mms.util.ThumbNailUtil;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.io.File;

import app.file.MessageTypeUtils;
import localsearch.BaseQueryHandler;
import transfer.TransferHelper;
import transfer.TransferHelperImpl;
import rcs.RcsUris;
import safe.util.SafeInterfaceUtils;

public class ReceivePreviewFragment extends BaseComposeFragment {
    private static final String TAG = "RcsReceivePreViewFragment";

    private static final String RCS_TRANS_PREFIX = "content://rcsim/file_trans/";

    private static final String RCS_TRANS_ICON_PREFIX = "content://rcsim/file_trans_icon/";

    private static final int BG_TRANS_QUERY = 1001;

    private static final int UPDATE_THUM_IMAGE = 101;

    private HwImageView previewImage;

    private HwTextView progressText;

    private TransferHelper transferHelper;

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * fragment. It serves both the UPDATE_THUM_IMAGE message and the observer's change callbacks
     * and delayed queries.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            // Only UPDATE_THUM_IMAGE is handled. When the storage check on totalSize returns true,
            // the storage dialog is shown and the file is rejected by message id and chat type.
            // Otherwise the file is accepted.
            if (msg.what == UPDATE_THUM_IMAGE) {
                if (FeatureManager.getBackgroundRcsTransaction().
                        checkStorageEnoughToStore(totalSize, getContext())) {
                    isFileBig();
                    FeatureManager.getBackgroundRcsTransaction().
                            rejectFile(msgId, chatType);
                } else {
                    FeatureManager.getBackgroundRcsTransaction().
                            acceptFile(msgId, chatType);
                }
            }
        }
    };

    /**
     * Percentage from the extras, used only for the first text in init. Later percentages come
     * from query results.
     */
    private int progress;

    private long transId;

    private long msgId;

    /**
     * Local thumbnail path from the extras. Null leaves the preview image unset.
     */
    private String thumbnailPath = null;

    private TransferObserver transferObserver = null;

    private TransferQueryHandler queryHandler;

    /**
     * Status from the extras, read only in onResume. Query results use their own local status.
     */
    private int status;

    private AlertDialog mMemoryDialog;

    private long totalSize;

    private int chatType;

    private Bundle extras;

    /**
     * The null check makes repeated onResume calls register only once. Passing true also reports
     * changes to URIs below this row. transId is cast to int here just as in queryTransfer, so
     * both build the same URI.
     */
    private void registerObserver() {
        if (transferObserver == null) {
            transferObserver = new TransferObserver(handler);
            Uri uri = Uri.parse(RCS_TRANS_PREFIX + (int) transId);
            getContext().getContentResolver().registerContentObserver(uri, true, transferObserver);
        }
    }

    private void init(View rootView) {
        if (rootView == null) {
            return;
        }
        previewImage = (HwImageView) rootView
                .findViewById(R.id.preview_image);

        progressText = (HwTextView) rootView
                .findViewById(R.id.trans_tv);
        progressText.setText(String.valueOf(progress) + "%");
        if (thumbnailPath != null) {
            File f = new File(thumbnailPath);
            // A missing or unreadable file falls back to the provider's icon URI for this transfer
            // id.
            if (f.exists() && f.canRead()) {
                previewImage.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
            } else {
                Uri iconUri = Uri.parse(RCS_TRANS_ICON_PREFIX + transId);
                // decode the thumbnail at 480x270
                previewImage.setImageBitmap(ThumbNailUtil.decodeThumbnail(getContext(), iconUri, 480,
                        270));
            }
        }
        // Created only here, so queryHandler exists only after onCreateView has run with a
        // non-null inflater.
        queryHandler = new TransferQueryHandler(getContext().getContentResolver());
    }

    /**
     * The dialog reference is kept so onDestroy can dismiss it if it is still showing. The button
     * only logs.
     */
    private void isFileBig() {
        mMemoryDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.storage_is_not_enough)
                .setMessage(R.string.delete_file)
                .setPositiveButton(R.string.I_know, (dialog, which) -> {
                CspLog.info(TAG, "fix find bugs warning");
            }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Without an intent or extras, every field keeps its default: progress 0, status 0,
            // ids 0 and a null thumbnail path. Missing keys also read as 0 or null.
            extras = SafeInterfaceUtils.getIntentExtras(intent);
            if (extras != null) {
                progress = extras.getInt("rcs_item_progress");
                thumbnailPath = SafeInterfaceUtils.getBundleString(extras, "rcs_item_thumbnail");
                status = extras.getInt("rcs_item_status");
                totalSize = extras.getLong("rcs_item_totalsize");
                transId = extras.getLong("rcs_item_transid");
                msgId = extras.getLong("rcs_item_msgid");
                chatType = extras.getInt("rcs_item_chattype");
            }
        }
        // Passed to MessageTypeUtils.handleReceivedFile once a transfer completes.
        transferHelper = new TransferHelperImpl(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (inflater == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.rcs_receive_image_preview, container, false);
        init(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (transferObserver != null) {
            // Only runs if onResume registered an observer.
            getContext().getContentResolver().unregisterContentObserver(transferObserver);
        }
        if (mMemoryDialog != null && mMemoryDialog.isShowing()) {
            mMemoryDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // status never changes after onCreate, so a value of 1017 re-runs the accept-or-reject
        // decision on every resume.
        if (status == 1017) {
            handler.sendEmptyMessage(UPDATE_THUM_IMAGE);
        }
        registerObserver();
    }

    private class TransferObserver extends ContentObserver {
        TransferObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Each notification posts its own delayed query, 200 ms later.
            handler.postDelayed(this::queryTransfer, 200L);
        }

        private void queryTransfer() {
            // Any earlier query with the same token is cancelled before a new one starts, so a
            // burst of notifications does not stack queries.
            queryHandler.cancelOperation(BG_TRANS_QUERY);
            Uri uri = Uri.parse(RCS_TRANS_PREFIX + (int) transId);
            queryHandler.startQuery(BG_TRANS_QUERY, null, uri, null, null, null, null);
        }
    }

    private class TransferQueryHandler extends BaseQueryHandler {
        TransferQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie,
                Cursor cursor) {
            // The cursor is closed on every early return. Results that arrive after the activity
            // is gone or finishing are dropped.
            if (getActivity() == null || getActivity().isFinishing()) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            // Only the first row is read. A wrong token or an empty result is ignored.
            if (token != BG_TRANS_QUERY || cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            int status = cursor.getInt(cursor.getColumnIndex("transfer_status"));
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String filePath = cursor.getString(cursor.getColumnIndex("file_content"));
            long size = cursor.getLong(cursor.getColumnIndex("trans_size"));
            long fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
            // Closed as soon as the five columns are read, since the branches below use only these
            // local copies.
            cursor.close();

            // 1000: transferring, 1002: transferred, 1001: not transferred
            if (status == 1000) {
                int sizePercent = 0;
                // The value is multiplied by 100 before dividing, as a long. For example, 512 of
                // 2048 bytes gives 25. A file size of 0 stays at 0%.
                if (fileSize != 0) {
                    sizePercent = (int) (size * 100L / fileSize);
                }
                if (progressText != null) {
                    progressText.setText(sizePercent + "%");
                }
            } else if (status == 1002) {
                // For chat type 1, a read report for the message is sent before the file is
                // handled.
                if (chatType == 1L) {
                    FeatureManager.getBackgroundRcsTransaction().sendFtReadReport(msgId, 1L);
                }
                // An empty path skips file handling, but finishSelf is still called.
                if (!TextUtils.isEmpty(filePath)) {
                    Uri uri = ContentUris.withAppendedId(RcsUris.fileTransContentUri, id);
                    MessageTypeUtils.handleReceivedFile(getContext(), filePath, uri, transferHelper);
                }
                finishSelf(true);
            } else if (status == 1001) {
                finishSelf(true);
            }
        }
    }
}
