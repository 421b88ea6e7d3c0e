/*
 * Hosts the ball views and draws them through one layer whose colour filter thresholds alpha, so
 * blurred balls that overlap merge into one shape. Callers set the bitmap (directly or through
 * setBallColor) and mirroring first, then add balls with addBall, which returns each ball's list
 * index. refreshBalls then shows the bitmap and blur on every ball. moveBall repositions a ball by
 * index, pushing points near the anchor out to the tether length, and removeBall and findBall
 * reach balls by index or by label.
 */
package com.hihonor.uikit.hwdotspageindicator.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class FusionView extends FrameLayout {

    private static final String TAG = "HnFusionView";

    private static final int MAX_COUNT = 2;

    private static final float EPSILON = 0.001F;

    private static final int LAYER_TYPE = 2;

    private static final float DEFAULT_ALPHA = 128.0F;

    private static final float SCALE_FACTOR = 1.5F;

    /**
     * Positions match addBall's return values until removeBall shifts every later ball down by
     * one.
     */
    private final List<FusionBall> balls = new ArrayList<>();

    /**
     * moveBall measures tether distances from this point, which nothing in this class moves off
     * (0, 0).
     */
    private final PointF anchor = new PointF();

    private final Context context;

    private Bitmap ballBitmap;

    /**
     * Overwritten by every addBall, so it holds the last added ball's diameter, truncated to int.
     */
    private int diameter;

    /**
     * Also set by the last addBall and then used for every ball in moveBall.
     */
    private float tetherLength;

    private boolean mirrored;

    private Paint createGooPaint() {
        Paint gooPaint = new Paint();
        // sharpens the alpha channel so overlapping blurred balls merge into one shape
        final ColorMatrixColorFilter thresholdFilter =
                new ColorMatrixColorFilter(new ColorMatrix(new float[] {
                        1f, 0f, 0f, 0f, 0f,
                        0f, 1f, 0f, 0f, 0f,
                        0f, 0f, 1f, 0f, 0f,
                        0f, 0f, 0f, 60f, -7140f
                }));
        // The alpha row gives 60 * a - 7140, clamped to 0..255: alpha 119 or less becomes 0 and
        // 124 or more becomes 255, so only a narrow band keeps soft edges.
        gooPaint.setColorFilter(thresholdFilter);
        return gooPaint;
    }

    public int getDiameter() {
        return diameter;
    }

    public FusionView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Skips null entries; a new ball shows its bitmap and blur only after this runs.
     */
    public void refreshBalls() {
        for (FusionBall mMinorBall : balls) {
            if (mMinorBall == null) {
                continue;
            }
            mMinorBall.updateBitmap();
        }
    }

    /**
     * Removes every child view, not only those tracked in balls.
     */
    public void removeAll() {
        removeAllViews();
        balls.clear();
        HnLogger.debug(TAG, "removeAllBall");
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public FusionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FusionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        // Type 2 is View.LAYER_TYPE_HARDWARE. The paint's filter applies when the whole layer is
        // composited, so the threshold acts on the combined children rather than on each ball
        // alone.
        setLayerType(LAYER_TYPE, createGooPaint());
    }

    public void setBallBitmap(Bitmap bitmap) {
        this.ballBitmap = bitmap;
    }

    public void setBallColor(@ColorInt int color, float alpha) {
        // Draws a radius-64 circle centred in a 192 by 192 bitmap, leaving 32 pixels on each side;
        // the paint takes its alpha from color.
        Bitmap bitmap = Bitmap.createBitmap((int) (64 * SCALE_FACTOR * 2),
                (int) (64 * SCALE_FACTOR * 2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(64 * SCALE_FACTOR, 64 * SCALE_FACTOR, 64, paint);
        setBallBitmap(bitmap);
    }

    /**
     * Each ball takes the bitmap and mirroring held at the time of the call, and later setMirrored
     * calls do not reach existing balls. The view is 2 * diameter square and offset by diameter,
     * so with diameter 20 at (100, 50) its top-left sits at (80, 30).
     */
    public int addBall(float centerX, float centerY, float diameter, float tetherLength,
                       String label) {
        FusionBall mMinorBall = new FusionBall(context);
        mMinorBall.setBitmap(ballBitmap);
        mMinorBall.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (diameter * 2), (int) (diameter * 2)));
        mMinorBall.setLabel(label);
        mMinorBall.setMirrored(mirrored);
        addView(mMinorBall);
        this.diameter = (int) diameter;

        mMinorBall.setOffset(diameter);
        mMinorBall.moveTo(centerX, centerY);
        this.tetherLength = tetherLength;
        balls.add(mMinorBall);
        return balls.size() - 1;
    }

    /**
     * Returns false for an out-of-range index or null slot and moves nothing.
     */
    public boolean moveBall(float minorBallX, float minorBallY, int index) {
        if (index < 0 || index >= balls.size() || balls.get(index) == null) {
            HnLogger.error(TAG, "updateMinorBallPosition error");
            return false;
        }
        if (balls.size() > 0 && balls.get(index) != null) {
            FusionBall mMinorBall = balls.get(index);
            float minorBallAnchorDistance = distance(minorBallX, minorBallY, anchor.x, anchor.y);
            // A point other than the anchor itself within tetherLength of the anchor, plus
            // EPSILON, is scaled along its ray to exactly tetherLength. With tether 10, a point at
            // distance 5 ends at distance 10.
            if (minorBallAnchorDistance > 0 && minorBallAnchorDistance - tetherLength < EPSILON) {
                float ux = (minorBallX - anchor.x) * (tetherLength / minorBallAnchorDistance);
                float uy = (minorBallY - anchor.y) * (tetherLength / minorBallAnchorDistance);
                minorBallX = anchor.x + ux;
                minorBallY = anchor.y + uy;
            }
            // moveTo applies the ball's own offset and mirroring, so these coordinates are ball
            // centres.
            mMinorBall.moveTo(minorBallX, minorBallY);
            invalidate();
            return true;
        }
        return false;
    }

    public float distance(float x1, float y1, float x2, float y2) {
        return magnitude(x1 - x2, y1 - y2);
    }

    private float magnitude(float dx, float dy) {
        return (float) Math.sqrt(squaredMagnitude(dx, dy));
    }

    private float squaredMagnitude(float dx, float dy) {
        return dx * dx + dy * dy;
    }

    /**
     * Later balls' indices fall by one, so earlier addBall results for them no longer match.
     */
    public boolean removeBall(int index) {
        if (index < 0 || index >= balls.size() || balls.get(index) == null) {
            HnLogger.error(TAG, "removeMinorBall error, index = " + index);
            return false;
        }
        removeView(balls.get(index));
        balls.remove(index);
        HnLogger.debug(TAG, "removeMinorBall index = " + index);
        return true;
    }

    /**
     * Returns the first ball whose label equals the given one. Returns null when the label is null
     * or nothing matches.
     */
    public FusionBall findBall(String label) {
        if (label == null) {
            return null;
        }
        for (FusionBall mMinorBall : balls) {
            if (mMinorBall == null) {
                continue;
            }
            if (TextUtils.equals(label, mMinorBall.getLabel())) {
                return mMinorBall;
            }
        }
        return null;
    }

    void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }
}
