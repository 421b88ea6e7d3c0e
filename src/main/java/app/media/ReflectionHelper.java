package app.media;

import app.file.ReflectUtils;

/**
 * The null-safe casts of ReflectUtils, under the name the satellite code uses.
 */
public class ReflectionHelper extends ReflectUtils {
}
