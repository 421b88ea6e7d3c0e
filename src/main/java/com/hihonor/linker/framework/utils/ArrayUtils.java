package com.hihonor.linker.framework.utils;

import java.util.Collection;

/**
 * Emptiness checks for the framework's lists.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    /**
     * A null collection counts as empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
