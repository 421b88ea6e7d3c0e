/*
 * Turns an Android Bitmap into a ZXing luminance source: the constructor reads every pixel into
 * one byte per pixel, row by row, and getMatrix and getRow hand out that same array.
 */
package app.camera;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public class BitmapLuminanceSource extends LuminanceSource {

    private byte[] luminances;

    public BitmapLuminanceSource(Bitmap bitmap, int width, int height) {
        super(width, height);
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            luminances = new byte[bitmap.getWidth() * bitmap.getHeight()];
            // 通过Bitmap获取图片的像素信息
            bitmap.getPixels(pixels, 0, this.getWidth(), 0, 0, this.getWidth(), this.getHeight());
            for (int i = 0; i < pixels.length; i++) {
                // The cast keeps only the low 8 bits of each ARGB int, which is the blue channel.
                luminances[i] = (byte) pixels[i];
            }
            return;
        }
        throw new IllegalArgumentException("BitmapLuminanceSource bitmap data is null");
    }

    @Override
    public byte[] getMatrix() {
        return luminances;
    }

    @Override
    public byte[] getRow(int row, byte[] temp) {
        // A negative row or null buffer skips the copy, and temp is returned unchanged.
        if (row >= 0 && temp != null) {
            System.arraycopy(luminances, row * this.getWidth(), temp, 0, this.getWidth());
        }
        return temp;
    }
}
