package com.android.mms.ui;

import android.content.Context;

import com.android.mms.util.ItemLoadedCallback;

import model.MediaPart;
import model.RecipientsTitle;

/**
 * Shows a model (a slideshow, a slide or a media part) in a slide view, and follows the changes of
 * the model while it is registered with it.
 */
public abstract class SlidePresenter implements RecipientsTitle.ModelChangedObserver {
    protected final Context context;

    protected MessageSlideView view;

    /** The media part the presenter shows, when it shows a single one. */
    protected MediaPart slideModel;

    protected final RecipientsTitle model;

    protected SlidePresenter(Context context, MessageSlideView view, RecipientsTitle model) {
        this.context = context;
        this.view = view;
        this.model = model;
        if (model != null) {
            model.registerModelChangedObserver(this);
        }
    }

    /** Shows the slide the presenter stands on. */
    public abstract void presentCurrentSlide(ItemLoadedCallback callback, int duration);

    /** The media chosen in the view changed. */
    public abstract void onSelectionChanged(ItemLoadedCallback callback, MediaPart media);

    /** Shows the given part (the presenter's own when null) and hands its load to the callback. */
    public void present(ItemLoadedCallback callback, MediaPart part) {
        onSelectionChanged(callback, part != null ? part : slideModel);
    }

    /** The presenter stands on another part of its model. */
    public void setSlideModel(MediaPart part) {
        slideModel = part;
    }

    public MediaPart getSlideModel() {
        return slideModel;
    }

    /** A recycled view takes over the slide. */
    public void setView(MessageSlideView view) {
        this.view = view;
    }

    public MessageSlideView getView() {
        return view;
    }

    public RecipientsTitle getModel() {
        return model;
    }

    /** The presenter stops following its model. */
    public void release() {
        if (model != null) {
            model.unregisterModelChangedObserver(this);
        }
    }
}
