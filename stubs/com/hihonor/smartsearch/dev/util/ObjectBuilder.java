package com.hihonor.smartsearch.dev.util;

/**
 * Stand-in for the search engine SDK's builder interface (outside library, not built here).
 */
public interface ObjectBuilder<T> {
    T build();
}
