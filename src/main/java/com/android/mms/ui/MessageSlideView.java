package com.android.mms.ui;

/**
 * A view a slide presenter shows slides in.
 */
public interface MessageSlideView {
    /** Clears what the view shows, for the next slide. */
    void reset();

    void setVisibility(int visibility);
}
