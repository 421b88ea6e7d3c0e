package app.media;

/**
 * The app's module log, under the name the RCS and media code uses for it.
 */
public class RcsLog extends LogUtils {
}
