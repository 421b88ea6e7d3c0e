package model;

/**
 * A region of a slide's layout: where a part is drawn, in layout pixels, and how it fits there.
 */
public class RcsLog {
    public static final String FIT_MEET = "meet";

    private final String regionId;
    private final String fit;
    private final int left;
    private final int top;
    private final int width;
    private final int height;

    public RcsLog(String regionId, String fit, int left, int top, int width, int height) {
        this.regionId = regionId;
        this.fit = fit == null ? FIT_MEET : fit;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getFit() {
        return fit;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
