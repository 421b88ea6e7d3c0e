package com.android.mms.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.mms.MmsException;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;

import model.ConversationEntry;
import model.Slideshow;

/**
 * Shows all the slides of a multimedia message one under the other: the picture of each and its
 * text. The message is the data of the page's intent, or the slideshow handed over to preview.
 */
public class SlideSmootShowFragment extends BaseComposeFragment {
    private static final String TAG = "SlideSmootShowFragment";

    private final Handler handler = new Handler(Looper.getMainLooper());

    private LinearLayout slidesContainer;

    private Slideshow slideshow;

    /** The slideshow a message item hands over to be previewed, shown when the intent names no message. */
    static Slideshow previewSlideshow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.slide_smoot_show_fragment, container, false);
        slidesContainer = root.findViewById(R.id.slides_container);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri == null) {
            showSlides(previewSlideshow);
            previewSlideshow = null;
            return;
        }
        Activity activity = getActivity();
        new Thread(() -> {
            try {
                Slideshow loaded = Slideshow.createFromMessageUri(activity, uri);
                handler.post(() -> showSlides(loaded));
            } catch (MmsException e) {
                CspLog.e(TAG, "the message can't be read: " + e.getMessage());
            }
        }, TAG).start();
    }

    /** Puts a view for each slide of the slideshow under the one before. */
    void showSlides(Slideshow loaded) {
        slideshow = loaded;
        if (!isAdded() || slidesContainer == null || loaded == null) {
            return;
        }
        slidesContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (ConversationEntry slide : loaded) {
            View slideView = inflater.inflate(R.layout.slide_smoot_show_item, slidesContainer, false);
            ImageView image = slideView.findViewById(R.id.slide_image);
            TextView text = slideView.findViewById(R.id.slide_text);
            if (slide.getImage() != null && slide.getImage().getUri() != null) {
                image.setImageURI(slide.getImage().getUri());
                image.setVisibility(View.VISIBLE);
            }
            String body = slide.getTextModel() == null ? null : slide.getTextModel().getText();
            if (!TextUtils.isEmpty(body)) {
                text.setText(body);
                text.setVisibility(View.VISIBLE);
            }
            slidesContainer.addView(slideView);
        }
    }

    public Slideshow getSlideshow() {
        return slideshow;
    }

    /** Keys of the page: back closes it. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && getActivity() != null) {
            getActivity().finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && getActivity() != null) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
