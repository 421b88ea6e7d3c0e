package listener;

import android.graphics.RectF;

/**
 * Told about a shared element transition between two pages: where the main view (the element the
 * transition follows) stands once the leaving page has laid it out.
 */
public interface HnTransitionListener {
    /** The main view of the transition is at these screen bounds. */
    void onMainViewPositioned(RectF position);
}
