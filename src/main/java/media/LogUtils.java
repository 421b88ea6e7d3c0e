package media;

import app.media.LogUtils2;

/**
 * The app's module log, under the name the RCS registration code uses for it.
 */
public class LogUtils extends LogUtils2 {
}
