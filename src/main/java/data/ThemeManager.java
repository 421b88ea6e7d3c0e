package data;

import image.ImageHelper;

/**
 * The image service of the app container, drawing with the current theme.
 */
public class ThemeManager extends ImageHelper {
}
