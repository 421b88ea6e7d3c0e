package app.media;

import app.file.ReflectUtils;

/**
 * The null-safe casts of ReflectUtils, under the name the RCS database code uses.
 */
public class ReflectionUtil extends ReflectUtils {
}
