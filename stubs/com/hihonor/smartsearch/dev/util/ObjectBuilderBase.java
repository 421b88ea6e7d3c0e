package com.hihonor.smartsearch.dev.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the search engine SDK's builder base (outside library, not built here): a builder
 * builds once, and list setters add to what was set before.
 */
public abstract class ObjectBuilderBase {
    private boolean used;

    protected void checkSingleUse() {
        if (used) {
            throw new IllegalStateException("Object builders can only be used once");
        }
        used = true;
    }

    public static <T> List<T> listAddAll(List<T> list, List<T> values) {
        List<T> result = list == null ? new ArrayList<>() : list;
        if (values != null) {
            result.addAll(values);
        }
        return result;
    }
}
