package com.android.mms.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.mms.MmsException;
import com.hihonor.android.cust.HwCustUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;

import model.Slideshow;

/**
 * Plays the slideshow of the multimedia message of the intent's data: one slide after the other,
 * each as long as its duration, the last one staying.
 */
public class SlideshowFragment extends BaseComposeFragment {
    private static final String TAG = "SlideshowFragment";

    private static final int DEFAULT_SLIDE_DURATION = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SlideView slideView;

    private Slideshow slideshow;

    private SlideshowPresenter presenter;

    private final Runnable nextSlide = this::showNextSlide;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        slideView = new SlideView(getActivity());
        slideView.setBackgroundColor(getActivity().getColor(R.color.window_background));
        return slideView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri == null) {
            CspLog.w(TAG, "no message to play");
            return;
        }
        Activity activity = getActivity();
        new Thread(() -> {
            try {
                Slideshow loaded = Slideshow.createFromMessageUri(activity, uri);
                handler.post(() -> play(loaded));
            } catch (MmsException e) {
                CspLog.e(TAG, "the message can't be read: " + e.getMessage());
            }
        }, TAG).start();
    }

    /** Plays the slideshow from its first slide. */
    void play(Slideshow loaded) {
        if (!isAdded() || loaded == null || loaded.isEmpty()) {
            return;
        }
        slideshow = loaded;
        Object cust = HwCustUtils.createObj(HwCustSlideshowFragment.class, getActivity());
        if (cust instanceof HwCustSlideshowFragment) {
            ((HwCustSlideshowFragment) cust).showToastInSlideshowWithVcardOrVcal(loaded);
        }
        presenter = new SlideshowPresenter(getActivity(), slideView, loaded);
        presenter.presentCurrentSlide(null, 0);
        scheduleNext();
    }

    private void scheduleNext() {
        int index = presenter.slideIndex;
        if (index >= presenter.slideCount - 1) {
            return;
        }
        int duration = slideshow.get(index).getDuration();
        handler.postDelayed(nextSlide, duration > 0 ? duration : DEFAULT_SLIDE_DURATION);
    }

    private void showNextSlide() {
        if (presenter == null || !isAdded()) {
            return;
        }
        presenter.nextSlide();
        presenter.presentCurrentSlide(null, 0);
        scheduleNext();
    }

    public Slideshow getSlideshow() {
        return slideshow;
    }

    public int getCurrentSlideIndex() {
        return presenter == null ? -1 : presenter.slideIndex;
    }

    /** Back: the playing stops. */
    public void handleBackPressed() {
        handler.removeCallbacks(nextSlide);
        if (slideView != null) {
            slideView.reset();
        }
    }

    /** Keys of the page: back stops the playing. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        handleBackPressed();
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }
}
