package media;

/**
 * The app's module log, under the name the RCS registration code uses for it.
 */
public class LogUtils extends app.media.LogUtils {
}
