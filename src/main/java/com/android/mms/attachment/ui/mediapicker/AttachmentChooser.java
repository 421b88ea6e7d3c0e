package com.android.mms.attachment.ui.mediapicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

import attachment.PendingAttachment;

/**
 * The files chooser: picks a file with the phone's document picker and adds it to the message as
 * the kind its type tells (image, audio, video, vCard, else a file); it also asks the compose
 * screen (action 1005) for the common phrases, to put one in the message.
 */
public class AttachmentChooser extends MediaChooserBase {
    /** The action the compose screen opens the common phrases for. */
    public static final int ACTION_COMMON_PHRASE = 1005;

    private static final String TAG = "AttachmentChooser";

    private static final int REQUEST_FILE = 1202;

    public AttachmentChooser(ChooserHost host) {
        super(host);
    }

    @Override
    protected View createView(ViewGroup container) {
        LinearLayout frame = new LinearLayout(getContext());
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.setGravity(Gravity.CENTER);
        Button pick = new Button(getContext());
        pick.setText(R.string.attach_file);
        pick.setOnClickListener(v -> pickFile());
        frame.addView(pick, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Button phrases = new Button(getContext());
        phrases.setText(R.string.common_phrase_title);
        phrases.setOnClickListener(v -> hostFragment.notifyAction(ACTION_COMMON_PHRASE, null));
        frame.addView(phrases, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return frame;
    }

    private void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, REQUEST_FILE);
        } catch (ActivityNotFoundException e) {
            CspLog.w(TAG, "no document picker");
        }
    }

    /**
     * The kind of attachment of a content type: 2 image, 3 audio, 5 video, 6 vCard, 100 other.
     */
    public static int typeOf(String mimeType) {
        if (mimeType == null) {
            return 100;
        }
        if (mimeType.startsWith("image/")) {
            return 2;
        }
        if (mimeType.startsWith("audio/")) {
            return 3;
        }
        if (mimeType.startsWith("video/")) {
            return 5;
        }
        return mimeType.equalsIgnoreCase("text/x-vcard") || mimeType.equalsIgnoreCase("text/vcard") ? 6 : 100;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        PendingAttachment attachment = new PendingAttachment(typeOf(getContext().getContentResolver().getType(uri)));
        attachment.setUri(uri);
        hostFragment.addMediaAttachment(attachment, false);
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_attachment_tab_file;
    }

    @Override
    protected int getTitleResId() {
        return R.string.attach_file;
    }

    @Override
    protected int getTabIndex() {
        return 3;
    }
}
