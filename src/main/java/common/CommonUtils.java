package common;

import safe.util.SafeInterfaceUtils;

/**
 * Another name of {@link SafeInterfaceUtils}.
 */
public final class CommonUtils extends SafeInterfaceUtils {
    private CommonUtils() {
    }
}
