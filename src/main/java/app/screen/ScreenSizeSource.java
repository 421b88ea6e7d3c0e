/*
 * Read-only access to screen width and height, plus large and small variants of each.
 */
package app.screen;

public interface ScreenSizeSource {
    int getLargeHeight();

    int getLargeWidth();

    int getSmallWidth();

    int getSmallHeight();

    int getHeight();

    int getWidth();
}
