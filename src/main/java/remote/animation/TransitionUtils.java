/*
 * Provides shared helpers for activity transitions. There is a Rect evaluator for animators, and
 * two SharedElementCallback instances: one snapshots ImageViews into bitmaps and the other tags
 * each shared view with its snapshot. Two Property objects animate the bounds of a View or a
 * Drawable. The evaluator and drawableBounds each keep a scratch Rect inside a single static
 * instance, so every user shares that object.
 */
package remote.animation;

import android.animation.TypeEvaluator;
import android.app.SharedElementCallback;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.Property;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import res.ResourceIds;

public class TransitionUtils {

    /**
     * Interpolates each edge linearly and truncates toward zero. For example, left going from 0 to
     * 100 at fraction 0.25 gives 25, and 0 to 10 at 0.15 gives 1.5, which becomes 1. Every call
     * returns the same tempRect, so a kept result changes on the next evaluate.
     */
    public static final TypeEvaluator rectEvaluator = new TypeEvaluator<Rect>() {
        Rect tempRect = new Rect();

        @Override
        public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
            // With a null endpoint, whatever tempRect last held is returned. On the first call
            // that is an empty Rect.
            if (startValue == null || endValue == null) {
                return tempRect;
            }
            int left = (int) (startValue.left + (endValue.left - startValue.left) * fraction);
            int top = (int)(startValue.top + (endValue.top - startValue.top) * fraction);
            int right = (int)(startValue.right + (endValue.right - startValue.right) * fraction);
            int bottom = (int)(startValue.bottom + (endValue.bottom - startValue.bottom) * fraction);

            tempRect.set(left, top, right, bottom);
            return tempRect;
        }
    };

    public static final SharedElementCallback snapshotCallback = new SharedElementCallback() {
        @Override
        public Parcelable onCaptureSharedElementSnapshot(
                View sharedElement, Matrix viewToGlobalMatrix, RectF screenBounds) {
            // Without bounds there is no size for the bitmap, so no snapshot is produced.
            if (screenBounds == null) {
                return null;
            }

            // For regular views, fall back to the default snapshot behavior
            if (!(sharedElement instanceof ImageView)) {
                return super.onCaptureSharedElementSnapshot(sharedElement,
                        viewToGlobalMatrix, screenBounds);
            } else {
                // Draw the ImageView into a bitmap sized to the screen bounds
                ImageView copy = (ImageView) sharedElement;

                // The bitmap is exactly as large as the screen bounds. For example, bounds from 10
                // to 110 horizontally and 20 to 70 vertically give a 100x50 bitmap. The view then
                // draws into it from its own origin.
                Bitmap b = Bitmap.createBitmap((int)(screenBounds.right - screenBounds.left),
                        (int) (screenBounds.bottom-screenBounds.top), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                copy.draw(canvas);
                return b;
            }
        }
    };

    public static final SharedElementCallback sharedElementStartCallback = new SharedElementCallback() {
        @Override
        public void onSharedElementStart(List<String> sharedElementNames,
                                         List<View> sharedElements,
                                         List<View> sharedElementSnapshots) {
            if (sharedElements != null && sharedElementSnapshots != null) {

                // Views and snapshots are paired by index, stopping at the end of the shorter
                // list. Null snapshots are skipped, so those views keep whatever tag they already
                // had.
                for(int i = 0 ; i < sharedElements.size() && i <= sharedElementSnapshots.size() - 1; i++) {
                    View snapshot = sharedElementSnapshots.get(i);
                    if (snapshot != null) {
                        View view = sharedElements.get(i);
                        // Storing the snapshot under this resource id lets it be read back from
                        // the view with getTag using the same id.
                        view.setTag(ResourceIds.share_element_info, snapshot);
                    }
                }
            }

            super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);
        }
    };

    /**
     * get builds a new Rect on each call, so an animator's start and end values stay independent.
     * set moves all four edges in one call, and a null view reads as an empty Rect.
     */
    public static final Property<View, Rect> viewBounds = new Property<View, Rect>(Rect.class, "ltrb") {
        @Override
        public Rect get(View object) {
            if (object == null) {
                return new Rect();
            }
            return new Rect(object.getLeft(), object.getTop(), object.getRight(), object.getBottom());
        }

        @Override
        public void set(View object, Rect value) {
            if (object != null && value != null) {
                object.setLeftTopRightBottom(value.left, value.top, value.right, value.bottom);
            }
        }
    };

    public static final Property<Drawable, Rect> drawableBounds = new Property<Drawable, Rect>(Rect.class, "boundsOrigin") {
        private Rect tempBounds = new Rect();
        @Override
        public Rect get(Drawable object) {
            // Clearing first makes a null drawable read as empty instead of as the previous
            // drawable's bounds. A copy is returned so the shared scratch Rect is never handed
            // out.
            tempBounds.setEmpty();
            if (object != null) {
                object.copyBounds(tempBounds);
            }

            return new Rect(tempBounds.left, tempBounds.top, tempBounds.right, tempBounds.bottom);
        }

        @Override
        public void set(Drawable object, Rect value) {
            // Nothing changes if either the drawable or the value is null.
            if (object != null && value != null) {
                tempBounds.setEmpty();
                tempBounds.set(value.left, value.top, value.right, value.bottom);
                object.setBounds(tempBounds);
            }
        }
    };

    /**
     * Uses an absolute tolerance of 1e-5. For example, 0.000005f counts as zero but 0.00002f does
     * not.
     */
    public static boolean isNearZero(float v) {
        return Math.abs(v) < 0.00001f;
    }
}
