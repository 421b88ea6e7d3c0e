package model;

import android.content.Context;

/**
 * Makes a new, empty slideshow for a context.
 */
public class SlideshowBuilder {
    private final Context context;

    public SlideshowBuilder(Context context) {
        this.context = context;
    }

    public Slideshow build() {
        return Slideshow.create(context);
    }
}
