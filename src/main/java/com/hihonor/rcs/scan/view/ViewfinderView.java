/*
 * Draws a scan-line bitmap that moves down inside the camera framing rectangle and redraws itself
 * every 100 ms. The constructor reads layout attributes into static CameraManager fields (frame
 * width, height, bottom offset and top) and loads the line bitmap and its step size. Each onDraw
 * asks CameraManager for the framing rectangle, moves the line one step, and schedules the next
 * redraw of that region only.
 */
package com.hihonor.rcs.scan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.camera.CameraManager;
import app.scan.ScanViewStyleable;

import com.android.mms.ui.LayoutUtils;
import com.google.zxing.ResultPoint;
import com.hihonor.mms.R;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View {

    private final Paint paint;
    private final int maskColor;
    private Bitmap scanBitmap;
    private int scanLinePos;
    private int scanSpeed;
    private Collection<ResultPoint> possibleResultPoints = new HashSet<>(5);

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ViewfinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        maskColor = getResources().getColor(R.color.viewfinder_mask, null);

        readAttributes(context, attrs);
    }

    /**
     * A position of 0 means the line has not started, so it begins at CameraManager.frameTop. Once
     * it comes within 30 px of the bottom it jumps back to frame.top; otherwise it moves down by
     * scanSpeed. Example: top 200, bottom 700, speed 5 gives 205, 210, … 670, and then 200 again.
     */
    private void drawScanLine(Canvas canvas, Rect frame) {
        if (scanLinePos == 0) {
            scanLinePos = CameraManager.frameTop;
        }
        if (scanLinePos >= frame.bottom - 30) {
            scanLinePos = frame.top;
        } else {
            scanLinePos += scanSpeed;
        }
        // The bitmap is stretched to the full frame width and a fixed height of 30 px, the same 30
        // used in the wrap check above.
        Rect scanRect = new Rect(frame.left, scanLinePos, frame.right, scanLinePos + 30);
        canvas.drawBitmap(scanBitmap, null, scanRect, paint);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, ScanViewStyleable.ViewfinderView);

        // The indexes refer to attributes in ScanViewStyleable.ViewfinderView. Any attribute that
        // is missing defaults to 500 px.
        CameraManager.frameWidth = (int) array.getDimension(5, 500);
        CameraManager.frameHeight = (int) array.getDimension(0, 500);
        CameraManager.frameBottomOffset = (int) array.getDimension(1, 500);
        float frameTopOffset = array.getDimension(2, 500);
        // The stored top includes the status bar height, so it is measured from the top of the
        // screen, not from the top of the content area.
        CameraManager.frameTop = (int) (frameTopOffset + LayoutUtils.getStatusBarHeight());
        scanBitmap = BitmapFactory
                .decodeResource(getResources(), array.getResourceId(3, R.drawable.ic_scan_line));
        // Pixels the line moves per frame; 5 if the attribute is not set.
        scanSpeed = array.getInt(4, 5);

        array.recycle();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        possibleResultPoints.add(point);
    }

    public void refresh() {
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = CameraManager.getInstance().buildFramingRect();
        if (frame == null) {     // 取景框为空时直接返回，避免空指针异常
            return;
        }
        paint.setColor(maskColor);
        drawScanLine(canvas, frame);
        // Only the frame region is invalidated. Because each onDraw posts the next one, the
        // animation keeps going as long as the view keeps being drawn and the frame is not null.
        postInvalidateDelayed(100L, frame.left, frame.top, frame.right, frame.bottom);
    }
}
