package com.android.mms.attachment.ui.mediapicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.hihonor.android.cust.HwCustUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

import attachment.PendingAttachment;

/**
 * The camera chooser: takes a picture with the phone's camera app and adds it to the message.
 * While it is not selectable, a picture taken is dropped.
 */
public class GalleryMediaChooser extends MediaChooserBase {
    private static final String TAG = "GalleryMediaChooser";

    private static final int REQUEST_CAPTURE = 1201;

    private final HwCustCameraMediaChooser custChooser;

    private boolean selectable = true;

    private Uri captureUri;

    public GalleryMediaChooser(ChooserHost host) {
        super(host);
        Object cust = HwCustUtils.createObj(HwCustCameraMediaChooser.class);
        custChooser = cust instanceof HwCustCameraMediaChooser ? (HwCustCameraMediaChooser) cust
                : new HwCustCameraMediaChooser();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    @Override
    protected View createView(ViewGroup container) {
        FrameLayout frame = new FrameLayout(getContext());
        Button capture = new Button(getContext());
        capture.setText(R.string.take_photo);
        capture.setOnClickListener(v -> capture());
        capture.setEnabled(!custChooser.isCameraDisabledByPolicy(hostFragment.getActivity()));
        frame.addView(capture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    private void capture() {
        Activity activity = hostFragment.getActivity();
        if (activity == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        captureUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            CspLog.w(TAG, "no camera app");
            if (captureUri != null) {
                activity.getContentResolver().delete(captureUri, null, null);
                captureUri = null;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || !selectable || captureUri == null) {
            if (captureUri != null && custChooser.isDiscardImageFeatureEnable()) {
                custChooser.deleteCapturedImage(getContext(), captureUri);
            }
            return;
        }
        PendingAttachment attachment = new PendingAttachment(2);
        attachment.setUri(captureUri);
        hostFragment.addMediaAttachment(attachment, false);
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_attachment_tab_camera;
    }

    @Override
    protected int getTitleResId() {
        return R.string.take_photo;
    }

    @Override
    protected int getTabIndex() {
        return 2;
    }
}
