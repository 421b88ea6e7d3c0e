package model;

/**
 * The layout of a slideshow: its size and the two regions of each slide, the picture or video
 * above and the text below.
 */
public class SlideshowSize {
    public static final String IMAGE_REGION_ID = "Image";
    public static final String TEXT_REGION_ID = "Text";
    private static final int DEFAULT_WIDTH = 320;
    private static final int DEFAULT_HEIGHT = 480;

    private final int width;
    private final int height;
    private final RcsLog imageRegion;
    private final RcsLog textRegion;

    public SlideshowSize() {
        this(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    public SlideshowSize(int width, int height) {
        this.width = width;
        this.height = height;
        int imageHeight = height * 4 / 5;
        this.imageRegion = new RcsLog(IMAGE_REGION_ID, RcsLog.FIT_MEET, 0, 0, width, imageHeight);
        this.textRegion = new RcsLog(TEXT_REGION_ID, RcsLog.FIT_MEET, 0, imageHeight, width, height - imageHeight);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public RcsLog getImageRegion() {
        return imageRegion;
    }

    public RcsLog getTextRegion() {
        return textRegion;
    }
}
