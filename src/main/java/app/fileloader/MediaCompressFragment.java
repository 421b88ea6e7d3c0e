package app.fileloader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * The picture or video chosen for a group chat, before it is compressed and sent: the media is
 * shown with a "full size" choice (send it as it is, not compressed). "Send" hands the conversation
 * the media ("uriList"), the members it goes to ("addrList"), the group ("groupId", "threadId") and
 * the choice ("fullSize"); "cancel" drops it.
 *
 * <p>The extras read: "filePath" and "type" of the media, "isFullSize", "preference", and the
 * conversation's own ("threadId", "groupId", "addrList").
 */
public class MediaCompressFragment extends BaseComposeFragment {
    private static final String TAG = "MediaCompressFragment";

    private String filePath;

    private String type;

    private CheckBox fullSizeBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra("filePath");
            type = intent.getStringExtra("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rcs_media_compress_fragment, container, false);
        ImageView preview = root.findViewById(R.id.media_compress_preview);
        TextView name = root.findViewById(R.id.media_compress_name);
        fullSizeBox = root.findViewById(R.id.media_compress_full_size);
        Intent intent = getIntent();
        if (fullSizeBox != null) {
            fullSizeBox.setChecked(intent != null && intent.getBooleanExtra("isFullSize", false));
        }
        if (!TextUtils.isEmpty(filePath)) {
            if (name != null) {
                name.setText(new File(filePath).getName());
            }
            if (preview != null && (type == null || type.startsWith("image"))) {
                Bitmap bitmap = decodeSampled(filePath, getResources().getDisplayMetrics().widthPixels);
                if (bitmap != null) {
                    preview.setImageBitmap(bitmap);
                }
            }
        }
        root.findViewById(R.id.media_compress_cancel).setOnClickListener(this::doClick);
        root.findViewById(R.id.media_compress_send).setOnClickListener(this::doClick);
        return root;
    }

    /** The clicks of the page (the activity forwards the ones its layout routes to it). */
    public void doClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.media_compress_send) {
            finishWithResult(true);
        } else if (id == R.id.media_compress_cancel) {
            finishWithResult(false);
        } else if (id == R.id.media_compress_full_size && fullSizeBox != null && view != fullSizeBox) {
            fullSizeBox.toggle();
        }
    }

    @Override
    public boolean onBackPressed() {
        finishWithResult(false);
        return true;
    }

    public boolean isFullSize() {
        return fullSizeBox != null && fullSizeBox.isChecked();
    }

    /** Closes the page; with send the conversation gets the media to send. */
    public void finishWithResult(boolean send) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!send || TextUtils.isEmpty(filePath)) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return;
        }
        Intent in = getIntent();
        Intent result = new Intent();
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(new File(filePath)));
        result.putParcelableArrayListExtra("uriList", uris);
        result.putExtra("fullSize", isFullSize());
        if (in != null) {
            result.putExtra("threadId", in.getLongExtra("threadId", 0L));
            result.putExtra("groupId", in.getStringExtra("groupId"));
            ArrayList<String> members = in.getStringArrayListExtra("addrList");
            if (members != null) {
                result.putStringArrayListExtra("addrList", members);
            }
        }
        CspLog.i(TAG, "send media, full size " + isFullSize());
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    private static Bitmap decodeSampled(String path, int maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (maxWidth > 0 && options.outWidth / sample > maxWidth) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
