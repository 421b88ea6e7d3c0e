package app.camera;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * The luminance of the framing rectangle of a YUV preview frame, whose luminance plane comes
 * first.
 */
public final class PreviewLuminanceSource extends LuminanceSource {
    private final PlanarYUVLuminanceSource source;

    public PreviewLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
            int width, int height) {
        super(width, height);
        // Throws IllegalArgumentException when the rectangle does not fit in the frame.
        source = new PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, left, top, width,
                height, false);
    }

    @Override
    public byte[] getRow(int row, byte[] rowData) {
        return source.getRow(row, rowData);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}
