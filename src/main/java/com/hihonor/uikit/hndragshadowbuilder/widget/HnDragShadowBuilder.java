package com.hihonor.uikit.hndragshadowbuilder.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Optional;
import java.util.Random;

/**
 * Drag shadow builder that draws the dragged view, or up to three stacked bitmaps for
 * multi-select, with blurred shadows. Refers to drawMainLayer, drawExtraLayers, drawLayers.
 */
public class HnDragShadowBuilder extends View.DragShadowBuilder {
    private static final int TWO = 2;

    private static final int FOUR = 4;

    /**
     * cornerRadius float
     */
    private static final int CORNER_RADIUS_DP = 12;

    private static final int NO_VALUE = -1;

    /**
     * night shadow color
     */
    private static final int NIGHT_SHADOW_COLOR = 0xff262626;

    /**
     * shadowColor gray color.
     */
    private static final int OUTER_SHADOW_COLOR = 0x51000000;

    /**
     * shadow color
     */
    private static final int MIDDLE_SHADOW_COLOR = 0x13000000;

    /**
     * shadow color
     */
    private static final int INNER_SHADOW_COLOR = 0x26000000;

    /**
     * blurSmall Radius int
     */
    private static final int SMALL_BLUR_DP = 5;

    /**
     * blurMedium Radius int
     */
    private static final int MEDIUM_BLUR_DP = 12;

    /**
     * blurLarge Radius int
     */
    private static final int LARGE_BLUR_DP = 33;

    /**
     * minimum random rotation of the extra layers
     */
    private static final int JITTER_MIN = -4;

    /**
     * maximum random rotation of the extra layers
     */
    private static final int JITTER_MAX = 4;

    private static final int OFFSET_MIN = -6;

    private static final int OFFSET_MAX = 6;

    /**
     * zIndex of the main layer.
     */
    private static final int LAYER_MAIN = 0;

    /**
     * zIndex of the second layer.
     */
    private static final int LAYER_SECOND = 1;

    /**
     * zIndex of the third layer.
     */
    private static final int LAYER_THIRD = 2;

    /**
     * maximum size of {@link #layerDeviations}
     */
    private static final int MAX_LAYERS = 3;

    /**
     * The type of drag shadow list.The drawn image is a thumbnail.
     */
    public static final int SHADOW_TYPE_LIST = 2;

    /**
     * The type of drag shadow magictext.The drawn image is a original image.
     */
    public static final int SHADOW_TYPE_MAGICTEXT = 5;

    /**
     * The type of drag shadow overheight.The drawn image is a original image.
     */
    public static final int SHADOW_TYPE_OVERHEIGHT = 3;

    /**
     * The type of drag shadow overwidth.The drawn image is a original image.
     */
    public static final int SHADOW_TYPE_OVERWIDTH = 4;

    /**
     * The type of drag shadow image.The drawn image is a original image.
     */
    public static final int SHADOW_TYPE_PICTURE = 1;

    /**
     * The type of drag shadow thumbnail.
     */
    public static final int SHADOW_TYPE_THUMBNAIL = 0;

    /**
     * default shadow type.
     */
    private static final int DEFAULT_SHADOW_TYPE = SHADOW_TYPE_THUMBNAIL;

    private static final String LOG_TAG = "HnDragShadowBuilder";

    /**
     * Single-handedness switch grade.
     */
    private static final String SINGLE_HAND_MODE_KEY = "single_hand_mode";

    /**
     * Full screen scale
     */
    private static final float FULL_SCALE = 1f;

    /**
     * Single-handedness switch grade scaling factor.
     */
    private static final float SINGLE_HAND_SCALE = 0.75f;

    /**
     * Maximum width of single-screen image view.
     */
    private static final float MAX_WIDTH_RATIO = 0.8f;

    private static final float WIDTH_RATIO = 0.15f;

    private static final float HEIGHT_RATIO = 0.25f;

    /**
     * List type scaling factor.
     */
    private static final float LIST_SCALE = 0.45f;

    /**
     * half
     */
    private static final float HALF = 0.5f;

    /**
     * two float
     */
    private static final float TWO_F = 2f;

    /**
     * blur iv ratio
     */
    private static final float BLUR_SPREAD_RATIO = 1.65f;

    /**
     * drag scale.
     */
    private static final float DEFAULT_SCALE = 1.1f;

    private static final float NARROW_SCALE = 0.85f;

    private static final float MAX_SCALE_LIMIT = 4.5f;

    private static final int ONE = 1;

    private static final int TWO_ID = 2;

    private static final int THREE_ID = 3;

    private static final int FOUR_ID = 4;

    private static final int FIVE_ID = 5;

    /**
     * Argument passed to getStackScale.
     */
    private static final int WINDOW_STACK_DISPLAY_ID = -100;

    private static final int ZERO = 0;

    private static final int DEFAULT_ALPHA = 0xf2;

    private static final int MAX_ALPHA = 0xff;

    /**
     * resources random
     */
    private final Random random = new Random();

    // shadowed layer bitmaps used for multi-select
    private final Bitmap[] layerBitmaps = new Bitmap[MAX_LAYERS];

    /**
     * bitmaps size
     */
    private final int[][] layerSizes = new int[MAX_LAYERS][TWO];

    /**
     * bitmaps deviations
     */
    private final int[][] layerDeviations = {
            {LAYER_MAIN, LAYER_MAIN},
            {NO_VALUE, NO_VALUE},
            {NO_VALUE, NO_VALUE}
    };

    /**
     * bitmaps' rects in the shadow
     */
    private final Rect[] layerRects = {new Rect(), null, null};

    /**
     * layout bounds for all views
     */
    private final Rect totalRect = new Rect();

    /**
     * bitmaps' parameters
     */
    private final LayerJitter[] layerJitters = {new LayerJitter(), null, null};

    /**
     * Transformation matrix.
     */
    private final Matrix layerMatrix = new Matrix();

    /**
     * Convert and scale matrix.
     */
    private final Matrix matrix = new Matrix();

    /**
     * target width
     */
    private int maxWidth;

    /**
     * target height.
     */
    private int maxHeight;

    /**
     * screen width
     */
    private int screenWidth;

    /**
     * screen height
     */
    private int screenHeight;

    /**
     * Range of the random offsets of the extra layers.
     */
    private int minOffset;
    private int maxOffset;

    /**
     * multi-select second bitmap.
     */
    private Bitmap secondBitmap;

    /**
     * multi-select third bitmap.
     */
    private Bitmap thirdBitmap;

    /**
     * Paint for the layers of the list style.
     */
    private Paint layerPaint;

    /**
     * Draw the fill layout.
     */
    private Paint fillPaint;

    /**
     * Paint for blurred rounded rectangle shadows.
     */
    private Paint shadowPaint;

    /**
     * Paint for the single-selection shadow bitmap.
     */
    private Paint cachedPaint;

    /**
     * Content padding with width and height.
     */
    private int paddingX;
    private int paddingY;

    /**
     * Cached superscript position.
     */
    private Point superscriptPoint;

    /**
     * context object
     */
    private Context context;

    /**
     * screen display metrics
     */
    private DisplayMetrics displayMetrics;

    /**
     * shadow image
     */
    private Bitmap image;

    /**
     * Ready to render shadows destination Bitmap.
     */
    private Bitmap shadowBitmap = null;

    /**
     * Paint for the layers of the picture styles.
     */
    private Paint alphaPaint = new Paint();

    /**
     * Paint for blurred bitmap shadows.
     */
    private Paint blurColorPaint = new Paint();

    /**
     * Picture translucent layer filter.
     */
    private Paint extractPaint = new Paint();

    /**
     * rounded rectangle shape radius
     */
    private float cornerRadius;

    /**
     * shadow radius
     */
    private int smallBlurRadius;

    /**
     * shadow radius
     */
    private int mediumBlurRadius;

    /**
     * shadow radius
     */
    private int largeBlurRadius;

    /**
     * view height
     */
    private int viewHeight;

    /**
     * view width
     */
    private int viewWidth;

    /**
     * Number of selected items.
     */
    private int selectCount;

    /**
     * Number of layers to draw, at most three.
     */
    private int layerCount;

    /**
     * bitmap alpha
     */
    private int bitmapAlpha = DEFAULT_ALPHA;
    private int secondAlpha = DEFAULT_ALPHA;
    private int thirdAlpha = DEFAULT_ALPHA;

    /**
     * shadow color
     */
    private int shadowColor = Color.WHITE;

    /**
     * whether have recycle the bitmap
     */
    private boolean recycled = false;

    /**
     * Alpha factors of the layers.
     */
    private float[] layerAlphas = {1f, 1f, 1f};

    /**
     * The attribute scaling of the animation collection.
     */
    private float[] layerScales = {1f, 1f, 1f};

    /**
     * select multi-select
     */
    private boolean multiSelect = false;

    /**
     * scale the size of the shadow
     */
    private float scale = DEFAULT_SCALE;

    /**
     * Drag and drop window scaling calculations.Full screen is 1.0.
     */
    private float windowScale = FULL_SCALE;

    /**
     * Fraction of the stacking animation.
     */
    private float offsetFraction = 0f;

    /**
     * bitmap width
     */
    private int bitmapWidth = NO_VALUE;

    /**
     * bitmap height
     */
    private int bitmapHeight = NO_VALUE;

    private int shadowType;

    /**
     * @param context context used for resources and settings.
     * @param view the dragged view.
     * @param selectCount number of selected items.
     * @param shadowType type of the shadow style.
     */
    public HnDragShadowBuilder(Context context, View view, int selectCount, int shadowType) {
        // On a null argument or a zero-size view nothing below runs. context, image and the
        // padding stay unset.
        if (context == null || view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        this.context = context;
        viewWidth = view.getWidth();
        viewHeight = view.getHeight();
        this.selectCount = selectCount;
        this.shadowType = shadowType;
        setShadowType();
        // This must come before dpToPx, which reads displayMetrics.
        displayMetrics = context.getResources().getDisplayMetrics();
        multiSelect = (this.selectCount > 1);
        clampSelectCount();
        // This must run before createViewBitmap, which crops with scale, maxWidth and maxHeight.
        computeBaseScale();
        cornerRadius = dpToPx(CORNER_RADIUS_DP);
        // Each blur radius is half the dp size. At density 3 they come to 7, 18 and 49 px.
        smallBlurRadius = dpToPx(SMALL_BLUR_DP) / TWO;
        mediumBlurRadius = dpToPx(MEDIUM_BLUR_DP) / TWO;
        largeBlurRadius = dpToPx(LARGE_BLUR_DP) / TWO;
        // The padding must stay larger than BLUR_SPREAD_RATIO * largeBlurRadius, or drawBlurShadow
        // places the largest blur at a negative position and it gets clipped. At density 3,
        // LARGE_BLUR_DP gives 99 px, which halves to 49, so the padding is 98 on every side.
        paddingX = largeBlurRadius * TWO;
        paddingY = paddingX;
        // The capture uses the measured size, not the laid-out size checked above. A zero measured
        // size makes createBitmap throw, and image stays null.
        image = createViewBitmap(getBitmapFromView(view)).orElse(null);
        if (image != null) {
            layerSizes[LAYER_MAIN][0] = image.getWidth();
            layerSizes[LAYER_MAIN][1] = image.getHeight();
            layerRects[LAYER_MAIN] = new Rect(0, 0, image.getWidth(), image.getHeight());
            // The main layer sits inside the padding, and totalRect covers the layer plus padding
            // on both sides.
            layerRects[LAYER_MAIN].offset(paddingX, paddingY);
            totalRect.set(0, 0, image.getWidth() + paddingX * TWO,
                image.getHeight() + paddingY * TWO);
        }
    }

    private Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Create bitmap failed when get bitmap from view");
        }
        return bitmap;
    }

    private void clampSelectCount() {
        // Only the upper bound is enforced. Zero or negative counts pass through, and no extra
        // layer is drawn for them.
        layerCount = selectCount;
        if (layerCount > MAX_LAYERS) {
            layerCount = MAX_LAYERS;
        }
    }

    private void loadDisplayMetrics() {
        Resources res = context.getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    private void initWindowScale() {
        try {
            Class<?> clazzHwAtm = Class.forName("com.hihonor.android.app.HwActivityTaskManager");
            Method methodGetStackScale = clazzHwAtm.getMethod("getStackScale", int.class);
            methodGetStackScale.setAccessible(true);
            // Any reflection failure falls back to FULL_SCALE.
            windowScale =
                    (float) methodGetStackScale
                        .invoke(null, WINDOW_STACK_DISPLAY_ID);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException
                | SecurityException | ClassNotFoundException | NoSuchMethodException e) {
            Log.e(LOG_TAG, "initWindowScale Exception: " + e.getMessage());
            windowScale = FULL_SCALE;
        }

        // get single hand mode scale
        if (!TextUtils.isEmpty(Settings.Global.getString(context.getContentResolver(),
            SINGLE_HAND_MODE_KEY))) {
            // Any non-empty value of this global setting forces 0.75, replacing the reflected
            // stack scale.
            windowScale = SINGLE_HAND_SCALE;
        }
    }

    /**
     * Only the PICTURE, MAGICTEXT, OVERHEIGHT and OVERWIDTH branches set maxWidth and maxHeight.
     * createViewBitmap reads them to crop.
     */
    private void computeBaseScale() {
        initWindowScale();
        switch (shadowType) {
            case SHADOW_TYPE_PICTURE:
            case SHADOW_TYPE_MAGICTEXT:
                scale = FULL_SCALE;
                loadDisplayMetrics();
                this.maxWidth = (int) (screenWidth * MAX_WIDTH_RATIO);
                this.maxHeight = (int) (screenHeight * HEIGHT_RATIO);
                // A view wider than 80% of the screen but shorter than 25% of its height is shrunk
                // to windowScale * 0.85.
                if (viewWidth > maxWidth && viewHeight < maxHeight) {
                    scale = windowScale * NARROW_SCALE;
                }
                // A view taller than the limit fits its height to maxHeight, overriding the narrow
                // case. For example, a screen 2400 high gives maxHeight 600, and a view 1200 tall
                // with windowScale 1 gives 0.5.
                if (viewHeight != 0 && viewHeight > maxHeight) {
                    scale = ((float) maxHeight / viewHeight) * windowScale;
                }
                break;
            case SHADOW_TYPE_LIST:
                scale = windowScale * LIST_SCALE;
                break;
            case SHADOW_TYPE_OVERHEIGHT:
                scale = FULL_SCALE;
                loadDisplayMetrics();
                this.maxWidth = (int) (screenWidth * WIDTH_RATIO);
                this.maxHeight = (int) (screenHeight * HEIGHT_RATIO);
                // This fits the width to 15% of the screen width. For example, 1080 gives 162, and
                // a view 540 wide gives 0.3.
                scale = ((float) maxWidth / viewWidth) * windowScale;
                break;
            case SHADOW_TYPE_OVERWIDTH:
                scale = FULL_SCALE;
                loadDisplayMetrics();
                // The width and height limits are swapped relative to OVERHEIGHT, and the scale
                // fits the view height to maxHeight.
                this.maxWidth = (int) (screenHeight * HEIGHT_RATIO);
                this.maxHeight = (int) (screenWidth * WIDTH_RATIO);
                scale = ((float) maxHeight / viewHeight) * windowScale;
                break;
            case SHADOW_TYPE_THUMBNAIL:
                scale = windowScale * DEFAULT_SCALE;
                break;
            default:
                scale = FULL_SCALE;
                break;
        }
    }

    public int getImageWidth() {
        return image != null ? image.getWidth() : -1;
    }

    /**
     * Gets the scale factor.
     *
     * @return The scaling factor.
     */
    public float getScale() {
        return scale;
    }

    public int getSelectCount() {
        return selectCount;
    }

    /**
     * @return the top right corner of the scaled main layer.
     */
    public Point getSuperscriptPosition() {
        // This is the top-right corner of the main layer scaled about its centre, without
        // windowScale. For example, with left 98 and width 300, centerX is 248, and a scale of 1.2
        // gives 248 + 150 * 1.2 = 428. The same Point object is returned and updated on every
        // call.
        float superBubbleLocationX = layerRects[LAYER_MAIN].centerX()
            + layerRects[LAYER_MAIN].width() / 2 * layerScales[LAYER_MAIN];
        float superBubbleLocationY = layerRects[LAYER_MAIN].centerY()
            - layerRects[LAYER_MAIN].height() / 2 * layerScales[LAYER_MAIN];
        if (superscriptPoint == null) {
            superscriptPoint = new Point((int) superBubbleLocationX, (int) superBubbleLocationY);
        } else {
            superscriptPoint.set((int) superBubbleLocationX, (int) superBubbleLocationY);
        }
        return superscriptPoint;
    }

    private Point topViewOffset;

    /**
     * Get the offset of the main layer in the shadow, scaled by the window scale.
     *
     * @return point   Drag shadow offset.
     */
    public Point getTopViewOffset() {
        // This is computed once. Later changes to layerRects or windowScale do not update it.
        if (topViewOffset == null) {
            topViewOffset = new Point(
                    (int) (layerRects[LAYER_MAIN].left * windowScale),
                    (int) (layerRects[LAYER_MAIN].top * windowScale));
        }
        return topViewOffset;
    }

    /**
     * view bitmap width and height initialize
     */
    public void initBitmapSize(int width, int height) {
        HwReflectUtil.callMethod(this, "updateBitmapSize", new Class[]{int.class, int.class},
                new Object[]{width, height}, View.DragShadowBuilder.class);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        if (recycled) {
            Log.w(LOG_TAG, "already recycled, call onDrawShadow failed");
            return;
        }

        // This is the distance from the origin of totalRect to the padded box of the main layer.
        // It is 0 for a single layer and becomes positive after layoutViews moves the main layer
        // right or down.
        int shadowOffsetX = layerRects[LAYER_MAIN].left - paddingX - totalRect.left;
        int shadowOffsetY = layerRects[LAYER_MAIN].top - paddingY - totalRect.top;
        // The translate comes after the scale, so offsets stay in unscaled shadow pixels. Only the
        // translate is undone at the end.
        canvas.scale(windowScale, windowScale);
        canvas.translate(shadowOffsetX, shadowOffsetY);

        // pre process in first time.
        if (shadowBitmap == null) {
            try {
                // In multi-select no shadowBitmap is made, so this block runs on every call and
                // draws straight to the canvas. Only the per-layer bitmaps are cached.
                if (!multiSelect && image != null) {
                    shadowBitmap = Bitmap.createBitmap(image.getWidth() + paddingX * TWO,
                                                       image.getHeight() + paddingY * TWO,
                                                       Bitmap.Config.ARGB_8888);
                }
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "Create bitmap failed when calling onDrawShadow()");
                return;
            }
            Canvas dragCanvas = (multiSelect || shadowBitmap == null) ? canvas
                : new Canvas(shadowBitmap);
            if (image != null) {
                dragCanvas.drawARGB(0x00, 0x00, 0x00, 0x00);
                if (shadowType == SHADOW_TYPE_THUMBNAIL || shadowType == SHADOW_TYPE_PICTURE) {
                    drawMainLayer(dragCanvas);
                } else if (shadowType == SHADOW_TYPE_LIST) {
                    drawLayers(dragCanvas);
                } else if (shadowType == SHADOW_TYPE_OVERHEIGHT
                        || shadowType == SHADOW_TYPE_OVERWIDTH
                        || shadowType == SHADOW_TYPE_MAGICTEXT) {
                    drawMainLayer(dragCanvas);
                } else {
                    Log.e(LOG_TAG, "invalid shadow type");
                }
            } else {
                Log.e(LOG_TAG, "mImage is null");
            }
        }

        // draw the single-selection shadow.
        if (!multiSelect && shadowBitmap != null) {
            // Once the single-select shadow is cached, the source bitmaps are dropped. From then
            // on getImageWidth returns -1, and bitmaps set later never show, because shadowBitmap
            // is not rebuilt.
            image = null;
            secondBitmap = null;
            thirdBitmap = null;
            if (cachedPaint == null) {
                cachedPaint = new Paint();
            }
            matrix.reset();
            // The main-layer animation scale is applied around the centre of the cached bitmap, so
            // the shadow grows or shrinks in place.
            matrix.postScale(layerScales[LAYER_MAIN], layerScales[LAYER_MAIN],
                shadowBitmap.getWidth() / 2,
                shadowBitmap.getHeight() / 2);
            canvas.drawBitmap(shadowBitmap, matrix, cachedPaint);
        }

        canvas.translate(-shadowOffsetX, -shadowOffsetY);
    }

    /**
     * Provide the shadow size and the touch point, both scaled by the window scale.
     *
     * @param shadowSize size of the shadow.
     * @param touchPoint touch point inside the shadow, the center of the main layer.
     */
    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point touchPoint) {
        // Example: an image of 300x200 with padding 98 gives 496x396. At windowScale 0.75 the size
        // is 372x297, and the touch point is (186, 148).
        shadowSize.set((int) (totalRect.width() * windowScale),
                (int) (totalRect.height() * windowScale));
        touchPoint.set((int) (layerRects[LAYER_MAIN].centerX() * windowScale),
                (int) (layerRects[LAYER_MAIN].centerY() * windowScale));
    }

    /**
     * Recycle the resources occupied by the bitmap, including all bitmaps created by the drawShadow
     * method and the shadowBitmap. Later calls to onDrawShadow draw nothing.
     */
    public void recycleBitmap() {
        Log.i(LOG_TAG, "bitmaps recycled");
        // The flag is set first, so any later onDrawShadow returns at once.
        recycled = true;
        if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
            shadowBitmap.recycle();
            shadowBitmap = null;
        }
        for (int i = 0; i < MAX_LAYERS; i++) {
            if (layerBitmaps[i] != null && !layerBitmaps[i].isRecycled()) {
                layerBitmaps[i].recycle();
                layerBitmaps[i] = null;
            }
        }
    }

    /**
     * Set the Alpha transparency of the bubble,value range is [0,255].
     *
     * @param alpha Transparency.
     */
    public void setBitmapAlpha(int alpha) {
        if (alpha >= 0 && alpha <= MAX_ALPHA) {
            bitmapAlpha = alpha;
        }
    }

    /**
     * Set the drawing hierarchy offset of the second third, value can be negative.
     *
     * @param offsets The offset of the third bubble in each layer.
     */
    public void setBitmapsDeviations(@NonNull int[][] offsets) {
        if (offsets == null) {
            return;
        }
        // offsets[k] feeds layer k+1, and each row needs at least two entries. Rows past the
        // second are ignored. With no rows nothing is copied, but the layout is still recomputed.
        for (int i = 1; i < MAX_LAYERS && i - 1 < offsets.length; i++) {
            layerDeviations[i][0] = offsets[i - 1][0];
            layerDeviations[i][1] = offsets[i - 1][1];
        }
        // Recalculate all the bitmap rectangles based on offsets.
        layoutViews();
    }

    /**
     * Sets the animation drawing scale of the hierarchy.
     *
     * @param layer Layer.
     * @param alpha transparency, value range[0,1].
     * @param scale scale factor, not negative.
     */
    public void setLayerAnimatedParams(int layer, float alpha, float scale) {
        // Values out of range are ignored without notice. For example, 0xf2 at an alpha factor of
        // 0.5 gives 121.
        if (layer < 0 || layer >= MAX_LAYERS || alpha < 0f || alpha > 1f || scale < 0f) {
            return;
        }
        layerAlphas[layer] = alpha;
        layerScales[layer] = scale;
    }

    /**
     * Sets the bitmaps of the first three selected items.
     *
     * @param bitmapArray Placement of the bubbles required to display.
     */
    public void setMultiBitmap(@NonNull Bitmap[] bitmapArray) {
        // The array needs at least three entries; null entries only skip that layer. The rects for
        // the extra layers are recomputed only when setBitmapsDeviations runs.
        image = createViewBitmap(bitmapArray[0]).orElse(null);
        secondBitmap = createViewBitmap(bitmapArray[1]).orElse(null);
        thirdBitmap = createViewBitmap(bitmapArray[2]).orElse(null);
        if (secondBitmap != null) {
            layerSizes[LAYER_SECOND][0] = secondBitmap.getWidth();
            layerSizes[LAYER_SECOND][1] = secondBitmap.getHeight();
        }
        if (thirdBitmap != null) {
            layerSizes[LAYER_THIRD][0] = thirdBitmap.getWidth();
            layerSizes[LAYER_THIRD][1] = thirdBitmap.getHeight();
        }
        // Only MAGICTEXT rebuilds the main rect and totalRect from the new image. Other types keep
        // the ones from the constructor.
        if (image != null && shadowType == SHADOW_TYPE_MAGICTEXT) {
            initBitmapSize(image.getWidth(), image.getHeight());
            layerSizes[LAYER_MAIN][0] = image.getWidth();
            layerSizes[LAYER_MAIN][1] = image.getHeight();
            layerRects[LAYER_MAIN] = new Rect(0, 0, image.getWidth(), image.getHeight());
            layerRects[LAYER_MAIN].offset(paddingX, paddingY);
            totalRect.set(0, 0, image.getWidth() + paddingX
                * 2, image.getHeight() + paddingY * 2);
        }
    }

    /**
     * Set the shadow degradation display of out-of-bounds released.
     *
     * @param needAlpha true transparent.
     */
    public void setNeedChangeTransparentWhenUnacceptable(boolean needAlpha) {
        HwReflectUtil.callMethod(this, "setChangeTransparentWhenUnacceptable",
                new Class[]{boolean.class}, new Object[]{needAlpha}, View.DragShadowBuilder.class);
    }

    /**
     * Set whether to display the icon when dragging out of bounds.
     *
     * @param needStateIconInInitialApp true display icon.
     */
    public void setNeedStateIconInInitialApp(boolean needStateIconInInitialApp) {
        HwReflectUtil.callMethod(this, "setNeedStateIcon",
                new Class[]{boolean.class}, new Object[]{needStateIconInInitialApp},
                View.DragShadowBuilder.class);
    }

    /**
     * Sets the offset parameters for simulating stacking.
     *
     * @param fraction value range[0,1].
     */
    public void setOffsetFraction(float fraction) {
        // This is not clamped. Values outside [0, 1] extrapolate both the jitter and the
        // deviation.
        offsetFraction = fraction;
    }

    /**
     * Set the second bitmap Alpha transparency.
     */
    public void setSecondBitmapAlpha(int alpha) {
        if (alpha >= 0 && alpha <= MAX_ALPHA) {
            secondAlpha = alpha;
        }

    }

    public void setShadowType() {
        // The value read is only a presence test. -1 means the platform field is absent, and
        // nothing is written.
        int shadowType = HwReflectUtil.getInt(this, "mShadowType",
            View.DragShadowBuilder.class, -1);
        if (shadowType != NO_VALUE) {
            switch (this.shadowType) {
                case SHADOW_TYPE_THUMBNAIL:
                    // This maps to platform codes: THUMBNAIL 2, LIST 3, OVERHEIGHT 4, OVERWIDTH 5,
                    // and anything else 1.
                    shadowType = TWO_ID;
                    break;
                case SHADOW_TYPE_LIST:
                    shadowType = THREE_ID;
                    break;
                case SHADOW_TYPE_OVERHEIGHT:
                    shadowType = FOUR_ID;
                    break;
                case SHADOW_TYPE_OVERWIDTH:
                    shadowType = FIVE_ID;
                    break;
                default:
                    shadowType = ONE;
                    break;
            }
            HwReflectUtil.setInt("mShadowType", this, shadowType,
                View.DragShadowBuilder.class);
        }
    }

    /**
     * Set the third bitmap Alpha transparency.
     */
    public void setThirdBitmapAlpha(int alpha) {
        if (alpha >= 0 && alpha <= MAX_ALPHA) {
            thirdAlpha = alpha;
        }
    }

    /**
     * Draws the second and third layers of the picture styles.
     */
    private void drawExtraLayers(Canvas canvas) {
        // Layers are painted third, then second, then main, so the main layer ends up on top.
        if (layerCount == MAX_LAYERS && thirdBitmap != null) {
            // Create the shadowed layer bitmap and its random jitter on first use.
            if (layerBitmaps[LAYER_THIRD] == null) {
                Bitmap thirdLayout = Bitmap.createBitmap(
                        thirdBitmap.getWidth() + paddingX * TWO,
                        thirdBitmap.getHeight() + paddingY * TWO,
                        Bitmap.Config.ARGB_8888);
                Canvas mTrash = new Canvas(thirdLayout);
                // Here the content is drawn before its shadow. OUTER blur keeps the shadow outside
                // the content.
                mTrash.drawBitmap(thirdBitmap, paddingX, paddingY, null);
                drawColoredShadow(mTrash, thirdBitmap, 0, 0);
                layerBitmaps[LAYER_THIRD] = thirdLayout;
                float rotation = randomOffset();
                int offsetX = randomInRange();
                int offsetY = randomInRange();
                layerJitters[LAYER_THIRD] = new LayerJitter(rotation, offsetX, offsetY);
            }
            // The matrix is computed on every draw since the offset fraction may change.
            applyLayerMatrix(layerMatrix, LAYER_THIRD);
            alphaPaint.setAlpha((int) (thirdAlpha * layerAlphas[LAYER_THIRD]));
            canvas.drawBitmap(layerBitmaps[LAYER_THIRD], layerMatrix, alphaPaint);
        }
        if (layerCount > 1 && secondBitmap != null) {
            if (layerBitmaps[LAYER_SECOND] == null) {
                Bitmap secondLayout = Bitmap.createBitmap(
                        secondBitmap.getWidth() + paddingX * TWO,
                        secondBitmap.getHeight() + paddingY * TWO,
                        Bitmap.Config.ARGB_8888);
                Canvas mTrash = new Canvas(secondLayout);
                mTrash.drawBitmap(secondBitmap, paddingX, paddingY, null);
                drawColoredShadow(mTrash, secondBitmap, 0, 0);
                layerBitmaps[LAYER_SECOND] = secondLayout;
                float rotation = randomOffset();
                int offsetX = randomInRange();
                int offsetY = randomInRange();
                layerJitters[LAYER_SECOND] = new LayerJitter(rotation, offsetX, offsetY);
            }
            applyLayerMatrix(layerMatrix, LAYER_SECOND);
            alphaPaint.setAlpha((int) (secondAlpha * layerAlphas[LAYER_SECOND]));
            canvas.drawBitmap(layerBitmaps[LAYER_SECOND], layerMatrix, alphaPaint);
        }

    }

    /**
     * The main layer of the bubble style.
     */
    private void drawMainLayer(Canvas canvas) {
        if (multiSelect && secondBitmap != null) {
            // These must be set before drawExtraLayers, because randomInRange reads them. At
            // density 3 the range is -17 to 18.
            maxOffset = dpToPx(OFFSET_MAX);
            minOffset = dpToPx(OFFSET_MIN);
            drawExtraLayers(canvas);
        }
        // Single select uses bitmapAlpha as is. Multi-select changes it below by the layer alpha
        // factor.
        alphaPaint.setAlpha(bitmapAlpha);

        // If it is whole bubble multi-choice, each image needs to make its own layer.
        if (multiSelect) {
            // This is built once and then scaled about its centre on each draw.
            if (layerBitmaps[LAYER_MAIN] == null) {
                Bitmap mainLayout = Bitmap.createBitmap(image.getWidth() + paddingX * TWO,
                                                        image.getHeight() + paddingY * TWO,
                                                        Bitmap.Config.ARGB_8888);
                Canvas mTrash = new Canvas(mainLayout);
                // Shadow first, then content, so the content stays on top.
                drawColoredShadow(mTrash, image, 0, 0);
                mTrash.drawBitmap(image, paddingX, paddingY, null);
                layerBitmaps[LAYER_MAIN] = mainLayout;
            }
            layerMatrix.reset();
            layerMatrix.postScale(layerScales[LAYER_MAIN], layerScales[LAYER_MAIN],
                    layerBitmaps[LAYER_MAIN].getWidth() / TWO,
                    layerBitmaps[LAYER_MAIN].getHeight() / TWO);
            alphaPaint.setAlpha((int) (bitmapAlpha * layerAlphas[LAYER_MAIN]));
            canvas.drawBitmap(layerBitmaps[LAYER_MAIN], layerMatrix, alphaPaint);
        } else {
            // Single selection: draw the colored shadow and the main picture directly.
            drawColoredShadow(canvas, image, 0, 0);
            canvas.drawBitmap(image, paddingX, paddingY, alphaPaint);
        }
    }

    /**
     * Set views' rects based on their sizes and offsets, the origin is the top left corner of the
     * first view.
     */
    private void layoutViews() {
        Rect firstRect = new Rect(0, 0, layerSizes[LAYER_MAIN][0], layerSizes[LAYER_MAIN][1]);
        layerRects[LAYER_MAIN] = firstRect;
        Rect secondRect = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE,
            Integer.MIN_VALUE);
        Rect thirdRect = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE,
            Integer.MIN_VALUE);
        if (layerCount > 1) {
            // The deviation moves the centre of this layer away from the centre of the main layer.
            int centerX = layerSizes[LAYER_MAIN][0] / 2 + layerDeviations[LAYER_SECOND][0];
            int centerY = layerSizes[LAYER_MAIN][1] / 2 + layerDeviations[LAYER_SECOND][1];
            // Halving the sizes drops odd pixels. A layer 301 wide gives a rect 300 wide.
            secondRect = new Rect(centerX - layerSizes[LAYER_SECOND][0] / 2,
                    centerY - layerSizes[LAYER_SECOND][1] / 2,
                    centerX + layerSizes[LAYER_SECOND][0] / 2,
                    centerY + layerSizes[LAYER_SECOND][1] / 2);
            layerRects[LAYER_SECOND] = secondRect;
        }
        if (layerCount > TWO) {
            int centerX = layerSizes[LAYER_MAIN][0] / 2 + layerDeviations[LAYER_THIRD][0];
            int centerY = layerSizes[LAYER_MAIN][1] / 2 + layerDeviations[LAYER_THIRD][1];
            thirdRect = new Rect(centerX - layerSizes[LAYER_THIRD][0] / 2,
                    centerY - layerSizes[LAYER_THIRD][1] / 2,
                    centerX + layerSizes[LAYER_THIRD][0] / 2,
                    centerY + layerSizes[LAYER_THIRD][1] / 2);
            layerRects[LAYER_THIRD] = thirdRect;
        }
        Rect totalRect = new Rect();
        // When layerCount is 1 or less, the unused rects keep their inverted MAX/MIN bounds, so
        // the min and max ignore them.
        totalRect.left = Math.min(Math.min(firstRect.left, secondRect.left),
                thirdRect.left) - paddingX;
        totalRect.top = Math.min(Math.min(firstRect.top, secondRect.top),
                thirdRect.top) - paddingY;
        totalRect.right = Math.max(Math.max(firstRect.right, secondRect.right),
                thirdRect.right) + paddingX;
        totalRect.bottom = Math.max(Math.max(firstRect.bottom, secondRect.bottom),
                thirdRect.bottom) + paddingY;
        // totalRect is replaced by these bounds. Example: an image of 300x200, padding 98, and a
        // same-sized second layer at deviation (+50, +30). The new bounds are
        // (-98, -98, 448, 328). That is offset to (0, 0, 546, 426), and the main rect becomes
        // (98, 98, 398, 298).
        this.totalRect.set(totalRect);
        // Move the total Rect so that its top left corner is the origin.
        int offsetX = -this.totalRect.left;
        int offsetY = -this.totalRect.top;
        this.totalRect.offset(offsetX, offsetY);
        // Move the layer rects by the same offset.
        for (Rect rect : layerRects) {
            if (rect == null) {
                continue;
            }
            rect.offset(offsetX, offsetY);
        }
        Log.d(LOG_TAG, "The largest rect containing all views is: " + this.totalRect + "\n"
                + "Initial position of the views is: " + Arrays.toString(layerRects));
    }

    /**
     * Computes the deviations of the second and third views from the top view, using the centers
     * of their locations on screen.
     */
    public void setBitmapsDeviations(@NonNull View mTouchView, @Nullable View secondView,
                                     @Nullable View thirdView) {
        if (mTouchView == null) {
            Log.e(LOG_TAG, "top view is null, cannot get deviations");
            return;
        }
        int[] locTopView = new int[TWO];
        mTouchView.getLocationOnScreen(locTopView);
        if (secondView != null) {
            int[] locSecondView = new int[TWO];
            secondView.getLocationOnScreen(locSecondView);
            // The deviation is centre-to-centre, in screen pixels.
            layerDeviations[LAYER_SECOND][0] = locSecondView[0] + secondView.getWidth() / 2 - (
                locTopView[0] + mTouchView.getWidth() / 2);
            layerDeviations[LAYER_SECOND][1] = locSecondView[1] + secondView.getHeight() / 2 - (
                locTopView[1] + mTouchView.getHeight() / 2);
        }

        if (thirdView != null) {
            int[] locThirdView = new int[TWO];
            thirdView.getLocationOnScreen(locThirdView);
            layerDeviations[LAYER_THIRD][0] = locThirdView[0] + thirdView.getWidth() / 2 - (
                locTopView[0] + mTouchView.getWidth() / 2);
            layerDeviations[LAYER_THIRD][1] = locThirdView[1] + thirdView.getHeight() / 2 - (
                locTopView[1] + mTouchView.getHeight() / 2);
        }

        // Re-orient the rectangle based on the new offset data.
        layoutViews();
    }

    /**
     * Draws three blurred shadows around the alpha outline of the bitmap.
     */
    private void drawColoredShadow(Canvas canvas, Bitmap bitmap, int offsetX, int offsetY) {
        // The smallest radius gets the darkest colour. OUTER blur paints only outside the alpha
        // shape, so the shadow does not cover the content even when it is drawn after it.
        blurColorPaint.setColor(OUTER_SHADOW_COLOR);
        drawBlurShadow(canvas, bitmap, smallBlurRadius, offsetX, offsetY);
        blurColorPaint.setColor(MIDDLE_SHADOW_COLOR);
        drawBlurShadow(canvas, bitmap, mediumBlurRadius, offsetX, offsetY);
        blurColorPaint.setColor(INNER_SHADOW_COLOR);
        drawBlurShadow(canvas, bitmap, largeBlurRadius, offsetX, offsetY);
    }

    /**
     * Draw a list of drawing layers layout.
     *
     * @param canvas drag drawing view parameter.
     */
    private void drawLayers(Canvas canvas) {
        // This reads the system configuration, not the context's. Once the night colour is set, it
        // is not switched back to white.
        if (Resources.getSystem().getConfiguration().isNightModeActive()) {
            shadowColor = NIGHT_SHADOW_COLOR;
        }
        // New paints are made on every call. In multi-select this method runs on each
        // onDrawShadow.
        fillPaint = new Paint();
        shadowPaint = new Paint();
        layerPaint = new Paint();

        // Right and bottom edges of the content area inside the padding.
        int width = image.getWidth() + paddingX;
        int height = image.getHeight() + paddingY;
        fillPaint.setAlpha(DEFAULT_ALPHA);
        fillPaint.setAntiAlias(true);
        if (multiSelect && secondBitmap != null) {
            // Range of the random offsets of the extra layers.
            maxOffset = dpToPx(OFFSET_MAX);
            minOffset = dpToPx(OFFSET_MIN);
            drawExtraLayersBounded(canvas, width, height);
        }
        // Content area of the main layer.
        RectF layerRect = new RectF(paddingX, paddingY, width, height);
        if (multiSelect) {
            if (layerBitmaps[LAYER_MAIN] == null) {
                layerBitmaps[LAYER_MAIN] = Bitmap.createBitmap(
                        image.getWidth() + paddingX * TWO,
                        image.getHeight() + paddingY * TWO,
                        Bitmap.Config.ARGB_8888);
                Canvas mTrash = new Canvas(layerBitmaps[LAYER_MAIN]);
                // Order matters here: the shadows first, then the opaque rounded card, then the
                // image on the card.
                drawShadowRects(mTrash, layerRect);
                drawRoundRectFill(mTrash, layerRect, shadowColor);
                drawBitmapAt(mTrash, image, paddingX, paddingY);
            }
            layerMatrix.reset();
            layerMatrix.postScale(layerScales[LAYER_MAIN], layerScales[LAYER_MAIN],
                layerBitmaps[LAYER_MAIN].getWidth() / TWO,
                layerBitmaps[LAYER_MAIN].getHeight() / TWO);
            layerPaint.setAlpha((int) (bitmapAlpha * layerAlphas[LAYER_MAIN]));
            canvas.drawBitmap(layerBitmaps[LAYER_MAIN], layerMatrix,
                              layerPaint);
        } else { // If you don't need whole block multiple, you can draw the image directly.
            drawShadowRects(canvas, layerRect);
            drawRoundRectFill(canvas, layerRect, shadowColor);
            drawBitmapAt(canvas, image, paddingX, paddingY);
        }
    }

    /**
     * Draws the second and third layers of the list style.
     */
    private void drawExtraLayersBounded(Canvas canvas, int width, int height) {
        layerPaint.setAntiAlias(true);
        layerPaint.setAlpha(DEFAULT_ALPHA);

        // The order matches drawExtraLayers: third first, then second, with the main layer drawn
        // after both.
        if (layerCount == MAX_LAYERS && thirdBitmap != null) {
            if (layerBitmaps[LAYER_THIRD] == null) {
                layerBitmaps[LAYER_THIRD] = Bitmap.createBitmap(
                        thirdBitmap.getWidth() + paddingX * TWO,
                        thirdBitmap.getHeight() + paddingY * TWO,
                        Bitmap.Config.ARGB_8888);
                Canvas layerThirdTrashCan = new Canvas(layerBitmaps[LAYER_THIRD]);
                RectF layerRect = layerRect(thirdBitmap.getWidth() + paddingX,
                        thirdBitmap.getHeight() + paddingY, 0, 0);
                drawShadowRects(layerThirdTrashCan, layerRect);
                drawRoundRectFill(layerThirdTrashCan, layerRect, shadowColor);
                drawBitmapAt(layerThirdTrashCan, thirdBitmap, paddingX, paddingY);
                float rotation = randomOffset();
                int offsetX = randomInRange();
                int offsetY = randomInRange();
                layerJitters[LAYER_THIRD] = new LayerJitter(rotation, offsetX, offsetY);
            }
            applyLayerMatrix(layerMatrix, LAYER_THIRD);
            layerPaint.setAlpha((int) (thirdAlpha * layerAlphas[LAYER_THIRD]));
            canvas.drawBitmap(layerBitmaps[LAYER_THIRD], layerMatrix, layerPaint);
        }

        if (layerCount > 1 && secondBitmap != null) {
            if (layerBitmaps[LAYER_SECOND] == null) {
                layerBitmaps[LAYER_SECOND] = Bitmap.createBitmap(
                        secondBitmap.getWidth() + paddingX * TWO,
                        secondBitmap.getHeight() + paddingY * TWO,
                        Bitmap.Config.ARGB_8888);
                Canvas mTrash = new Canvas(layerBitmaps[LAYER_SECOND]);
                RectF layerRect = layerRect(secondBitmap.getWidth() + paddingX,
                        secondBitmap.getHeight() + paddingY, 0, 0);
                drawShadowRects(mTrash, layerRect);
                drawRoundRectFill(mTrash, layerRect, shadowColor);
                drawBitmapAt(mTrash, secondBitmap, paddingX, paddingY);
                float rotation = randomOffset();
                int offsetX = randomInRange();
                int offsetY = randomInRange();
                layerJitters[LAYER_SECOND] = new LayerJitter(rotation, offsetX, offsetY);
            }
            applyLayerMatrix(layerMatrix, LAYER_SECOND);
            layerPaint.setAlpha((int) (secondAlpha * layerAlphas[LAYER_SECOND]));
            canvas.drawBitmap(layerBitmaps[LAYER_SECOND], layerMatrix, layerPaint);
        }

    }

    /**
     * Scale/rotate/translate when drawing background glide effect.
     *
     * @param matrix      matrix to set.
     * @param layerNumber index of the layer.
     */
    private void applyLayerMatrix(@NonNull Matrix matrix,
            @IntRange(from = LAYER_MAIN, to = LAYER_THIRD) int layerNumber) {
        matrix.reset();
        // The callers create layerBitmaps and layerJitters for this layer before calling. Until
        // deviations are set, layers 1 and 2 use -1 px.
        matrix.postScale(layerScales[layerNumber], layerScales[layerNumber],
                layerBitmaps[layerNumber].getWidth() / TWO_F,
                layerBitmaps[layerNumber].getHeight() / TWO_F);
        // The order is scale about the centre, then rotate about the centre, then translate.
        // Rotation and jitter grow with offsetFraction, so at fraction 0 the layer has no tilt and
        // no jitter.
        matrix.postRotate(layerJitters[layerNumber].rotation * offsetFraction,
        layerBitmaps[layerNumber].getWidth() / TWO_F,
                layerBitmaps[layerNumber].getHeight() / TWO_F);
        // Here we need to do a dynamic shift of the second picture and the third picture when
        // the dynamic transformation matrix.
        // Canvas draw a picture, when the picture matrix scaling, the rendering will not
        // automatically move the center position, it will only focus on the upper left corner of
        // the rendering.
        matrix.postTranslate(layerJitters[layerNumber].offsetX * offsetFraction
                + (layerSizes[LAYER_MAIN][0] - layerSizes[layerNumber][0]) / TWO_F,
            layerJitters[layerNumber].offsetY * offsetFraction
                + (layerSizes[LAYER_MAIN][1] - layerSizes[layerNumber][1]) / TWO_F);
        // The deviation fades out as the fraction rises. At fraction 0 the layer sits where its
        // view was on screen, relative to the main view. At fraction 1 only the jitter is left, so
        // the layer lies stacked under the main layer.
        matrix.postTranslate(layerDeviations[layerNumber][0] * (1 - offsetFraction),
                layerDeviations[layerNumber][1] * (1 - offsetFraction));
    }

    private void drawBitmapAt(Canvas canvas, Bitmap bitmap, int offsetX, int offsetY) {
        layerPaint.setAntiAlias(true);
        layerPaint.setAlpha(DEFAULT_ALPHA);
        canvas.drawBitmap(bitmap, offsetX, offsetY, layerPaint);
    }

    private void drawRoundRectFill(Canvas canvas, RectF rectF, int color) {
        fillPaint.setColor(color);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, fillPaint);
    }

    /**
     * Draws a blurred outer shadow from the alpha channel of the bitmap.
     */
    private void drawBlurShadow(Canvas canvas, Bitmap bitmap, int blurRadius,
        int offsetX, int offsetY) {
        // A new filter and a new extracted bitmap are made on each call.
        extractPaint.setMaskFilter(new BlurMaskFilter((float) blurRadius, BlurMaskFilter.Blur.OUTER));
        Bitmap extractBitmap = bitmap.extractAlpha(extractPaint, null);
        // extractAlpha with a blur filter returns a bitmap that extends past the source by the
        // blur's reach on every side. No offset array is passed, so shifting by BLUR_SPREAD_RATIO
        // times the radius realigns it with the content at (paddingX, paddingY). For example, with
        // radius 49 and padding 98 it is drawn at 98 - 80.85, which truncates to 17.
        canvas.drawBitmap(extractBitmap,
                (int) (paddingX - BLUR_SPREAD_RATIO * blurRadius + offsetX),
                (int) (paddingY - BLUR_SPREAD_RATIO * blurRadius + offsetY),
                blurColorPaint);
    }

    /**
     * Each drawn shadow size is different.
     */
    private void drawShadowRects(Canvas canvas, RectF layerRect) {
        drawBlurRoundRect(canvas, layerRect, OUTER_SHADOW_COLOR, smallBlurRadius);
        drawBlurRoundRect(canvas, layerRect, MIDDLE_SHADOW_COLOR, mediumBlurRadius);
        drawBlurRoundRect(canvas, layerRect, INNER_SHADOW_COLOR, largeBlurRadius);
    }

    /**
     * Draws a blurred outer shadow of a rounded rectangle.
     */
    private void drawBlurRoundRect(Canvas canvas, RectF rect, int color, int outerRadius) {
        shadowPaint.setColor(color);
        shadowPaint.setMaskFilter(new BlurMaskFilter((float) outerRadius, BlurMaskFilter.Blur.OUTER));
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, shadowPaint);
    }

    /**
     * Content area of a layer inside the padding, shifted by the given offset.
     */
    private RectF layerRect(int width, int height, int offsetX, int offsetY) {
        return new RectF(paddingX + offsetX, paddingY + offsetY, width + offsetX, height + offsetY);
    }

    /**
     * Copies the bitmap, cropped to the limits of the over-height and over-width types.
     *
     * @param bitmap the bitmap to copy.
     */
    private Optional<Bitmap> createViewBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            Log.e(LOG_TAG, "bitmap is null or recycled");
            return Optional.empty();
        }
        Matrix matrix = new Matrix();
        matrix.setScale(FULL_SCALE, FULL_SCALE);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Only the top or left part is kept, because the subset starts at (0, 0). For example,
        // with maxHeight 600, scale 0.3 and a height of 3000, 900 > 600, so the height is cut to
        // 2000.
        if (shadowType == SHADOW_TYPE_OVERHEIGHT && height * scale > maxHeight) {
            height = Math.min((int) (maxHeight / scale), height);
        } else if (shadowType == SHADOW_TYPE_OVERWIDTH && width * scale > maxWidth) {
            width = Math.min((int) (maxWidth / scale), width);
        }

        // These fields hold the size from the most recent call that got past the null check.
        bitmapWidth = width;
        bitmapHeight = height;
        // A software canvas cannot draw a HARDWARE bitmap, and extractAlpha cannot read one.
        // Recording into a Picture and playing it back as ARGB_8888 gives later steps a software
        // bitmap.
        if (bitmap.getConfig() == Bitmap.Config.HARDWARE) {
            Picture picture = new Picture();
            Canvas canvas = picture.beginRecording(width, height);
            canvas.drawBitmap(bitmap, 0, 0, null);
            picture.endRecording();
            return Optional.ofNullable(Bitmap.createBitmap(picture, width, height,
                    Bitmap.Config.ARGB_8888));
        }
        return Optional.ofNullable(Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
            false));
    }

    private int dpToPx(float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to nearest. Negative values
        // truncate toward zero: -6 dp at density 3 is -17.5, which becomes -17.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                displayMetrics) + HALF);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ShadowType {

    }

    /**
     * Random rotation and offset of a layer, applied in proportion to the offset fraction.
     */
    private static class LayerJitter {

        /**
         * Rotation in degrees.
         */
        private final float rotation;

        /**
         * Horizontal offset.
         */
        private final int offsetX;

        /**
         * Vertical offset.
         */
        private final int offsetY;

        /**
         * Creates a jitter without rotation or offset.
         */
        public LayerJitter() {
            this(0f, 0, 0);
        }

        public LayerJitter(float rotation, int offsetX, int offsetY) {
            this.rotation = rotation;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }

    private float randomOffset() {
        // This gives a uniform rotation in [-4, 4) degrees.
        return random.nextFloat() * (JITTER_MAX - JITTER_MIN) + JITTER_MIN;
    }

    /**
     * Random horizontal and vertical offset.
     */
    private int randomInRange() {
        // The bound passed to nextInt must be positive, which holds while maxOffset >= minOffset.
        // If neither has been set, both are 0 and the result is always 0.
        return random.nextInt(maxOffset - minOffset + 1) + minOffset;
    }
}
