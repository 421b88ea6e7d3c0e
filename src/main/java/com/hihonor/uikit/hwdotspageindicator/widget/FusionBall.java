/*
 * Shows one blurred circle bitmap as a child view placed by its centre point. FusionView supplies
 * the bitmap, offset and mirroring. updateBitmap then displays the bitmap and applies a blur sized
 * from the bitmap height. moveTo places the view so the given point lies offset pixels in from its
 * top-left corner, flipped across the parent's width when mirrored.
 */
package com.hihonor.uikit.hwdotspageindicator.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

@SuppressLint("AppCompatCustomView")
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class FusionBall extends ImageView {
    private static final String TAG = "HnFusionView";

    /**
     * Last point passed to a completed moveTo, before mirroring; a mirrored move with no ViewGroup
     * parent leaves it unchanged.
     */
    private PointF position = new PointF();

    private float offset;

    private String label;

    /**
     * Keeps 50 until updateBitmap sees a bitmap taller than zero pixels.
     */
    private int blurRadius = 50;

    private Bitmap bitmap;

    private boolean mirrored;

    public FusionBall(Context context) {
        this(context, null);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * setBitmap only stores the bitmap, so nothing is drawn or blurred until this runs. A
     * 192-pixel-high bitmap gives a blur radius of 48.
     */
    protected void updateBitmap() {
        setImageBitmap(bitmap);
        if (bitmap != null && bitmap.getHeight() > 0) {
            blurRadius = bitmap.getHeight() / 4;
        }
        setBallBlur(blurRadius);
    }

    public FusionBall(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void moveTo(float x, float y) {
        // Mirroring needs the parent's width, so without a ViewGroup parent the call returns
        // before moving or recording anything. With parent width 300, x 40, offset 10 and view
        // width 20, the left edge goes to 300 - 30 - 20 = 250.
        if (mirrored) {
            if (!(getParent() instanceof ViewGroup)) {
                return;
            }
            ViewGroup parent = (ViewGroup) getParent();
            int parentWidth = parent.getWidth();
            float viewWidth = getWidth();
            setX(parentWidth - (x - offset) - viewWidth);
        } else {
            setX(x - offset);
        }
        setY(y - offset);

        position.x = x;
        position.y = y;
    }

    public FusionBall(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setBallBlur(int radius) {
        HnLogger.debug(TAG, "setBallBlur" + radius);
        // Below Android 12 (S) the radius is only logged and the ball is drawn without blur.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }
        RenderEffect renderEffect = RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP);
        setRenderEffect(renderEffect);
    }

    protected void setOffset(float offset) {
        this.offset = offset;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }
}
