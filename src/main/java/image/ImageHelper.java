package image;

/**
 * The service of the app container that draws the app's images; ThemeManager fills the role.
 */
public class ImageHelper {
}
